/*
 * Shows the list of events from a web service or a local database cache, lets the user switch
 * between three categories, search by text and open one event. onCreateView picks api_ResultName
 * from the login mode and the last chosen tab. If that result is cached, it is passed straight to
 * onTaskFinish with GET_SOURSE_FLAG set; if not, addOrUpdateRecord starts a Task request.
 * onTaskFinish parses the event array, builds a ChooseAnEventAdapter and attaches it to one of two
 * lists. Tapping an event saves its fields to shared preferences, copies its EventFeatureSettings
 * into application flags and swaps in EventHomeFragment. State lives mostly in static fields, so
 * onAttach must run before the static methods use mContext and fm.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.OmicsEventsFilterActivity;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.ChooseAnEventAdapter;
import com.galsanex.moozup.gcm.RegisterGcmMain;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.NorvoNiaUtils;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fragment whose static fields are shared with its static loader methods, so only one live
 * instance's views are used at a time.
 */
public class EventFragment extends Fragment{

	/**
	 * Set to the hosting activity in onAttach. It is static because addOrUpdateRecord and
	 * onTaskFinish are static. The close-button and search-menu handlers cast it back to Activity.
	 */
	private static Context mContext=null;
	/**
	 * List that receives the adapter for every result except the "my events" one, which goes to
	 * myEvent_List.
	 */
	public static ListView grid;
	/**
	 * Recreated on each onCreateView. onTaskFinish appends one banner URL per parsed event, and
	 * both refresh handlers clear it before reloading.
	 */
	public static ArrayList<String> bannerUrls=null;
	/**
	 * Stays null until the first successful onTaskFinish, which is why the search watcher checks
	 * it before filtering.
	 */
	private static ChooseAnEventAdapter adapter=null;
	/**
	 * Parsed event array from the latest onTaskFinish. The click handlers index it by position in
	 * ChooseAnEventAdapter.adapterData, so they rely on adapterData holding events in j_arr's
	 * order.
	 */
	public static  JSONArray j_arr=null;
	/**
	 * Service method name and, with "Result" appended, both the JSON field and the database key
	 * read back. For example, "GetAllPastEvents" becomes "GetAllPastEventsResult". It is static,
	 * so it keeps the last chosen tab when the view is rebuilt.
	 */
	public static String api_ResultName="GetAlleventsbyorganiser";
	/**
	 * Captured in onAttach so the static onTaskFinish can replace the frame container without a
	 * fragment instance.
	 */
	private static FragmentManager fm;
	/**
	 * The three category tabs: the selected one gets white text and the other two gray, all with
	 * transparent backgrounds.
	 */
	private static TextView my_Events;
	private static TextView upcoming_Events;
	private static TextView past_Events;
	/**
	 * Pull-to-refresh wrapper shown when grid holds the list. onTaskFinish makes exactly one of it
	 * and swipeListView visible.
	 */
	public static SwipeRefreshLayout swipeView;
	/**
	 * Pull-to-refresh wrapper shown when myEvent_List holds the "my events" result.
	 */
	public static SwipeRefreshLayout swipeListView;
	/**
	 * Preferences handle reassigned by onTaskFinish each time a list loads with a success status.
	 */
	public static SharedPreferences check=null;
	/**
	 * Search bar container toggled by the search menu item and hidden by closeButton.
	 */
	private LinearLayout searchLayout;
	private EditText editSearch;
	private ImageButton closeButton;
	/**
	 * List used only for the GetAlleventsbyorganiser result. Its click handler also records the
	 * my-event-or-group flag.
	 */
	private static ListView myEvent_List;
	/**
	 * Holds the EventHomeFragment that onTaskFinish opens when a previously chosen event is found
	 * again.
	 */
	private static Fragment fragment;
	/**
	 * Made visible by onTaskFinish unless exactly one event loaded, in which case that event is
	 * opened instead.
	 */
	private static LinearLayout events_main;
	/**
	 * Count of events in the last successful parse. A value of 1 triggers the automatic click at
	 * the end of onTaskFinish.
	 */
	private static int eventCount;
	private PopupWindow event_filter_popup;
	View rootView = null;
	

	@Override
	public void onLowMemory() {
		// Drops the adapter's static image cache before passing the low-memory call on.
		ChooseAnEventAdapter.imgLoader.clearCache();
		super.onLowMemory();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{

		// Inflated without attaching, since the returned view is attached by the fragment
		// framework.
		rootView = inflater.inflate(R.layout.event_grid, container, false);
		
		    searchLayout = (LinearLayout)rootView.findViewById(R.id.showview);
		    editSearch = (EditText)rootView.findViewById(R.id.searchedit);
		    closeButton = (ImageButton)rootView.findViewById(R.id.closebutton);
		    grid= (ListView) rootView.findViewById(R.id.grid);
		    my_Events= (TextView) rootView.findViewById(R.id.events_attending);
		    upcoming_Events= (TextView) rootView.findViewById(R.id.events_upcoming);
		    past_Events= (TextView) rootView.findViewById(R.id.events_past);
		    myEvent_List= (ListView) rootView.findViewById(R.id.my_event_list);
		    events_main=(LinearLayout) rootView.findViewById(R.id.events_main);
		    // Replaces the action-bar text title with the image title while this fragment is
		    // shown. onDestroy swaps them back.
		    getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title).setVisibility(View.GONE);
		    getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title_image).setVisibility(View.VISIBLE);
			
