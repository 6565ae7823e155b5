/*
 * Drives the MeetRequest form for sending, rescheduling and confirming meetings between persons
 * 101 and 102 at event 1. Steps switch the signed-in person with asBen and asAsha, and results are
 * checked through the home screen's meeting list rows. Form fields are filled either directly or
 * through the date and time pickers. openMeeting returns only once the subject field is filled, so
 * later assertions see loaded data. Cases cover a request picked from the attendee list, refused
 * date and time combinations, a new time confirmed over a clash, a meeting the server lacks and
 * one cancelled meanwhile.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class MeetRequestTest extends MeetingTestCase {

	private static EditText field(MeetRequest form, int id) {
		return (EditText) form.findViewById(id);
	}

	/**
	 * Bypasses the pickers, so values must already be in the form's formats, e.g. "14-Mar-2031"
	 * and "11:00 AM".
	 */
	private static void when(MeetRequest form, String date, String start, String end) {
		field(form, R.id.meetDate).setText(date);
		field(form, R.id.meetStartTime).setText(start);
		field(form, R.id.meetEndTime).setText(end);
	}

	/** Presses OK on the picker that SetDateCustom / SetTimeCustom opened. */
	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the OK result reach the field before the next
		// step reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A received meeting opened as a meeting notification's row opens it. */
	private MeetRequest openMeeting(int meetingId) throws Exception {
		final MeetRequest form = open(MeetRequest.class, new Intent(app, MeetRequest.class).putExtra("Conference_id", 1)
				.putExtra("Meeting_id", meetingId).putExtra("Person_Image", "").putExtra("Person_Name", ""));
		// A non-empty subject is the sign that the meeting's data has arrived.
		waitFor(() -> field(form, R.id.meetsubject).length() > 0);
		return form;
	}

	/** The form for a new request to Asha, as MeetingRequestUsersActivity opens it. */
	private MeetRequest requestToAsha() {
		// Only an invitee is passed, with no Meeting_id or Conference_id.
		return open(MeetRequest.class, new Intent(app, MeetRequest.class).putExtra("Inviteeid", 101)
				.putExtra("Person_Image", "").putExtra("Person_Name", "Asha Rao"));
	}

	@Test
	public void benPicksAshaFromTheEventsPeopleAndAsksHerForAMeeting() throws Exception {
		asBen();
		ChooseAnEvent home = openMeetings();
		home.findViewById(R.id.meeting_list_schedule).performClick();
		final MeetingRequestUsersActivity people = open(MeetingRequestUsersActivity.class,
				waitForStarted(home, MeetingRequestUsersActivity.class));
		final ListView list = (ListView) people.findViewById(R.id.meeting_request_users_list);
		waitFor(() -> list.getAdapter() != null);
		// Row 0 is the other attendee; row 1 is the signed-in person's own row, which the adapter
		// hides.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Asha Rao", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.meeting_user_list_name)).getText().toString());
		View own = list.getAdapter().getView(1, null, list);
		assertEquals(View.GONE, own.getVisibility());
		// Passing the hidden row as convertView checks that the adapter sets visibility back to
		// VISIBLE when it recycles a view; otherwise reused rows would stay hidden.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, own, list).getVisibility()); // Ben's row reused for Asha
		list.getAdapter().getView(0, null, list).performClick();
		Intent started = waitForStarted(people, MeetRequest.class);
		assertEquals(101, started.getIntExtra("Inviteeid", 0));

		MeetRequest form = open(MeetRequest.class, started);
		field(form, R.id.meetsubject).setText("Hiring chat");
		field(form, R.id.meetLocation).setText("Lobby");
		field(form, R.id.meetDescription).setText("Open roles on the data team.");
		field(form, R.id.meetDate).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 2, 14);
		pressOk();
		field(form, R.id.meetStartTime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 0);
		pressOk();
		field(form, R.id.meetEndTime).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 45);
		pressOk();
		assertEquals("14-Mar-2031", field(form, R.id.meetDate).getText().toString());
		form.findViewById(R.id.meeting_send).performClick();
		waitFor(form::isFinishing);
		assertEquals("Your meeting request was sent to Asha Rao", latestToast());
		// Row 6 is Meetings, so the list is shown again on the same home screen and the new
		// request can appear.
		clickDrawer(home, 6);
		waitForRows(home, "Hiring chat");

		asAsha();
		ChooseAnEvent asha = openMeetings();
		waitForRows(asha, "Hiring chat");
		// A new request is listed last with state AwaitingConfirmation, its date rewritten as
		// 2031-03-14.
		assertTrue(rows(asha).endsWith("Ben Okafor | Hiring chat\n2031-03-14, 09:00 AM - 09:45 AM\nAwaitingConfirmation\n"));
	}

	/** date_time_check: on a later day, too, the meeting must end after it starts; a past day is refused. */
	@Test
	public void aRequestThatEndsBeforeItStartsOrLiesInThePastIsNotSent() throws Exception {
		asBen();
		MeetRequest form = requestToAsha();
		field(form, R.id.meetsubject).setText("Hiring chat");
		field(form, R.id.meetLocation).setText("Lobby");
		field(form, R.id.meetDescription).setText("Open roles.");
		// A future day, but the end (10:30) lies before the start (11:00), so the end field gets
		// the error.
		when(form, "14-Mar-2031", "11:00 AM", "10:30 AM");
		form.findViewById(R.id.meeting_send).performClick();
		assertNotNull(field(form, R.id.meetEndTime).getError());
		// The times are now in order, but the day has passed, so the date field is flagged
		// instead.
		when(form, "14-Mar-2020", "10:00 AM", "10:30 AM");
		form.findViewById(R.id.meeting_send).performClick();
		assertNotNull(field(form, R.id.meetDate).getError());
		assertFalse(form.isFinishing());

		when(form, "14-Mar-2031", "10:00 AM", "10:30 AM");
		form.findViewById(R.id.meeting_send).performClick();
		waitFor(form::isFinishing);
		ChooseAnEvent ben = openMeetings();
		waitForRows(ben, "Hiring chat");
		// rows() writes one " | " per row, so pieces minus one counts rows: meetings 1 and 2 plus
		// the new one make 3; the -1 limit keeps trailing pieces.
		assertEquals(3, rows(ben).split(" \\| ", -1).length - 1);
	}

	@Test
	public void benProposesAnotherTimeAndAshaConfirmsItOverHerBusySlot() throws Exception {
		asBen();
		MeetRequest ben = openMeeting(2);
		assertEquals("Booth walk-through", field(ben, R.id.meetsubject).getText().toString());
		// Meeting 2 still awaits this person's answer, so Accept is offered.
		assertEquals(View.VISIBLE, ben.findViewById(R.id.meeting_accept).getVisibility());
		when(ben, "12-Mar-2031", "10:15 AM", "10:45 AM");
		ben.findViewById(R.id.meeting_reschedule).performClick();
		waitFor(() -> "The new time was sent to Asha Rao".equals(latestToast()));
		// After proposing a time, the answer is now the other side's, so Accept disappears.
		assertEquals(View.GONE, ben.findViewById(R.id.meeting_accept).getVisibility());

		asAsha();
		final MeetRequest asha = openMeeting(2);
		assertEquals("10:15 AM", field(asha, R.id.meetStartTime).getText().toString());
		asha.findViewById(R.id.meeting_accept).performClick();
		// The clash alert uses its own layout; its message view appears once the check is done.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_Message) != null);
		AlertDialog clash = (AlertDialog) ShadowDialog.getLatestDialog();
		// Meeting 1 is confirmed 10:00-10:30 on 12-Mar-2031, overlapping the proposed 10:15-10:45.
		assertEquals("You already meet Ben Okafor at 10:00 AM - 10:30 AM that day (Data track catch-up). Accept this meeting too ?",
				((TextView) clash.findViewById(R.id.alert_Message)).getText().toString());
		// Accepting despite the clash confirms the new time.
		clash.findViewById(R.id.positive_Button).performClick();
		waitFor(() -> asha.findViewById(R.id.meeting_accept).getVisibility() == View.GONE);

		ChooseAnEvent ashaList = openMeetings();
		waitForRows(ashaList, "10:45 AM\nConfirmed");
		asBen();
		ChooseAnEvent benList = openMeetings();
		waitForRows(benList, "Asha Rao | Booth walk-through\n2031-03-12, 10:15 AM - 10:45 AM\nConfirmed");
	}

	/** Opened for a meeting the server no longer has, the form knows no one to send a new request to. */
	@Test
	public void aMeetingThatIsGoneOffersNoNewRequest() throws Exception {
		asBen();
		MeetRequest form = open(MeetRequest.class, new Intent(app, MeetRequest.class).putExtra("Conference_id", 1)
				.putExtra("Meeting_id", 9).putExtra("Person_Image", "").putExtra("Person_Name", ""));
		// The form stays open but shows no send button once its loading dialog closes, since
		// meeting 9 is unknown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, form.findViewById(R.id.meeting_send).getVisibility());
	}

	/** A meeting that the one who asked has called off meanwhile can no longer be moved: the 404 alert says why. */
	@Test
	public void aMeetingCancelledMeanwhileCannotBeRescheduled() throws Exception {
		asBen();
		// Opened before the cancellation, so this form still holds the pending meeting when it
		// tries to reschedule.
		MeetRequest ben = openMeeting(2);
		asAsha();
		ChooseAnEvent asha = openMeetings();
		waitForRows(asha, "Booth walk-through");
		ListView list = (ListView) asha.findViewById(R.id.meeting_list_view);
		// Row 1 of her list is meeting 2; the dialog's negative button cancels it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForRows(asha, "02:30 PM\nCancelled");

		asBen();
		when(ben, "13-Mar-2031", "03:00 PM", "03:30 PM");
		// The stale form's reschedule is refused, and the alert below explains it.
		ben.findViewById(R.id.meeting_reschedule).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_Message) != null);
		assertEquals("This meeting was cancelled; please send a new request",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_Message)).getText().toString());
	}
}
