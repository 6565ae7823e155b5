/*
 * Tests the people directory. openDirectory() signs in, opens drawer row 4 and waits for the
 * groups, and it sets the list field that shown() and the tests read. shown() prints every group
 * with its people, a star mark and an "(open)" mark, so one string comparison covers grouping,
 * search results, stars and expansion. search() types into the fragment's search box. Stars are
 * set in the list, on a profile or on the server, then checked through a refresh or a reopen.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.headstartmoozup.PeopleTestCase;
import com.bralevo.startupweekend.R;

public class PeopleFragmentTest extends PeopleTestCase {

	/**
	 * The full directory as shown() prints it, with the Speakers group expanded and one person
	 * already starred.
	 */
	static final String ALL = "Speakers: Asha Rao Ben Okafor Carla Mendes* (open); Attendees: Dev Patel; ";

	ExpandableListView list;

	void openDirectory() throws Exception {
		enter("asha", "asha123");
		clickDrawer(home, 4);
		list = (ExpandableListView) home.findViewById(R.id.people_expandableListView);
		// Waits until at least one group is present, not only the adapter.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
	}

	/** Each group with its people, a star after the starred, "(open)" on the expanded group. */
	String shown() {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			sb.append(text(a.getGroupView(g, false, null, list), R.id.textViewGroupName)).append(":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				sb.append(" ").append(text(row, R.id.people_textViewChild_1));
				// A person counts as starred when the star image is star_true.
				sb.append(icon(row.findViewById(R.id.people_addto_stared)) == R.drawable.star_true ? "*" : "");
			}
			// isGroupExpanded reads the list's own state, so the "(open)" mark follows what the
			// list shows.
			sb.append(list.isGroupExpanded(g) ? " (open); " : "; ");
		}
		return sb.toString();
	}

	void search(String query) {
		// The box is looked up in the current fragment's view. setQuery with submit false filters
		// on the text change alone.
		View view = home.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
		((SearchView) view.findViewById(R.id.people_search)).setQuery(query, false);
	}

	@Test
	public void theDirectoryGroupsPeopleSearchesFiltersAndRefreshes() throws Exception {
		openDirectory();
		assertEquals(ALL, shown());
		search("car");
		// The only matching group is expanded along with its results.
		assertEquals("Speakers: Carla Mendes* (open); ", shown());
		search("");
		home.setTheme(android.R.style.Theme_Material_Light); // as on a device whose dialogs have no title divider
		shadowOf(home).clickMenuItem(R.id.people_filter);
		PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
		// The menu's click listener is called directly with item 1, which expands Attendees,
		// collapses Speakers and renames the title.
		shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().getItem(1));
		assertEquals("Speakers: Asha Rao Ben Okafor Carla Mendes*; Attendees: Dev Patel (open); ", shown());
		assertEquals("Attendees", text(home, R.id.actionbar_title));

		// Asha stars Ben on another device; pulling the list down shows it
		new URL("http://127.0.0.1:8089/MoozupServiceV1.svc/AddPersonToStared?username=asha&password=asha123"
				+ "&conferenceid=1&favoritepersonid=102").openStream().close();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.people_swipe);
		// SwipeRefreshLayout keeps its refresh listener in a private field, so the field is read
		// by reflection and onRefresh is called as a pull would call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// Done once the star set on the server shows and the refresh spinner has stopped.
		waitFor(() -> shown().contains("Ben Okafor*") && !swipe.isRefreshing());
	}

	@Test
	public void starringAPersonIsKeptAndTheirRowOpensTheProfile() throws Exception {
		openDirectory();
		// Group 0 child 1 is the second speaker. The new star is kept alongside the existing one.
		list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.people_addto_stared).performClick();
		waitFor(() -> shown().startsWith("Speakers: Asha Rao Ben Okafor* Carla Mendes*"));
		list.getExpandableListAdapter().getChildView(0, 1, false, null, list).performClick();
		MyProfile2 ben = profile(waitForStarted(home, MyProfile2.class));
		assertEquals(R.drawable.profile_stared_true, icon(ben.findViewById(R.id.addStar_button)));
		// unstarring from the profile is kept too, and the directory shows it
		ben.findViewById(R.id.addStar_button).performClick();
		// The profile's own star button reports the change before the directory is checked.
		waitFor(() -> icon(ben.findViewById(R.id.addStar_button)) == R.drawable.profile_stared_false);
		// Back in the directory the star is gone again, so the list matches ALL.
		waitFor(() -> shown().equals(ALL));
	}

	@Test
	public void aPersonStarredDuringASearchShowsStarred() throws Exception {
		openDirectory();
		search("pat");
		// While the search is on, group 0 child 0 is the only match, in Attendees.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.people_addto_stared).performClick();
		waitFor(() -> shown().startsWith("Attendees: Dev Patel*"));
		search("");
		// The star made in the filtered list shows in the full one.
		assertEquals("Speakers: Asha Rao Ben Okafor Carla Mendes* (open); Attendees: Dev Patel*; ", shown());
	}

	@Test
	public void aNewSearchLooksThroughTheWholeDirectory() throws Exception {
		openDirectory();
		search("ben");
		assertEquals("Speakers: Ben Okafor (open); ", shown());
		search("a");
		// "a" lists everyone even after "ben" narrowed the list, so each search runs over the
		// whole directory and not over the last result.
		assertEquals(ALL, shown());
		search("zz");
		assertEquals(View.VISIBLE, home.findViewById(R.id.people_default).getVisibility());
		// No match shows the empty-state view with its message.
		assertEquals("No data found", text(home, R.id.people_message));
	}

	@Test
	public void anUnreadableDirectoryIsToldAndSearchingItStopsNothing() throws Exception {
		openDirectory(); // then, as on a later start, from a cached answer that can't be read
		// The database is marked as created before the directory record is stored in
		// MoozupDataTable. That record's second person has no LastName.
		app.setDB_IS_CREATED(true);
		app.getDb().addOrUpdateRecord("GetMoozupDirectoryResult", "{\"GetMoozupDirectoryResult\":[[{\"FilterName\":\"Speakers\","
				+ "\"PersonId\":102,\"FirstName\":\"Ben\",\"LastName\":\"Okafor\",\"JobTitle\":\"\",\"CompanyName\":\"\",\"PhotoGuid\":\"\"}],"
				+ "[{\"FilterName\":\"Attendees\",\"PersonId\":104,\"FirstName\":\"Dev\",\"PhotoGuid\":\"\"}]]}", "MoozupDataTable"); // a last name missing
		// Reopening the row reads the stored record, and the missing field brings up the app's
		// error alert.
		clickDrawer(home, 4);
		assertEquals("Something Went Wrong.", text(dialogWith(R.id.alert_Message).getWindow().getDecorView(), R.id.alert_Message));
		// Searching afterwards must not throw; the test has no check beyond reaching its end.
		search("ben");
	}
}
