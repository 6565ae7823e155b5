/*
 * Tests of the feedback screen, opened as drawer row 8 of an event. A spinner picks the level:
 * event, session or speaker. Each level shows its own form, and session and speaker choices load
 * after the level is picked. submit() fills one form with rating 4 and a comment, sends it and
 * returns the toast that follows. One test changes the default time zone to check the dates on the
 * session days.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.startupweekend.R;

public class FeedBackFragmentTest extends BackendTestCase {

	static ChooseAnEvent openFeedback() throws Exception {
		// The row is opened through the helper of the live Q&A tests. The spinner's presence marks
		// the feedback fragment as shown.
		ChooseAnEvent home = LiveQAFragmentTest.openRow("asha@example.com", "asha123", "Spring Tech Summit", 8);
		waitFor(() -> home.findViewById(R.id.fb_categoryleve_spinner) != null);
		return home;
	}

	/** Rates, comments and submits one level's form; returns the confirmation shown. */
	static String submit(ChooseAnEvent home, int bar, int text, int button, String comment) throws Exception {
		// Clearing earlier toasts makes the wait end only on the toast that this submit produces.
		ShadowToast.reset();
		((RatingBar) home.findViewById(bar)).setRating(4);
		((EditText) home.findViewById(text)).setText(comment);
		home.findViewById(button).performClick();
		waitFor(() -> LiveQAFragmentTest.toast() != null);
		return LiveQAFragmentTest.toast();
	}

	@Test
	public void eachLevelPostsItsFeedbackAndTheScreenConfirms() throws Exception {
		ChooseAnEvent home = openFeedback();
		ListView drawer = ChooseAnEvent.mDrawerList;
		assertEquals(View.VISIBLE, drawer.getAdapter().getView(8, null, drawer).getVisibility());
		assertEquals("Spring Tech Summit", ((TextView) home.findViewById(R.id.fb_eventname)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.event_leves).getVisibility());
		assertEquals("Thank you for your feedback", submit(home, R.id.fb_event_level_ratingbar,
				R.id.fb_event_level_edittext, R.id.fb_event_button, "Well run."));

		Spinner level = (Spinner) home.findViewById(R.id.fb_categoryleve_spinner);
		final Spinner sessions = (Spinner) home.findViewById(R.id.fb_session_s2);
		// Index 1 of the level spinner is the session level. The sessions arrive asynchronously,
		// so the test waits for all three before it checks the day spinner and the first session.
		level.setSelection(1);
		waitFor(() -> sessions.getCount() == 3);
		Spinner days = (Spinner) home.findViewById(R.id.fb_session_s1);
		assertEquals(3, days.getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.session_leves).getVisibility());
		assertEquals("Opening keynote", sessions.getItemAtPosition(0));
		sessions.setSelection(1);
		assertEquals("Thank you for your feedback", submit(home, R.id.fb_session_level_ratingbar,
				R.id.fb_session_level_edittext, R.id.fb_session_button, "Useful examples."));

		final Spinner speakers = (Spinner) home.findViewById(R.id.fb_speaker_s1);
		// Index 2 is the speaker level, and its speaker list is filled asynchronously as well.
		level.setSelection(2);
		waitFor(() -> speakers.getCount() == 3);
		assertEquals(View.VISIBLE, home.findViewById(R.id.speaker_leves).getVisibility());
		assertEquals("Carla Mendes", speakers.getItemAtPosition(2));
		speakers.setSelection(2);
		assertEquals("Thank you for your feedback", submit(home, R.id.fb_speaker_level_ratingbar,
				R.id.fb_speaker_level_edittext, R.id.fb_speaker_button, "Great answers."));
	}

	@Test
	public void anEventWithNoSessionsTakesNoSessionFeedback() throws Exception {
		ChooseAnEvent home = LiveQAFragmentTest.openRow("asha@example.com", "asha123", "City Makers Meetup", 8);
		waitFor(() -> home.findViewById(R.id.fb_categoryleve_spinner) != null);
		((Spinner) home.findViewById(R.id.fb_categoryleve_spinner)).setSelection(1);
		waitFor(() -> home.findViewById(R.id.session_leves).getVisibility() == View.VISIBLE);
		// This event has no sessions, so the session spinner is empty and sending must refuse with
		// a toast instead of posting.
		assertEquals(0, ((Spinner) home.findViewById(R.id.fb_session_s2)).getCount());
		home.findViewById(R.id.fb_session_button).performClick();
		assertEquals("No Session selected", LiveQAFragmentTest.toast());
	}

	@Test
	public void sessionDaysShowTheirOwnDateEastOfGreenwich() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone ahead of UTC could move a date onto the wrong calendar day, so each day must
		// still show the event's own date. The earlier zone is restored in finally so later tests
		// in the same JVM are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			ChooseAnEvent home = openFeedback();
			((Spinner) home.findViewById(R.id.fb_categoryleve_spinner)).setSelection(1);
			final Spinner days = (Spinner) home.findViewById(R.id.fb_session_s1);
			waitFor(() -> days.getCount() == 3);
			assertEquals("12-Mar-2031", days.getItemAtPosition(0));
			assertEquals("14-Mar-2031", days.getItemAtPosition(2));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
