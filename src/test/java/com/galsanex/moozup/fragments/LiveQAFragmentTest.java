/*
 * Tests the live-questions screen. openRow() signs in, picks an event from the attended list and
 * opens a drawer row, and the other test classes reuse it. A date spinner feeds a session spinner,
 * and the chosen session's approved questions fill the list. A new question is sent with the
 * submit button, and a timer fetches the list again every 20 simulated seconds. toast() and row()
 * read results back from the toast and from the list.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.startupweekend.R;

public class LiveQAFragmentTest extends BackendTestCase {

	/** Starts the app with the login EmailLogin keeps, picks the event from "My events" and opens the drawer row. */
	static ChooseAnEvent openRow(String email, String password, String event, int row) throws Exception {
		ChooseAnEvent home = signIn(email, password);
		pickEvent(home, R.id.events_attending, R.id.my_event_list, event);
		// Idling lets the event pick finish its main-thread work before the drawer row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		clickDrawer(home, row);
		return home;
	}

	static String toast() {
		// A toast with a custom view carries its text in toast_message; a plain toast is read with
		// getTextOfLatestToast. null means no toast was shown.
		return ShadowToast.getLatestToast() == null ? null
				: ShadowToast.getLatestToast().getView() != null
						? ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString()
						: ShadowToast.getTextOfLatestToast();
	}

	static String row(ListView list, int i) {
		// Each question row is a bare TextView, built from the adapter without a convertView.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	@Test
	public void aSessionShowsItsApprovedQuestionsAndTakesANewOne() throws Exception {
		ChooseAnEvent home = openRow("asha@example.com", "asha123", "Spring Tech Summit", 11);
		final Spinner dates = (Spinner) home.findViewById(R.id.qa_spinner1);
		final Spinner sessions = (Spinner) home.findViewById(R.id.qa_spinner2);
		final ListView list = (ListView) home.findViewById(R.id.qa_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, dates.getCount());
		// The first of the 3 dates and its first session are selected by default.
		assertEquals("12, Mar", dates.getSelectedItem());
		assertEquals("Opening keynote", sessions.getSelectedItem());
		assertEquals(2, list.getCount());
		assertEquals("Q1) Will the slides be shared after the keynote?", row(list, 0));
		assertEquals("Q2) How were this year's tracks chosen?", row(list, 1));

		sessions.setSelection(1);
		// Choosing another session fetches its questions; the wait covers the asynchronous reply.
		waitFor(() -> list.getCount() == 1);
		assertEquals("Q1) Which tools do you use for data validation?", row(list, 0));

		EditText question = (EditText) home.findViewById(R.id.qa_text);
		question.setText("Which formats do you validate?");
		home.findViewById(R.id.qa_submit).performClick();
		// The cleared field marks a successful send. The question is not listed, because only
		// approved ones are, which is why the count after the reload stays 1.
		waitFor(() -> question.getText().length() == 0);
		assertEquals("Thank you. Your question will be shown once it is approved.", toast());

		// every 20 seconds the questions are fetched again
		ListAdapter before = list.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// A new adapter object, not new content, is what marks a finished reload.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(1, list.getCount());

		// the drawer row of the open screen opens it afresh
		clickDrawer(home, 11);
		waitFor(() -> ((ListView) home.findViewById(R.id.qa_list)).getAdapter() != null);
	}

	@Test
	public void anEmptyQuestionIsRefusedAndADateWithNoSessionsTakesNone() throws Exception {
		ChooseAnEvent home = openRow("asha@example.com", "asha123", "Spring Tech Summit", 11);
		final Spinner dates = (Spinner) home.findViewById(R.id.qa_spinner1);
		final Spinner sessions = (Spinner) home.findViewById(R.id.qa_spinner2);
		final ListView list = (ListView) home.findViewById(R.id.qa_list);
		waitFor(() -> list.getAdapter() != null);
		EditText question = (EditText) home.findViewById(R.id.qa_text);
		question.setText("   ");
		home.findViewById(R.id.qa_submit).performClick();
		assertEquals("Enter Question.", toast());
		// Whitespace-only text is refused before anything is sent, and it is left in the field.
		assertEquals("   ", question.getText().toString());

		// 14 Mar has sessions, none of them open to questions
		dates.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, sessions.getCount());
		assertEquals(View.GONE, list.getVisibility());
		// With no session the list is hidden and the no-questions message is shown in its place.
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_live_questions).getVisibility());
		question.setText("Anyone there?");
		home.findViewById(R.id.qa_submit).performClick();
		assertEquals("Live Question Session has not started yet", toast());
		ListAdapter before = list.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// With no session chosen the 20-second tick fetches nothing, so the adapter stays the same
		// object.
		assertSame(before, list.getAdapter());

		// the reloads went on: back on a date with sessions, the next one fetches again
		dates.setSelection(0);
		// Choosing date 0 brings back its sessions and a first fetch. The next 20-second idle must
		// then fetch again.
		waitFor(() -> list.getAdapter() != before);
		ListAdapter shown = list.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> list.getAdapter() != shown);
		assertNotSame(shown, list.getAdapter());
		assertEquals(View.VISIBLE, list.getVisibility());
	}
}
