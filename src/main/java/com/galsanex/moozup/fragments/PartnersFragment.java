/*
 * Builds the sponsors screen as an expandable list of companies grouped under filter names.
 * onCreateView marks Sponsors as selected in the navigation, hides tabs according to settings, and
 * loads from the database cache if an entry exists, or else asks the server through
 * addOrUpdateRecord. onTaskFinish parses a response and fills the static parentItems and
 * childItems through createParentAndChilds, then rebinds a PartnersAdapter. Pull-to-refresh clears
 * those lists and loads again from the network, or from the cache when offline. State is held in
 * static fields so that the static methods can update the views.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.PartnersAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CommonTop;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.P_Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PartnersFragment extends Fragment {
	private static Context mContext = null;
	public static ArrayAdapter<String> adapter = null;
	public static SwipeRefreshLayout swipeView = null;
	public static ExpandableListView expandableList = null;
	public static PartnersAdapter partnerAdapter = null;
	/**
	 * Static and append-only during parsing, so it has to be cleared before a reload or headings
	 * would repeat. Its indexes line up with childItems.
	 */
	public static ArrayList<String> parentItems = new ArrayList<String>();
	/**
	 * Each entry is an ArrayList of P_Util, the companies under the heading at the same index in
	 * parentItems.
	 */
	public static ArrayList<Object> childItems = new ArrayList<Object>();
	private static TextView no_internet;
	private static LinearLayout defaultLayout = null;
	private View searchLayout;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The whole loading and setup sequence runs here rather than in onActivityCreated.
		ChooseAnEvent.f_status = 0;
		View rootView = inflater.inflate(R.layout.partners, container, false);
		CommonTop cp = new CommonTop(mContext);
		cp.touch(rootView, getActivity(), getFragmentManager());
		cp.partnersButton.setImageResource(R.drawable.sponsors_true);
		getActivity().getActionBar().setTitle(
				getResources().getString(
						getResources().getIdentifier(
								"SPONSORS_TITLE",
								"string", mContext.getPackageName())));

		// Settings indexes 2 to 5 control the agenda, feed, people and partners lines. A false
		// value hides that line and refreshes the drawer adapter.
		for (int i = 2; i <= 5; i++) {
			if (!((MoozUpApplication) mContext.getApplicationContext())
					.getSettings_array().get(i)) {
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
				}
				ChooseAnEvent.adapter.notifyDataSetChanged();
			}
		}
		((TextView) ((Activity) mContext).findViewById(R.id.actionbar_title))
				.setText("Sponsors");
		// Community events never show the agenda line, whatever the settings say.
		if (((MoozUpApplication) mContext.getApplicationContext())
				.getIsConferenceOrCommunity().equals("Community")) {
			cp.agendaline.setVisibility(View.GONE);
		}
		// Starts at child 1, so child 0 of the drawer is never recoloured. Only the child tagged
		// "Sponsors" gets the selection colour.
		for (int i = 1; i < ChooseAnEvent.mDrawerList.getChildCount(); i++) {
			if (ChooseAnEvent.mDrawerList.getChildAt(i).getTag()
					.equals("Sponsors")) {
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
			} else {
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(
						Color.TRANSPARENT);

			}
		}
		// Disk and network access on this thread is only logged, because penaltyLog is the only
		// penalty set.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.partner_swipe);
		expandableList = (ExpandableListView) rootView.findViewById(R.id.partner_expandableListView);
		defaultLayout = (LinearLayout) rootView.findViewById(R.id.partners_default);
		no_internet = (TextView) rootView.findViewById(R.id.partners_message);
		((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
		if (((MoozUpApplication) mContext.getApplicationContext()).isDB_IS_CREATED()) {
			if (((MoozUpApplication) mContext.getApplicationContext()).getDb()
					.Exists("GetCompanyPatnersResult", "MoozupDataTable")) {
				try {
					((MoozUpApplication) mContext.getApplicationContext())
							.setGET_SOURSE_FLAG(true);
					onTaskFinish(((MoozUpApplication) mContext
							.getApplicationContext()).getDb().getJSONData(
							"GetCompanyPatnersResult", "MoozupDataTable"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				addOrUpdateRecord();
			}
		} else {
			addOrUpdateRecord();
		}
		expandableList.setDividerHeight(2);
		expandableList.setGroupIndicator(null);
		expandableList.setClickable(true);
		swipeView.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((MoozUpApplication) mContext.getApplicationContext())
						.setFeed_update_flag(true);
				swipeView.setRefreshing(true);
				// The lists are cleared only when both are non-empty, so a refresh does not append
				// a second copy of the groups.
				if ((parentItems.size() > 0) && (childItems.size() > 0)) {
					parentItems.clear();
					childItems.clear();
				}
				// When offline, the refresh redraws from the cached entry, shows a toast, and
				// stops the spinner itself.
				if (InternetStatus.isWifiOrMobileConnected(mContext)) {
					addOrUpdateRecord();
				} else {
					((MoozUpApplication) mContext.getApplicationContext())
							.setGET_SOURSE_FLAG(true);
					onTaskFinish(((MoozUpApplication) mContext
							.getApplicationContext())
							.getDb()
							.getJSONData("GetCompanyPatnersResult",
									"MoozupDataTable"));
					new CustomToastMessageClass(mContext,
							"No internet connection");
					swipeView.setRefreshing(false);
				}
			}
		});
		setHasOptionsMenu(true);
		searchLayout = rootView.findViewById(R.id.showview);
		rootView.findViewById(R.id.partner_closebutton).setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						searchLayout.setVisibility(View.GONE);
					}
				});
		return rootView;
	}

	/**
	 * Builds a request from the stored login and event id, with empty strings as defaults, and
	 * sends "GetMoozupCompanies" when connected. Offline, it replaces the list with the message
	 * layout instead.
	 */
	public static void addOrUpdateRecord() {
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username",
					MoozUpApplication
							.get_SP(mContext)
							.getString("username", ""));
			req_Obj.put("password",
					MoozUpApplication
							.get_SP(mContext)
							.getString("password", ""));
			req_Obj.put("conferenceid",
					MoozUpApplication
							.get_SP(mContext).getString("EVENT_ID", "0"));

			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "GetMoozupCompanies",
						"MoozupServiceV1.svc/").execute();
			} else {
				no_internet.setText("No internet connection");
				swipeView.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag decides whether result is parsed as given or is first stored under
	 * "GetCompanyPatnersResult" and then read back. Any exception is printed and stops the refresh
	 * spinner.
	 */
	public static void onTaskFinish(String result) {
		JSONObject root;
		try{
			String db_result=null;
			if(((MoozUpApplication) mContext.getApplicationContext()).isGET_SOURSE_FLAG()){
				root =(JSONObject) new JSONTokener(result).nextValue();
				((MoozUpApplication) mContext
						.getApplicationContext()).setGET_SOURSE_FLAG(false);
			}
			else{
				if (((MoozUpApplication) mContext
						.getApplicationContext())
						.getDb()
						.addOrUpdateRecord(
								"GetCompanyPatnersResult",
								result,
								"MoozupDataTable")>0) {
					db_result = ((MoozUpApplication) mContext
							.getApplicationContext()).getDb()
							.getJSONData(
									"GetCompanyPatnersResult",
									"MoozupDataTable");
				}
				root =(JSONObject) new JSONTokener(db_result).nextValue();
			}
	
			// The company groups are read from "GetMoozupCompaniesResult" inside the parsed
			// object; its string value is parsed again as a JSON array.
			JSONArray parentArray = new JSONArray(root.getString("GetMoozupCompaniesResult"));
			Log.e("response part", parentArray.toString());
			// An empty array switches to the message layout, and an adapter is still bound below
			// with whatever the lists hold.
			if(parentArray.length() > 0){
				swipeView.setVisibility(View.VISIBLE);
				defaultLayout.setVisibility(View.GONE);
				createParentAndChilds(parentArray);
			}
			else{
				no_internet.setText("No Sponsors for this Event");
				swipeView.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
			}
			partnerAdapter = new PartnersAdapter(parentItems,
					childItems, mContext);	
			expandableList.setAdapter(partnerAdapter);
			partnerAdapter.notifyDataSetChanged();
			swipeView.setRefreshing(false);			
			((MoozUpApplication) mContext.getApplicationContext()).setFeed_update_flag(false);
		}
		catch(Exception e){
			e.printStackTrace();
			swipeView.setRefreshing(false);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// The static lists outlive the view, so they are emptied here and the next onCreateView
		// starts fresh.
		if ((parentItems.size() > 0) && (childItems.size() > 0)) {
			parentItems.clear();
			childItems.clear();
			partnerAdapter = null;
		}
	}

	/**
	 * Each element of parentArray is an array of company objects. The first company's FilterName
	 * becomes the heading, and every company becomes a P_Util with a logo URL (the app LOGO prefix
	 * plus CompanyLogoGuid, or "" when the guid is empty), a name, and CompanyId. Empty inner
	 * arrays are skipped, so [[A,B],[],[C]] gives two headings with 2 and 1 children.
	 */
	private static void createParentAndChilds(JSONArray parentArray) {
		try {
			for (int i = 0; i < parentArray.length(); i++) {
				JSONArray j_arr_parent = parentArray.getJSONArray(i);
				if (j_arr_parent.length() > 0) {
					parentItems.add(j_arr_parent.getJSONObject(0).getString(
							"FilterName"));

					ArrayList<P_Util> child = new ArrayList<P_Util>();
					for (int k = 0; k < j_arr_parent.length(); k++) {
						P_Util putil = new P_Util();
						if((j_arr_parent.getJSONObject(k).getString(
								"CompanyLogoGuid").isEmpty())||(j_arr_parent.getJSONObject(k).getString("CompanyLogoGuid").equals(null))){
							putil.set_iPath("");
						}
						else{
							String image_url = ((MoozUpApplication) mContext.getApplicationContext()).getLOGO() +
									j_arr_parent.getJSONObject(k).getString("CompanyLogoGuid");
							putil.set_iPath(image_url);
						}
						putil.set_Name(j_arr_parent.getJSONObject(k).getString(
								"CompanyName"));
						putil.set_uid(j_arr_parent.getJSONObject(k).getLong(
								"CompanyId"));
						child.add(putil);
					}
					childItems.add(child);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onLowMemory() {
		// Frees cached images held by the adapter's static loader when the system is low on
		// memory.
		PartnersAdapter.imgLoader.clearCache();
		super.onLowMemory();
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
