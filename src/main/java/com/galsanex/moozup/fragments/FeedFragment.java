/*
 * Shows a swipe-refreshable news feed with three tabs: the app's own feed, loaded page by page
 * from a web service; a Facebook page feed, read from the Graph API with a stored access token;
 * and a Twitter feed, started through an async task. Feed state is kept in static fields (lists,
 * adapter, views and flags) so that the static getListItems and onTaskFinish can reach it.
 * getListItems posts a ranged request through Task. onTaskFinish takes an answer string, either
 * cached in the application's database or, as its doc states, from the service. It stores feed
 * answers in the cache and then branches on which result key the JSON holds. Likes and unlikes
 * patch the shared JSON object and then re-request the feed with isNewsFeedLikeAttempt set, so
 * that reply only refreshes the cache.
 */
package com.galsanex.moozup.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.FeedCommentOrLike;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.FacebookFeedAdapter;
import com.galsanex.moozup.adapters.FeedAdapter;
import com.galsanex.moozup.gcm.GcmIntentService;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CommonTop;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.JsonParser;
import com.galsanex.twitter.AndroidNetworkUtility;
import com.galsanex.twitter.TwitterAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class FeedFragment extends Fragment {

	/**
	 * Layout inflated in onCreateView and returned from it; every view lookup goes through it.
	 */
	private View rootView = null;

	/**
	 * Selected tab: 1 is the app feed, 2 is Facebook and 3 is Twitter. The refresh listener reads
	 * it to decide which source to reload.
	 */
	private int TAB_INDEX;
	/**
	 * Set in onAttach. The static methods use it for resources, the database and shared
	 * preferences, so they need onAttach to have run first.
	 */
	private static Context mContext = null;

	/**
	 * Upper bound (maxcount) of the range last requested. It starts at 10, grows by 10 per scroll
	 * page and is reset to 10 on every full reload; after two pages it is 30, and the last request
	 * was 21..30.
	 */
	public static int INDEX_COUNT = 10;
	private CommonTop cp;

	private static SwipeRefreshLayout swipeView = null;
	public static UiLifecycleHelper uiHelper;

	public static ImageView appFeed_Tab = null, fbFeed_Tab = null, twFeed_Tab = null;

	public static ListView feedList = null;
	public static FeedAdapter adapter = null;
	/**
	 * feedArray, likeStatusArray and commentStatusArray are kept parallel: each feed item is
	 * appended together with two false flags, and all three are cleared together. A null feedArray
	 * marks a first load in onCreateView, and onDestroyView sets it back to null.
	 */
	public static ArrayList<JSONObject> feedArray = null;
	public static ArrayList<Boolean> likeStatusArray = null;
	public static ArrayList<Boolean> commentStatusArray = null;

	private static LinearLayout defaultLayout = null;
	private static RelativeLayout pb_Layout = null;
	private static TextView no_internet = null;
	/**
	 * When true, the next feed answer is discarded and triggers a full reload from item 1 instead
	 * of being shown.
	 */
	public static boolean swipe_flag = false;
	/**
	 * Parsed JSON of the most recent answer handled by onTaskFinish, of whatever kind.
	 */
	private static Object lastAnswer = null;
	/**
	 * Set after a like or unlike so that the feed reply which follows only refreshes the cache and
	 * leaves the shown list alone; onTaskFinish clears it when that reply arrives.
	 */
	private static boolean isNewsFeedLikeAttempt = false;
	private static LoginButton fb_LoginButton;
	/**
	 * Assigned in onCreateOptionsMenu. The tab handlers call menu.findItem, so they rely on the
	 * options menu having been created first.
	 */
	private Menu menu;
	public static String FACEBOOK_URL = "https://www.facebook.com/examplepage";
	/**
	 * First visible row, saved when scrolling stops and restored when the view is rebuilt while
	 * the lists are still filled.
	 */
	private static int current_feed_position;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored in a static field so the static request and answer methods can use it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ChooseAnEvent.f_status = 0;
		rootView = inflater.inflate(R.layout.feed, container, false);
		// Loosens the current thread policy to allow disk writes. It is built from the existing
		// policy so all other rules stay, and the database reads below run on this thread.
		StrictMode.ThreadPolicy old = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().build());
		cp = new CommonTop(mContext);
		cp.touch(rootView, getActivity(), getFragmentManager());
		cp.feedButton.setImageResource(R.drawable.newsfeed_true);
		// The title string is looked up by its resource name at runtime. getIdentifier returns 0
		// for an unknown name, and getString would then throw.
		getActivity().getActionBar().setTitle(
				getResources().getString(
						getResources().getIdentifier("FEEDS_TITLE", "string", mContext.getPackageName())));
		((TextView) ((Activity) mContext).findViewById(R.id.actionbar_title)).setText("News Feed");
		// Starts at child 1, so child 0 is never recoloured. It highlights the drawer row tagged
		// "News Feed" and clears the background of the others (colour 0 is transparent). Only
		// children currently laid out by the list are reached.
		for (int i = 1; i < ChooseAnEvent.mDrawerList.getChildCount(); i++) {
			if (ChooseAnEvent.mDrawerList.getChildAt(i).getTag().equals("News Feed")) {
				
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
			} else {
				ChooseAnEvent.mDrawerList.getChildAt(i).setBackgroundColor(0);
			}
		}
		
		// Settings indices 2 to 5 map to the agenda, feed, people and partners lines, and each
		// false entry hides its line. The settings list must therefore hold at least six entries.
		for (int i = 2; i <= 5; i++) {
			if (!((MoozUpApplication) mContext.getApplicationContext()).getSettings_array().get(i)
					.booleanValue()) {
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
				// Runs once for each disabled entry, so several hidden lines give several
				// refreshes.
				ChooseAnEvent.adapter.notifyDataSetChanged();
			}
		}
		// In community mode the agenda line is hidden as well. Any exception, such as a null mode,
		// is swallowed and the line stays visible.
		try {
			if (((MoozUpApplication) mContext.getApplicationContext()).getIsConferenceOrCommunity().equals(
					"Community")) {
				cp.agendaline.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
		// Get all view references..........
		swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.feed_swipe);
		defaultLayout = (LinearLayout) rootView.findViewById(R.id.feed_default);
		feedList = (ListView) rootView.findViewById(R.id.feedsList);
		pb_Layout = (RelativeLayout) rootView.findViewById(R.id.feed_pb);

		no_internet = (TextView) rootView.findViewById(R.id.feed_message);

		appFeed_Tab = (ImageView) rootView.findViewById(R.id.newsfeed_app_tab);
		fbFeed_Tab = (ImageView) rootView.findViewById(R.id.newsfeed_fb_tab);

		twFeed_Tab = (ImageView) rootView.findViewById(R.id.newsfeed_twit_tab);

		fb_LoginButton = (LoginButton) rootView.findViewById(R.id.fb_login_feedbutton);
		// Routes the login result to this fragment, whose onActivityResult forwards it to
		// uiHelper.
		fb_LoginButton.setFragment(this);

		// uiHelper reports session changes to statusCallback. The lifecycle overrides below
		// forward onResume, onPause, onSaveInstanceState, onActivityResult and onDestroyView to
		// it.
		uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
		uiHelper.onCreate(savedInstanceState);

		appFeed_Tab.setBackgroundColor(0);
		fbFeed_Tab.setBackgroundColor(0);

		appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true));
		fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_tab_false));
		twFeed_Tab.setBackgroundColor(0);
		twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_tab_false));
		// Every view creation starts on the app feed tab, whatever tab was shown before.
		TAB_INDEX = 1;

		// First load. The three lists are allocated, then the cache is tried first. With
		// GET_SOURSE_FLAG true, onTaskFinish parses the cached string without writing it back. If
		// there is no database or no cached row, items 1..INDEX_COUNT are requested instead.
		if (feedArray == null) {
			feedArray = new ArrayList<JSONObject>();
			likeStatusArray = new ArrayList<Boolean>();
			commentStatusArray = new ArrayList<Boolean>();

			((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
			if (((MoozUpApplication) mContext.getApplicationContext()).isDB_IS_CREATED()) {
				if (((MoozUpApplication) mContext.getApplicationContext()).getDb().Exists("NewsFeed_1Result",
						"MoozupDataTable")) {
					try {
						((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
						onTaskFinish(((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData(
								"NewsFeed_1Result", "MoozupDataTable"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					getListItems(1, INDEX_COUNT);
				}
			} else {
				getListItems(1, INDEX_COUNT);
			}

		} else if (feedArray.size() > 0) {
			swipeView.setVisibility(View.VISIBLE);
			defaultLayout.setVisibility(View.GONE);
			feedList.setAdapter(adapter);
			feedList.setSelection(current_feed_position);
			((MoozUpApplication) mContext.getApplicationContext()).setFeed_update_flag(false);
			((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(false);
			swipe_flag = true;
			getListItems(1, 1);
		} else if (feedArray.size() == 0) {
			getListItems(1, INDEX_COUNT);
		} else {
			swipeView.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
		}
		swipeView.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		// Pull-to-refresh reloads the source of the current tab; each branch first redraws the
		// three tab icons for that tab.
		swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (TAB_INDEX == 1) {
					appFeed_Tab.setBackgroundColor(0);
					appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true));
					fbFeed_Tab.setBackgroundColor(0);
					fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_tab_false));
					twFeed_Tab.setBackgroundColor(0);
					twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_tab_false));
					TAB_INDEX = 1;
					((MoozUpApplication) mContext.getApplicationContext()).setFeed_update_flag(false);
					// swipe_flag makes the answer to the 1..1 request below start a full 1..10
					// reload in onTaskFinish.
					swipe_flag = true;
					swipeView.setRefreshing(true);
					isNewsFeedLikeAttempt = false;
					if (InternetStatus.isWifiOrMobileConnected(mContext)) {
						getListItems(1, 1);
					} else {
						new CustomToastMessageClass(mContext, "No internet connection");
						swipeView.setRefreshing(false);
					}
				} else if (TAB_INDEX == 2) {
					appFeed_Tab.setBackgroundColor(0);
					appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true_1));
					fbFeed_Tab.setBackgroundColor(0);
					fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_true));
					twFeed_Tab.setBackgroundColor(0);
					twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_tab_false));
					TAB_INDEX = 2;
					// Posting options apply only to the app feed, so the menu item is hidden on
					// the Facebook tab.
					menu.findItem(R.id.item_types).setVisible(false);

					SharedPreferences settings = mContext.getSharedPreferences("FB_ACCESS_TOKEN_SP",
							Context.MODE_PRIVATE);
					// The token is written under this key by the login button callback; a missing
					// or blank token leads to the login prompt.
					final String ACCESS_TOKEN = settings.getString("FB_ACCESS_TOKEN", null);
					if (ACCESS_TOKEN != null && ACCESS_TOKEN.trim().length() > 0) {
						// The dialog cannot be cancelled and wraps the Graph request.
						// getJSONFromUrl is called directly in this listener, and the dialog is
						// dismissed after it returns.
						ProgressDialog pd = new ProgressDialog(mContext, R.style.MyTheme);
						pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
						pd.setCancelable(false);

						pd.show();
						JsonParser jParser = new JsonParser();
						JSONObject fb_json = jParser.getJSONFromUrl("https://graph.facebook.com/"
								+ ((MoozUpApplication) mContext.getApplicationContext()).getFb_public_id()
								+ "/feed?access_token=" + ACCESS_TOKEN);
						// Without a "data" array the list keeps whatever adapter it already had.
						if (fb_json.has("data")) {
							try {
								// This local adapter shadows the static FeedAdapter field, which
								// stays unchanged for the app feed.
								FacebookFeedAdapter adapter = new FacebookFeedAdapter(mContext,
										fb_json.getJSONArray("data"));
								feedList.setAdapter(adapter);
								swipeView.setVisibility(View.VISIBLE);
								defaultLayout.setVisibility(View.GONE);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (pd != null) {
							pd.dismiss();
						}
					} else {
						
						fb_LoginButton.setVisibility(View.VISIBLE);
						no_internet.setText("Please tap on Facebook button above to access Feed..");
						swipeView.setVisibility(View.GONE);
						defaultLayout.setVisibility(View.VISIBLE);
					}
					swipeView.setRefreshing(false);
				} else if (TAB_INDEX == 3) {
					appFeed_Tab.setBackgroundColor(0);
					appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true_1));
					fbFeed_Tab.setBackgroundColor(0);
					fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_tab_false));
					twFeed_Tab.setBackgroundColor(0);
					twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_true));
					TAB_INDEX = 3;
					// The Twitter id and the context are passed to TwitterAsyncTask; when offline
					// the refresh only logs and stops the spinner.
					AndroidNetworkUtility androidNetworkUtility = new AndroidNetworkUtility();
					if (androidNetworkUtility.isConnected(mContext)) {
						new TwitterAsyncTask(mContext).execute(
								((MoozUpApplication) mContext.getApplicationContext()).getTw_public_id(), mContext);
					} else {
						Log.v("TAG", "Network not Available!");
					}
					swipeView.setVisibility(View.VISIBLE);
					defaultLayout.setVisibility(View.GONE);
					swipeView.setRefreshing(false);
				}
			}
		});

		feedList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Holds the previous INDEX_COUNT, so the next page starts one past it.
			int TEMP_COUNT = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				int count = feedList.getCount();
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					current_feed_position = feedList.getFirstVisiblePosition();
					// The next page is loaded when the first and last visible positions add up to
					// at least INDEX_COUNT, and the list holds fewer rows than the server's
					// totalcount. For example, with INDEX_COUNT 10, rows 3 to 8 visible (3 + 8 =
					// 11) and a total of 40, TEMP_COUNT becomes 10, INDEX_COUNT becomes 20, and
					// items 11..20 are requested.
					if (feedList.getFirstVisiblePosition() + feedList.getLastVisiblePosition() >= INDEX_COUNT) {
						if (count < ((MoozUpApplication) mContext.getApplicationContext()).getFeed_Max_Items()) {
							TEMP_COUNT = INDEX_COUNT;
							INDEX_COUNT += 10;
							pb_Layout.setVisibility(View.VISIBLE);
							((MoozUpApplication) mContext.getApplicationContext()).setFeed_update_flag(true);
							if (InternetStatus.isWifiOrMobileConnected(mContext)) {
								getListItems((TEMP_COUNT + 1), INDEX_COUNT);
							} else {
								// Offline, the cached feed is shown again when it exists.
								// INDEX_COUNT has already grown, so the next page's range moves on
								// even though nothing new was fetched.
								boolean isExists = ((MoozUpApplication) mContext.getApplicationContext()).getDb()
										.Exists("NewsFeed_1Result", "MoozupDataTable");
								if (isExists) {
									try {
										((MoozUpApplication) mContext.getApplicationContext())
												.setGET_SOURSE_FLAG(true);
										onTaskFinish(((MoozUpApplication) mContext.getApplicationContext()).getDb()
												.getJSONData("NewsFeed_1Result", "MoozupDataTable"));
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									getListItems((TEMP_COUNT + 1), INDEX_COUNT);
								}
							}
						}
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pull-to-refresh is enabled only while row 0 is the first visible row, so that
				// scrolling up inside the list is not taken as a refresh.
				if (firstVisibleItem == 0) {
					swipeView.setEnabled(true);
				} else {
					swipeView.setEnabled(false);
				}
			}
		});

		fb_LoginButton.setReadPermissions(Arrays.asList("email"));
		// Runs when the login button has fetched the user. With an open session it stores the
		// token, loads the Facebook feed, hides the button and then fires the button's click
		// handler in code. A null user only logs.
		fb_LoginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {

				if (user != null) {
					Log.e("username", "You are currently logged in as " + user.getName());
					Log.e("devuser", "facebook login");
					Session session = Session.getActiveSession();
					if (session.isOpened()) {
						SharedPreferences prefs = mContext.getSharedPreferences("FB_ACCESS_TOKEN_SP",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("FB_ACCESS_TOKEN", session.getAccessToken());
						editor.commit();
						getSocialFacebookLoginFeeds();
						fb_LoginButton.setVisibility(View.GONE);
						fb_LoginButton.performClick();
					}
				} else {
					Log.e("username", "You are not logged in.");
				}

			}

		});
		// Shows the cached app feed again. Clearing the lists and nulling the adapter makes
		// onTaskFinish build and attach a new FeedAdapter, since the Facebook or Twitter tab may
		// have replaced it on the list. swipe_flag is false so the cached answer is shown rather
		// than reloaded.
		appFeed_Tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				appFeed_Tab.setBackgroundColor(0);
				appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true));
				fbFeed_Tab.setBackgroundColor(0);
				fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_tab_false));
				twFeed_Tab.setBackgroundColor(0);
				twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_tab_false));
				TAB_INDEX = 1;
				menu.findItem(R.id.item_types).setVisible(true);
				boolean isExists = ((MoozUpApplication) mContext.getApplicationContext()).getDb().Exists(
						"NewsFeed_1Result", "MoozupDataTable");
				if (isExists) {
					try {
						isNewsFeedLikeAttempt = false;
						swipe_flag = false;
						adapter = null;
						if (feedArray.size() > 0) {
							feedArray.clear();
							likeStatusArray.clear();
							commentStatusArray.clear();
						}
						((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(true);
						onTaskFinish(((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData(
								"NewsFeed_1Result", "MoozupDataTable"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					swipeView.setVisibility(View.GONE);
					defaultLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		fbFeed_Tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getSocialFacebookLoginFeeds();
			}
		});
		twFeed_Tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appFeed_Tab.setBackgroundColor(0);
				appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true_1));
				fbFeed_Tab.setBackgroundColor(0);
				fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_tab_false));
				twFeed_Tab.setBackgroundColor(0);
				twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_true));
				TAB_INDEX = 3;
				menu.findItem(R.id.item_types).setVisible(false);
				AndroidNetworkUtility androidNetworkUtility = new AndroidNetworkUtility();
				if (androidNetworkUtility.isConnected(mContext)) {
					// A Twitter id that is empty or the text "null" counts as not enabled, and a
					// message is shown instead of the list.
					if (((MoozUpApplication) mContext.getApplicationContext()).getTw_public_id().equals("null")
							|| ((MoozUpApplication) mContext.getApplicationContext()).getTw_public_id().equals(null)
							|| ((MoozUpApplication) mContext.getApplicationContext()).getTw_public_id().length() <= 0) {
						fb_LoginButton.setVisibility(View.INVISIBLE);
						no_internet.setText("Twitter Feed not enabled.");
						swipeView.setVisibility(View.GONE);
						defaultLayout.setVisibility(View.VISIBLE);
						swipeView.setRefreshing(false);
					} else {
						new TwitterAsyncTask(mContext).execute(
								((MoozUpApplication) mContext.getApplicationContext()).getTw_public_id(), mContext);
						swipeView.setVisibility(View.VISIBLE);
						defaultLayout.setVisibility(View.GONE);
					}
				} else {
					Log.v("TAG", "Network not Available!");
				}
			}
		});
		// Set Badge
		GcmIntentService.setBadge(mContext.getApplicationContext(), 0);

		return rootView;
	}

	/**
	 * Switches to the Facebook tab. With a stored token and a usable page id it fetches the page
	 * feed from the Graph API on the calling thread and shows it. A page id that is empty or
	 * "null" shows a not-enabled message, and a missing token shows the login button. It is called
	 * from the Facebook tab and after login.
	 */
	private void getSocialFacebookLoginFeeds() {
		appFeed_Tab.setBackgroundColor(0);
		appFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.newsfeed_true_1));
		fbFeed_Tab.setBackgroundColor(0);
		fbFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_fb_true));
		twFeed_Tab.setBackgroundColor(0);
		twFeed_Tab.setImageDrawable(mContext.getResources().getDrawable(R.drawable.profile_twit_tab_false));
		TAB_INDEX = 2;

		menu.findItem(R.id.item_types).setVisible(false);

		SharedPreferences settings = mContext.getSharedPreferences("FB_ACCESS_TOKEN_SP", Context.MODE_PRIVATE);
		final String ACCESS_TOKEN = settings.getString("FB_ACCESS_TOKEN", null);
		Log.e("devuser-3", "access token availabel");
		if (ACCESS_TOKEN != null && ACCESS_TOKEN.trim().length() > 0) {
			if (((MoozUpApplication) mContext.getApplicationContext()).getFb_public_id().equals("null")
					|| ((MoozUpApplication) mContext.getApplicationContext()).getFb_public_id().equals(null)
					|| ((MoozUpApplication) mContext.getApplicationContext()).getFb_public_id().length() <= 0) {
				fb_LoginButton.setVisibility(View.INVISIBLE);
				no_internet.setText("Facebook Feed not enabled.");
				swipeView.setVisibility(View.GONE);
				defaultLayout.setVisibility(View.VISIBLE);
				swipeView.setRefreshing(false);
			} else {
				
				JsonParser jParser = new JsonParser();
				JSONObject fb_json = jParser.getJSONFromUrl("https://graph.facebook.com/"
						+ ((MoozUpApplication) mContext.getApplicationContext()).getFb_public_id()
						+ "/feed?access_token=" + ACCESS_TOKEN);
				// Only a reply with a "data" array replaces the adapter; otherwise the list is
				// left as it was.
				if (fb_json.has("data")) {
					try {
						FacebookFeedAdapter adapter = new FacebookFeedAdapter(mContext, fb_json.getJSONArray("data"));
						feedList.setAdapter(adapter);
						swipeView.setVisibility(View.VISIBLE);
						defaultLayout.setVisibility(View.GONE);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			fb_LoginButton.setVisibility(View.VISIBLE);
			no_internet.setText("Please tap on Facebook button above to access Feed..");
			swipeView.setVisibility(View.GONE);
			defaultLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Receives Facebook session changes delivered through uiHelper.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception e) {
		// Only opened and closed states give a toast; other states are ignored.
		if (state.isOpened()) {
			Toast.makeText(mContext, "Logged in..." + session.getAccessToken(), Toast.LENGTH_LONG).show();
			Log.e("Logged in...", "Logged in...");
		} else if (state.isClosed()) {
			Toast.makeText(mContext, "Logged out...", Toast.LENGTH_LONG).show();
			Log.e("Logged out...", "Logged out...");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * A positive notification counter means new feed content was pushed. The lists are then
	 * cleared and items 1..10 reloaded with the progress indicator. In every case the counter is
	 * reset to 0 and its badge hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		if (prefs.getInt("feed_NotificationCount", 0) > 0) {
			if (feedArray.size() > 0) {
				feedArray.clear();
				likeStatusArray.clear();
				commentStatusArray.clear();
			}
			((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
			INDEX_COUNT = 10;
			getListItems(1, INDEX_COUNT);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("feed_NotificationCount", 0);
		editor.commit();
		cp.feedNotificationCount.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// When the application's notification feature id equals 3, all database records, the
		// cached feed included, are deleted and the id is reset to 0.
		if (((MoozUpApplication) mContext.getApplicationContext()).getNotification_featureid() == 3) {
			((MoozUpApplication) mContext.getApplicationContext()).getDb().deleteAllRecords();
			((MoozUpApplication) mContext.getApplicationContext()).setNotification_featureid(0);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("feed_NotificationCount", 0);
		editor.commit();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Clears existing items first so the feed menu is not added twice. The stored reference is
		// what the tab handlers use to show or hide the posting item.
		menu.clear();
		this.menu = menu;
		inflater.inflate(R.menu.feed_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("InflateParams")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens a full-width popup under the menu item, raised by 20 pixels, with one button per
		// post type. Each enabled button opens FeedCommentOrLike with its FEED_MODE code.
		case R.id.item_types:
			
			View menuItemView = ((Activity) mContext).findViewById(R.id.item_types);
			final PopupWindow popupWindow = new PopupWindow(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialog = inflater.inflate(R.layout.feed_post_options_layout, null);
			popupWindow.setFocusable(true);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(dialog);
			popupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tedx_button_bg));

			popupWindow.showAsDropDown(menuItemView, 0, -20);

			JSONObject object;
			try {
				// What may be posted comes from the last feed answer, the cached one (lastAnswer holds the latest answer of any kind).
				object = new JSONObject(new JSONObject(((MoozUpApplication) mContext.getApplicationContext()).getDb()
						.getJSONData("NewsFeed_1Result", "MoozupDataTable")).getString("ptypesetting"));

				ImageButton feed_TextButton = (ImageButton) dialog.findViewById(R.id.feed_post_text);
				ImageButton feed_PollButton = (ImageButton) dialog.findViewById(R.id.feed_post_poll);
				ImageButton feed_ImageButton = (ImageButton) dialog.findViewById(R.id.feed_post_image);
				ImageButton feed_VideoButton = (ImageButton) dialog.findViewById(R.id.feed_post_video);
				ImageButton feed_DocumentButton = (ImageButton) dialog.findViewById(R.id.feed_post_doc);

				// Each false flag disables its button and swaps in a dimmed icon; true flags keep
				// the layout's default icon.
				if (!object.getBoolean("CanMessage")) {
					feed_TextButton.setEnabled(false);
					feed_TextButton.setImageResource(R.drawable.pencil_dis);
				}

				if (!object.getBoolean("CanPoll")) {
					feed_PollButton.setEnabled(false);
					feed_PollButton.setImageResource(R.drawable.check_dis);
				}

				if (!object.getBoolean("CanUploadPhoto")) {
					feed_ImageButton.setEnabled(false);
					feed_ImageButton.setImageResource(R.drawable.picture_dis);
				}

				if (!object.getBoolean("CanUploadVideo")) {
					feed_VideoButton.setEnabled(false);
					feed_VideoButton.setImageResource(R.drawable.video_dis);
				}

				if (!object.getBoolean("CanUploadDocument")) {
					feed_DocumentButton.setEnabled(false);
					feed_DocumentButton.setImageResource(R.drawable.doc_dis);
				}

				feed_TextButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 7);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});

				feed_ImageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 4);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});

				feed_VideoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 5);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});

				feed_PollButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 6);
						startActivity(intent);
						popupWindow.dismiss();

					}
				});

				feed_DocumentButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, FeedCommentOrLike.class);
						intent.putExtra("FEED_MODE", 8);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and menu stays null for the tab
		// handlers.
		setHasOptionsMenu(true);
	}

	/**
	 * Request web service for news feed data.
	 * 
	 * @param start_Index
	 *            List start number
	 * @param end_Index
	 *            List end number
	 */
	public static void getListItems(int start_Index, int end_Index) {
		((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
		// GET_SOURSE_FLAG was just set to false, marking the coming answer as fresh from the
		// service so onTaskFinish will cache it. The body carries the stored credentials, the
		// event id (default "0") and the range as strings; for a second page these are "11" and
		// "20".
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
			req_Obj.put("initialcount", Integer.toString(start_Index));
			req_Obj.put("maxcount", Integer.toString(end_Index));
			// Online, the list container is shown and the request goes to the "newsfeed" endpoint.
			// Offline, existing items stay visible, and an empty list is replaced by the
			// no-connection message.
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				defaultLayout.setVisibility(View.GONE);
				swipeView.setVisibility(View.VISIBLE);
				new Task(mContext, req_Obj, "newsfeed", "MoozupServiceV1.svc/").execute();
			} else {
				if (feedArray != null && feedArray.size() > 0) {
					defaultLayout.setVisibility(View.GONE);

					swipeView.setVisibility(View.VISIBLE);
				} else {
					no_internet.setText("No internet connection");
					swipeView.setVisibility(View.GONE);
					defaultLayout.setVisibility(View.VISIBLE);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the web service response for news feed, like, unlike and
	 * comment requests.
	 * 
	 */
	public static void onTaskFinish(String result) {
		((MoozUpApplication) mContext.getApplicationContext()).setFeeds_List(null);
		// Feeds_List was reset to null just above, before any parsing. Each answer is parsed into
		// lastAnswer, and the branches then run by result key: feed, like, unlike or comment. Any
		// other object starts a full reload.
		try {
			String db_result = null;
			// A true flag means the string came from the database cache; it is parsed as it is and
			// the flag is reset.
			if (((MoozUpApplication) mContext.getApplicationContext()).isGET_SOURSE_FLAG()) {
				lastAnswer = new JSONTokener(result).nextValue();
				((MoozUpApplication) mContext.getApplicationContext()).setGET_SOURSE_FLAG(false);
			} else {
				// Only a feed answer is cached as the feed; like, unlike, comment, poll and delete answers are not.
				db_result = result;
				// A service feed answer is written to the cache. When the write reports more than
				// 0, the stored copy is read back and used. An answer that is not a JSON object
				// throws ClassCastException, which is caught at the end.
				if (((JSONObject) new JSONTokener(result).nextValue()).has("NewsFeedResult")
						&& ((MoozUpApplication) mContext.getApplicationContext()).getDb().addOrUpdateRecord(
						"NewsFeed_1Result", result, "MoozupDataTable") > 0) {
					db_result = ((MoozUpApplication) mContext.getApplicationContext()).getDb().getJSONData(
							"NewsFeed_1Result", "MoozupDataTable");
				}
				lastAnswer = new JSONTokener(db_result).nextValue();
			}

			if (((JSONObject) lastAnswer).has("NewsFeedResult")) {
				// The reply to a like or unlike re-request has done its job by refreshing the
				// cache; the flag is consumed and the list is left untouched.
				if (isNewsFeedLikeAttempt) {
					isNewsFeedLikeAttempt = false;
				} else {
					((MoozUpApplication) mContext.getApplicationContext()).setFeeds_List(new JSONArray(
							((JSONObject) lastAnswer).getString("NewsFeedResult")));
					// The answer to a refresh probe is discarded. The lists are cleared and items
					// 1..10 requested, with swipe_flag cleared so the answer to that reload will
					// be shown.
					if (swipe_flag && feedArray != null) {
						if (feedArray.size() > 0) {
							feedArray.clear();
							likeStatusArray.clear();
							commentStatusArray.clear();
						}
						((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
						if (InternetStatus.isWifiOrMobileConnected(mContext)) {
							INDEX_COUNT = 10;
							getListItems(1, INDEX_COUNT);
						} else {
							new CustomToastMessageClass(mContext, "Check Your Internet Connection");
						}
						swipe_flag = false;
						swipeView.setRefreshing(false);
					} else {
						((MoozUpApplication) mContext.getApplicationContext()).setFeed_Max_Items(Integer
								.parseInt(((JSONObject) lastAnswer).getString("totalcount")));
						clearArrayData();
						for (int i = 0; i < ((MoozUpApplication) mContext.getApplicationContext()).getFeeds_List()
								.length(); i++) {
							feedArray
									.add(((MoozUpApplication) mContext.getApplicationContext()).getFeeds_List()
											.getJSONObject(i));
							likeStatusArray.add(false);
							commentStatusArray.add(false);
						}
						if (feedArray.size() > 0) {
							swipeView.setVisibility(View.VISIBLE);
							defaultLayout.setVisibility(View.GONE);
							// The adapter is created and attached once; later answers only notify
							// it.
							if (adapter == null) {
								adapter = new FeedAdapter(mContext);
								feedList.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();
							swipeView.setRefreshing(false);
							pb_Layout.setVisibility(View.GONE);
							((MoozUpApplication) mContext.getApplicationContext()).setFeed_update_flag(false);

						} else {
							// An empty feed hides the list and shows the no-feeds message.
							fb_LoginButton.setVisibility(View.INVISIBLE);
							no_internet.setText(mContext.getString(R.string.no_feeds));
							swipeView.setVisibility(View.GONE);
							defaultLayout.setVisibility(View.VISIBLE);
							swipeView.setRefreshing(false);
						}
					}
				}
			} else if (((JSONObject) lastAnswer).has("statuslikeResult")) {
				JSONObject likeObject = new JSONObject();
				likeObject.put("PersonId", MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0));
				likeObject.put("FirstName", MoozUpApplication.get_SP(mContext).getString("FirstName", ""));
				likeObject.put("LastName", MoozUpApplication.get_SP(mContext).getString("LastName", ""));
				likeObject.put("PersonName", MoozUpApplication.get_SP(mContext).getString("username", ""));
				likeObject.put("CompanyName", MoozUpApplication.get_SP(mContext).getString("CompanyName", ""));
				likeObject.put("PhotoPath", MoozUpApplication.get_SP(mContext).getString("PhotoPath", ""));
				((MoozUpApplication) mContext.getApplicationContext()).getJsonObject()
						.getJSONArray("lstLikesContacts").put(likeObject);
				adapter.notifyDataSetChanged();
				isNewsFeedLikeAttempt = true;
				getListItems(1, INDEX_COUNT);
			} else if (((JSONObject) lastAnswer).has("statusunlikeResult")) {
				for (int i = 0; i < ((MoozUpApplication) mContext.getApplicationContext()).getJsonObject()
						.getJSONArray("lstLikesContacts").length(); i++) {
					if (((JSONObject) ((MoozUpApplication) mContext.getApplicationContext()).getJsonObject()
							.getJSONArray("lstLikesContacts").get(i)).getInt("PersonId") == MoozUpApplication
							.get_SP(mContext).getInt("PKPersonId", 0)) {
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
							((MoozUpApplication) mContext.getApplicationContext()).getJsonObject()
							.getJSONArray("lstLikesContacts").remove(i);
							adapter.notifyDataSetChanged();
						}else{
							feedArray.clear();
							likeStatusArray.clear();
							commentStatusArray.clear();									
							INDEX_COUNT = 10;
							getListItems(1, INDEX_COUNT);
						}						
						
					}
				}
				// As with a like, the re-request below runs with isNewsFeedLikeAttempt set, so its
				// reply only updates the cache.
				adapter.notifyDataSetChanged();
				isNewsFeedLikeAttempt = true;
				getListItems(1, INDEX_COUNT);
			} else if (((JSONObject) lastAnswer).has("commentonnewsfeedResult")) {
				((MoozUpApplication) mContext.getApplicationContext()).getJsonObject().remove("lstInnerComments");
				((MoozUpApplication) mContext.getApplicationContext()).getJsonObject().put("lstInnerComments",
						new JSONArray(((JSONObject) lastAnswer).getString("commentonnewsfeedResult")));
				// lstInnerComments on the shared object has just been replaced by the array
				// carried in the answer. Only a redraw follows, with no feed re-request.
				adapter.notifyDataSetChanged();
			} else {
				// Any other object clears the lists and reloads items 1..10 with the progress
				// indicator.
				if (feedArray.size() > 0) {
					feedArray.clear();
					likeStatusArray.clear();
					commentStatusArray.clear();
				}
				((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
				INDEX_COUNT = 10;
				getListItems(1, INDEX_COUNT);
			}
		} catch (Exception e) {
			// Parse or cast failures are only printed, leaving the list and views as they were.
			e.printStackTrace();
		}
	}

	/**
	 * Each list is checked for null separately, so this is safe to call before the lists exist.
	 */
	public static void clearArrayData() {
		if (feedArray != null) {
			feedArray.clear();
		}
		if (likeStatusArray != null) {
			likeStatusArray.clear();
		}
		if (commentStatusArray != null) {
			commentStatusArray.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the Facebook helper that was created in onCreateView.
		uiHelper.onDestroy();
		// Resets paging, the adapter and the flags, and sets feedArray to null so the next
		// onCreateView takes the first-load path. A request for items 1..10 is then sent at once.
		if (feedArray != null) {
			feedArray.clear();
			likeStatusArray.clear();
			commentStatusArray.clear();
			((MoozUpApplication) mContext.getApplicationContext()).setFeed_Max_Items(0);
			INDEX_COUNT = 10;
			adapter = null;
			swipe_flag = false;
			feedArray = null;
			((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(false);
			getListItems(1, INDEX_COUNT);
		}
	}

	@Override
	public void onLowMemory() {
		// Drops the adapter's two static image caches before the framework handles the low-memory
		// call.
		FeedAdapter.imgLoader.clearCache();
		FeedAdapter.feedImgLoader.clearCache();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the post options popup.
	 * 
	 * 
	 */
	public PopupWindow popupDisplay() {
		PopupWindow popupWindow = new PopupWindow(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.feed_post_options_layout, null);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(view);
		return popupWindow;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results, such as the Facebook login result, on to the session helper.
		uiHelper.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}

	public String getFacebookPageURL(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String pageUrl;
		try {
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			pageUrl = (versionCode >= 3002850) ? "fb://facewebmodal/f?href=" + FACEBOOK_URL : new StringBuilder(
					"fb://page/").append(mContext.getString(R.string.facebook_app_id)).toString();
		} catch (android.content.pm.PackageManager.NameNotFoundException nnfe) {
			pageUrl = FACEBOOK_URL;
		}
		return pageUrl;
	}
}
