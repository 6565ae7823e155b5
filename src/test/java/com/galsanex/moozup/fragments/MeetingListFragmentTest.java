/*
 * Checks that meeting requests can be answered from the meeting list and that both sides then see
 * the same status. Two helpers from the base class pick who is signed in, openMeetings() opens the
 * list, and answer() taps a row and presses one button of the dialog the tap opens. Each row reads
 * as "other person | title", then the date and time span, then the status, and rows() joins them
 * with line breaks.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.widget.ListView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MeetingTestCase;
import com.bralevo.startupweekend.R;

public class MeetingListFragmentTest extends MeetingTestCase {

	/** Taps row `position` and picks the dialog's Accept (positive) or Decline (negative) button. */
	private static void answer(ChooseAnEvent home, int position, int button) {
		ListView list = (ListView) home.findViewById(R.id.meeting_list_view);
		// The item click on a freshly built row view runs the list's listener. The dialog it shows
		// is then taken as the latest one, so it must open at once.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void theInviteeAcceptsAndDeclinesFromTheListAndTheInviterSeesIt() throws Exception {
		asBen();
		ChooseAnEvent ben = openMeetings();
		waitForRows(ben, "Booth walk-through");
		assertEquals("Asha Rao | Data track catch-up\n2031-03-12, 10:00 AM - 10:30 AM\nConfirmed\n"
				+ "Asha Rao | Booth walk-through\n2031-03-13, 02:00 PM - 02:30 PM\nAwaitingConfirmation\n", rows(ben));

		// Row 1 was awaiting confirmation, and the invitee's positive answer confirms it. Row 0,
		// already confirmed, can still be declined.
		answer(ben, 1, AlertDialog.BUTTON_POSITIVE);
		waitForRows(ben, "02:30 PM\nConfirmed");
		assertEquals("Meeting confirmed with Asha Rao", latestToast());
		answer(ben, 0, AlertDialog.BUTTON_NEGATIVE);
		waitForRows(ben, "10:30 AM\nDeclined");

		asAsha();
		ChooseAnEvent asha = openMeetings();
		waitForRows(asha, "Ben Okafor");
		// The inviter sees the statuses the invitee set, each with the other person's name in
		// front.
		assertEquals("Ben Okafor | Data track catch-up\n2031-03-12, 10:00 AM - 10:30 AM\nDeclined\n"
				+ "Ben Okafor | Booth walk-through\n2031-03-13, 02:00 PM - 02:30 PM\nConfirmed\n", rows(asha));
	}

	/** Only the invitee may accept; the one who asked may only call the meeting off, which is "Cancelled". */
	@Test
	public void theInviterCannotAcceptAndHerDeclineCancels() throws Exception {
		asAsha();
		ChooseAnEvent asha = openMeetings();
		waitForRows(asha, "Booth walk-through");
		// The inviter's positive press on the pending row changes nothing: the invitee's later
		// listing still shows AwaitingConfirmation. Her negative press on row 0 turns Confirmed
		// into Cancelled, not Declined.
		answer(asha, 1, AlertDialog.BUTTON_POSITIVE);
		answer(asha, 0, AlertDialog.BUTTON_NEGATIVE);
		waitForRows(asha, "10:30 AM\nCancelled");
		assertEquals("Meeting cancelled", latestToast());

		asBen();
		ChooseAnEvent ben = openMeetings();
		waitForRows(ben, "Booth walk-through");
		assertEquals("Asha Rao | Data track catch-up\n2031-03-12, 10:00 AM - 10:30 AM\nCancelled\n"
				+ "Asha Rao | Booth walk-through\n2031-03-13, 02:00 PM - 02:30 PM\nAwaitingConfirmation\n", rows(ben));
	}
}
