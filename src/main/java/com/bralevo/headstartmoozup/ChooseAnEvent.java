/*
 * Hosts the app's main screen, a navigation drawer whose row clicks in onItemClick swap a fragment
 * into frame_container and record a fragment index on MoozUpApplication. Network results come back
 * through onTaskComplete, which picks a target by the top-level JSON key and status code and hands
 * the raw string to that fragment's static onTaskFinish. Two broadcast receivers, registered in
 * onResume and unregistered in onPause, reload the feed or redraw the action-bar badge and the
 * drawer's FLAG. Much state is static so other classes can reach it, and onCreate must run before
 * any of it is used. Startup also offers to mail a saved crash trace, and each onStart checks the
 * store page for a different version.
 */
package com.bralevo.headstartmoozup;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.moozup.adapters.ChooseAnEventAdapter;
import com.galsanex.moozup.adapters.SlidingListAdapter;
import com.galsanex.moozup.fragments.AgendaFragment;
import com.galsanex.moozup.fragments.ChatFriendsFragment;
import com.galsanex.moozup.fragments.EventFragment;
import com.galsanex.moozup.fragments.EventHomeFragment;
import com.galsanex.moozup.fragments.FeedBackFragment;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.fragments.InterestAreasFragment;
import com.galsanex.moozup.fragments.LeaderBoardFragment;
import com.galsanex.moozup.fragments.LivePollsFragment;
import com.galsanex.moozup.fragments.LiveQAFragment;
import com.galsanex.moozup.fragments.MeetingListFragment;
import com.galsanex.moozup.fragments.Meetings;
import com.galsanex.moozup.fragments.PartnersFragment;
import com.galsanex.moozup.fragments.PeopleFragment;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.NetworkChangeReceiver;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.RowItem;
import com.galsanex.moozup.utils.TopExceptionHandler;
import com.galsanex.moozup.utils.NorvoNiaUtils;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The activity is both the drawer's click listener and the AsyncTaskListener whose onTaskComplete
 * routes every response listed there.
 */
