/*
 * Drives the interest-areas screen end to end for a signed-in person. Each test reaches the
 * screen, from the profile editor or from the drawer, ticks boxes through tick(), saves with the
 * menu action and reads the result back from the own profile. shown() must run before tick(),
 * because it is what fills the list field that tick() uses. interestsOnProfile() leaves the
 * screen, so it comes last.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bralevo.headstartmoozup.EditMyProfile;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.headstartmoozup.PeopleTestCase;
import com.bralevo.startupweekend.R;

public class InterestAreasFragmentTest extends PeopleTestCase {

	/**
	 * Set only inside shown()'s wait condition; null until shown() has returned.
	 */
	ExpandableListView list;

	void shown() throws Exception {
		// Polls until the view exists, has an adapter and holds all 3 groups, assigning list as a
		// side effect of the check.
		waitFor(() -> (list = (ExpandableListView) home.findViewById(R.id.interest_expandableListView)) != null
				&& list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
	}

	/** Taps the group's header, then the interest's box. */
	void tick(int group, int child) {
		// The group index is passed as the flat position and as the id of the header row being
		// clicked.
		list.performItemClick(list.getAdapter().getView(group, null, list), group, group);
		// getChildView with no convertView inflates a fresh row, so the checkbox is clicked
		// without the child being on screen.
		list.getExpandableListAdapter().getChildView(group, child, false, null, list)
				.findViewById(R.id.interest_child_checkBox).performClick();
	}

	/** Leaves the screen for the event's home, then opens the own profile. */
	String interestsOnProfile() throws Exception {
		// Drawer row 1 leaves the interests screen before the profile is opened.
		clickDrawer(home, 1);
		return text(profile("101"), R.id.profile_interestareas);
	}

	@Test
	public void theProfileEditorsInterestLabelOpensTheInterestAreasWhichSaveTheTicks() throws Exception {
		MyProfile2 me = own();
		option(me, R.id.profile_option_1);
		EditMyProfile edit = open(EditMyProfile.class, waitForStarted(me, EditMyProfile.class));
		edit.findViewById(R.id.edit_myInterestAreas).performClick();
		// Tapping the interest label finishes the editor, and the interests then show on the home
		// screen, where shown() looks for them.
		assertTrue(edit.isFinishing());
		shown();
		// Group 1's header reads Health, so tick(1, 0) below ticks its first interest.
		assertEquals("Health", text(list.getExpandableListAdapter().getGroupView(1, false, null, list), R.id.interest_checkBox));
		tick(1, 0);
		shadowOf(home).clickMenuItem(R.id.action_save_interests);
		waitFor(() -> "Your Interest Aares Saved Successfully".equals(latestToast()));
		assertEquals("Cloud computing, Clinical data, User experience", interestsOnProfile());
	}

	@Test
	public void theDrawerRowOpensThemAndNothingTickedSendsNothing() throws Exception {
		enter("asha", "asha123");
		ListView drawer = (ListView) home.findViewById(R.id.slider_list);
		assertEquals(View.VISIBLE, drawer.getAdapter().getView(7, null, drawer).getVisibility());
		// left for the home before the interests came; they come afterwards
		List<Runnable> requests = new ArrayList<Runnable>();
		// Every AsyncTask started from here is queued in requests instead of running, so opening
		// the screen and going back to the home both happen before any reply is handled.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		clickDrawer(home, 7);
		clickDrawer(home, 1);
		// The default executor is restored before the queued tasks run, so later requests are not
		// queued.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : requests)
			r.run();
		clickDrawer(home, 7);
		shown();
		tick(0, 0);
		// Ticking the first child of groups 0 and 2 takes away the profile's two interests, so
		// nothing is ticked at save. The refusal toast and the unchanged profile show that nothing
		// was saved.
		tick(2, 0);
		shadowOf(home).clickMenuItem(R.id.action_save_interests);
		assertEquals("Select your interest areas", latestToast());
		assertEquals("Cloud computing, User experience", interestsOnProfile());
	}
}
