/*
 * Checks the session detail screen, AgendaSecondIntent, against the backend replacement. It covers
 * what the screen shows for a session with and without speakers, that a reused speaker row drops
 * the previous photo, and that a rating and a feedback comment reach the server. Each test reaches
 * the screen through the AgendaFragmentTest helpers and reads the server's stored session through
 * serverSession.
 */
package com.bralevo.headstartmoozup;

import static com.galsanex.moozup.fragments.AgendaFragmentTest.details;
import static com.galsanex.moozup.fragments.AgendaFragmentTest.drawerAgenda;
import static com.galsanex.moozup.fragments.AgendaFragmentTest.openAgenda;
import static com.galsanex.moozup.fragments.AgendaFragmentTest.serverSession;
import static com.galsanex.moozup.fragments.AgendaFragmentTest.text;
import static com.galsanex.moozup.fragments.AgendaFragmentTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.galsanex.moozup.fragments.EventHomeFragment;

public class AgendaSecondIntentTest extends BackendTestCase {

	@Test
	public void theDetailsShowSummaryRatingAttendingAndSpeakersWhoOpenTheirProfiles() throws Exception {
		// the second session of its date, which Ben attends and rated 4
		AgendaSecondIntent session = details(openAgenda().get(), 0, 1);
		assertEquals("Pipelines that survive real data.", text(session, R.id.agenda_summary_description).trim());
		assertEquals(4f, ((RatingBar) session.findViewById(R.id.session_rating)).getRating(), 0f);
		assertEquals(app.getString(R.string.my_agenda_attending), text(session, R.id.agenda_add_remove));

		AdapterView<?> speakers = (AdapterView<?>) session.findViewById(R.id.speakers_listview);
		assertEquals(2, speakers.getChildCount());
		assertEquals("Carla Mendes", text(speakers.getChildAt(1), R.id.speaker_text));
		// There are two speakers, so the second row is at position 1; the click passes 1 as both
		// position and id.
		speakers.performItemClick(speakers.getChildAt(1), 1, 1);
		// waitForStarted skips any other started activities and returns the MyProfile2 intent,
		// whose USER_ID is that speaker's id as text.
		assertEquals("103", waitForStarted(session, MyProfile2.class).getStringExtra("USER_ID"));
	}

	@Test
	public void aSpeakerWithoutAPhotoShowsThePlaceholderInARowThatShowedAPhoto() throws Exception {
		final ChooseAnEvent home = signIn("ben@example.com", "ben456");
		pickEvent(home, R.id.events_attending, R.id.my_event_list, "Health Data Forum");
		// The drawer is used only once the event home is in frame_container.
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
		drawerAgenda(home, "Tuesday, 10 September 2024 [Sharing clinical data safely]; Wednesday, 11 September 2024 [Consent and privacy]");
		AdapterView<?> speakers = (AdapterView<?>) details(home, 1, 0).findViewById(R.id.speakers_listview);
		final ImageView asha = (ImageView) speakers.getChildAt(0).findViewById(R.id.speaker_Image);
		// Waits until Asha's photo has replaced the placeholder; without this wait the assertion
		// below would hold even if the row were never reset.
		waitFor(() -> shadowOf(asha.getDrawable()).getCreatedFromResId() != R.drawable.dfl_user);
		// Dev Patel, who has no photo, in the row that showed Asha's
		speakers.getAdapter().getView(2, speakers.getChildAt(0), speakers);
		// The adapter must set the placeholder itself when it reuses a row; if the row keeps the
		// old drawable, this assertion fails.
		assertEquals(R.drawable.dfl_user, shadowOf(asha.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aSessionWithoutSpeakersOpensToo() throws Exception {
		AgendaSecondIntent session = details(openAgenda().get(), 0, 2);
		assertEquals("Meet the other attendees in the foyer.", text(session, R.id.agenda_summary_description).trim());
		// With no speakers the list is hidden rather than shown empty.
		assertEquals(View.GONE, session.findViewById(R.id.speakers_listview).getVisibility());
	}

	@Test
	public void theRatingAndACommentArePostedAndKeptAnEmptyCommentIsRefused() throws Exception {
		final AgendaSecondIntent session = details(openAgenda().get(), 0, 1);
		((RatingBar) session.findViewById(R.id.session_rating)).setRating(2f);
		// Setting the rating alone posts it, with no button press needed.
		waitFor(() -> serverSession(12).getInt("Rating") == 2);

		session.findViewById(R.id.session_feedback_comment).performClick();
		// Sending with the comment field empty shows this toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.fb_session_button).performClick();
		waitForToast("Fill The Comment Field");

		session.findViewById(R.id.session_feedback_comment).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final EditText comment = (EditText) dialog.findViewById(R.id.fb_session_level_edittext);
		comment.setText("Good examples");
		dialog.findViewById(R.id.fb_session_button).performClick();
		waitForToast("Thank you for your feedback");
		// A successful send clears the field.
		assertEquals("", comment.getText().toString());
		// the comment carries the rating just given, not the one the screen opened with
		assertEquals(2, serverSession(12).getInt("Rating"));
	}
}
