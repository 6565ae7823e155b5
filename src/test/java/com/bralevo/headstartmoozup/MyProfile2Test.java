/*
 * Checks another attendee's profile as seen by the person signed in with enter. It covers the
 * details and links shown, the chat and meeting buttons, and the network button's add, withdraw,
 * accept and reject states, each read from the button's drawable. Speaker rating by touch with a
 * comment dialog is covered too. Outcomes are checked by toast and by reopening the profile, so
 * each change must outlast the view that made it. progressDialogs counts shown progress dialogs,
 * one per request.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

public class MyProfile2Test extends PeopleTestCase {

	/** Taps the network button, and the dialog's button when it asks. */
	static View network(MyProfile2 p, int button) {
		View network = p.findViewById(R.id.user_profile_netwrokButton);
		network.performClick();
		// 0 means no confirmation is expected, as when adding; withdrawing, accepting and
		// rejecting ask first.
		if (button != 0)
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		return network;
	}

	@Test
	public void aProfileShowsDetailsInterestsAndLinksAndOpensAMeetingRequest() throws Exception {
		enter("asha", "asha123");
		MyProfile2 ben = profile("102");
		assertEquals("Ben Okafor", text(ben, R.id.edit_firstname));
		assertEquals("Software Engineer , Contoso Data", text(ben, R.id.edit_designation));
		assertEquals("Backend developer, speaker on data tooling.", text(ben, R.id.profile_description));
		assertEquals("Data engineering, Mobile apps", text(ben, R.id.profile_interestareas));
		// Person 102 has no Facebook link, so that button is disabled while the LinkedIn one opens
		// WebActivity.
		assertFalse(ben.findViewById(R.id.user_profile_facebook).isEnabled());
		ben.findViewById(R.id.user_profile_linkedin).performClick();
		assertEquals("https://www.linkedin.com/in/benokafor", waitForStarted(ben, WebActivity.class).getStringExtra("url"));
		// Chat is off for this non-connection, unlike the connected person 103 in the next test.
		assertFalse(ben.findViewById(R.id.chat_button).isEnabled());
		ben.findViewById(R.id.user_profile_meetingButton).performClick();
		Intent meet = waitForStarted(ben, MeetRequest.class);
		assertEquals(102, meet.getIntExtra("Inviteeid", 0));
		assertEquals("Ben Okafor", meet.getStringExtra("Person_Name"));
	}

	@Test
	public void aConnectionCanBeChattedWithButNotAskedForAMeetingAgainstTheirSettings() throws Exception {
		enter("asha", "asha123");
		MyProfile2 carla = profile("103");
		// The delete icon marks 103 as already in the network; the meeting button is hidden by
		// that person's settings.
		assertEquals(R.drawable.tedx_network_delete, icon(carla.findViewById(R.id.user_profile_netwrokButton)));
		assertEquals(View.GONE, carla.findViewById(R.id.user_profile_meetingButton).getVisibility());
		carla.findViewById(R.id.chat_button).performClick();
		waitForStarted(carla, ChatingActivity.class);
		// The chat partner's id and name are handed over through the application object before
		// ChatingActivity opens.
		assertEquals(103, app.getOtherid());
		assertEquals("Carla Mendes", app.getChat_name());
	}

	@Test
	public void addingToTheNetworkAndWithdrawingTheRequest() throws Exception {
		enter("asha", "asha123");
		MyProfile2 ben = profile("102");
		final View button = network(ben, 0);
		// Adding needs no confirmation; the icon turns to pending once the request is through.
		waitFor(() -> icon(button) == R.drawable.tedx_network_pending);
		assertEquals("Network request sent", latestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the progress, now gone
		// Tapping a pending request asks to withdraw it; the positive button confirms.
		network(ben, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> icon(button) == R.drawable.tedx_network_add);
		assertEquals("Network request withdrawn", latestToast());
		// A freshly opened profile shows the same state, so the withdrawal was stored, not only
		// shown.
		assertEquals(R.drawable.tedx_network_add, icon(profile("102").findViewById(R.id.user_profile_netwrokButton)));
	}

	@Test
	public void aRequestReceivedCanBeAcceptedAndTheConnectionIsKept() throws Exception {
		enter("asha", "asha123");
		MyProfile2 dev = profile("104");
		// Here the pending icon means 104 has sent a request, which the positive button accepts.
		assertEquals(R.drawable.tedx_network_pending, icon(dev.findViewById(R.id.user_profile_netwrokButton)));
		final View button = network(dev, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> icon(button) == R.drawable.tedx_network_delete);
		assertEquals("Added to your network", latestToast());
		assertEquals(R.drawable.tedx_network_delete, icon(profile("104").findViewById(R.id.user_profile_netwrokButton)));
	}

	@Test
	public void aRejectedRequestIsGone() throws Exception {
		enter("asha", "asha123");
		// The negative button rejects, leaving the add icon as if no request had existed.
		final View button = network(profile("104"), AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> icon(button) == R.drawable.tedx_network_add);
		assertEquals("Network request rejected", latestToast());
		assertEquals(R.drawable.tedx_network_add, icon(profile("104").findViewById(R.id.user_profile_netwrokButton)));
	}

	@Test
	public void aSpeakerIsRatedByTouchAndCommented() throws Exception {
		enter("asha", "asha123");
		MyProfile2 ben = profile("102");
		assertEquals(View.VISIBLE, ben.findViewById(R.id.profile_rating_layout).getVisibility());
		RatingBar bar = (RatingBar) ben.findViewById(R.id.speaker_ratingbar);
		assertEquals(0, bar.getRating(), 0);
		// Touch 70% across the bar's inner width (padding excluded); the test expects this to set
		// a rating of 4.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.7f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, at half height, make a single tap.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		assertEquals(4, bar.getRating(), 0);

		ben.setTheme(android.R.style.Theme_Material_Light); // as on a device whose dialogs have no title divider
		ben.findViewById(R.id.speaker_comment_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending with an empty comment is refused with a toast and the dialog stays open.
		dialog.findViewById(R.id.fb_speaker_button).performClick();
		assertEquals("Fill The Comment Field", latestToast());
		((EditText) dialog.findViewById(R.id.fb_speaker_level_edittext)).setText("Great talk");
		dialog.findViewById(R.id.fb_speaker_button).performClick();
		waitFor(() -> !dialog.isShowing());
		assertEquals("Thank you for your feedback", latestToast());
		// Reopening still shows 4, so the rating was stored.
		assertEquals(4, ((RatingBar) profile("102").findViewById(R.id.speaker_ratingbar)).getRating(), 0);
	}

	@Test
	public void openingTheProfileOfASpeakerOneRatedSendsNoFeedback() throws Exception {
		// This person has already rated 102, with 4.
		enter("dev@example.com", "dev000");
		int before = progressDialogs();
		MyProfile2 ben = profile("102");
		assertEquals(4, ((RatingBar) ben.findViewById(R.id.speaker_ratingbar)).getRating(), 0);
		// Exactly one more progress dialog means only the profile load ran; showing the stored
		// rating sends no feedback.
		assertEquals("only the profile's own request", before + 1, progressDialogs());
	}

	/** Requests sent so far (each shows a progress dialog). */
	static int progressDialogs() {
		// Counts every progress dialog shown so far in the test, so callers compare before and
		// after.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				n++;
		return n;
	}
}
