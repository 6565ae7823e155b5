/*
 * Shows the signed-in person's meetings for the current event in a swipeable list. onAttach keeps
 * the activity in the static mContext, and onCreateView keeps the list in the static
 * swipelistview, so the static onTaskFinish can reach both without an instance. onActivityCreated
 * sends a "getmeetings" request built from stored preferences, or shows an alert when offline, and
 * then sets up swiping. onTaskFinish takes a response string, either parses it directly or stores
 * it in the app database and reads it back, and binds the rows to a MeetingAdapter.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.MeetingAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class Meetings extends Fragment{

	/**
	 * Static so that onTaskFinish can replace it; each successful load builds a new adapter.
	 */
	private static MeetingAdapter meetingAdapter = null;
	private View rootView;
	/**
	 * Shared with the static onTaskFinish; it is assigned in onCreateView, so it is set before
	 * onActivityCreated uses it.
	 */
	private static SwipeListView swipelistview;
	private ViewFlipper vf;
	/**
	 * Assigned in onAttach; every other method depends on it, so none of them can run before the
	 * fragment is attached.
	 */
	public static Context mContext=null;

	public Meetings() {}

	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The request is sent only when a connection exists; the swipe setup below runs in both
		// cases.
		if(InternetStatus.isWifiOrMobileConnected(mContext)){
			final JSONObject jobj=new JSONObject();
			try {
				// The preference defaults are literal placeholders, so a missing login still
				// produces a complete request body.
				jobj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "username"));
				jobj.put("password",MoozUpApplication.get_SP(mContext).getString("password", "password"));
				jobj.put("conferenceid",MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
				// PKPersonId is stored as an int, but it is sent as a string like the other
				// fields.
				jobj.put("personid", String.valueOf(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
				jobj.put("meetingtype", "All");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The request runs asynchronously, so the list stays empty until a result is passed to
			// onTaskFinish.
			new Task(mContext, jobj, "getmeetings", "MoozupService.svc/").execute();
		}
		else{
			new CustomAlertDialogClass(mContext, "No InternetConnection", "Please Connect To Internet", 0);
		}				
		swipelistview.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onOpened(int position, boolean toRight) {
				new Meetings().getViewByPosition(position, swipelistview);
				if (toRight) {
					if(vf.getDisplayedChild()==0){
						vf.showNext();
					}
				} else {
					if(vf.getDisplayedChild()==1){
						vf.showPrevious();
					}
				}
			}
			public void onClosed(int position, boolean fromRight) {
			}
			public void onListChanged() {
			}
			public void onMove(int position, float x) {
			}
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				swipelistview.openAnimate(position); 
			}
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
				swipelistview.closeAnimate(position);
			}
			public void onDismiss(int[] reverseSortedPositions) {

			}
		});
		swipelistview.setSwipeMode(1);
		swipelistview.setSwipeActionRight(0);
		swipelistview.setOffsetLeft(convertDpToPixel(0f)); 
		// Converted with convertDpToPixel, so on a 320 dpi screen the right offset is 80 * 2 = 160
		// px.
		swipelistview.setOffsetRight(convertDpToPixel(80.0f)); 
		swipelistview.setAnimationTime(500); 
		swipelistview.setSwipeOpenOnLongPress(true); 

	}
	
	public void onAttach(Activity activity){
		mContext=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.meetings, container, false);
		swipelistview = (SwipeListView) rootView.findViewById(R.id.example_swipe_lv_list);
		return rootView;
	}

	/**
	 * Clears the application's feed list before parsing. A parse or database failure is caught and
	 * printed, which leaves the current adapter in place.
	 */
	public static void onTaskFinish(String result){
		((MoozUpApplication) mContext.getApplicationContext()).setFeeds_List(null);
		try{
			String db_result=null;
			JSONObject root;
			// When the flag is set, the string is parsed as given and the flag is reset. Otherwise
			// it is first written under "getmeetingsResult" and then read back, and db_result
			// stays null if the write reports no rows.
			if(((MoozUpApplication) mContext.getApplicationContext()).isGET_SOURSE_FLAG()){
				root=(JSONObject) new JSONTokener(result).nextValue();
				((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
			}
			else{
				if(((MoozUpApplication) mContext.getApplicationContext()).getDb().addOrUpdateRecord("getmeetingsResult", result, "MoozupDataTable")>0){
					db_result=((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData("getmeetingsResult","MoozupDataTable");
				}
				root=(JSONObject) new JSONTokener(db_result).nextValue();
			}
			if(root.has("getmeetingsResult")){
				// The key's value is itself a string that holds a JSON array, so it is parsed a
				// second time.
				JSONArray array=new JSONArray(root.getString("getmeetingsResult"));
				// An empty array leaves the existing adapter and rows untouched.
				if(array.length()>0){
					ArrayList<JSONObject> meetingArray=new ArrayList<JSONObject>();
	        		for(int i=0;i<array.length();i++){
	        			meetingArray.add(array.getJSONObject(i));
	        		}
	        		meetingAdapter = new MeetingAdapter(mContext, meetingArray);
					swipelistview.setAdapter(meetingAdapter);
					meetingAdapter.notifyDataSetChanged();
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by density relative to 160 dpi and truncates, so 80 dp at 480 dpi gives 240 px,
		// and 0 dp always gives 0.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * Only on-screen rows exist as children. If the first visible row is 10 and there are 5
	 * children, rows 10–14 map to children 0–4, so position 12 returns child 2. Position 20 asks
	 * the adapter to build a fresh, unattached view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	public void onDestroy(){
		super.onDestroy();
	}
}