public class ChooseAnEvent extends FragmentActivity implements
		AdapterView.OnItemClickListener, AsyncTaskListener {

	/**
	 * Read only by onBackPressed: 0 sends back to drawer row 1, 1 uses the double-press exit, 2
	 * opens drawer row 13. onBackPressed itself moves it to 2 or 0 when exiting.
	 */
	public static int f_status = 0; // 0- EventHome, 1-AnotherFragment, 2-LogOut - 13
	/**
	 * Set from the launching intent's FLAG_SET_EVENT_HOME extra when row 0 is clicked; if the
	 * extras are absent the NullPointerException is caught and the previous value stays.
	 */
	public static boolean check_Net = false;
	/**
	 * Reassigned to getSupportFragmentManager() before each replace in this class.
	 */
	public static FragmentManager fragmentManager = null;
	/**
	 * Cleared after rows 0 and 13 reset the event adapter data.
	 */
	public static boolean event_active_flag = true;
	/**
	 * Reset to null at the start of every onItemClick; a null value after the switch means no
	 * fragment transaction and no title change.
	 */
	public static Fragment fragment = null;
	/**
	 * Points to the most recently created instance of this activity; finishActivity casts it, and
	 * the receivers, the drawer toggle and checkAppVersion use it as the activity.
	 */
	private static Context mContext = null;
	/**
	 * Public statics so other classes can reach the drawer; they are replaced on every onCreate.
	 */
	public static DrawerLayout mDrawerLayout;
	public static ListView mDrawerList;
	/**
	 * Its static FLAG and INFO, set by the receivers and onResume, change how rows are drawn after
	 * notifyDataSetChanged.
	 */
	public static SlidingListAdapter adapter;

	/**
	 * True from onStart and onResume, and also left true by onPause; set false only in onStop and
	 * onDestroy.
	 */
	public static boolean choose_status = false;
	/**
	 * One RowItem per drawer title, built in onCreate; menutitles also supplies the screen title,
	 * indexed by the clicked position.
	 */
	private ArrayList<RowItem> rowItems = null;
	private String menutitles[] = null;

	/**
	 * Released with recycle() once rowItems are built, so it must not be read after onCreate's
	 * loop.
	 */
	private TypedArray menuIcons = null;
	public static ActionBarDrawerToggle mDrawerToggle;

	public static Drawable[] drawable_array;

	private NorvoNiaAPI norvoNia;
	/**
	 * True for 2000 ms after the first back press while f_status is 1; a second press inside that
	 * window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * Default SharedPreferences holding all_NotificationsCount, announcement_notifi and
	 * network_notifi; separate from MoozUpApplication.get_SP and from the file named
	 * MoozUpApplicationSharedPreference.
	 */
	private SharedPreferences temp = null;
	/**
	 * Set in onCreate; the receivers and drawer callbacks redraw its icon.
	 */
	private ActionBar ab = null;
	
	/**
	 * Handles the "my_feed_call" broadcast registered in onResume.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only when the feed fragment (index 3) is showing and the broadcast ID equals
			// the stored EVENT_ID; for example a stored "42" with extra ID 42 reloads, while ID 7
			// only refreshes the badge.
			if (((MoozUpApplication) getApplication()).getFragment_index() == 3&&(Integer.parseInt(MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0")))==(intent.getIntExtra("ID", 0))) {
				// The three feed arrays are cleared together so they stay aligned before page 1 is
				// fetched again with the default page size of 10.
				FeedFragment.feedArray.clear();
				FeedFragment.likeStatusArray.clear();
				FeedFragment.commentStatusArray.clear();
				
				FeedFragment.INDEX_COUNT = 10;
				((MoozUpApplication) context.getApplicationContext()).setShow_progress(true);
				FeedFragment.getListItems(1, FeedFragment.INDEX_COUNT);
			} else {
				
				// Any other feed broadcast redraws the badge with the stored count and marks the
				// drawer with FLAG 3.
				ab.setIcon(writeOnDrawable(R.drawable.notification_badge_bg_1,
						Integer.toString(temp.getInt(
								"all_NotificationsCount", 0))));
				SlidingListAdapter.FLAG = 3;
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Handles "my_notifi_call"; the FLAG extra 1, 2 or 3 selects the drawer FLAG, and any other
	 * value, including a missing extra (0), changes nothing.
	 */
	private BroadcastReceiver mNotificationMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("FLAG", 0)==1) {
				ab.setIcon(writeOnDrawable(R.drawable.notification_badge_bg_1,
						Integer.toString(temp.getInt(
								"all_NotificationsCount", 0))));
				// INFO is read from the intent that launched this activity, not from the broadcast
				// intent.
				SlidingListAdapter.INFO=getIntent().getStringExtra("INFO");
				SlidingListAdapter.FLAG = 1;
				adapter.notifyDataSetChanged();
			}else if (intent.getIntExtra("FLAG", 0)==2) {
				ab.setIcon(writeOnDrawable(R.drawable.notification_badge_bg_1,
						Integer.toString(temp.getInt(
								"all_NotificationsCount", 0))));
				SlidingListAdapter.INFO=getIntent().getStringExtra("INFO");
				SlidingListAdapter.FLAG = 2;
				adapter.notifyDataSetChanged();
			}else if (intent.getIntExtra("FLAG", 0)==3) {
				
				ab.setIcon(writeOnDrawable(R.drawable.notification_badge_bg_1,
						Integer.toString(temp.getInt(
								"all_NotificationsCount", 0))));
				SlidingListAdapter.FLAG = 3;
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * When the application marks agenda data as changed, the content is replaced with a fresh
	 * AgendaFragment and the mark is cleared, so the reload happens once for each change.
	 */
	@Override
	protected void onResumeFragments() {
		if (((MoozUpApplication) getApplication()).isChangedAgendaData()) {
			Fragment fragment = new AgendaFragment();
			if (fragment != null) {
				fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment).commit();
			}
			((MoozUpApplication) getApplication()).setChangedAgendaData(false);
		}
		super.onResumeFragments();

		choose_status = true;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_an_event);
		
		 // The handler is installed first, and checkForStackTraceFile then reads any stack.trace
		 // file left in app storage.
		 Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		mContext = ChooseAnEvent.this;
		checkForStackTraceFile();
