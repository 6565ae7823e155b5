/*
 * Drives the agenda screen of the event home through its drawer and checks, against the local
 * backend on port 8089, what the expandable list shows. This covers the My Agenda tab,
 * pull-to-refresh and the offline cache. openAgenda() starts Splash twice with a stored login, so
 * that the second start finds the cache database already made. It then picks the event and opens
 * the agenda, and every test begins there. shown() turns the list into one line of dates and
 * session titles, which the tests wait on and compare with SUMMIT or a part of it. call() and
 * serverSession() reach the backend directly, as another device would, so that a pull or reload
 * has to bring their changes in.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.AgendaSecondIntent;
import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.Splash;
import com.bralevo.startupweekend.R;

public class AgendaFragmentTest extends BackendTestCase {

	/**
	 * Query string for the stored user's requests, with the email's @ percent-encoded.
	 */
	public static final String BEN = "username=ben%40example.com&password=ben456&conferenceid=1";
	/**
	 * The shown() text of the full agenda: groups joined by "; ", each group a date followed by
	 * its titles in brackets.
	 */
	public static final String SUMMIT = "Wednesday, 12 March 2031 [Opening keynote, Data tooling in practice, Coffee and networking]; "
			+ "Thursday, 13 March 2031 [Health data standards, Workshop: building APIs]; Friday, 14 March 2031 [Closing panel]";

	/**
	 * Ben, who used the app before (the database exists) and whose login Splash remembers, starts the app,
	 * picks the Spring Tech Summit under "My events" and opens the agenda from the drawer.
	 */
	public static ActivityController<ChooseAnEvent> openAgenda() throws Exception {
		// Splash signs in by itself with this login, as SplashTest shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", "ben@example.com").putString("password", "ben456").commit();
		// a first start makes the cache database, so the second one starts as on a device used before
		waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class);
		// The second start, whose event-list intent builds the home screen used by the test.
		ActivityController<ChooseAnEvent> c = Robolectric.buildActivity(ChooseAnEvent.class,
				waitForStarted(Robolectric.buildActivity(Splash.class).setup().get(), ChooseAnEvent.class)).setup();
		ChooseAnEvent home = c.get();
		// The event is picked from the attending list, not the upcoming grid.
		pickEvent(home, R.id.events_attending, R.id.my_event_list, "Spring Tech Summit");
		drawerAgenda(home, SUMMIT);
		return c;
	}

	/** Drawer position 2, then waits until the new agenda screen shows what is expected. */
	public static void drawerAgenda(final ChooseAnEvent home, final String expected) throws Exception {
		// A new agenda screen makes a new list, so waiting for a view other than this one keeps
		// the wait from reading the old screen's rows.
		final View old = home.findViewById(R.id.agenda_expandableListView);
		// The drawer is read from a static field of ChooseAnEvent.
		ListView drawer = ChooseAnEvent.mDrawerList;
		// Clicks drawer position 2, giving the same number as position and id.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
		waitFor(() -> home.findViewById(R.id.agenda_expandableListView) != old && shown(home).equals(expected));
	}

	/** What the agenda list shows: each date with the titles of its sessions. */
	public static String shown(ChooseAnEvent home) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.agenda_expandableListView);
		// A missing or hidden list counts as having no groups, so shown() returns an empty string.
		ExpandableListAdapter a = list == null || list.getVisibility() != View.VISIBLE ? null : list.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			List<String> titles = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++)
				titles.add(text(row(home, g, c), R.id.textView4));
			// The titles use List.toString, so two titles appear as "[A, B]" after the date.
			out.add(text(a.getGroupView(g, false, null, list), R.id.agend_date_of_session) + " " + titles);
		}
		// With no groups, String.join gives the empty string that an empty My Agenda is compared
		// to.
		return String.join("; ", out);
	}

	public static View row(ChooseAnEvent home, int group, int child) {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.agenda_expandableListView);
		// Passes no view to reuse, so each call builds the row anew from the adapter's current
		// data.
		return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a session of the agenda and opens the session details it starts. */
	public static AgendaSecondIntent details(ChooseAnEvent home, int group, int child) throws Exception {
		row(home, group, child).performClick();
		// Opens the session-details activity that the row click starts.
		return open(AgendaSecondIntent.class, waitForStarted(home, AgendaSecondIntent.class));
	}

	public static void waitForToast(final String text) throws Exception {
		// The toast has its own view, so its text is read from toast_message.
		waitFor(() -> ShadowToast.getLatestToast() != null
				&& text.equals(text(ShadowToast.getLatestToast().getView(), R.id.toast_message)));
	}

	/** A session as the replacement now gives it to Ben (another device asking). */
	public static JSONObject serverSession(int sessionId) throws Exception {
		// GetAgendaResult holds the session array as a JSON string inside the reply, so it is
		// parsed a second time.
		JSONArray all = new JSONArray(new JSONObject(call("getagenda?" + BEN)).getString("GetAgendaResult"));
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("SessionId") == sessionId)
				return all.getJSONObject(i);
		// Returns null when no session has that id.
		return null;
	}

	public static String call(String methodAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:8089/MoozupServiceV1.svc/" + methodAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Drags the list down as a finger would; no frame is drawn here, so the spinner's animation end (which starts the refresh) is delivered as drawing would. */
	static void pull(ChooseAnEvent home) throws Exception {
		ViewGroup swipe = (ViewGroup) home.findViewById(R.id.agenda_swipe);
		// One gesture: down at y 20, moves in steps of 40 up to 600, then up at 700 ms after the
		// down.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 600; y += 40)
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// Only children that have an animation set get the onAnimationEnd call, made through
		// reflection because the method isn't public.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++)
			if (swipe.getChildAt(i).getAnimation() != null)
				end.invoke(swipe.getChildAt(i));
	}

	@Test
	public void theAgendaGroupsSessionsByDateMyAgendaKeepsOwnOnesAndPullingRefreshes() throws Exception {
		final ChooseAnEvent home = openAgenda().get();
		// The second session of the first day lists its two speakers.
		assertEquals("by Ben Okafor, Carla Mendes", text(row(home, 0, 1), R.id.textView5));
		// a row that showed the session without speakers, reused for one with speakers, shows them
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.agenda_expandableListView);
		// Passes the third row as the view to reuse when building the second, so a speakers view
		// that had been hidden must be shown again.
		View reused = list.getExpandableListAdapter().getChildView(0, 1, false, row(home, 0, 2), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.textView5).getVisibility());

		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).equals("Wednesday, 12 March 2031 [Data tooling in practice]; Thursday, 13 March 2031 [Health data standards]"));

		// Adds session 16 on the backend directly; the list only shows it after the pull below.
		call("adddeletesessiontomyagenda?" + BEN + "&personid=102&SessionId=16");
		pull(home);
		waitFor(() -> shown(home).equals("Wednesday, 12 March 2031 [Data tooling in practice]; "
				+ "Thursday, 13 March 2031 [Health data standards]; Friday, 14 March 2031 [Closing panel]"));
		// The refresh spinner must stop once the pull's result arrives.
		assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.agenda_swipe)).isRefreshing());
	}

	@Test
	public void reopenedTheAgendaComesFromItsCacheUpToDateAndOffline() throws Exception {
		final ChooseAnEvent home = openAgenda().get();
		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).startsWith("Wednesday, 12 March 2031 [Data tooling in practice]"));
		// Removes the first My Agenda session straight from its row.
		row(home, 0, 0).findViewById(R.id.agenda_addagenda).performClick();
		waitFor(() -> shown(home).equals("Thursday, 13 March 2031 [Health data standards]"));

		// a change made on My Agenda is not undone by the cached copy when the agenda opens again
		drawerAgenda(home, SUMMIT);

		// With no active network, the reopened agenda has to come from the cache.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		drawerAgenda(home, SUMMIT);
		// The cached details must show the second session as not attended, keeping the earlier
		// change.
		assertEquals(app.getString(R.string.my_agenda_attend), text(details(home, 0, 1), R.id.agenda_add_remove));

		pull(home);
		// Pulling while offline reports it in agenda_message and stops the spinner.
		assertEquals("No internet connection", text(home, R.id.agenda_message));
		assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.agenda_swipe)).isRefreshing());
	}

	@Test
	public void addingFromTheListAndRemovingInTheDetailsShowAfterAReload() throws Exception {
		ActivityController<ChooseAnEvent> c = openAgenda();
		final ChooseAnEvent home = c.get();
		// Adds the first session of the full agenda from its row.
		row(home, 0, 0).findViewById(R.id.agenda_addagenda).performClick();
		waitForToast("Successfully Added to Your Agenda");
		drawerAgenda(home, SUMMIT);
		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).equals("Wednesday, 12 March 2031 [Opening keynote, Data tooling in practice]; Thursday, 13 March 2031 [Health data standards]"));

		AgendaSecondIntent session = details(home, 0, 1);
		assertEquals(app.getString(R.string.my_agenda_attending), text(session, R.id.agenda_add_remove));
		session.findViewById(R.id.add_to_myagenda).performClick();
		waitForToast("Successfully Removed from Your Agenda");
		assertEquals(app.getString(R.string.my_agenda_attend), text(session, R.id.agenda_add_remove));
		// Leaves the details through the action bar's home item.
		shadowOf(session).clickMenuItem(android.R.id.home);

		// back on the agenda, it reloads: the session no longer shows as attended
		final View old = home.findViewById(R.id.agenda_expandableListView);
		// Pausing and resuming the home reloads the agenda, which makes a new list view.
		c.pause().resume();
		waitFor(() -> home.findViewById(R.id.agenda_expandableListView) != old && shown(home).equals(SUMMIT));
		// The reloaded details show the removed session as not attended.
		assertEquals(app.getString(R.string.my_agenda_attend), text(details(home, 0, 1), R.id.agenda_add_remove));
		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).equals("Wednesday, 12 March 2031 [Opening keynote]; Thursday, 13 March 2031 [Health data standards]"));
	}

	@Test
	public void aSessionOfTodayNotYetOverIsShownWithoutRedrawingTheListAgain() throws Exception {
		ChooseAnEvent home = openAgenda().get();
		// the agenda as the server gives it once the keynote has moved to today, ending at midnight
		JSONObject today = serverSession(11).put("NewsDate", new SimpleDateFormat("EEEE, d MMMM yyyy").format(new Date()))
				.put("EndTime", "11:59 PM");
		// Hands the reply to onTaskComplete as if the agenda request had answered with only that
		// session.
		home.onTaskComplete(new JSONObject().put("GetAgendaResult", new JSONArray().put(today).toString())
				.put("statusCode", 200).put("ismyeventorcommunity", true).toString(), true);
		// Counts change notifications from the adapter.
		final int[] changes = { 0 };
		((ExpandableListView) home.findViewById(R.id.agenda_expandableListView)).getExpandableListAdapter()
				.registerDataSetObserver(new DataSetObserver() {
					public void onChanged() {
						changes[0]++;
					}
				});
		// Building the row of a session not yet over must not notify the adapter of a change,
		// which would redraw the list.
		row(home, 0, 0);
		assertEquals(0, changes[0]);
	}

	@Test
	public void anEmptyMyAgendaStopsTheSpinnerAndShowsItsMessageAlsoWhenReopenedFromTheCache() throws Exception {
		final ChooseAnEvent home = openAgenda().get();
		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).startsWith("Wednesday, 12 March 2031 [Data tooling in practice]"));
		// Ben leaves both his sessions on another device, then pulls
		call("adddeletesessiontomyagenda?" + BEN + "&personid=102&SessionId=12");
		call("adddeletesessiontomyagenda?" + BEN + "&personid=102&SessionId=14");
		pull(home);
		// An empty My Agenda shows agenda_default.
		waitFor(() -> home.findViewById(R.id.agenda_default).getVisibility() == View.VISIBLE);
		assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.agenda_swipe)).isRefreshing());

		// the agenda cached afresh, My Agenda (empty) is what the screen opens on again
		home.findViewById(R.id.agenda_tab_1).performClick();
		// The full agenda is unchanged by emptying My Agenda.
		waitFor(() -> shown(home).equals(SUMMIT));
		home.findViewById(R.id.agenda_tab_2).performClick();
		waitFor(() -> shown(home).isEmpty());
		// Reopening from the drawer waits for an empty shown() text, matching the empty My Agenda
		// that the screen reopens on.
		drawerAgenda(home, "");
		assertEquals(View.VISIBLE, home.findViewById(R.id.agenda_default).getVisibility());
	}

	/**
	 * Reads the view from the activity's whole window, through the View overload.
	 */
	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
