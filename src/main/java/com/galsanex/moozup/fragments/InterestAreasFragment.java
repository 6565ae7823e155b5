/*
 * Lists the event's interest areas as groups in an expandable list, lets the user tick them, and
 * sends the ticked ids back to the server. onCreateView checks the connection and starts a
 * "GetAllInterests" request. The static onTaskFinish parses a JSON answer and branches on its key:
 * "GetAllInterestsResult" rebuilds the static group, child and selection lists and binds the
 * adapter, while "updateInterestsResult" only shows a toast. Any options-menu item reads the
 * selection list through MyProfile2.main_AL and sends the non-zero ids as "updateInterests".
 * onAttach must run before the other methods, since each of them reads the static context it sets.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.EditMyProfile;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.InterestAreasAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.objects.InterestObject;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InterestAreasFragment extends Fragment {
	
	/**
	 * Static so the static onTaskFinish can reach the activity; onCreateView casts it to
	 * ChooseAnEvent, so only that activity can host this screen.
	 */
	private static Context			mContext = null;
	private View					rootView = null;
	private TextView				no_internet;
	/**
	 * Static, with defaultLayout, so onTaskFinish can switch between the list and the message
	 * layout.
	 */
	private static SwipeRefreshLayout	swipeView;
	private static LinearLayout		defaultLayout;
	
	/**
	 * Group titles, one per non-empty group of the answer; same index as childItems and main_AL.
	 */
	private static ArrayList<String> parentItems	= new ArrayList<String>();
	/**
	 * Each entry is the ArrayList<InterestObject> of one group, in the server's order.
	 */
	private static ArrayList<Object> childItems		= new ArrayList<Object>();
	/**
	 * Built on the first answer only and reused afterwards, with the same static list objects
	 * passed in.
	 */
	public static InterestAreasAdapter interestAdapter = null;
	public static ExpandableListView expand_List = null;
	
	/**
	 * Per group, one Integer per child: its pkmasterid when selected, 0 when not. onTaskFinish makes it
	 * MyProfile2.main_AL, the list the adapter's boxes tick and the save request reads.
	 */
	public static ArrayList<ArrayList> main_AL = new ArrayList<ArrayList>();
	

	@Override
	public void onAttach (Activity activity) {
		mContext = activity;
		super.onAttach (activity);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// called, and no save action appears.
		setHasOptionsMenu (true);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set Action Bar Title
		((ChooseAnEvent) mContext).getActionBar ().setTitle ("Interest Areas");
		
		ChooseAnEvent.f_status = 0;

		rootView = inflater.inflate (R.layout.interest_areas, container, false);
		
		no_internet 	= (TextView) rootView.findViewById (R.id.interest_message);
		swipeView 		= (SwipeRefreshLayout) rootView.findViewById (R.id.interest_swipe);
		defaultLayout 	= (LinearLayout) rootView.findViewById (R.id.interest_default);
		expand_List 	= (ExpandableListView) rootView.findViewById (R.id.interest_expandableListView);
		
		// Pull-to-refresh stays off; the layout only serves as the list's container, whose
		// visibility is toggled.
		swipeView.setEnabled (false);
		
		// Check For Internet
		if (InternetStatus.isWifiOrMobileConnected (mContext)) {
			// Online: the list area is shown at once and filled when the answer arrives.
			defaultLayout.setVisibility (View.GONE);
			swipeView.setVisibility (View.VISIBLE);
			getInterestAreas ();
		} else {
			// Offline: nothing is requested, and the message layout replaces the list.
			no_internet.setText ("No internet connection");
			swipeView.setVisibility (View.GONE);
			defaultLayout.setVisibility (View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated (savedInstanceState);
	}
	
	@Override
	public void onLowMemory () {
		super.onLowMemory ();
	}
	
	@Override
	public void onDestroy () {
		super.onDestroy ();
		
		// The lists are static and outlive this instance; they are emptied here and again by each
		// fetch's answer.
		if (parentItems.size () > 0 && childItems.size () > 0) {
			parentItems.clear ();
			childItems.clear ();
		}
		if (main_AL.size () > 0) {
			main_AL.clear ();
		}
	}

	/**
	 * Static, so it works only through the static fields. onCreateView must already have set the
	 * views, or the visibility calls fail. A JSONException abandons the answer midway.
	 */
	public static void onTaskFinish (String result) {
		try {
			// nextValue is cast to JSONObject, so the answer must be a JSON object whose keys pick
			// the branch.
			JSONObject json = (JSONObject) new JSONTokener (result).nextValue ();
			
			if (json.has ("updateInterestsResult")) {
				new CustomToastMessageClass (mContext, "Your Interest Aares Saved Successfully");
				
			} else if (json.has ("GetAllInterestsResult")) {
				// Parents Items
				JSONArray j_arr = new JSONArray (json.getString ("GetAllInterestsResult"));
				// Each answer replaces the lists, also when an earlier one came after onDestroy had emptied them.
				parentItems.clear ();
				childItems.clear ();
				main_AL.clear ();
				// An empty result array takes the else branch, which hides the list and shows a
				// dialog instead.
				if (j_arr.length () > 0) {
					swipeView.setVisibility (View.VISIBLE);
					defaultLayout.setVisibility (View.GONE);
					
					for (int i = 0; i < j_arr.length (); i++) {
						// childs Items
						JSONArray j_arr_parent = j_arr.getJSONArray (i);
						if(j_arr_parent.length () > 0){
							// The group title comes from the first child's "rootname"; the other
							// children's values are not read.
							String pName = j_arr_parent.getJSONObject (0).getString ("rootname");
							parentItems.add (pName);
							
							ArrayList<InterestObject> child = new ArrayList<InterestObject>();
							ArrayList<Integer> child_AL = new ArrayList<Integer>();
							for (int k = 0; k < j_arr_parent.length (); k++) {
								InterestObject interest = new InterestObject ();
								interest.setInterestId (j_arr_parent.getJSONObject (k).getInt ("pkmasterid"));
								interest.setInterestName (j_arr_parent.getJSONObject (k).getString ("name"));
								interest.setSet (j_arr_parent.getJSONObject (k).getBoolean ("IsSet"));
								
								// The selection list stores the id when ticked and 0 when not. For
								// example, children {pkmasterid 4, IsSet true} and {pkmasterid 7,
								// IsSet false} give [4, 0]. A real id of 0 would therefore look
								// unticked.
								if(j_arr_parent.getJSONObject (k).getBoolean ("IsSet")){
									child_AL.add (j_arr_parent.getJSONObject (k).getInt ("pkmasterid"));	
								}
								else{
									child_AL.add (0);	
								}
								
								child.add (interest);
							}
							
							main_AL.add (child_AL);
							childItems.add (child);
						}
					}
				} else {
					// The lists were already cleared above, so the adapter is still bound below
					// and shows no groups.
					swipeView.setVisibility (View.GONE);
					defaultLayout.setVisibility (View.VISIBLE);
					new CustomAlertDialogClass (mContext, "Alert", "No Attendees Information", 0);
				}
				
				// The adapter ticks MyProfile2.main_AL and collapses EditMyProfile.expand_List; here
				// they are this screen's.
				MyProfile2.main_AL = main_AL;
				EditMyProfile.expand_List = expand_List;
				// Only the first answer creates the adapter. Later answers refill the static lists
				// it was built with and then notify it.
				if(interestAdapter == null){
					interestAdapter = new InterestAreasAdapter (parentItems, childItems);					
				}
				// The inflater and context are set again on every answer, because mContext may now
				// be a newer activity than the one the adapter was made with.
				interestAdapter.setInflater ((LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE), mContext);
				expand_List.setAdapter (interestAdapter);
				interestAdapter.notifyDataSetChanged ();
				Log.e ("** list child count **", "" + interestAdapter.getGroupCount ());
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Reads the username, password and event id from the app's shared preferences; a missing event
	 * id is sent as "0".
	 */
	public void getInterestAreas () {
		JSONObject req_Obj = new JSONObject ();
		try {
			req_Obj.put ("username", MoozUpApplication.get_SP (mContext).getString ("username", "").toString ());
			req_Obj.put ("password", MoozUpApplication.get_SP (mContext).getString ("password", "").toString ());
				
			req_Obj.put ("conferenceid", MoozUpApplication.get_SP (mContext).getString ("EVENT_ID", "0"));

			// Check Internet Connection
			if (InternetStatus.isWifiOrMobileConnected (mContext)) {
				// AsyncTask To Get Interest Areas
				new Task (mContext, req_Obj, "GetAllInterests", "MoozupService.svc/").execute ();
			} else {
				no_internet.setText ("No internet connection");
				swipeView.setVisibility (View.GONE);
				defaultLayout.setVisibility (View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// Removes the menu items already present before this screen's own menu is inflated.
		menu.clear ();
		inflater.inflate (R.menu.interest_area_menu, menu);
		super.onCreateOptionsMenu (menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		
		// No item id is checked, so any item of this menu saves the selection.
		JSONObject req_Obj = new JSONObject ();
		String ids = "";
		try {
			req_Obj.put ("username", MoozUpApplication.get_SP (mContext).getString ("username", "").toString ());
			req_Obj.put ("password", MoozUpApplication.get_SP (mContext).getString ("password", "").toString ());
			req_Obj.put ("conferenceid", MoozUpApplication.get_SP (mContext).getString ("EVENT_ID", "0"));
			
			// Walks every group's ids in MyProfile2.main_AL and joins the non-zero ones with
			// commas. For example, [[4, 0], [0, 9]] gives "4,9,", and the trailing comma is cut
			// below to give "4,9".
			for (int i = 0; i < MyProfile2.main_AL.size (); i++) {
				for (int j = 0; j < MyProfile2.main_AL.get (i).size(); j++) {
					
					if(((Integer)MyProfile2.main_AL.get (i).get (j)) != 0){
						ids += (Integer)MyProfile2.main_AL.get (i).get (j)+",";
					}
					
				}
			}
			
			// An empty string means nothing is ticked; the user gets a toast and no request is
			// sent.
			if(!ids.equals ("")){
				ids = ids.substring (0, ids.length () - 1);
				req_Obj.put ("interestids", ids);
				
				((MoozUpApplication) mContext.getApplicationContext ()).setShow_progress (true);
				
				// Check Internet Connection
				if (InternetStatus.isWifiOrMobileConnected (mContext)) {
					// AsyncTask To Save Selected Interest Areas
					new Task (mContext, req_Obj, "updateInterests", "MoozupService.svc/").execute ();
				} else {
					no_internet.setText ("No internet connection");
					swipeView.setVisibility (View.GONE);
					defaultLayout.setVisibility (View.VISIBLE);
				}
			} else {
				new CustomToastMessageClass (mContext, "Select your interest areas");
			}
			
		} catch (JSONException e) {
			e.printStackTrace ();
		}
			
		// True for every item, so the selection is never passed on to the activity's own handling.
		return true;
	}

}