		   // New list for each view creation, so banners from a previous view do not carry over.
		   bannerUrls= new ArrayList<String>();
		   ChooseAnEvent.f_status=1;
		   
		   // Starts registration through RegisterGcmMain with the context stored in onAttach, once
		   // per view creation.
		   RegisterGcmMain regGcmId=new RegisterGcmMain(mContext);
	       regGcmId.doRegister();
		    
		   // Closing the search empties the text, and the watcher then filters with an empty
		   // string. It restores the filtered list to the full data, then hides the bar and the
		   // keyboard.
		   closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editSearch.setText("");
					// removeAll of the list itself empties it, so the following addAll leaves an
					// exact copy of adapterData.
					ChooseAnEventAdapter.tempAdapterData.removeAll(ChooseAnEventAdapter.tempAdapterData);
					ChooseAnEventAdapter.tempAdapterData.addAll(ChooseAnEventAdapter.adapterData);
					searchLayout.setVisibility(View.GONE);
					InputMethodManager inputMethodManager = (InputMethodManager)
							mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).
							getCurrentFocus().getWindowToken(), 0);
				}
			});
		    
		    swipeView= (SwipeRefreshLayout) rootView.findViewById(R.id.event_swipe);
		    swipeListView= (SwipeRefreshLayout) rootView.findViewById(R.id.event_swipe_list);
		    ((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
		    // In login mode, the request is always GetAllEvents and the category tabs are hidden,
		    // so tab switching is not offered.
		    if(((MoozUpApplication)mContext.getApplicationContext()).isLoginMode())
		    {
		    	api_ResultName="GetAllEvents";
		    	((LinearLayout)rootView.findViewById(R.id.events_category_layout)).setVisibility(View.GONE);
		    }
		    else
		    {
		    	// Keeps the "my events" tab if it was the last one chosen. Any other stored value,
		    	// including "GetAllPastEvents", becomes "GetAllOrganiserEvents" with the upcoming
		    	// tab highlighted. So a return after the past tab shows upcoming events.
		    	if(api_ResultName=="GetAlleventsbyorganiser")
		    	{
			    	api_ResultName="GetAlleventsbyorganiser";
			    	my_Events.setBackgroundColor(Color.TRANSPARENT);
					upcoming_Events.setBackgroundColor(Color.TRANSPARENT);
					past_Events.setBackgroundColor(Color.TRANSPARENT);
					my_Events.setTextColor(Color.parseColor("#ffffff"));
			        upcoming_Events.setTextColor(Color.parseColor("#777777"));
					past_Events.setTextColor(Color.parseColor("#777777"));
		    	}
		    	else
		    	{
			    	api_ResultName="GetAllOrganiserEvents";
			    	my_Events.setBackgroundColor(Color.TRANSPARENT);
					upcoming_Events.setBackgroundColor(Color.TRANSPARENT);
					past_Events.setBackgroundColor(Color.TRANSPARENT);
					my_Events.setTextColor(Color.parseColor("#777777"));
			        upcoming_Events.setTextColor(Color.parseColor("#ffffff"));
					past_Events.setTextColor(Color.parseColor("#777777"));
		    	}
		    	((LinearLayout)rootView.findViewById(R.id.events_category_layout)).setVisibility(View.VISIBLE);
		    }
		    
		    // Cache first. If the database exists and holds a row such as
		    // "GetAllOrganiserEventsResult" in "MoozupDataTable", that JSON goes to onTaskFinish
		    // with the source flag set, so it is parsed but not written back. Otherwise a network
		    // request is made.
		    if(((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED())
		    {
		    	boolean isExists=((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists(api_ResultName+"Result", "MoozupDataTable");
		        if(isExists)
		        {
		        	((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
		        	onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData(api_ResultName+"Result", "MoozupDataTable"));
		        }
		        else
		        	addOrUpdateRecord();
		    }
		    else
		       	addOrUpdateRecord();
		    
		    // Four colours cycle in the refresh spinner; the list wrapper below uses the same set.
		    swipeView.setColorSchemeResources(android.R.color.holo_blue_bright,
		            android.R.color.holo_green_light, 
		            android.R.color.holo_orange_light, 
		            android.R.color.holo_red_light);
		        
		        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        	@Override
		        	public void onRefresh() {
		        		// Reloads the events from the server; onTaskFinish stops the refresh indicator.
		        		swipeView.setRefreshing(true);
		        		
		        		// Emptied first so the banner URLs appended by onTaskFinish start from
		        		// zero rather than adding to the old list.
		        		if(bannerUrls.size()>0)
		        			bannerUrls.clear();
				        ((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
				        // The source flag was set false just above, so onTaskFinish treats the
				        // response as fresh and stores it in the database before parsing.
				        addOrUpdateRecord();
		            }
		        });
		            
		        
		        swipeListView.setColorSchemeResources(android.R.color.holo_blue_bright,
			            android.R.color.holo_green_light, 
			            android.R.color.holo_orange_light, 
			            android.R.color.holo_red_light);
			        
		        swipeListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        	@Override
		        	public void onRefresh() {
		        		// Reloads the events from the server; onTaskFinish stops the refresh indicator.
		        		swipeListView.setRefreshing(true);
		        		
		        		// Same reset as the grid wrapper, so either pull gesture reloads the
		        		// current api_ResultName.
		        		if(bannerUrls.size()>0)
		        			bannerUrls.clear();
				        ((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
				        // The flag was cleared just above for the same reason, so the new response
				        // is cached before parsing.
				        addOrUpdateRecord();
		            }
		        });
		            
		    

		    // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be
		    // invoked for this fragment.
		    setHasOptionsMenu(true);
		    
		    // Opening an event runs in order: save its fields, apply its feature settings, then
		    // navigate. Position index refers to tempAdapterData, the possibly filtered list on
		    // screen.
		    grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		      private NorvoNiaAPI norvoNia;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id)
				{
					// Marks an event as active and clears the old EVENT_HOME_RESULT before the new
					// one is written, so the stored values describe only the newly chosen event.
					ChooseAnEvent.event_active_flag=true;
					ChooseAnEvent.adapter.notifyDataSetChanged();
					SharedPreferences check=mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
					check.edit().remove("EVENT_HOME_RESULT").commit();
					
					
					// Any exception in analytics or in saving, such as an index outside
					// tempAdapterData, is only printed. The handler still goes on to the feature
					// settings and navigation.
					try {
						try {
							// Pushes the profile and an "Event Viewed" event through NorvoNiaAPI.
							// Its two checked exceptions are printed and skipped, so saving goes
							// ahead without analytics.
							norvoNia = NorvoNiaAPI.getInstance(mContext);
							norvoNia.profile.push(
									new NorvoNiaUtils(mContext
											).getData());
							norvoNia.event.push("Event Viewed",
									new NorvoNiaUtils(mContext
											).getData());
						} catch (NorvoNiaMetaDataNotFoundException e) {
							e.printStackTrace();
						} catch (NorvoNiaPermissionsNotSatisfied e) {
							e.printStackTrace();
						}
						
						InputMethodManager imm = 
								(InputMethodManager) 
								mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard using the search field's window token, which is
						// available even when the search bar is hidden.
						imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
						
						mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
				    	// Writes the chosen event's fields through MoozUpApplication.get_SP.
				    	// commit is synchronous, so the fragment opened below reads the new
				    	// values.
				    	SharedPreferences.Editor ed=MoozUpApplication.get_SP(mContext).edit();
				    	ed.putString("EVENT_HOME_RESULT", ChooseAnEventAdapter.tempAdapterData.get(index).toString());
				    	ed.putString("ConferenceBanner", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceBanner());
				    	ed.putString("ConferenceName", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceName());
				    	ed.putString("EndDate", ChooseAnEventAdapter.tempAdapterData.get(index).getEndDate());
				    	ed.putString("StartDate", ChooseAnEventAdapter.tempAdapterData.get(index).getStartDate());
				    	ed.putString("EVENT_ID", ChooseAnEventAdapter.tempAdapterData.get(index).getPKConferenceId());
				    	ed.putString("Location", ChooseAnEventAdapter.tempAdapterData.get(index).getLocation());
				    	ed.putString("ConferenceLogoSmall", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceLogoSmall());
				    	ed.putString("Description", ChooseAnEventAdapter.tempAdapterData.get(index).getDescription());
				    	ed.putString("startYear", ChooseAnEventAdapter.tempAdapterData.get(index).getStartYear());
				    	ed.putString("endYear", ChooseAnEventAdapter.tempAdapterData.get(index).getEndYear());
				        ed.putBoolean("canNewsFeed", ChooseAnEventAdapter.tempAdapterData.get(index).isCanNewsFeed());
				        ed.commit();
				    	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// j_arr is the whole list; after a search, index counts in the filtered one
					index = ChooseAnEventAdapter.adapterData.indexOf(ChooseAnEventAdapter.tempAdapterData.get(index));
					// The index now points into j_arr. An index outside j_arr makes getJSONObject
					// throw JSONException, which is caught below, so only the feature settings are
					// skipped and navigation still happens.
					try {
						// Only events with a non-empty EventFeatureSettings array change the
						// flags. Otherwise the values from the previously opened event stay in
						// place.
						if(j_arr.getJSONObject(index).has("EventFeatureSettings"))
						{
							if(j_arr.getJSONObject(index).getJSONArray("EventFeatureSettings").length()>0)
							{
								JSONArray array=j_arr.getJSONObject(index).getJSONArray("EventFeatureSettings");
								// Each entry carries FeatureName and IsShow; for example,
								// {"FeatureName":"Agenda","IsShow":false} sets slot 2 to false. A
								// missing key throws JSONException and ends the loop, leaving
								// later entries unapplied.
								for(int i=0;i<array.length();i++)
								{
									JSONObject object=array.getJSONObject(i);
									switch (object.getString("FeatureName")) {
									case "Agenda":
										if(!object.getBoolean("IsShow"))
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, false);
										else
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, true);
										break;
										
									case "NewsFeed":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, true);
										break;
									case "Directory":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, true);
										break;
									case "Partners":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, true);
										break;
									case "LeaderBoard":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, true);
										break;

									// Chat updates slot 10 and the chat-active flag together.
									case "Chat":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, false);
											((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(false);
										}
											else
											{
									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, true);
									    	((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(true);
											}
											break;

									// Ask switches slots 11 and 12 as a pair.
									case "Ask":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, false);
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, false);
										}
											else
											{
									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, true);
									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, true);
											}
											break;
											
									// Starred changes only the starred flag and writes no slot of
									// the settings array.
									case "Starred":
										if(!object.getBoolean("IsShow"))
										    ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(false);
										else
										   ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(true);
										break;
											
									// Meetings sets the meeting-request flag and slot 6 to the
									// same value.
									case "Meetings":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(false);
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(6, false);
										}
										else
										{
										    ((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(true);
										    ((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(6, true);
										}
										break;
									case "Networking":
										if(!object.getBoolean("IsShow"))
										    ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(false);
										else
										   ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(true);
											break;
									// Any other feature name clears slots 7 and 8 whatever its
									// IsShow value. So one unknown entry with IsShow true still
									// sets both to false.
									default:
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(7, false);
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(8, false);
										break;
									}
								}
								// Runs once after the loop, so views backed by
								// ChooseAnEvent.adapter redraw with all the new settings at once.
								ChooseAnEvent.adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
                     // The new fragment is never null here, so the branch always runs. It sets
                     // fragment index 1 and replaces the frame container, and
                     // commitAllowingStateLoss lets the swap go through even after the activity
                     // has saved its state.
                     Fragment fragment=new EventHomeFragment();
					if (fragment != null)
					{
						ChooseAnEvent.event_active_flag=true;
						((MoozUpApplication)mContext.getApplicationContext()).setFragment_index(1);
						ChooseAnEvent.adapter.notifyDataSetChanged();
						
							 FragmentManager fragmentManager=getFragmentManager();
							 fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
					}
					 // When offline, database data other than "my events" is deleted after the new
					 // screen has been requested.
					 if(!InternetStatus.isWifiOrMobileConnected(mContext))
					 {
						((MoozUpApplication)mContext.getApplicationContext()).getDb().deleteAllExceptMyEvents(); 
					 }
				}
				
			});
		    
		    // Same sequence as the grid click, with two additions. It first records whether the
		    // tapped item is a my-event or a group, and it overwrites ConferenceName from the JSON
		    // record.
		    myEvent_List.setOnItemClickListener(new AdapterView.OnItemClickListener()
		    {
		      private NorvoNiaAPI norvoNia;

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id)
				{
					ChooseAnEvent.event_active_flag=true;
					((MoozUpApplication)mContext.getApplicationContext()).setMyEventOrGroup(ChooseAnEventAdapter.tempAdapterData.get(index).isMyEventOrCommunity());
					ChooseAnEvent.adapter.notifyDataSetChanged();
					SharedPreferences check=mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
					check.edit().remove("EVENT_HOME_RESULT").commit();
					
					
					try {
						try {
							norvoNia = NorvoNiaAPI.getInstance(mContext);
							norvoNia.profile.push(
									new NorvoNiaUtils(mContext
											).getData());
							norvoNia.event.push("Event Viewed",
									new NorvoNiaUtils(mContext
											).getData());
						} catch (NorvoNiaMetaDataNotFoundException e) {
							e.printStackTrace();
						} catch (NorvoNiaPermissionsNotSatisfied e) {
							e.printStackTrace();
						}
						
						InputMethodManager imm = 
								(InputMethodManager) 
								mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
						
						mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
				    	SharedPreferences.Editor ed=MoozUpApplication.get_SP(mContext).edit();
				    	ed.putString("EVENT_HOME_RESULT", ChooseAnEventAdapter.tempAdapterData.get(index).toString());
				    	ed.putString("ConferenceBanner", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceBanner());
				    	ed.putString("ConferenceName", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceName());
				    	ed.putString("EndDate", ChooseAnEventAdapter.tempAdapterData.get(index).getEndDate());
				    	ed.putString("StartDate", ChooseAnEventAdapter.tempAdapterData.get(index).getStartDate());
				    	ed.putString("EVENT_ID", ChooseAnEventAdapter.tempAdapterData.get(index).getPKConferenceId());
				    	ed.putString("Location", ChooseAnEventAdapter.tempAdapterData.get(index).getLocation());
				    	ed.putString("ConferenceLogoSmall", ChooseAnEventAdapter.tempAdapterData.get(index).getConferenceLogoSmall());
				    	ed.putString("Description", ChooseAnEventAdapter.tempAdapterData.get(index).getDescription());
				    	ed.putString("startYear", ChooseAnEventAdapter.tempAdapterData.get(index).getStartYear());
				    	ed.putString("endYear", ChooseAnEventAdapter.tempAdapterData.get(index).getEndYear());
				        ed.putBoolean("canNewsFeed", ChooseAnEventAdapter.tempAdapterData.get(index).isCanNewsFeed());
				        ed.commit();
				    	
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// j_arr is the whole list; after a search, index counts in the filtered one
					index = ChooseAnEventAdapter.adapterData.indexOf(ChooseAnEventAdapter.tempAdapterData.get(index));
					// As in the grid handler, the index was remapped from the filtered list to
					// j_arr just above.
					try {
						if(j_arr.getJSONObject(index).has("EventFeatureSettings"))
						{
							if(j_arr.getJSONObject(index).getJSONArray("EventFeatureSettings").length()>0)
							{
								JSONArray array=j_arr.getJSONObject(index).getJSONArray("EventFeatureSettings");
								// Replaces the ConferenceName saved from the adapter with j_arr's
								// value. This happens only when the event has a non-empty settings
								// array.
								SharedPreferences.Editor ed=MoozUpApplication.get_SP(mContext).edit();
				        		ed.putString("ConferenceName",j_arr.getJSONObject(index).getString("ConferenceName"));
				        		ed.commit();
								for(int i=0;i<array.length();i++)
								{
									JSONObject object=array.getJSONObject(i);
									switch (object.getString("FeatureName")) {
									case "Agenda":
										if(!object.getBoolean("IsShow"))
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, false);
										else
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, true);
										break;
										
									case "NewsFeed":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, true);
										break;
									case "Directory":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, true);
										break;
									case "Partners":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, true);
										break;
									case "LeaderBoard":
										if(!object.getBoolean("IsShow"))
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, false);
											else
												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, true);
										break;

									// Same mapping as the grid handler: slot 10 follows the chat
									// flag, 11 and 12 follow Ask, and slot 6 follows Meetings.
									case "Chat":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, false);
											((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(false);
										}
										else
										{
								    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, true);
								    	((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(true);
										}
											break;

									case "Ask":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, false);
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, false);
										}
											else
											{
									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, true);
									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, true);
											}
											break;
											
									case "Starred":
										if(!object.getBoolean("IsShow"))
										    ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(false);
										else
										   ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(true);
										break;
											
									case "Meetings":
										if(!object.getBoolean("IsShow"))
										{
											((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(false);
											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(6, false);
										}
										else
										{
										    ((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(true);
										    ((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(6, true);
										}
										break;
									case "Networking":
										if(!object.getBoolean("IsShow"))
										    ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(false);
										else
										   ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(true);
										break;
											
									// Unknown feature names clear slots 7 and 8 here as well.
									default:
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(7, false);
										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(8, false);
										break;
									}
								}
								ChooseAnEvent.adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
                     // Navigation happens even if the settings step threw, so EventHomeFragment
                     // opens with whatever flags were already set.
                     Fragment fragment=new EventHomeFragment();
					if (fragment != null)
					{
						ChooseAnEvent.event_active_flag=true;
						((MoozUpApplication)mContext.getApplicationContext()).setFragment_index(1);
						ChooseAnEvent.adapter.notifyDataSetChanged();
						
							 FragmentManager fragmentManager=getFragmentManager();
							 fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
					}
					 if(!InternetStatus.isWifiOrMobileConnected(mContext))
					 {
						((MoozUpApplication)mContext.getApplicationContext()).getDb().deleteAllExceptMyEvents(); 
					 }
				}
				
			});
		    
		    // Each keystroke filters the adapter with the lowercased full text rather than the
		    // changed span. Nothing filters until the first list has loaded.
		    editSearch.addTextChangedListener(new TextWatcher() {
		        
		        @Override
		        @SuppressLint("DefaultLocale")
		        public void onTextChanged(CharSequence s, int start, int before, int count)
		        {
		        	if(adapter!=null) // no list has loaded yet
		        		adapter.filter(editSearch.getText().toString().toLowerCase());
		        }
		        
		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		        
		        @Override
		        public void afterTextChanged(Editable s){}
		    });
		    
		    // Each tab sets its highlight and api_ResultName, then follows the same
		    // cache-or-network path as onCreateView. So a cached tab appears immediately without a
		    // request.
		    my_Events.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					my_Events.setBackgroundColor(Color.TRANSPARENT);
					upcoming_Events.setBackgroundColor(Color.TRANSPARENT);
					past_Events.setBackgroundColor(Color.TRANSPARENT);
					my_Events.setTextColor(Color.parseColor("#ffffff"));
			        upcoming_Events.setTextColor(Color.parseColor("#777777"));
					past_Events.setTextColor(Color.parseColor("#777777"));
			    	api_ResultName="GetAlleventsbyorganiser";
			    	if(((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED())
				    {
				    	boolean isExists=((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists(api_ResultName+"Result", "MoozupDataTable");
				        if(isExists)
				        {
				        	((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
				        	onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData(api_ResultName+"Result", "MoozupDataTable"));
				        }
				        else
				        	addOrUpdateRecord();
				    }
				    else
				       	addOrUpdateRecord();
			    	
				}
			});
		    
		    // The upcoming tab loads GetAllOrganiserEvents, into grid, since only the my-events
		    // result goes to myEvent_List.
		    upcoming_Events.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					my_Events.setBackgroundColor(Color.TRANSPARENT);
					upcoming_Events.setBackgroundColor(Color.TRANSPARENT);
					past_Events.setBackgroundColor(Color.TRANSPARENT);
					my_Events.setTextColor(Color.parseColor("#777777"));
			        upcoming_Events.setTextColor(Color.parseColor("#ffffff"));
					past_Events.setTextColor(Color.parseColor("#777777"));
			    	api_ResultName="GetAllOrganiserEvents";
			    	if(((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED())
				    {
				    	boolean isExists=((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists(api_ResultName+"Result", "MoozupDataTable");
				        if(isExists)
				        {
				        	((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
				        	onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData(api_ResultName+"Result", "MoozupDataTable"));
				        }
				        else
				        	addOrUpdateRecord();
				    }
				    else
				       	addOrUpdateRecord();
			    	
				}
			});
		    
		    // The past tab loads GetAllPastEvents. Like upcoming, its result is shown in grid.
		    past_Events.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					my_Events.setBackgroundColor(Color.TRANSPARENT);
					upcoming_Events.setBackgroundColor(Color.TRANSPARENT);
					past_Events.setBackgroundColor(Color.TRANSPARENT);
					my_Events.setTextColor(Color.parseColor("#777777"));
			        upcoming_Events.setTextColor(Color.parseColor("#777777"));
					past_Events.setTextColor(Color.parseColor("#ffffff"));
			    	api_ResultName="GetAllPastEvents";
			    	if(((MoozUpApplication)mContext.getApplicationContext()).isDB_IS_CREATED())
				    {
				    	boolean isExists=((MoozUpApplication)mContext.getApplicationContext()).getDb().Exists(api_ResultName+"Result", "MoozupDataTable");
				        if(isExists)
				        {
				        	((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
				        	onTaskFinish(((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData(api_ResultName+"Result", "MoozupDataTable"));
				        }
				        else
				        	addOrUpdateRecord();
				    }
				    else
				       	addOrUpdateRecord();
			    	
				}
			});
			    
		    // Returns the view; all listeners above hold onto the static and instance fields set
		    // here.
		    return rootView;
		    
	}
	
	
	/**
	 * Builds the request body and starts a Task for api_ResultName on the "MoozupServiceV1.svc/"
	 * path. With no connection, it shows an alert and sends nothing. Needs mContext from onAttach.
	 */
	public static void addOrUpdateRecord()
	{
		try
		{
			// Login mode sends empty credentials and an index range of 0 to 10000 under the
			// current method name.
			if(((MoozUpApplication)mContext.getApplicationContext()).isLoginMode())
			{
				JSONObject jsonObj=new JSONObject();
		        jsonObj.put("username", "");
		        jsonObj.put("password", "");
		        jsonObj.put("startindex", "0");
		        jsonObj.put("endindex", "10000");
				
				if(InternetStatus.isWifiOrMobileConnected(mContext))
					new Task(mContext,jsonObj,api_ResultName,"MoozupServiceV1.svc/").execute();
				else
					new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
			}
			else
			{
				// Outside login mode, the stored username and password are sent with appname taken
				// from R.string.organiserEmail.
				SharedPreferences sp=mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
				JSONObject jsonObj=new JSONObject();
		    	jsonObj.put("username", sp.getString("username", ""));
		    	jsonObj.put("password", sp.getString("password", ""));
		    	
		    	if(InternetStatus.isWifiOrMobileConnected(mContext))
		    	{
			    	// The three branches build the same body and differ only in method name. Any
			    	// value other than the first two is sent as GetAllOrganiserEvents.
			    	if(api_ResultName.equals("GetAlleventsbyorganiser"))
					{
			    		jsonObj.put("appname", mContext.getResources().getString(R.string.organiserEmail));
						new Task(mContext,jsonObj,"GetAlleventsbyorganiser","MoozupServiceV1.svc/").execute();
					}
			    	else if(api_ResultName.equals("GetAllPastEvents"))
			    	{
			    		jsonObj.put("appname", mContext.getResources().getString(R.string.organiserEmail));
			    		new Task(mContext,jsonObj,"GetAllPastEvents","MoozupServiceV1.svc/").execute();
			    	}	
			    	else
			    	{
			    		jsonObj.put("appname", mContext.getResources().getString(R.string.organiserEmail));
			    		new Task(mContext,jsonObj,"GetAllOrganiserEvents","MoozupServiceV1.svc/").execute();
			    	}	
					
				}
		    	else
		    		new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
		    	  
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}	
		
	}
  
	 /**
	  * Handles either a cached or a fresh result. With GET_SOURSE_FLAG true, the string is parsed
	  * as-is and the flag is reset. With it false, the string is stored under
	  * api_ResultName+"Result" and read back from the database before parsing. Both paths need the
	  * parsed object to hold that key and statusCode 200.
	  */
	 public static void onTaskFinish(String result){
	    	try
	    	{	
	    		String db_result=null;
	    		JSONObject json=null;
	    		if(((MoozUpApplication)mContext.getApplicationContext()).isGET_SOURSE_FLAG())
			    {
			    	// Resetting here means the next call is treated as fresh unless a caller sets
			    	// the flag again.
			    	json=(JSONObject) new JSONTokener(result).nextValue();
			    	((MoozUpApplication)mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
			    }
			    else
			    {
			    	// The database copy, not the raw string, is what gets parsed. So the list
			    	// always reflects what was stored.
			    	if(((MoozUpApplication)mContext.getApplicationContext()).getDb().addOrUpdateRecord(api_ResultName+"Result", result, "MoozupDataTable") > 0)	
			    		db_result=((MoozUpApplication)mContext.getApplicationContext()).getDb().getJSONData(api_ResultName+"Result", "MoozupDataTable");
			        json=(JSONObject) new JSONTokener(db_result).nextValue();
			    }
	    		
	    		
	    		// On any other status or a missing key, nothing is rebuilt. The existing adapter,
	    		// j_arr and eventCount stay as they were.
	    		if (json.has(api_ResultName+"Result")&& json.getInt("statusCode") == 200)
	        	{
	    				// The field is read as a string and reparsed. This accepts either a nested
	    				// array or a string containing one, since getString turns an array into
	    				// its JSON text.
	    				j_arr=new JSONArray(json.getString(api_ResultName+"Result"));
                        eventCount=j_arr.length();
		        		for(int i=0;i<j_arr.length();i++)
		        		{
		        			// Each URL is BANNER_URL followed by the event's ConferenceBanner. So
		        			// n events add n entries to bannerUrls.
		        			bannerUrls.add((((MoozUpApplication)mContext.getApplicationContext()).getBANNER_URL()+j_arr.getJSONObject(i).getString("ConferenceBanner")));		        			
		        		}
		        		
		        		// A new adapter is built on each load and takes only the context.
		        		adapter=new ChooseAnEventAdapter(mContext);
		        		
		        		// The my-events result goes to myEvent_List with its wrapper shown. Every
		        		// other result goes to grid, and the wrappers flip accordingly.
		        		if(json.has("GetAlleventsbyorganiserResult"))  //For MY EVENTS
	                    {
		        			myEvent_List.setAdapter(adapter);
		        			swipeListView.setVisibility(View.VISIBLE);
		        			swipeView.setVisibility(View.GONE);
	                    }
	                    else
	                    {
	                    	grid.setAdapter(adapter);
		        			swipeListView.setVisibility(View.GONE);
		        			swipeView.setVisibility(View.VISIBLE);
	                    }
		        		
		        		adapter.notifyDataSetChanged();
		        		// Both indicators are stopped, since either wrapper may have started the
		        		// reload.
		        		swipeView.setRefreshing(false);
		        		swipeListView.setRefreshing(false);
		        		
			        	check=mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
			        	// When an event was opened before, its saved EVENT_ID is matched against
			        	// each ConferenceId as text. For example, "42" equals 42 by
			        	// equalsIgnoreCase. A missing EVENT_ID becomes the string "null" and
			        	// matches no numeric id.
			        	if(check.contains("EVENT_HOME_RESULT"))
				    	{
				    		String tempCheck=String.valueOf(check.getString("EVENT_ID", null));
				    		if (json.has(api_ResultName+"Result")&& json.getInt("statusCode") == 200)
				        	{
				    		   // Reparses the same field, so j_arr keeps the same contents as the
				    		   // parse above.
				    		   j_arr=new JSONArray(json.getString(api_ResultName+"Result"));
				        	   
				    		   for(int i=0;i<j_arr.length();i++)
	                           {
				    			  // The loop does not stop at a match. Every event with the same
				    			  // id reopens the fragment and reapplies its settings, and the
				    			  // last one wins.
				    			  if(tempCheck.equalsIgnoreCase(String.valueOf(j_arr.getJSONObject(i).getInt("ConferenceId"))))
				    			  {
				    					fragment=new EventHomeFragment();
				    					if (fragment != null)
				    					{   
				    						ChooseAnEvent.event_active_flag=true;
				    						ChooseAnEvent.adapter.notifyDataSetChanged();
				    						 // Uses the manager stored in onAttach, since this
				    						 // static method has no fragment instance to ask.
				    						 fm.beginTransaction()
				    								.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
				    					} 
				    					else
				    						Log.e("ChooseAnEvent", "Error in creating fragment");
				    					 
				    					try {
				    						if(j_arr.getJSONObject(i).has("EventFeatureSettings"))
				    						{
				    							if(j_arr.getJSONObject(i).getJSONArray("EventFeatureSettings").length()>0)
				    							{
				    								JSONArray array=j_arr.getJSONObject(i).getJSONArray("EventFeatureSettings");
				    								// Overwrites the saved ConferenceName with the
				    								// matched event's name before applying its features.
				    								SharedPreferences.Editor ed=MoozUpApplication.get_SP(mContext).edit();
				    				        		ed.putString("ConferenceName",j_arr.getJSONObject(i).getString("ConferenceName"));
				    				        		ed.commit();
				    				        		
				    				        		for(int k=0;k<array.length();k++)
				    								{
				    									JSONObject object=array.getJSONObject(k);
				    									switch (object.getString("FeatureName")) {
				    									case "Agenda":
				    										if(!object.getBoolean("IsShow"))
				    										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, false);
				    										else
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(2, true);
				    										break;
				    										
				    									case "NewsFeed":
				    										if(!object.getBoolean("IsShow"))
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, false);
				    											else
				    												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(3, true);
				    										break;
				    									case "Directory":
				    										if(!object.getBoolean("IsShow"))
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, false);
				    											else
				    												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(4, true);
				    										break;
				    									case "Partners":
				    										if(!object.getBoolean("IsShow"))
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, false);
				    											else
				    												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(5, true);
				    										break;
				    									case "LeaderBoard":
				    										if(!object.getBoolean("IsShow"))
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, false);
				    											else
				    												((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(9, true);
				    										break;

				    									case "Chat":
				    										if(!object.getBoolean("IsShow"))
				    										{
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, false);
				    											((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(false);
				    										}
				    										else
				    										{
				    								    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(10, true);
				    								    	((MoozUpApplication)mContext.getApplicationContext()).setChatingActive(true);
				    										}
				    											break;

				    									case "Ask":
				    										if(!object.getBoolean("IsShow"))
				    										{
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, false);
				    											((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, false);
				    										}
				    											else
				    											{
				    									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(11, true);
				    									    	((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(12, true);
				    											}
				    											break;
				    											
				    									case "Starred":
				    										if(!object.getBoolean("IsShow"))
				    										    ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(false);
				    										else
				    										   ((MoozUpApplication)mContext.getApplicationContext()).setStaredActive(true);
				    										break;
				    											
				    									// On this path, Meetings changes only the
				    									// meeting-request flag and leaves slot 6 unchanged.
				    									case "Meetings":
				    										if(!object.getBoolean("IsShow"))
				    										    ((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(false);
				    										else
				    										   ((MoozUpApplication)mContext.getApplicationContext()).setMeetingRequestActive(true);
				    										break;
				    									case "Networking":
				    										if(!object.getBoolean("IsShow"))
				    										    ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(false);
				    										else
				    										   ((MoozUpApplication)mContext.getApplicationContext()).setNetworkRequestActive(true);
				    											break;
				    									// Unknown names clear slots 7 and 8, as in the click
				    									// handlers.
				    									default:
				    										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(7, false);
				    										((MoozUpApplication)mContext.getApplicationContext()).getSettings_array().set(8, false);
				    										break;
				    									}
				    								}
				    				        		
				    				        		ChooseAnEvent.adapter.notifyDataSetChanged();
				    							}
				    						}
				    						
				    					} catch (JSONException e) {
				    						e.printStackTrace();
				    					}
				    			  }
	                           }
				        	}
				    	}
	        	}
	            // This check sits outside the status check, so it uses the count and adapter from
	            // the latest successful parse. With one event, a fresh row 0 view is clicked on
	            // its list, which opens the event directly. Otherwise the event list layout is
	            // shown.
	            if(eventCount==1) // the list that got the adapter above
	            	(json.has("GetAlleventsbyorganiserResult") ? myEvent_List : grid).performItemClick(adapter.getView(0, null, null), 0, 0L);
	            else
	            	// Show the events layout
	            	events_main.setVisibility(View.VISIBLE);
	    	}
	        catch(JSONException je)
	        {
	        	je.printStackTrace();
	        }	
		      
	      }
	
	/**
	 * Must run before onCreateView and the static loaders, which all read mContext. fm is taken
	 * here for onTaskFinish's navigation.
	 */
	@Override
	public void onAttach(Activity activity)
	{
	    super.onAttach(activity);
	    mContext=activity;
	    
	    fm=getFragmentManager();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Adds the items from R.menu.events_menu; they are handled by onOptionsItemSelected below.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.events_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_search:
			// Search toggles the bar. Hiding uses the focused view's token to close the keyboard,
			// and showing first gives the field focus so showSoftInput has a target.
			if(searchLayout.getVisibility()==View.VISIBLE)
			{
				searchLayout.setVisibility(View.GONE);
				InputMethodManager inputMethodManager = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), 0);
			}
			else
			{
				searchLayout.setVisibility(View.VISIBLE);
				editSearch.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        lManager.showSoftInput(editSearch, 0);
			}
			return true;
			
		case R.id.action_events_filter:
	         // The filter item opens OmicsEventsFilterActivity on top without finishing this
	         // fragment.
	         startActivity(new Intent(mContext, OmicsEventsFilterActivity.class));
	         return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

   /**
    * Undoes the title swap made in onCreateView, restoring the text title and hiding the image.
    */
   @Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title).setVisibility(View.VISIBLE);
	    getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title_image).setVisibility(View.GONE);
	}	      

}