try{
	 // Pushes the NorvoNiaUtils data to the NorvoNiaAPI profile; either SDK exception is printed
	 // and startup continues.
	 norvoNia = NorvoNiaAPI.getInstance(getApplicationContext());
	 NorvoNiaUtils utils=new NorvoNiaUtils(mContext);
	    HashMap<String, Object> someValuesMap = utils.getData();

	    norvoNia.profile.push(someValuesMap);

	} catch (NorvoNiaMetaDataNotFoundException e) {
	    e.printStackTrace();
	} catch (NorvoNiaPermissionsNotSatisfied e) {
	    e.printStackTrace();
	}

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
		/*
		 * Styling the action bar title
		 */
		
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		// Styled only where the platform title view exists as android:id/action_bar_title. The colour
		// and background resources are looked up by name in the app package.
		TextView yourTextView = (TextView) findViewById(titleId);
		if (yourTextView != null) {
			yourTextView.setTextColor(getResources().getColor(getResources().getIdentifier("ACTIONBAR_TITLE_COLOR", "color", getPackageName())));
			yourTextView.setTextSize(16);
			Typeface roboto_Regular = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
			yourTextView.setTypeface(roboto_Regular);
		}

		// temp must be set before onResume and the receivers read counts from it.
		temp = PreferenceManager.getDefaultSharedPreferences(mContext);

		// The shared settings list is created once, then cleared on later creations, so after any
		// number of onCreate calls it holds exactly 16 true entries.
		if (((MoozUpApplication) mContext.getApplicationContext())
				.getSettings_array() == null) {
			((MoozUpApplication) mContext.getApplicationContext())
					.setSettings_array(new ArrayList<Boolean>());
		} else {
			((MoozUpApplication) mContext.getApplicationContext())
					.getSettings_array().clear();
		}

		for (int i = 0; i < 16; i++) {
			((MoozUpApplication) mContext.getApplicationContext())
					.getSettings_array().add(true);
		}

		
		
		// Disk and network access on the main thread is only logged, not punished with a crash.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		menutitles = getResources().getStringArray(R.array.sliding_items);

		/*
		 * Get The Images From Sliding Items
		 */
		menuIcons = getResources().obtainTypedArray(R.array.sliding_icons);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.slider_list);

		rowItems = new ArrayList<RowItem>();
		// Row count follows menutitles; a missing icon at index i gives resource id -1 for that
		// row.
		for (int i = 0; i < menutitles.length; i++) {
			RowItem items = new RowItem(menutitles[i],
					menuIcons.getResourceId(i, -1));
			rowItems.add(items);
		}

		menuIcons.recycle();
		adapter = new SlidingListAdapter(this, rowItems);

		mDrawerList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		mDrawerList.setOnItemClickListener(this);

		// The theme must supply an action bar, since ab is dereferenced on the next line.
		ab = getActionBar();
	
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(true);
		
		// The background is looked up by the resource name ACTIONBAR_BG in the app package, so
		// that drawable must exist under that name.
		ab.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
		
		View customNav = getLayoutInflater().inflate(R.layout.action_bar_title,
				null);
		ab.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// Links the drawer to the action-bar home button and redraws the menu and icon on open and
		// close.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.moozup_top_logo_icon, R.string.app_name,
				R.string.app_name) {

			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
				mDrawerList.smoothScrollToPosition(0);
			}

			// Opening the drawer hides the keyboard from whatever view has focus and swaps the
			// badge for the plain drawer icon with empty text.
			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
				InputMethodManager inputManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				View focused = ((Activity) mContext).getCurrentFocus();
				if (focused != null) {
					inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}
				ab.setIcon(writeOnDrawable(R.drawable.tedx_ic_drawer, ""));
				mDrawerList.smoothScrollToPosition(0);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Passing 0 instead of slideOffset keeps the toggle indicator still while the
				// drawer moves.
				super.onDrawerSlide(drawerView, 0);
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Only on a fresh start is row 0 clicked to pick the first fragment; after recreation the
		// fragment manager restores the content.
		if (savedInstanceState == null) {

			mDrawerList.performItemClick(
					mDrawerList.getAdapter().getView(0, null, null), 0,
					mDrawerList.getItemIdAtPosition(13));
		}
		// The badge shows only when there is at least one notification and the app is not in login
		// mode.
		if (temp.getInt("all_NotificationsCount", 0) > 0&&!(((MoozUpApplication) mContext.getApplicationContext()).isLoginMode())) {
			ab.setIcon(writeOnDrawable(R.drawable.notification_badge_bg_1,
					Integer.toString(temp.getInt("all_NotificationsCount", 0))));
		}
		
	}

	/**
	 * Back never leaves from the home state: the action depends on f_status.
	 */
	public void onBackPressed() {

		if (f_status == 0) {

			mDrawerList.performItemClick(
					mDrawerList.getAdapter().getView(0, null, null), 1,
					mDrawerList.getItemIdAtPosition(1));

		} else if (f_status == 1) {
			// Second press within 2 seconds: in login mode the database and the get_SP preferences
			// are wiped and f_status becomes 2, otherwise it returns to 0; super then finishes
			// unless a fragment back-stack entry exists.
			if (doubleBackToExitPressedOnce) {
				if (((MoozUpApplication) mContext.getApplicationContext())
						.isLoginMode()) {
					f_status = 2;
					((MoozUpApplication) getApplication()).getDb().deleteAllRecords();
					SharedPreferences.Editor ed = MoozUpApplication.get_SP(this).edit();
					ed.clear();
					ed.commit();
			
				} else {
					f_status = 0;
				}

				super.onBackPressed();
			} else {
				// The flag resets 2000 ms later; for example presses at 0 s and 1.5 s exit, but a
				// press at 2.5 s only shows the toast again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
				doubleBackToExitPressedOnce = true;

				new CustomToastMessageClass(this,
						"Please click BACK again to exit");
			}
		} else if (f_status == 2) {
			mDrawerList.performItemClick(
					mDrawerList.getAdapter().getView(0, null, null), 13,
					mDrawerList.getItemIdAtPosition(13));

		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only views currently attached to the list are recoloured, starting from child 1; each
		// must carry a non-null tag, and the one whose tag equals the clicked view's gets the
		// selection colour.
		for (int i = 1; i < mDrawerList.getChildCount(); i++) {
			if ((mDrawerList.getChildAt(i).getTag()).equals(view.getTag())) {
				mDrawerList.getChildAt(i).setBackgroundColor(
						getResources().getColor(R.color.SLIDER_ITEM_SELECTION));
			} else {
				mDrawerList.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		fragment = null;

		switch (position) {
		case 0:
			// A missing extras bundle throws NullPointerException here, which is caught so
			// check_Net keeps its last value.
			try{
			check_Net = this.getIntent().getExtras()
					.getBoolean("FLAG_SET_EVENT_HOME");
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			if (check_Net) {
				
				// With an event stored, the pending notification feature id chooses the screen: 3
				// opens the feed, 6 wipes the database and opens the agenda, and 0 or any other
				// value opens event home and resets the id to 0.
				if (this.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE).contains("EVENT_ID")){ 
					switch (((MoozUpApplication) mContext.getApplicationContext()).getNotification_featureid()) {
					case 0:
						fragment = new EventHomeFragment();
						((MoozUpApplication) getApplication()).setFragment_index(1);
						((MoozUpApplication) mContext.getApplicationContext()).setNotification_featureid(0);
						AllNotificationsActivity.setEventFeatures(this);
						break;
					case 3:
						fragment = new FeedFragment();
						((MoozUpApplication) getApplication()).setFragment_index(3);
						break;
					case 6:
						((MoozUpApplication) getApplication()).getDb().deleteAllRecords();
						fragment = new AgendaFragment();
						((MoozUpApplication) getApplication()).setFragment_index(2);
						break;
					default:
						fragment = new EventHomeFragment();
						((MoozUpApplication) getApplication()).setFragment_index(1);
						((MoozUpApplication) mContext.getApplicationContext()).setNotification_featureid(0);
						AllNotificationsActivity.setEventFeatures(this);
						break;
					}
				}else{
					// No EVENT_ID means fragment stays null, so after the dialog no transaction
					// runs and the drawer stays open.
					new CustomAlertDialogClass(this, "NO EVENT SELECTED", "Please Connect To Internet To Select Event",0);
				}
				 				
			} else {
				fragment = new EventFragment();
				 ((MoozUpApplication) getApplication()).setFragment_index(12);
			}
			// Removing the list from itself empties it, then it is refilled from adapterData.
			ChooseAnEventAdapter.tempAdapterData
					.removeAll(ChooseAnEventAdapter.tempAdapterData);
			ChooseAnEventAdapter.tempAdapterData
					.addAll(ChooseAnEventAdapter.adapterData);
			event_active_flag = false;
			adapter.notifyDataSetChanged();
			

			break;

		// Rows 1 to 12 each create their fragment and record an index on the application that
		// other code reads, such as the feed receiver checking for 3.
		case 1:
			fragment = new EventHomeFragment();
			((MoozUpApplication) getApplication()).setFragment_index(1);
			break;
		case 2:
			fragment = new AgendaFragment();
			((MoozUpApplication) getApplication()).setFragment_index(2);
			break;
		case 3:
			fragment = new FeedFragment();
			((MoozUpApplication) getApplication()).setFragment_index(3);
			break;
		case 4:
			fragment = new PeopleFragment();
			((MoozUpApplication) getApplication()).setFragment_index(4);
			break;
		case 5:
			fragment = new PartnersFragment();
			((MoozUpApplication) getApplication()).setFragment_index(5);
			break;

		case 6:
			fragment = new MeetingListFragment();
			((MoozUpApplication) getApplication()).setFragment_index(6);
			break;
			
		case 7:
			fragment = new InterestAreasFragment();
			((MoozUpApplication) getApplication()).setFragment_index(7);
			break;

		case 8:
			fragment = new FeedBackFragment();
			((MoozUpApplication) getApplication()).setFragment_index(7);
			break;
		case 9:

			fragment = new LeaderBoardFragment();
			((MoozUpApplication) getApplication()).setFragment_index(8);
			break;

		case 10:

			fragment = new ChatFriendsFragment();
			((MoozUpApplication) getApplication()).setFragment_index(9);
			break;

		case 11:
			fragment = new LiveQAFragment();
			((MoozUpApplication) getApplication()).setFragment_index(10);
			break;

		case 12:
			fragment = new LivePollsFragment();
			((MoozUpApplication) getApplication()).setFragment_index(11);
			break;
		
		case 13:
			fragment = new EventFragment();
			// Returning to the event list drops the cached feed and zeroes the announcement and
			// network counts, but only when a feed array exists.
			if (FeedFragment.feedArray != null) {
				FeedFragment.feedArray.clear();
				FeedFragment.likeStatusArray.clear();
				FeedFragment.commentStatusArray.clear();
				
				((MoozUpApplication) getApplication()).setFeed_Max_Items(0);
				FeedFragment.INDEX_COUNT = 10;
				FeedFragment.adapter = null;
				FeedFragment.feedArray = null;
				SharedPreferences.Editor temped = temp.edit();
				temped.putInt("announcement_notifi", 0);
				temped.putInt("network_notifi", 0);
				temped.commit();
				SlidingListAdapter.FLAG=0;
			}
			((MoozUpApplication) getApplication()).getDb().deleteAllExceptMyEvents();
			ChooseAnEventAdapter.tempAdapterData
					.removeAll(ChooseAnEventAdapter.tempAdapterData);
			ChooseAnEventAdapter.tempAdapterData
					.addAll(ChooseAnEventAdapter.adapterData);
			
				// Removes the stored EVENT_HOME_RESULT entry so it is not reused for the next
				// chosen event.
				SharedPreferences check = this.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
				check.edit().remove("EVENT_HOME_RESULT").commit();
			
			event_active_flag = false;
			adapter.notifyDataSetChanged();
			((MoozUpApplication) getApplication()).setFragment_index(12);
			break;
		// Row 14 shows the dialog and clears both preference stores; fragment stays null, so the
		// content is not replaced.
		case 14:
			new CustomAlertDialogClass(this);
			SharedPreferences.Editor ed = MoozUpApplication.get_SP(this).edit();
			 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			   editor.clear();
			   editor.commit();
			ed.clear();
			ed.commit();
			
			break;
		
		case 15:
			Toast.makeText(mContext, "About Moozup", Toast.LENGTH_SHORT).show();
			break;	
		default:
			fragment = new EventHomeFragment();
			((MoozUpApplication) getApplication()).setFragment_index(1);
			break;
		}

		// commitAllowingStateLoss lets the replace run even after the activity's state was saved,
		// at the cost of losing it on restore; position must be below menutitles.length for the
		// title lookup.
		if (fragment != null) {
			fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
		
			fragmentManager.beginTransaction().add(R.id.frame_container, fragment, Integer.toString(getFragmentCount()));
			setTitle(menutitles[position]);
			mDrawerLayout.closeDrawer(mDrawerList);

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggle consumes home-button presses that open or close the drawer; everything else goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			handled = true;
		} else {
			switch (item.getItemId()) {
			}

			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Counts back-stack entries, which getFragmentAt uses as tag numbers.
	 */
	protected int getFragmentCount() {
		return getSupportFragmentManager().getBackStackEntryCount();
	}

	/**
	 * Looks up a fragment by its index turned into a tag, and returns null whenever the back stack
	 * is empty.
	 */
	private Fragment getFragmentAt(int index) {

		return (getFragmentCount() > 0) ? getSupportFragmentManager().findFragmentByTag(Integer.toString(index))
				: null;
	}

	/**
	 * With 3 back-stack entries this looks up the fragment tagged "2".
	 */
	protected Fragment getCurrentFragment() {
		return getFragmentAt(getFragmentCount() - 1);
	}

	/**
	 * Only the first matching key in the chain below is handled; a body that is not a JSON object,
	 * or that lacks the status field it is checked for, throws inside the try and is printed.
	 */
	@Override
	public void onTaskComplete(String str, boolean myAgendaCheck) {


		if (str != null) {
			try {
				JSONTokener tokener = new JSONTokener(str);
				Object finalResult = tokener.nextValue();

				if ((((JSONObject) finalResult)
						.has("GetAlleventsbyorganiserResult"))) {

					// Most results carry a top-level statusCode, and anything other than 200 is
					// dropped without a message.
					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						EventFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetConferenceByIdResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						EventHomeFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetMoozupDirectoryResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						PeopleFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("NewsFeedResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAgendaResult"))) {

					// The agenda accepts 202 as well as 200, and forwards only when the caller set
					// myAgendaCheck.
					if (((JSONObject) finalResult).getInt("statusCode") == 202
							|| ((JSONObject) finalResult)
									.getInt("statusCode") == 200) {
						if (myAgendaCheck) {
							AgendaFragment.onTaskFinish(str);
						}
					}

				} else if ((((JSONObject) finalResult)
						.has("GetMoozupCompaniesResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						PartnersFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("statuslikeResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("statusunlikeResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("deletenewsfeedcommentResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("SubmmitpollResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("getmeetingsResult"))) {

					// Unlike the other branches, a non-200 meetings result shows an alert to the
					// user.
					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						Meetings.onTaskFinish(str);
					}else{
						new CustomAlertDialogClass(this,"Alert", "No Meeting Requests",0);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllInterestsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						InterestAreasFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("updateInterestsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						InterestAreasFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("PostEventFeedBackResult"))) {

					// The Post* results hold a JSON string that is parsed again, and their status
					// is read from StatusCode inside it.
					JSONObject	jsonObject = new JSONObject(((JSONObject) finalResult).getString("PostEventFeedBackResult"));
					
					if (jsonObject.getInt("StatusCode") == 200) {

						// The feedback screen posts it too; its answer goes back there.
						if (getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof FeedBackFragment)
							FeedBackFragment.onTaskFinish(str);
						else
							EventHomeFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetSpeakerForFeedbackResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedBackFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetSessionForFeedbackResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						FeedBackFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("PostSessionFeedBackResult"))) {

					JSONObject	jsonObject = new JSONObject(((JSONObject) finalResult).getString("PostSessionFeedBackResult"));

					if (jsonObject.getInt("StatusCode") == 200) {
						FeedBackFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("PostSpeakerFeedBackResult"))) {

					JSONObject	jsonObject = new JSONObject(((JSONObject) finalResult).getString("PostSpeakerFeedBackResult"));

					if (jsonObject.getInt("StatusCode") == 200) {
						FeedBackFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetLeaderBoardInfoResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						LeaderBoardFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllPersonsForConversationResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						ChatFriendsFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetQandAForConferenceResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						LiveQAFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllApprovedQuestionsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						LiveQAFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("PostQuestionResult"))) {
					JSONObject jsonObject = new JSONObject(((JSONObject) finalResult).getString("PostQuestionResult"));
					if (jsonObject.getInt("StatusCode") == 200) {
						LiveQAFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllPollsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						LivePollsFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("SubmitLivepollResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						LivePollsFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllEventsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						EventFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllOrganiserEventsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						EventFragment.onTaskFinish(str);
					}

				} else if ((((JSONObject) finalResult)
						.has("GetAllPastEventsResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						EventFragment.onTaskFinish(str);
					}

				}else if ((((JSONObject) finalResult)
						.has("adddeletesessiontomyagendaResult"))) {

					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						AgendaFragment.onTaskFinish(str);
					}

				}else if ((((JSONObject) finalResult)
						.has("AddPersonToStaredResult"))) {
					
					// This branch reads the lowercase key statuscode; JSONObject keys are
					// case-sensitive.
					if (((JSONObject) finalResult).getInt("statuscode") == 200) {
						PeopleFragment.onTaskFinish(str);
					}

				}else if ((((JSONObject) finalResult)
						.has("GetmeetingsResult"))) {
					
					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						MeetingListFragment.onTaskFinish(str);
					}

				}else if ((((JSONObject) finalResult)
						.has("AcceptMeetingResult"))) {
					
					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						MeetingListFragment.onTaskFinish(str);
					}

				}else if ((((JSONObject) finalResult)
						.has("DeclineMeetingResult"))) {
					
					if (((JSONObject) finalResult).getInt("statusCode") == 200) {
						MeetingListFragment.onTaskFinish(str);
					}

				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Balances the registerReceiver call made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkChangeReceiver);
		choose_status = false;
	}

	/**
	 * Finishes whichever activity instance last ran onCreate.
	 */
	public static void finishActivity() {
		((FragmentActivity) mContext).finish();
	}

	/**
	 * A new check thread is started on every onStart, so returning to the screen checks again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// The store page is fetched off the main thread, so a slow network does not freeze the screen.
		new Thread(new Runnable() {
			public void run() {
				checkAppVersion();
			}
		}).start();
		
		
 		choose_status = true;

	}

	@Override
	protected void onStop() {
		super.onStop();
		choose_status = false;

	}

	/**
	 * Unregistering receivers that were not registered throws, which is caught and printed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		choose_status = true;
		try{
		mContext.unregisterReceiver(mMessageReceiver);
		mContext.unregisterReceiver(mNotificationMessageReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Badge priority: announcements, then network, then unread chat friends, else none; for
	 * example announcement_notifi 0 with network_notifi 2 gives FLAG 2.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		choose_status = true;
		try{
		mContext.registerReceiver(mMessageReceiver,
				new IntentFilter("my_feed_call"));
		mContext.registerReceiver(mNotificationMessageReceiver,
				new IntentFilter("my_notifi_call"));
		}catch(Exception e){
			e.printStackTrace();
		}
		if (temp.getInt("announcement_notifi", 0) > 0) {
			
			SlidingListAdapter.FLAG = 1;
			adapter.notifyDataSetChanged();
		} else if (temp.getInt("network_notifi", 0) > 0) {
			SlidingListAdapter.FLAG = 2;
			adapter.notifyDataSetChanged();
		}else if (((MoozUpApplication) mContext.getApplicationContext()).getChatFriendsId().size() > 0) {
			SlidingListAdapter.FLAG = 3;
			adapter.notifyDataSetChanged();
		} else {
			SlidingListAdapter.FLAG = 0;
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Fetches the public store page (30000 ms timeout) and reads the first softwareVersion
	 * element. Any text different from APP_VERSION_NAME, not only a newer version, brings up the
	 * prompt. Any failure (no page, no version element) is printed and ignored. It runs on a
	 * background thread started at every onStart; the prompt is shown on the main thread while the
	 * screen is not finishing.
	 */
	private void checkAppVersion() {
		try {
	        Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="+mContext.getResources().getString(R.string.PACKAGE_NAME)+"&hl=en")
	                .timeout(30000)
	                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
	                .referrer("http://www.google.com")
	                .get();
	        // With no such element, first() returns null and the next line throws, which the catch
	        // below prints.
	        Elements elements = document.select("div[itemprop=softwareVersion]");
	        Element element = elements.first();
	        String newVersion = element.ownText();
	        Log.e("new Version", newVersion);
	        String currentAppVersion = mContext.getString(R.string.APP_VERSION_NAME);
	        if (!currentAppVersion.equals(newVersion)) {
				// The dialog is built on the background thread and shown through runOnUiThread
				// below.
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						mContext);

				// Setting Dialog Title
				alertDialog.setTitle("Update Alert...");

				// Setting Dialog Message
				alertDialog.setMessage("A new Version is available. Do you want to update now ?");

				// On pressing YES button
				alertDialog.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								try {
									// YES opens the store page for PACKAGE_NAME with a VIEW
									// intent; a failure to start it shows a toast.
									Intent viewIntent = new Intent(
											"android.intent.action.VIEW",
											Uri.parse("https://play.google.com/store/apps/details?id="+mContext.getResources().getString(R.string.PACKAGE_NAME)));
									startActivity(viewIntent);
								} catch (Exception e) {
									Toast.makeText(
											mContext.getApplicationContext(),
											"Unable to Connect Try Again...",
											Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							}
						});
				alertDialog.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isFinishing())
							alertDialog.show();
					}
				});
			}
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    }
	}
	/**
	 * Draws white text, 25 px, centred on a copy of the drawable; the copy is needed because a
	 * decoded resource bitmap is immutable and Canvas requires a mutable one.
	 */
	public BitmapDrawable writeOnDrawable(int drawableId, String text) {

		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
				.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(25);
		Canvas canvas = new Canvas(bm);

		int cHeight = canvas.getClipBounds().height();
		int cWidth = canvas.getClipBounds().width();
		Rect r = new Rect();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.getTextBounds(text, 0, text.length(), r);
		// Example: on a 60x60 bitmap with text bounds width 20, left 1, height 18, bottom 0, x =
		// 30 - 10 - 1 = 19 and the baseline y = 30 + 9 - 0 = 39, so the glyphs span 21 to 39
		// around the centre.
		float x = cWidth / 2f - r.width() / 2f - r.left;
		float y = cHeight / 2f + r.height() / 2f - r.bottom;
		// Empty text draws nothing, which the drawer-open callback uses to get the bare icon.
		canvas.drawText(text, x, y, paint);

		return new BitmapDrawable(bm);
	}

	
	/**
	 * Used only as the loop variable in checkForStackTraceFile.
	 */
	private String line;
	// registered while the screen lives: a receiver in the manifest gets no connectivity changes
	private final NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
	/**
	 * Accumulated by checkForStackTraceFile, which onCreate calls once per instance.
	 */
	private String trace = "";
	private String report = "";

	/**
	 * A missing file or read error is ignored and leaves trace empty.
	 */
	private void checkForStackTraceFile() {

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(openFileInput("stack.trace")));
			while ((line = reader.readLine()) != null) {
				trace += line + "\n";
			}
		} catch (FileNotFoundException fnfe) {
		} catch (IOException ioe) {
		}
		// Device and firmware details from android.os.Build are appended after the trace in the
		// mail body.
		report += "-------------------------------\n\n";
		report += "--------- Device ---------\n\n";
		report += "Brand: " + android.os.Build.BRAND + "\n";
		report += "Device: " + android.os.Build.DEVICE + "\n";
		report += "Model: " + android.os.Build.MODEL + "\n";
		report += "Id: " + android.os.Build.ID + "\n";
		report += "Product: " + android.os.Build.PRODUCT + "\n";
		report += "-------------------------------\n\n";
		report += "--------- Firmware ---------\n\n";
		report += "SDK: " + android.os.Build.VERSION.SDK + "\n";
		report += "Release: " + android.os.Build.VERSION.RELEASE + "\n";
		report += "Incremental: " + android.os.Build.VERSION.INCREMENTAL + "\n";
		report += "-------------------------------\n\n";

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String subject = "Error Report";
        String body = "Mail this to "+getString(R.string.DEVELOPER_EMAIL)+": " + "\n\n" + trace + "\n\n"
                + report;

        sendIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[] { getString(R.string.DEVELOPER_EMAIL) });
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The rfc822 type makes the chooser offer mail apps.
        sendIntent.setType("message/rfc822");

        // trace still holds its starting empty string only if no line was read, so the chooser
        // opens only after a trace was found.
        if(trace!="")
        startActivity(Intent.createChooser(sendIntent, "Title:"));
        // The file is deleted either way, so each saved crash is offered at most once.
        deleteFile("stack.trace");
        
    }

	/**
	 * Requests a garbage collection when the system reports low memory.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

}
