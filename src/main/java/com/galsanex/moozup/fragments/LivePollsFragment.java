/*
 * Shows the event's live polls in a list and reloads them every 20 seconds while the screen is
 * started. getLivePolls sends a "GetAllPolls" request. The static onTaskFinish puts the answer
 * into LivePollsAdapter.array, binds the adapter and keeps the list's scroll position. After a
 * "SubmitLivepollResult" answer it reloads with the progress indicator shown. All state is static
 * and shared with LivePollsAdapter. onAttach and onDetach keep it tied to the screen that attached
 * last.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.LivePollsAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePollsFragment extends Fragment {
	private static Context	mContext;
	private static ListView	listView;
	private static TextView	no_LP;
	
	private static LivePollsAdapter adapter;
	/** The screen the static fields belong to: the one attached last. */
	private static LivePollsFragment current;
	
	/**
	 * True only for timer-driven reloads; the first load and the reload after a vote set it to
	 * false.
	 */
	public static boolean autoUpdateFlag;
	
	private Handler	handler;
    private Runnable refresh;
	
	private View	view;
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach (activity);
		mContext = activity;
		// Lets onDetach tell whether the static fields still belong to this screen.
		current = this;
		// The adapter's votes go out with the context it was made with: a new activity needs a new one.
		adapter = null;
	}
	
	@Override
	public void onDetach () {
		super.onDetach ();
		// A screen replacing this one attaches before this one detaches: the fields are its own then.
		if (current != this)
			return;
		// Lets go of the activity, its views and the adapter made with it; a new attach sets them again.
		current = null;
		mContext = null;
		listView = null;
		no_LP = null;
		adapter = null;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set Action Bar Title
		((ChooseAnEvent) mContext).getActionBar ().setTitle ("Polls");
		
		ChooseAnEvent.f_status = 0;

		((TextView) ((Activity) mContext).findViewById (R.id.actionbar_title)).setText ("Polls");
		
		view = inflater.inflate (R.layout.live_poll, container, false);
		
		listView = (ListView) view.findViewById (R.id.live_poll_list);
		no_LP = (TextView) view.findViewById (R.id.no_live_polls);
		
		// The first load is not a timer reload, so an empty answer replaces the stored polls.
		autoUpdateFlag  = false;

		// Get Live Polls
		((MoozUpApplication) mContext.getApplicationContext ()).setShow_progress (true);
		getLivePolls ();
		
		return view;
	}
	
	@Override
    public void onStart () {
        super.onStart ();
        // The runnable sets the flag and fetches, then re-posts itself every 20000 ms (20
        // seconds). onCreateView has already loaded once.
        handler = new Handler ();
        refresh = new Runnable () {
            @Override
            public void run () {
            	autoUpdateFlag = true;
            	getLivePolls ();
            	handler.postDelayed (this, 20000);
            }
        };
        handler.postDelayed (refresh, 20000);
    }

    @Override
    public void onStop () {
        super.onStop ();
        if (handler != null) {
            handler.removeCallbacks (refresh);
        }
        
        // On stop, the adapter's multiOptionArray is emptied and listItemPosition is reset to 0,
        // so the next load scrolls to the first poll.
        if(LivePollsAdapter.multiOptionArray != null){
        	LivePollsAdapter.multiOptionArray.clear ();
        }
        
        LivePollsAdapter.listItemPosition = 0;
    }
	
	/**
	 * Both branches bind and show the list the same way. The difference is that a timer reload
	 * with no polls keeps the previous LivePollsAdapter.array, while other loads replace it even
	 * when empty.
	 */
	public static void onTaskFinish (String result) {
		try {
			JSONObject object = new JSONObject (result);

			if (object.has ("GetAllPollsResult")) {
				
				if(autoUpdateFlag){
					
					JSONArray tempArray = new JSONArray (object.getString ("GetAllPollsResult"));
					
					// Parsed into a temporary array first, so an empty timer answer leaves the
					// stored polls untouched.
					if (tempArray.length () > 0) {
						LivePollsAdapter.array = new JSONArray (object.getString ("GetAllPollsResult"));
						
						// Built lazily with the current mContext; onAttach and onDetach reset it
						// to null.
						if(adapter == null){
							adapter = new LivePollsAdapter (mContext);
						}else{
							LivePollsAdapter.array = new JSONArray (object.getString ("GetAllPollsResult"));
						}
						
						listView.setAdapter (adapter);
						// Setting the adapter again moves the list back to the top, so the stored
						// row is selected right after it.
						listView.setSelection (LivePollsAdapter.listItemPosition);
						adapter.notifyDataSetChanged ();
						
						listView.setVisibility (View.VISIBLE);
						no_LP.setVisibility (View.GONE);
						
					} else {
						listView.setVisibility (View.GONE);
						no_LP.setVisibility (View.VISIBLE);
					}
					
				}else{
					LivePollsAdapter.array = new JSONArray (object.getString ("GetAllPollsResult"));
					// This branch has already replaced the array, even when the answer is empty.
					if (LivePollsAdapter.array.length () > 0) {
						
						if(adapter == null){
							adapter = new LivePollsAdapter (mContext);
						}else{
							LivePollsAdapter.array = new JSONArray (object.getString ("GetAllPollsResult"));
						}
						
						listView.setAdapter (adapter);
						listView.setSelection (LivePollsAdapter.listItemPosition);
						adapter.notifyDataSetChanged ();
						
						listView.setVisibility (View.VISIBLE);
						no_LP.setVisibility (View.GONE);
					} else {
						listView.setVisibility (View.GONE);
						no_LP.setVisibility (View.VISIBLE);
					}
				}
				
			} else if (object.has ("SubmitLivepollResult")) {
				// Get Live Polls
				autoUpdateFlag  = false;
				((MoozUpApplication) mContext.getApplicationContext ()).setShow_progress (true);
				// A vote was accepted, so the polls are fetched again with the progress indicator
				// shown.
				getLivePolls ();
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Static, so onTaskFinish can call it. It reads mContext, which onDetach nulls, and onStop has
	 * already removed the timer that calls it by then.
	 */
	private static void getLivePolls () {
		JSONObject req_Obj = new JSONObject ();

		try {
			req_Obj.put ("username", MoozUpApplication.get_SP (mContext).getString ("username", "").toString ());
			req_Obj.put ("password", MoozUpApplication.get_SP (mContext).getString ("password", "").toString ());	
			req_Obj.put ("conferenceid", MoozUpApplication.get_SP (mContext).getString ("EVENT_ID", "0"));

			// Check Internet Connection
			if (InternetStatus.isWifiOrMobileConnected (mContext)) {
				new Task (mContext, req_Obj, "GetAllPolls", "MoozupServiceV1.svc/").execute ();
				
			} else {
				new CustomToastMessageClass (mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
}
