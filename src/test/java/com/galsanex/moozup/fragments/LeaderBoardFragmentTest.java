/*
 * Checks the leaderboard drawer screen. Its rows are ranked by points with a progress bar each, it
 * shows the signed-in person's own card, and a row's photo opens that person's profile.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.headstartmoozup.PeopleTestCase;
import com.bralevo.startupweekend.R;

public class LeaderBoardFragmentTest extends PeopleTestCase {

	@Test
	public void theLeaderboardRanksThePeopleAndShowsTheOwnCard() throws Exception {
		enter("asha", "asha123");
		clickDrawer(home, 9);
		final ListView list = (ListView) home.findViewById(R.id.leaderboard_list);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Each row is built with a null convertView, so every position is rendered, not only those
		// laid out on screen.
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			sb.append(text(row, R.id.leaderboard_name)).append(" (").append(text(row, R.id.leaderboard_designation))
					.append(") ").append(text(row, R.id.leaderboard_points)).append(" ")
					.append(((ProgressBar) row.findViewById(R.id.leaderboard_graph)).getProgress()).append("%; ");
		}
		// Each bar is the score as a whole percent of the top score, with the fraction dropped:
		// 210 × 100 / 340 = 61.76 gives 61, and 40 × 100 / 340 = 11.76 gives 11. An empty company
		// still leaves the comma and space.
		assertEquals("Ben Okafor (Software Engineer, Contoso Data) 340 100%; Carla Mendes (Research Fellow, Fabrikam Health) 210 61%; "
				+ "Asha Rao (Community Lead, Northwind Labs) 120 35%; Dev Patel (Student, ) 40 11%; ", sb.toString());
		// The own card shows the job title alone, without the company that the rows append.
		assertEquals("Asha Rao", text(home, R.id.leaderboard_myName));
		assertEquals("Community Lead", text(home, R.id.leaderboard_myDesignation));
		assertEquals("120", text(home, R.id.leaderboard_myPoints));
		a.getView(1, null, list).findViewById(R.id.leaderboard_photo).performClick();
		// Row 1's photo passes that person's id as USER_ID; here it is the second-ranked person,
		// 103.
		assertEquals("103", waitForStarted(home, MyProfile2.class).getStringExtra("USER_ID"));
	}
}
