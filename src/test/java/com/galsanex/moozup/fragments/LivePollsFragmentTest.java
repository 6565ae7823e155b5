/*
 * Tests live polls for a signed-in attendee. The event's poll list is reached through
 * LiveQAFragmentTest.openRow. Rows are read back with poll(), option() and counts(), and votes are
 * cast by tapping radio buttons or by ticking checkboxes and pressing submit. A tap is known to
 * have sent a request only if a new dialog appeared, and a timed reload is spotted by the
 * adapter's static array being replaced after 20 simulated seconds.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.LivePollsAdapter;

public class LivePollsFragmentTest extends BackendTestCase {

	/** The poll's row as the list shows it. */
	static View poll(ListView list, int i) {
		// Pending main-looper work runs first so the list has laid out its latest data. getChildAt
		// counts only the attached rows, hence the offset by the first visible position; a row off
		// screen gives null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static View option(ListView list, int i, int k) {
		return ((LinearLayout) poll(list, i).findViewById(R.id.live_poll_options_layout)).getChildAt(k);
	}

	/** Each option's "text percentage" of the poll. */
	static String counts(ListView list, int i) {
		LinearLayout options = (LinearLayout) poll(list, i).findViewById(R.id.live_poll_options_layout);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < options.getChildCount(); k++) {
			View o = options.getChildAt(k);
			// A single-choice option holds a radio button and a multiple-choice option a checkbox,
			// and the percentage sits in one of two text views, so each pair is tried in turn.
			TextView choice = (TextView) (o.findViewById(R.id.live_poll_radioButton) != null
					? o.findViewById(R.id.live_poll_radioButton) : o.findViewById(R.id.live_poll_checkBox));
			TextView pct = (TextView) (o.findViewById(R.id.live_poll_textview_1) != null
					? o.findViewById(R.id.live_poll_textview_1) : o.findViewById(R.id.live_poll_textview_2));
			// Builds, for example, "Yes 50%, No 50%", with no separator before the first option.
			sb.append(k == 0 ? "" : ", ").append(choice.getText()).append(' ').append(pct.getText());
		}
		return sb.toString();
	}

	@Test
	public void votingSendsTheChoiceAndTheCountsComeBack() throws Exception {
		ChooseAnEvent home = LiveQAFragmentTest.openRow("asha@example.com", "asha123", "Spring Tech Summit", 12);
		final ListView list = (ListView) home.findViewById(R.id.live_poll_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("Q1) Which track are you most looking forward to?",
				((TextView) poll(list, 0).findViewById(R.id.live_poll_question)).getText().toString());
		assertEquals("Mobile 100%, Data 0%, Design 0%", counts(list, 0));

		// Looked up before the first tap, so the second tap goes to this same view.
		View design = option(list, 0, 2).findViewById(R.id.live_poll_radioButton);
		option(list, 0, 1).findViewById(R.id.live_poll_radioButton).performClick();
		// one vote a single-choice poll: a second option sends nothing (no request, no progress dialog)
		Dialog vote = ShadowDialog.getLatestDialog();
		// vote is the dialog the first tap opened. Its still being the latest dialog after the
		// Design tap shows that the second tap opened none.
		design.performClick();
		assertSame(vote, ShadowDialog.getLatestDialog());
		// One earlier Mobile vote plus this Data vote makes two votes, hence 50% each.
		waitFor(() -> counts(list, 0).equals("Mobile 50%, Data 50%, Design 0%"));

		((CompoundButton) option(list, 1, 0).findViewById(R.id.live_poll_checkBox)).setChecked(true);
		((CompoundButton) option(list, 1, 1).findViewById(R.id.live_poll_checkBox)).setChecked(true);
		// Ticking the checkboxes sends nothing by itself. Submit sends both choices, and the
		// button is hidden once the counts come back.
		poll(list, 1).findViewById(R.id.live_poll_submit).performClick();
		waitFor(() -> counts(list, 1).equals("Privacy 100%, Accessibility 50%, Offline-first apps 50%"));
		assertEquals(View.GONE, poll(list, 1).findViewById(R.id.live_poll_submit).getVisibility());

		// the drawer row of the open screen opens it afresh; leaving it lets go of the activity
		clickDrawer(home, 12);
		waitFor(() -> ((ListView) home.findViewById(R.id.live_poll_list)).getCount() == 2);
		clickDrawer(home, 11);
		// get(null) reads mContext as a static field. Leaving for drawer row 11 must have set it
		// to null.
		java.lang.reflect.Field context = LivePollsFragment.class.getDeclaredField("mContext");
		context.setAccessible(true);
		assertNull(context.get(null));
	}

	@Test
	public void aSecondVoteOnAPollIsRefused() throws Exception {
		ChooseAnEvent home = LiveQAFragmentTest.openRow("asha@example.com", "asha123", "Health Data Forum", 12);
		final ListView list = (ListView) home.findViewById(R.id.live_poll_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
		assertEquals("Yes 50%, No 50%", counts(list, 0));

		Dialog dialog = ShadowDialog.getLatestDialog();
		option(list, 0, 1).findViewById(R.id.live_poll_radioButton).performClick();
		// a voted poll sends nothing (no request, no progress dialog); the next timed reload shows the same counts
		assertSame(dialog, ShadowDialog.getLatestDialog());
		// array is the adapter's static data. Its reference changing after the 20-second idle
		// marks the timed reload, and the counts are then compared again.
		final JSONArray shown = LivePollsAdapter.array;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> LivePollsAdapter.array != shown);
		assertEquals("Yes 50%, No 50%", counts(list, 0));
	}
}
