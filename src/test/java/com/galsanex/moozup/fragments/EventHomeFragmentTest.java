/*
 * Tests of the event home screen reached by choosing a row of the user's event list. They check
 * its text, banner, share and map intents, and the posting of a rating and a comment. home() signs
 * in, clicks the row and waits until the location text is filled, which marks the home as loaded.
 * Posted feedback is checked in the cached event answer that cachedHome reads. rate() taps a star
 * by working out its position on the bar.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;

public class EventHomeFragmentTest extends BackendTestCase {

	ChooseAnEvent home(String email, String password, int row) throws Exception {
		final ChooseAnEvent main = signIn(email, password);
		final ListView mine = (ListView) main.findViewById(R.id.my_event_list);
		// The count must exceed row before the click, so that row is a valid position.
		waitFor(() -> mine.getCount() > row);
		mine.performItemClick(null, row, 0);
		// The view is checked for null first because it exists only once the home fragment is
		// shown.
		waitFor(() -> main.findViewById(R.id.event_location) != null && text(main, R.id.event_location).length() > 0);
		return main;
	}

	static String text(ChooseAnEvent main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString().trim();
	}

	/** Taps the rating bar on its n-th star. */
	static void rate(RatingBar bar, int stars) {
		// The x position is the centre of the n-th of five equal slots inside the padding. For
		// example, with a width of 200, no padding and 4 stars: 200 × 3.5 / 5 = 140.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / 5;
		EventFragmentTest.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2);
		EventFragmentTest.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2);
	}

	static String cachedHome(MoozUpApplication app) {
		// The feedback fields sit inside a JSON string that is itself nested in JSON. This is why
		// the assertions match backslash-escaped quotes.
		return app.getDb().getJSONData("GetEventByIdResult", "MoozupDataTable");
	}

	@Test
	public void choosingAnEventOpensItsHome() throws Exception {
		final ChooseAnEvent main = home("ben@example.com", "ben456", 2);
		assertEquals("1", MoozUpApplication.get_SP(app).getString("EVENT_ID", null));
		assertTrue(ChooseAnEvent.event_active_flag);
		assertEquals("Spring Tech Summit", text(main, R.id.actionbar_title));
		assertEquals("Mar 12 - Mar 14", text(main, R.id.event_calendar_text));
		assertEquals("9:00 am - 5:30 pm", text(main, R.id.event_time_text));
		assertEquals("Convention Centre, Hall A", text(main, R.id.event_location));
		assertEquals("Three days of talks and workshops on software and data.", text(main, R.id.event_description));
		// The banner loads asynchronously. The width check tells the served image apart from any
		// placeholder drawable.
		waitFor(() -> ((ImageView) main.findViewById(R.id.event_banner)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) main.findViewById(R.id.event_banner)).getDrawable().getIntrinsicWidth() == 160);

		main.findViewById(R.id.event_share).performClick();
		// The share button starts a chooser, and the send intent is carried in the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Event Name:Spring Tech Summit\nEvent Location:Convention"));

		main.findViewById(R.id.event_location).performClick();
		Intent map = shadowOf(main).getNextStartedActivity();
		// The location is sent as the query of a geo URI, and the intent is aimed at one maps
		// package.
		assertEquals("geo:0,0?q=Convention Centre, Hall A", map.getData().toString());
		assertEquals("com.google.android.apps.maps", map.getPackage());
	}

	@Test
	public void aRatingAndACommentAreKeptAndTheHomeShowsThem() throws Exception {
		final ChooseAnEvent main = home("ben@example.com", "ben456", 2);
		final RatingBar bar = (RatingBar) main.findViewById(R.id.event_ratingbar);
		rate(bar, 4);
		// The bar is disabled as soon as it is tapped, while the rating is posted. It is enabled
		// again once the answer arrives and the cached record shows rating 4.
		assertFalse(bar.isEnabled());
		waitFor(() -> bar.isEnabled() && cachedHome(app).contains("\\\"FeedbackRating\\\":4"));

		main.findViewById(R.id.event_comment_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Sending an empty comment only shows a toast and leaves the dialog open.
		dialog.findViewById(R.id.fb_event_button).performClick();
		assertEquals("Fill The Comment Field", latestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.fb_event_level_edittext)).setText("Great workshops");
		dialog.findViewById(R.id.fb_event_button).performClick();
		waitFor(() -> "Thank you for your feedback".equals(latestToast()));
		assertFalse(dialog.isShowing());
		waitFor(() -> cachedHome(app).contains("\\\"FeedbackRating\\\":4,\\\"Comment\\\":\\\"Great workshops\\\""));

		// a new home, from the server again; the rating it shows is not posted back (no second progress dialog)
		int dialogs = ShadowDialog.getShownDialogs().size();
		main.findViewById(R.id.eventhomebutton).performClick();
		// The new RatingBar instance must differ from bar, which proves the home was built again.
		// It must also show the rating that came back from the server.
		waitFor(() -> ((RatingBar) main.findViewById(R.id.event_ratingbar)) != bar
				&& ((RatingBar) main.findViewById(R.id.event_ratingbar)).getRating() == 4);
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aCommentIsSentAlsoBeforeAnyRating() throws Exception {
		// This user has not rated, so the comment is posted with rating 0.
		final ChooseAnEvent main = home("carla@example.com", "carla789", 0);
		assertEquals("Health Data Forum", text(main, R.id.actionbar_title));
		main.findViewById(R.id.event_comment_feedback).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fb_event_level_edittext)).setText("Useful sessions");
		dialog.findViewById(R.id.fb_event_button).performClick();
		waitFor(() -> "Thank you for your feedback".equals(latestToast()));
		waitFor(() -> cachedHome(app).contains("\\\"FeedbackRating\\\":0,\\\"Comment\\\":\\\"Useful sessions\\\""));
	}
}
