/*
 * Shows an event's attendee directory as an expandable list of groups, with search, a group filter
 * popup and pull-to-refresh. onCreateView stores its views in static fields, then either passes
 * the cached directory JSON from the app database straight to onTaskFinish or calls
 * addOrUpdateRecord to start a Task request. onTaskFinish handles two kinds of reply. A starring
 * reply updates one person and requests the directory again. A directory reply is first stored in
 * the database, unless GET_SOURSE_FLAG marks it as read from the cache, then parsed into
 * parentItems and childItems, which back one shared PeopleAdapter. The state is static so the
 * static methods can reach the current view, and onDestroyView empties it.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.PeopleAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CommonTop;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.P_Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the listener for its own SearchView, so every query change or close reaches the
 * adapter's filterData.
 */
public class PeopleFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener { 

	public static TextView no_internet = null;
	/**
	 * Set in onAttach and read by the static methods, which have no fragment instance of their
	 * own.
	 */
	private static Context mContext = null;
	public static ArrayAdapter<String> adapter = null;
	public static SwipeRefreshLayout swipeView = null;
	public static ExpandableListView expandableList = null;
	public static PeopleAdapter peopleAdapter = null;
	/**
	 * Group names; entry i pairs with the ArrayList<P_Util> at index i of childItems. The adapter
	 * is built over these same lists, so clearing them and notifying it changes what the list
	 * shows.
	 */
	public static ArrayList<String> parentItems = new ArrayList<String>();
	public static ArrayList<Object> childItems = new ArrayList<Object>();
	public static LinearLayout defaultLayout = null;
	private static PopupMenu popup;
	private static int filter_Id = 1;
	private SearchView search ;
	private View searchLayout;
	
	
	/**
	 * Set when a starring reply arrives. The next stored directory reply then clears the old lists
	 * before it parses, so the refetched rows are not appended to the old ones.
	 */
	private static boolean perform_addtostared= false;
	
	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		 mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 ChooseAnEvent.f_status = 0;
		
		View rootView = inflater.inflate(R.layout.people, container, false);
		
		CommonTop cp = new CommonTop(mContext);
		cp.touch(rootView, getActivity(), getFragmentManager());
		cp.peopleButton.setImageResource(R.drawable.attendees_true);
		
