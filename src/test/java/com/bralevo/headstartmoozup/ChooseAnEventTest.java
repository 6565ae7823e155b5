/*
 * Robolectric tests of the event home and its navigation drawer, run on a screen tall enough that
 * getChildAt reaches every drawer row. After an event is picked, each drawer row and bottom tab
 * must show its fragment and title, and only the chosen row is highlighted. The visible rows must
 * follow the event's features. A visitor sees every event but may use only a few rows. Back goes
 * home, then warns, then exits. The helpers pick an event and wait for its location, read the
 * shown fragment and read a drawer row through the static drawer list.
 */
package com.bralevo.headstartmoozup;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.moozup.fragments.AgendaFragment;
import com.galsanex.moozup.fragments.ChatFriendsFragment;
import com.galsanex.moozup.fragments.EventFragmentTest;
import com.galsanex.moozup.fragments.EventHomeFragment;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.fragments.LeaderBoardFragment;
import com.galsanex.moozup.fragments.LivePollsFragment;
import com.galsanex.moozup.fragments.LiveQAFragment;
import com.galsanex.moozup.fragments.MeetingListFragment;
import com.galsanex.moozup.fragments.PartnersFragment;
import com.galsanex.moozup.fragments.PeopleFragment;

/** A screen tall enough for every drawer row to be laid out. */
@Config(qualifiers = "h1600dp")
public class ChooseAnEventTest extends BackendTestCase {

	/** Picks the event at that row of the list and waits for its home to be filled in. */
	static void pick(final ChooseAnEvent main, int listId, final int row) throws Exception {
		final ListView list = (ListView) main.findViewById(listId);
		// Waits until the list holds more than row entries, so the click lands on a real item.
		waitFor(() -> list.getCount() > row);
		// A null view still runs the list's item click listener for that position.
		list.performItemClick(null, row, 0);
		// A non-empty location text is the sign that the event home has been filled in.
		waitFor(() -> main.findViewById(R.id.event_location) != null
				&& ((TextView) main.findViewById(R.id.event_location)).getText().length() > 0);
	}

	static Fragment shown(ChooseAnEvent main) throws Exception {
		// The always-true condition is used only so that queued work gets to run before the
		// container's fragment is read.
		waitFor(() -> true);
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	static View row(int position) {
		// The drawer list is a static field of ChooseAnEvent and is read directly.
		return ChooseAnEvent.mDrawerList.getChildAt(position);
	}

	@Test
	public void eachDrawerRowAndTabOpensItsScreenAndBackGoesHomeThenExits() throws Exception {
		// A stored count of 3 must show as the visible badge on the feed once the event opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("feed_NotificationCount", 3).commit();
		ChooseAnEvent main = signIn("ben@example.com", "ben456");
		pick(main, R.id.my_event_list, 2);
		assertEquals("3", ((TextView) main.findViewById(R.id.feed_notification_count)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.feed_notification_count).getVisibility());

		int selected = main.getResources().getColor(R.color.SLIDER_ITEM_SELECTION);
		String[] titles = main.getResources().getStringArray(R.array.sliding_items);
		// Indexed by drawer position; null marks rows the loop below does not visit (0, 7 and 8).
		Class<?>[] screens = { null, EventHomeFragment.class, AgendaFragment.class, FeedFragment.class, PeopleFragment.class,
				PartnersFragment.class, MeetingListFragment.class, null, null, LeaderBoardFragment.class,
				ChatFriendsFragment.class, LiveQAFragment.class, LivePollsFragment.class };
		// Row 1, the event home, comes last, so the loop ends back on the home screen.
		for (int position : new int[] { 2, 3, 4, 5, 6, 9, 10, 11, 12, 1 }) {
			ChooseAnEvent.mDrawerList.performItemClick(row(position), position, position);
			assertEquals(titles[position], main.getTitle().toString());
			// Rows 1 to 15 must each carry a ColorDrawable background, with the selection color on
			// the clicked row and 0 on every other row.
			for (int other = 1; other < 16; other++)
				assertEquals(titles[other], other == position ? selected : 0,
						((ColorDrawable) row(other).getBackground()).getColor());
			assertEquals(titles[position], screens[position], shown(main).getClass());
		}

		// The partners tab is tapped a second time after the home tab and must still show the
		// partners screen.
		int[] tabs = { R.id.agendabutton, R.id.feedbutton, R.id.peoplebuton, R.id.partnersbutton, R.id.eventhomebutton,
				R.id.partnersbutton };
		Class<?>[] tabScreens = { AgendaFragment.class, FeedFragment.class, PeopleFragment.class, PartnersFragment.class,
				EventHomeFragment.class, PartnersFragment.class };
		for (int k = 0; k < tabs.length; k++) {
			main.findViewById(tabs[k]).performClick();
			assertEquals(tabScreens[k], shown(main).getClass());
		}

		// The first back returns from partners to the event home.
		main.onBackPressed();
		assertEquals(EventHomeFragment.class, shown(main).getClass());
		// The second back only shows a toast and leaves the activity running.
		main.onBackPressed();
		assertEquals("Please click BACK again to exit", latestToast());
		assertFalse(main.isFinishing());
		// The third back, right after the toast, finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theRowsFollowTheEventsFeatures() throws Exception {
		ChooseAnEvent main = signIn("carla@example.com", "carla789");
		// This user's second event under My events is a community, whose drawer hides rows 2, 5,
		// 6, 9, 11 and 12.
		pick(main, R.id.my_event_list, 1);
		// Row 0 is the drawer header and carries the event title.
		assertEquals("City Makers Meetup", ((TextView) row(0).findViewById(R.id.sliding_event_title)).getText().toString());
		for (int position : new int[] { 2, 5, 6, 9, 11, 12 })
			assertEquals(position + " hidden", View.GONE, row(position).getVisibility());
		for (int position : new int[] { 1, 3, 4, 10, 13, 14 })
			assertEquals(position + " shown", View.VISIBLE, row(position).getVisibility());
		// a community: no agenda tab, dates, place or rating
		for (int id : new int[] { R.id.agendaline, R.id.date_and_time, R.id.location_layout, R.id.eventhome_feedback_layout })
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
	}

	@Test
	public void aVisitorSeesEveryEventAndOnlyTheRowsAVisitorMayUse() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// The visitor button on the splash leads to ChooseAnEvent with every event, each named
		// with its type.
		splash.findViewById(R.id.splash_visitor_button).performClick();
		ChooseAnEvent main = open(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class));
		final ListView grid = (ListView) main.findViewById(R.id.grid);
		waitFor(() -> EventFragmentTest.names(grid).equals(asList("Health Data Forum (Conference)", "Open Source Circle (Community)",
				"Spring Tech Summit (Conference)", "City Makers Meetup (Community)", "Design Week (Conference)")));
		// Picks the fifth event of the visitor's list.
		pick(main, R.id.grid, 4);
		assertEquals("Visitor", ((TextView) row(0).findViewById(R.id.sliding_name)).getText().toString());
		// Row 14 is hidden from a visitor altogether.
		assertEquals(View.GONE, row(14).getVisibility());
		// Only rows 1, 2 and 13 stay enabled for a visitor; the static drawer adapter answers for
		// each position.
		for (int position = 1; position <= 13; position++)
			assertEquals(position + "", position <= 2 || position == 13, ChooseAnEvent.adapter.isEnabled(position));
	}
}
