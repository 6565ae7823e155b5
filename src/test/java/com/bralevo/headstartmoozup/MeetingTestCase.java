package com.bralevo.headstartmoozup;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Meetings at the seeded Spring Tech Summit (event 1) between Asha (101) and Ben (102): meeting 1 Asha
 * asked Ben for is Confirmed (12-Mar-2031 10:00-10:30 AM), meeting 2 she asked for awaits Ben's answer.
 */
public abstract class MeetingTestCase extends BackendTestCase {

	/** Keeps the login as EmailLogin does, and event 1 as choosing it in the event list does. */
	protected void signIn(String username, String password, int personId) {
		MoozUpApplication.get_SP(app).edit().putString("username", username).putString("password", password)
				.putInt("PKPersonId", personId).putString("EVENT_ID", "1").commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("personid", personId).commit();
	}

	protected void asAsha() {
		signIn("asha", "asha123", 101);
	}

	protected void asBen() {
		signIn("ben@example.com", "ben456", 102);
	}

	/** Opens the app's home and picks drawer row 6, "Meetings", and waits for the list. */
	protected ChooseAnEvent openMeetings() throws Exception {
		final ChooseAnEvent home = open(ChooseAnEvent.class, new Intent(app, ChooseAnEvent.class).putExtra("FLAG_SET_EVENT_HOME", false));
		ChooseAnEvent.mDrawerList.performItemClick(ChooseAnEvent.mDrawerList.getAdapter().getView(0, null, null), 6, 6);
		waitFor(() -> home.findViewById(R.id.meeting_list_view) != null
				&& ((ListView) home.findViewById(R.id.meeting_list_view)).getAdapter() != null);
		return home;
	}

	/** Each row of the meeting list as "name | subject, day, time and state" (the state on its own line). */
	protected static String rows(ChooseAnEvent home) {
		ListView list = (ListView) home.findViewById(R.id.meeting_list_view);
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.meeting_Name)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.meeting_Designation)).getText()).append("\n");
		}
		return sb.toString();
	}

	/** Waits until the list shows the text (its rows are refreshed after each answer, a new list's once loaded). */
	protected static void waitForRows(final ChooseAnEvent home, final String text) throws Exception {
		waitFor(() -> ((ListView) home.findViewById(R.id.meeting_list_view)).getAdapter() != null
				&& rows(home).contains(text));
	}
}