		// Settings entries 2 to 5 map to the agenda, feed, people and partners lines of the top
		// bar. A false entry hides that line and refreshes the drawer adapter.
		for (int i = 2; i <= 5; i++) {
			if (!((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().get(i)) {
				switch (i) {
				case 2:
					cp.agendaline.setVisibility(View.GONE);
					break;
				case 3:
					cp.feedline.setVisibility(View.GONE);
					break;
				case 4:
					cp.peopleline.setVisibility(View.GONE);
					break;
				case 5:
					cp.partnersline.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				ChooseAnEvent.adapter.notifyDataSetChanged();
			}
		}

			((TextView)((Activity)mContext).findViewById(R.id.actionbar_title)).setText("Directory");
		
		// Community events always hide the agenda line. Any exception here, such as a null from
		// getIsConferenceOrCommunity, is printed and ignored.
		try {
			if (((MoozUpApplication)mContext.getApplicationContext()).getIsConferenceOrCommunity().equals("Community")) {
				cp.agendaline.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts at child 1 and highlights the drawer row tagged "Directory", clearing the
		// background of the others. getChildCount covers only the rows currently laid out.
		for (int i = 1; i < ChooseAnEvent.mDrawerList.getChildCount(); i++) {
			if (ChooseAnEvent.mDrawerList.getChildAt(i).getTag().equals("Directory")) {
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
			}else{
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// The title is resolved by resource name at runtime. A missing ATTENDEES_TITLE string
		// gives id 0, and getString then throws.
		getActivity().getActionBar().setTitle(
				getResources().getString(
						getResources().getIdentifier("ATTENDEES_TITLE",
								"string", mContext.getPackageName())));
		

		// The policy only logs disk and network use on this thread; penaltyLog does not stop the
		// call.
		android.os.StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		swipeView = (SwipeRefreshLayout) rootView
				.findViewById(R.id.people_swipe);

		expandableList = (ExpandableListView) rootView
				.findViewById(R.id.people_expandableListView);

		expandableList.setDividerHeight(10);
		defaultLayout = (LinearLayout) rootView
				.findViewById(R.id.people_default);

		no_internet = (TextView) rootView.findViewById(R.id.people_message);
		((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
		// Use the cached directory when present, otherwise request it from the server
		if (((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED()) {
			// The cache is used only when the database exists and holds a GetMoozupDirectoryResult
			// row. Setting the flag first tells onTaskFinish to parse the string directly instead
			// of storing it again.
			if (((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists("GetMoozupDirectoryResult",
					"MoozupDataTable")) {
				try {
					((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
					onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData("GetMoozupDirectoryResult","MoozupDataTable"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				addOrUpdateRecord();
			}
		} else {
			addOrUpdateRecord();
		}

		// Overrides the height of 10 set earlier, so the list shows dividers of height 2.
		expandableList.setDividerHeight(2);
		expandableList.setGroupIndicator(null);
		expandableList.setClickable(true);
		
		swipeView.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		
		// The old rows are cleared before reloading because onTaskFinish appends to the lists. The
		// guard clears only when both lists hold entries. When offline, the cached copy is parsed
		// again with the flag set, and the spinner is stopped here.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				((MoozUpApplication)mContext.getApplicationContext()).setFeed_update_flag(true);
				
				swipeView.setRefreshing(true);
				if(parentItems.size()>0 && childItems.size()>0){
					parentItems.clear();
					childItems.clear();
					if(peopleAdapter!=null){
					peopleAdapter.notifyDataSetChanged();
					}
				}
				
				if (InternetStatus.isWifiOrMobileConnected(mContext)) {
					if(parentItems.size()>0 && childItems.size()>0){
						parentItems.clear();
						childItems.clear();
						if(peopleAdapter!=null){
						peopleAdapter.notifyDataSetChanged();
						}
					}					
						addOrUpdateRecord();
					
				} else {
					
					((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
					onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData("GetMoozupDirectoryResult","MoozupDataTable"));
					
					new CustomToastMessageClass(
							mContext,
							"No internet connection");
					swipeView.setRefreshing(false);
				}
				
				
				
			}
		});
		
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
		setHasOptionsMenu(true);
		
		
		// The container of the search bar; the search menu item shows and hides it.
		searchLayout = rootView.findViewById(R.id.showview);
		
		SearchManager searchManager = (SearchManager)mContext.getSystemService(Context.SEARCH_SERVICE);
		search =(SearchView) rootView.findViewById(R.id.people_search);
	    
	    
		// Links the SearchView to the activity's searchable configuration; the query callbacks
		// come to this fragment.
		search.setSearchableInfo(searchManager.getSearchableInfo(((Activity)mContext).getComponentName()));
	    search.setIconifiedByDefault(false);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
			
		// Emptying the query fires onQueryTextChange(""), which restores the full list before the
		// bar is hidden.
		rootView.findViewById(R.id.people_closebutton).setOnClickListener(new View.OnClickListener() {
					
					@Override public void onClick(View v) {
						search.setQuery("", false);
						search.clearFocus(); 
						searchLayout.setVisibility(View.GONE);
					}
				});
		
		return rootView;
	}

	/**
	 * Sends the stored username, password and EVENT_ID (default "0") with sort "0" to
	 * GetMoozupDirectory. It reads no_internet, swipeView and defaultLayout, so onCreateView must
	 * have run first. When offline, the message layout replaces the list.
	 */
	public static void addOrUpdateRecord() {

		JSONObject req_Obj = new JSONObject();

		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
			req_Obj.put("sort", "0");
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "GetMoozupDirectory", "MoozupServiceV1.svc/").execute();
			} else {
				no_internet.setText("No internet connection");
				swipeView.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes items already in the menu so only the attendees menu items appear.
		menu.clear();
		inflater.inflate(R.menu.attendees_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		final Dialog dialog = new Dialog(mContext);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		int divierId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null)
			divider.setBackgroundColor(getResources().getColor(R.color.transparent));
		dialog.setContentView(R.layout.interest_area_list);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		switch (item.getItemId()) {
		case R.id.people_search:
				// Toggling is ignored while a refresh runs. Hiding also empties the query and
				// drops focus; showing expands the SearchView and focuses it.
				if(!swipeView.isRefreshing())
				{
				if (searchLayout.getVisibility() == View.VISIBLE) {
					searchLayout.setVisibility(View.GONE);
					search.setQuery("", false);
					search.clearFocus();
				}else{
					searchLayout.setVisibility(View.VISIBLE);
					search.setIconifiedByDefault(true);
					search.setFocusable(true);
					search.setIconified(false);
					search.requestFocusFromTouch();
				}
				}
			break;
		// The popup is rebuilt each time from the current trimmed group names, so it is empty
		// until the directory has loaded.
		case R.id.people_filter:
			View menuItemView = ((Activity) mContext).findViewById(R.id.people_filter); 
			popup = new PopupMenu(mContext, menuItemView);
			for (int i = 0; i < parentItems.size(); i++) {
				popup.getMenu().add(parentItems.get(i).trim());
			}

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Expands every group whose trimmed name matches the chosen title. Other
					// groups are not collapsed.
					for (int i = 0; i < parentItems.size(); i++) {
						if (parentItems.get(i).trim().equals(item.getTitle())) {
							expandableList.expandGroup(i);
						}
					}
					return true;
				}
			});

			popup.show();
			break;
		default:
			break;
		}
		// Returns the superclass result, so this method does not itself mark the item as consumed.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A reply with AddPersonToStaredResult is a starring result. The directory is requested again
	 * before the starred child at PeopleAdapter.groupIndex and childIndex gets its new isstared
	 * value.
	 */
	@SuppressLint("DefaultLocale") public static void onTaskFinish(String result) {
		
		try {
			String db_result = null;
			Object obj = null;
			if (((JSONObject) new JSONTokener(result).nextValue()).has("AddPersonToStaredResult")) {
				((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(false);
				perform_addtostared = true;
				addOrUpdateRecord();
				
				((P_Util) peopleAdapter.getChild(PeopleAdapter.groupIndex, PeopleAdapter.childIndex)).setStared(((JSONObject) new JSONTokener(result).nextValue()).getBoolean("isstared"));
				peopleAdapter.notifyDataSetChanged();
			}else{
				// A cached string is parsed directly, and the flag is reset so the next reply is
				// treated as server data. Server data is stored first and only the stored copy,
				// read back after a successful save, is parsed.
				if (((MoozUpApplication)mContext.getApplicationContext()).isGET_SOURSE_FLAG()) {
					obj = new JSONTokener(result).nextValue();
					((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
				} else {
					if (((MoozUpApplication)mContext.getApplicationContext()).getDb().addOrUpdateRecord("GetMoozupDirectoryResult", result, "MoozupDataTable") > 0) {
						db_result = ((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData("GetMoozupDirectoryResult","MoozupDataTable");
					}
					obj = new JSONTokener(db_result).nextValue();
					if (perform_addtostared) {
						if(parentItems.size()>0 && childItems.size()>0){
							parentItems.clear();
							childItems.clear();
						}
						perform_addtostared = false;
					}
				}
				// Parsing is skipped while the starring flag is still set, which happens when a
				// cached string arrives after a star reply.
				if (!perform_addtostared) {
				JSONArray j_arr = new JSONArray(
						((JSONObject) obj).getString("GetMoozupDirectoryResult"));
				
				// The reply is an array of groups, each an array of person objects, and a group
				// takes its name from its first person's FilterName. For example,
				// [[{FilterName:"Speakers",...},{...}],[]] yields one group "Speakers" with two
				// people; the empty group is skipped.
				if (j_arr.length() > 0) {

					swipeView.setVisibility(View.VISIBLE);
					defaultLayout.setVisibility(View.GONE);

					for (int i = 0; i < j_arr.length(); i++) {
						JSONArray j_arr_parent = j_arr.getJSONArray(i);
						if (j_arr_parent.length() > 0) {
							String pName = j_arr_parent.getJSONObject(0).getString("FilterName");
							parentItems.add(pName);

							ArrayList<P_Util> child = new ArrayList<P_Util>();

							for (int k = 0; k < j_arr_parent.length(); k++) {
								P_Util putil = new P_Util();

								// An empty PhotoGuid gives an empty image path; otherwise the path
								// is IMAGE_URI followed by the guid.
								if ((j_arr_parent.getJSONObject(k).getString("PhotoGuid").isEmpty()) || (j_arr_parent.getJSONObject(k).getString("PhotoGuid").equals(null)) ) {
									putil.set_iPath("");
								} else {
									String image_url = ((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+ j_arr_parent.getJSONObject(k).getString("PhotoGuid");
									putil.set_iPath(image_url);
								}

								// Names are trimmed and only the first letter is upper-cased, in
								// the default locale: " ada " becomes "Ada".
								if (j_arr_parent.getJSONObject(k)
										.getString("FirstName").trim()
										.equals("")) {
									putil.set_Name("");
								} else {
									String fn = j_arr_parent.getJSONObject(k).getString("FirstName").trim();
									fn = fn.substring(0, 1).toUpperCase() + fn.substring(1);
									putil.set_Name(fn);
								}
								if (j_arr_parent.getJSONObject(k)
										.getString("LastName").trim()
										.equals("")) {
									putil.setL_Name("");
								} else {
									String ln = j_arr_parent.getJSONObject(k).getString("LastName").trim();
									ln = ln.substring(0, 1).toUpperCase() + ln.substring(1);
									putil.setL_Name(ln);
								}

								// org.json returns a JSON null as the text "null", so that text
								// counts as no job title. JobTitle "Engineer" with CompanyName "C"
								// gives "Engineer, C"; without a title only "C" is shown.
								if ((!j_arr_parent.getJSONObject(k).getString("JobTitle").equals("null")) && (!j_arr_parent.getJSONObject(k).getString("JobTitle").equals(""))) {
									putil.set_Desing(j_arr_parent.getJSONObject(k).getString("JobTitle")+ ", "
											+ j_arr_parent.getJSONObject(k).getString("CompanyName"));
								} else {
									putil.set_Desing(j_arr_parent.getJSONObject(k).getString("CompanyName"));
								}

								if (j_arr_parent.getJSONObject(k).has("PersonId")) {
									putil.set_uid(j_arr_parent.getJSONObject(k).getLong("PersonId"));
								}else{
									putil.set_uid(j_arr_parent.getJSONObject(k).getLong("PersonId"));
								}

								// When IsFavorite is absent, P_Util keeps its own default star
								// state.
								if (j_arr_parent.getJSONObject(k).has("IsFavorite")) {
									putil.setStared(j_arr_parent.getJSONObject(k).getBoolean("IsFavorite"));
								}
								
								child.add(putil);
							}
							childItems.add(child);
						}
					}
				} else {
					
					swipeView.setVisibility(View.GONE);
					defaultLayout.setVisibility(View.VISIBLE);
					
					new CustomAlertDialogClass(mContext, "Alert",
							"No Attendees Information", 0);
				}
				// The adapter is created once and then reused, because later parses refill the
				// same static lists. The first group is opened after each load.
				if (peopleAdapter == null) {
					peopleAdapter = new PeopleAdapter(parentItems,childItems, mContext);
				}
				expandableList.setAdapter(peopleAdapter);
				if (peopleAdapter.getGroupCount() > 0) // an empty directory has no group to open
					expandableList.expandGroup(0);

				peopleAdapter.notifyDataSetChanged();
				
				swipeView.setRefreshing(false);
				((MoozUpApplication)mContext.getApplicationContext()).setFeed_update_flag(false);
				}
			}
		

		} catch (Exception e) {
			// an answer that can't be read leaves no half-filled list and no spinner, and is told
			parentItems.clear();
			childItems.clear();
			swipeView.setRefreshing(false);
			new CustomAlertDialogClass(mContext, "Alert", "Something Went Wrong.", 0);
		}
	}

	@Override 
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the static lists so the next view starts empty, and drops the adapter so a new
		// one is built. This happens only when both lists hold entries; otherwise the old adapter
		// is kept.
		if(parentItems.size()>0 && childItems.size()>0){
			parentItems.clear();
			childItems.clear();
			peopleAdapter = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The image cache is static on PeopleAdapter, so clearing it frees memory for every list
		// that uses it.
		PeopleAdapter.imgLoader.clearCache();
	}
	
	/**
	 * Restores the full list. Returning false keeps the SearchView's own close behaviour.
	 */
	@Override public boolean onClose() {
		if (peopleAdapter != null) // none before the directory has loaded
			peopleAdapter.filterData("");
		return false;
	}

	/**
	 * Returning false leaves the SearchView's default submit handling in place after filtering.
	 */
	@Override public boolean onQueryTextSubmit(String query) {
		if (peopleAdapter != null)
			peopleAdapter.filterData(query);
		return false;
	}

	/**
	 * Filters on every keystroke, including the empty query produced by the close button.
	 */
	@Override public boolean onQueryTextChange(String query) {
		if (peopleAdapter != null)
			peopleAdapter.filterData(query);
		return false;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }
	@Override public void onPause() { super.onPause(); }
	@Override public void onDestroy() { super.onDestroy(); }
}
