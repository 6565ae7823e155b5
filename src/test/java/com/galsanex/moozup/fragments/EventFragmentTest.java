/*
 * Robolectric tests of the event lists on the choose-an-event screen after sign-in. They cover the
 * user's own list, the upcoming and past grid, search, the copy kept in the database for offline
 * starts, pull-to-refresh, reloading when the connection returns, and how a stored or single event
 * opens its home. Each test starts from signIn or from a Splash that is built again, then uses
 * waitFor to poll until the asynchronous answers have filled the views before it asserts. The
 * static helpers read row names, switch the shadow connectivity state and send synthetic touches
 * and a swipe-refresh pull. Other test classes in the package reuse touch and pull.
 */
package com.galsanex.moozup.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.Splash;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.utils.MoozupDBHelper;

public class EventFragmentTest extends BackendTestCase {

	/**
	 * MINE is the key of the user's event list answer and TABLE is the table that holds it. The
	 * tests read this cached JSON and write it back changed, so that a later start shows an older
	 * answer.
	 */
	static final String MINE = "GetAlleventsbyorganiserResult", TABLE = "MoozupDataTable";

	/** The event names a list's rows show. */
	public static List<String> names(ListView list) {
		// The adapter is checked on every pass, so a list with no adapter gives an empty list
		// instead of throwing. Each row is built with a null convertView, so its text comes from
		// the adapter's data and not from a recycled view.
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.eventname)).getText().toString());
		return out;
	}

	/**
	 * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi info, or to null
	 * for no connection. Only what the manager reports changes: receivers hear of it only when a
	 * CONNECTIVITY_ACTION broadcast is sent, as one test does.
	 */
	public static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/**
	 * Builds a single-pointer event with the current uptime as both its down time and its event
	 * time, dispatches it to the view, and then recycles it because MotionEvent.obtain takes
	 * events from a shared pool.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags the list down and lets go. Robolectric never ends a view animation, so the spinner's is ended here. */
	static void pull(SwipeRefreshLayout swipe) throws Exception {
		// The pointer goes down at y=10 and moves first to 60 and then to 600. The small move
		// starts the drag, and the far move passes the refresh distance, so letting go at 600
		// starts a refresh.
		touch(swipe, MotionEvent.ACTION_DOWN, 100, 10);
		touch(swipe, MotionEvent.ACTION_MOVE, 100, 60);
		touch(swipe, MotionEvent.ACTION_MOVE, 100, 600);
		touch(swipe, MotionEvent.ACTION_UP, 100, 600);
		// Runs one second of main-looper time so that the work the layout posts on release runs
		// before the refreshing check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(swipe.isRefreshing());
		// The spinner is taken to be the last child of the layout. Its onAnimationEnd is found by
		// reflection because the view's class is only known at runtime.
		View spinner = swipe.getChildAt(swipe.getChildCount() - 1);
		spinner.getClass().getMethod("onAnimationEnd").invoke(spinner);
	}

	@Test
	public void myEventsUpcomingAndPastEvents() throws Exception {
		ChooseAnEvent main = signIn("ben@example.com", "ben456");
		final ListView mine = (ListView) main.findViewById(R.id.my_event_list);
		final ListView grid = (ListView) main.findViewById(R.id.grid);
		// The answer arrives asynchronously, so the test polls until all three rows are there
		// before it reads the names.
		waitFor(() -> mine.getCount() == 3);
		assertEquals(asList("Health Data Forum (Conference)", "Open Source Circle (Community)", "Spring Tech Summit (Conference)"),
				names(mine));
		main.findViewById(R.id.events_upcoming).performClick();
		waitFor(() -> names(grid).equals(asList("Spring Tech Summit (Conference)", "City Makers Meetup (Community)",
				"Design Week (Conference)")));
		main.findViewById(R.id.events_past).performClick();
		waitFor(() -> names(grid).equals(asList("Open Source Circle (Community)", "Health Data Forum (Conference)")));
	}

	@Test
	public void withoutAConnectionTheListComesFromTheCacheAndAPullRefreshesIt() throws Exception {
		final ListView first = (ListView) signIn("ben@example.com", "ben456").findViewById(R.id.my_event_list);
		waitFor(() -> first.getCount() == 3);
		// what an earlier answer said: the event had another name then
		MoozupDBHelper db = app.getDb();
		// The cached JSON text is read, the event's name is changed and the record is written back
		// under the same key. A start without a connection can then only show "Spring Summit" if
		// it reads this cached copy.
		db.addOrUpdateRecord(MINE, db.getJSONData(MINE, TABLE).replace("Spring Tech Summit", "Spring Summit"), TABLE);

		// Splash runs while the network is still on, and the intent it starts is kept. The network
		// is cut only before ChooseAnEvent opens, so the list there must come from the cache.
		Intent next = waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class);
		network(false);
		ChooseAnEvent main = open(ChooseAnEvent.class, next);
		final ListView mine = (ListView) main.findViewById(R.id.my_event_list);
		waitFor(() -> names(mine).contains("Spring Summit (Conference)"));

		network(true);
		// With the network back, the pull must fetch from the server: both the row and the stored
		// record go back to the server's name.
		pull((SwipeRefreshLayout) main.findViewById(R.id.event_swipe_list));
		waitFor(() -> names(mine).contains("Spring Tech Summit (Conference)"));
		assertTrue(db.getJSONData(MINE, TABLE).contains("Spring Tech Summit"));
	}

	@Test
	public void theSearchFiltersAndTheEventFoundKeepsItsOwnFeatures() throws Exception {
		ChooseAnEvent main = signIn("ben@example.com", "ben456");
		final ListView mine = (ListView) main.findViewById(R.id.my_event_list);
		waitFor(() -> mine.getCount() == 3);
		shadowOf(main).clickMenuItem(R.id.action_search);
		assertEquals(View.VISIBLE, main.findViewById(R.id.showview).getVisibility());
		((EditText) main.findViewById(R.id.searchedit)).setText("SPRING");
		assertEquals(asList("Spring Tech Summit (Conference)"), names(mine));

		// the first row now is the Spring Tech Summit, which shows its news feed and chat; the first event of the whole list does not
		mine.performItemClick(null, 0, 0);
		assertEquals("1", MoozUpApplication.get_SP(app).getString("EVENT_ID", null));
		assertEquals("Spring Tech Summit", MoozUpApplication.get_SP(app).getString("ConferenceName", null));
		assertTrue(app.getSettings_array().get(3));
		assertTrue(app.getSettings_array().get(10));
	}

	@Test
	public void anEventPickedAfterAnotherHidesTheRowsItDoesNotShow() throws Exception {
		ChooseAnEvent main = signIn("ben@example.com", "ben456");
		pickEvent(main, R.id.events_attending, R.id.my_event_list, "Spring Tech Summit");
		ListView drawer = (ListView) main.findViewById(R.id.slider_list);
		// Drawer row 9 is visible for the first event. Drawer row 13 switches events, and row 9
		// must then be hidden, so the drawer's rows are worked out again for each event picked.
		assertEquals(View.VISIBLE, drawer.getAdapter().getView(9, null, drawer).getVisibility());
		clickDrawer(main, 13); // switch event
		pickEvent(main, R.id.events_attending, R.id.my_event_list, "Open Source Circle");
		assertEquals(View.GONE, drawer.getAdapter().getView(9, null, drawer).getVisibility());
	}

	@Test
	public void aConnectionComingBackReloadsTheEventListShown() throws Exception {
		ChooseAnEvent main = signIn("ben@example.com", "ben456");
		final ListView grid = (ListView) main.findViewById(R.id.grid);
		waitFor(() -> ((ListView) main.findViewById(R.id.my_event_list)).getCount() == 3);
		network(false);
		// The broadcast makes the app read the now missing connection. The Past tab then shows an
		// empty grid and records fragment index 12, the list to reload once the connection is
		// back.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isInternet_status_flag());
		main.findViewById(R.id.events_past).performClick();
		assertEquals(asList(), names(grid));
		assertEquals(12, app.getFragment_index());

		network(true);
		// The second broadcast, with the network on, must reload the list that is shown, which is
		// the past events.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> names(grid).equals(asList("Open Source Circle (Community)", "Health Data Forum (Conference)")));
	}

	@Test
	public void aSearchTypedBeforeAnyListHasComeWaitsForIt() throws Exception {
		// Clearing the static adapter and storing the login in preferences recreates a start with
		// no list loaded. Typing a search offline must then give an empty list and not fail.
		ReflectionHelpers.setStaticField(EventFragment.class, "adapter", null); // a new process: no list yet
		app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", "ben@example.com").putString("password", "ben456").commit();
		Intent next = waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class);
		network(false);
		ChooseAnEvent main = open(ChooseAnEvent.class, next);
		shadowOf(main).clickMenuItem(R.id.action_search);
		((EditText) main.findViewById(R.id.searchedit)).setText("SPRING");
		assertEquals(asList(), names((ListView) main.findViewById(R.id.my_event_list)));
	}

	@Test
	public void theOnlyPastEventOpensAtOnce() throws Exception {
		final ChooseAnEvent first = signIn("ben@example.com", "ben456");
		first.findViewById(R.id.events_past).performClick();
		waitFor(() -> ((ListView) first.findViewById(R.id.grid)).getCount() == 2);
		// what the answer kept for the next start says: one past event
		String key = "GetAllPastEventsResult";
		JSONObject answer = new JSONObject(app.getDb().getJSONData(key, TABLE));
		// The value under the key is a JSON array held as a string. It is parsed, cut down to its
		// first element, turned back into a string and stored, so the next start finds a single
		// past event.
		answer.put(key, new JSONArray().put(new JSONArray(answer.getString(key)).get(0)).toString());
		app.getDb().addOrUpdateRecord(key, answer.toString(), TABLE);
		final ChooseAnEvent main = open(ChooseAnEvent.class,
				waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class));
		waitFor(() -> ((ListView) main.findViewById(R.id.grid)).getCount() == 3); // it opens on "Upcoming"
		main.findViewById(R.id.events_past).performClick();
		// With only one past event, the Past tab opens that event's home straight away instead of
		// listing it.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
		assertEquals("Open Source Circle", MoozUpApplication.get_SP(app).getString("ConferenceName", null));
	}

	@Test
	public void theKeptEventOpensAlsoWhenTheListComesWhileTheAppIsAway() throws Exception {
		pickEvent(signIn("ben@example.com", "ben456"), R.id.events_attending, R.id.my_event_list, "Spring Tech Summit");
		Intent next = waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class);
		// With no cached records, the next start has to ask the server.
		app.getDb().deleteAllRecords(); // no list kept: the start asks the server
		List<Runnable> requests = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run. The activity is then paused, its state saved
		// and stopped, the normal executor is restored and the collected requests run by hand. The
		// answer therefore arrives after the state is saved, and the kept event must still open
		// its home.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		final ActivityController<ChooseAnEvent> c = Robolectric.buildActivity(ChooseAnEvent.class, next).setup();
		c.pause().saveInstanceState(new Bundle()).stop(); // away before the answer
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : requests)
			r.run();
		waitFor(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
	}
}
