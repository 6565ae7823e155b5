/*
 * Robolectric tests of the screen that writes feed posts and lists a post's comments or likers,
 * run against the seeded feed that FeedTestCase describes. Each test opens the feed and opens the
 * screen from the post menu or a feed row, then types and taps. It then lets the screen close so
 * that its stop reloads the feed, and reads the result from the static feed array or by redrawing
 * rows through the adapters. Uploaded photos and documents are fetched back from the server to
 * compare their bytes. Refused or offline requests must leave the screen, its text and the
 * existing comments in place.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galsanex.moozup.fragments.FeedFragment;

public class FeedCommentOrLikeTest extends FeedTestCase {

	static JSONObject top() {
		// The newest post, at the head of the static feed array that FeedFragment fills.
		return FeedFragment.feedArray.get(0);
	}

	/** The field FeedCommentOrLike adds for a YouTube URL or a poll option. */
	static EditText extraField(FeedCommentOrLike screen) {
		// The added field is read as child 0 of the LinearLayout with id feed_progressBar.
		return (EditText) ((LinearLayout) screen.findViewById(R.id.feed_progressBar)).getChildAt(0);
	}

	/** Taps the button that sends the post, lets the screen close and waits for the post on top of the feed. */
	static JSONObject send(ActivityController<FeedCommentOrLike> c, int button, int statusid) throws Exception {
		// Waiting for this statusid, not for any change, ensures the reloaded feed already holds
		// the new post. New posts are numbered from 14 after the seeded ones, so a test's first
		// post gets 14 and each later one the next number.
		c.get().findViewById(button).performClick();
		closed(c);
		waitFor(() -> top().getInt("statusid") == statusid);
		return top();
	}

	/** Taps the post menu's document button, which opens the picker at once, and picks the document. */
	static ActivityController<FeedCommentOrLike> pickDocument(ChooseAnEvent home, Uri document) throws Exception {
		ActivityController<FeedCommentOrLike> c = post(home, R.id.feed_post_doc);
		// The picker's intent is answered with RESULT_OK and the document's Uri as data, as a file
		// picker returns it.
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(document));
		return c;
	}

	@Test
	public void eachKindOfPostAppearsInTheFeedAndAnEmptyOneIsRefused() throws Exception {
		ChooseAnEvent home = openFeed();
		ActivityController<FeedCommentOrLike> c = post(home, R.id.feed_post_text);
		c.get().findViewById(R.id.feed_post_submit).performClick();
		// An empty submit sets "Enter Comment" as the field's error instead of posting.
		assertEquals("Enter Comment", ((EditText) c.get().findViewById(R.id.feed_post_comment_text)).getError());
		type(c.get(), R.id.feed_post_comment_text, "Keynote starts at 9.");
		assertEquals("Keynote starts at 9.", send(c, R.id.feed_post_submit, 14).getString("message"));

		c = post(home, R.id.feed_post_video);
		type(c.get(), R.id.feed_post_comment_text, "Last year's keynote");
		type(c.get(), extraField(c.get()), "https://youtu.be/k3yn0te");
		// The URL is appended to the text after a space, as an HTML link whose text is the URL
		// itself.
		assertEquals("Last year's keynote <a href=\"https://youtu.be/k3yn0te\">https://youtu.be/k3yn0te</a>",
				send(c, R.id.feed_post_submit, 15).getString("message"));

		c = post(home, R.id.feed_post_poll);
		type(c.get(), R.id.feed_post_comment_text, "Coffee or tea?");
		for (String option : new String[] { "Coffee", "Tea" }) {
			type(c.get(), extraField(c.get()), option);
			// Each option is typed into the field, found anew, and added with upload_button before
			// the next one.
			c.get().findViewById(R.id.upload_button).performClick();
		}
		// Polls comes back as a JSON string holding one object per option; the question is read
		// from the first object.
		JSONArray poll = new JSONArray(send(c, R.id.feed_post_submit, 16).getString("Polls"));
		assertEquals("Coffee or tea? Coffee, Tea", poll.getJSONObject(0).getString("Question") + " "
				+ poll.getJSONObject(0).getString("PollOptions") + ", " + poll.getJSONObject(1).getString("PollOptions"));

		c = post(home, R.id.feed_post_image);
		// Its result carries a 64x48 bitmap in the data extra, as a camera thumbnail does.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Photo
		shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		type(c.get(), R.id.feed_comment_post_text, "The registration desk");
		// The second and third parts of photourl, split on "/", are appended to the image base
		// URL; a served JPEG begins with byte 0xFF.
		String[] photo = send(c, R.id.feed_comment_post, 17).getString("photourl").split("/");
		assertEquals(0xFF, fetch(app.getIMAGE_URI() + photo[1] + "/" + photo[2])[0] & 0xFF); // the JPEG, served

		// A name with a space checks that the file name is kept as given.
		File pdf = new File(app.getCacheDir(), "floor plan.pdf");
		Files.write(pdf.toPath(), "%PDF-1.1 floor plan".getBytes("US-ASCII"));
		c = pickDocument(home, Uri.fromFile(pdf));
		type(c.get(), R.id.feed_comment_post_text, "Where the rooms are");
		JSONObject doc = send(c, R.id.feed_comment_post, 18).getJSONObject("document");
		assertEquals("floor plan.pdf", doc.getString("PDFFileName"));
		// The served document must match the picked file byte for byte.
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), fetch(app.getDOC_NAME() + doc.getString("path")));
	}

	@Test
	public void aDocumentPickedFromAProviderIsUploadedUnderItsNameAndOneThatCannotBeReadIsNot() throws Exception {
		final byte[] pdf = "%PDF-1.1 seating plan".getBytes("US-ASCII");
		// Every query to the "docs" authority answers with one row of display name and size; the
		// Uris hold only a number, so the uploaded name can come only from this row.
		ShadowContentResolver.registerProviderInternal("docs", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
				c.addRow(new Object[] { "seating plan.pdf", pdf.length });
				return c;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		ChooseAnEvent home = openFeed();
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		// A stream that fails on its first read must end in a toast and a closed screen, with no
		// post.
		resolver.registerInputStream(Uri.parse("content://docs/1"), new InputStream() {
			public int read() throws IOException { throw new IOException("connection lost"); }
		});
		ActivityController<FeedCommentOrLike> c = pickDocument(home, Uri.parse("content://docs/1"));
		assertEquals("The document could not be read", latestToast());
		closed(c);

		resolver.registerInputStream(Uri.parse("content://docs/2"), new ByteArrayInputStream(pdf));
		c = pickDocument(home, Uri.parse("content://docs/2"));
		type(c.get(), R.id.feed_comment_post_text, "Where to sit");
		// The failed attempt added no post, so this one still gets 14.
		JSONObject doc = send(c, R.id.feed_comment_post, 14).getJSONObject("document");
		assertEquals("seating plan.pdf", doc.getString("PDFFileName"));
		assertArrayEquals(pdf, fetch(app.getDOC_NAME() + doc.getString("path")));
	}

	@Test
	public void aTextPostTheServerRefusesKeepsTheScreenAndItsText() throws Exception {
		ActivityController<FeedCommentOrLike> c = post(openFeed(), R.id.feed_post_text);
		type(c.get(), R.id.feed_post_comment_text, "Keynote starts at 9.");
		// Changing the password through the service from outside leaves the screen's login stale,
		// so the server refuses the post.
		fetch("http://127.0.0.1:8089/MoozupServiceV1.svc/ChangePassword?username=asha@example.com&password=asha123"
				+ "&personid=101&oldpassword=asha123&newpassword=asha456"); // on another device
		c.get().findViewById(R.id.feed_post_submit).performClick();
		waitFor(() -> "Text could not be posted".equals(latestToast()));
		// A refused post keeps the screen open with the typed text for another try.
		assertFalse(c.get().isFinishing());
		assertEquals("Keynote starts at 9.", ((EditText) c.get().findViewById(R.id.feed_post_comment_text)).getText().toString());
	}

	@Test
	public void aVideoLinkThatIsNoURLOrNotYouTubeIsRefusedWithTheReason() throws Exception {
		ActivityController<FeedCommentOrLike> c = post(openFeed(), R.id.feed_post_video);
		type(c.get(), extraField(c.get()), "keynote video");
		c.get().findViewById(R.id.feed_post_submit).performClick();
		// Text that is no URL is refused at once, before any request.
		assertEquals("Incorrect Video URL", latestToast());

		extraField(c.get()).setText("https://videos.example.com/keynote");
		c.get().findViewById(R.id.feed_post_submit).performClick();
		// A well-formed link to another host is refused with its own reason only after a wait, and
		// the screen stays open.
		waitFor(() -> "Only YouTube video links can be posted".equals(latestToast()));
		assertFalse(c.get().isFinishing());
	}

	/** Taps a post's comment lines in the feed and opens the comments screen they start. */
	static ActivityController<FeedCommentOrLike> comments(ChooseAnEvent home, int statusid) throws Exception {
		row(statusid).findViewById(R.id.feed_commented_users).performClick();
		// The started intent is built into an activity and set up here, so the test holds the
		// screen's controller.
		return Robolectric.buildActivity(FeedCommentOrLike.class, waitForStarted(home, FeedCommentOrLike.class)).setup();
	}

	static View commentRow(FeedCommentOrLike screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.feed_comment_list);
		// A fresh row for that position, drawn without a convertView.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void commentsAreListedAddedAndOnesOwnDeleted() throws Exception {
		ChooseAnEvent home = openFeed();
		// Post 10 starts with one comment.
		ActivityController<FeedCommentOrLike> c = comments(home, 10);
		assertEquals("Carla Mendes: Looks great!", rows(c.get()));
		type(c.get(), R.id.feed_comment_post_text, "Thank you, Carla!");
		c.get().findViewById(R.id.feed_comment_post).performClick();
		closed(c);
		// Closing the screen after the comment reloads the feed, and the count must reach 2;
		// waitForFeed tolerates the emptied list during the reload.
		waitForFeed(() -> text(row(10), R.id.feed_commented_count).equals("2"));

		c = comments(home, 10);
		assertEquals("Carla Mendes: Looks great!, Asha Rao: Thank you, Carla!", rows(c.get()));
		// Position 1 is the comment just added, the viewer's own, whose cancel button asks to
		// delete it.
		commentRow(c.get(), 1).findViewById(R.id.feed_comment_cancel).performClick();
		assertEquals("Do you want to delete comment ?", alert());
		alertButton(R.id.positive_Button);
		waitFor(() -> "Comment deleted successfully".equals(latestToast()));
		assertEquals("Carla Mendes: Looks great!", rows(c.get()));
		// Leaving with back must also reload the feed, bringing the count back to 1.
		c.get().onBackPressed();
		closed(c);
		waitForFeed(() -> text(row(10), R.id.feed_commented_count).equals("1"));
	}

	@Test
	public void theCommentsStayListedWhenTheScreenTurns() throws Exception {
		ActivityController<FeedCommentOrLike> c = comments(openFeed(), 10);
		// recreate runs the full destroy and create cycle, as turning the screen does, and the
		// list must still hold the comment.
		c.recreate();
		assertEquals("Carla Mendes: Looks great!", rows(c.get()));
	}

	@Test
	public void aCommentDeleteThatCannotBeSentKeepsTheComment() throws Exception {
		ChooseAnEvent home = openFeed();
		ActivityController<FeedCommentOrLike> c = comments(home, 10);
		commentRow(c.get(), 0).findViewById(R.id.feed_comment_cancel).performClick();
		// The network goes away only after the delete was asked for, so confirming it fails with
		// the connection alert.
		offline();
		alertButton(R.id.positive_Button);
		assertEquals("Check Your Internet Connection", alert());
		alertButton(R.id.positive_Button);
		// Dismissing the alert leaves the comment listed and the screen open.
		assertEquals("Carla Mendes: Looks great!", rows(c.get()));
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void aCommentNotSentOfflineLeavesTheNextCommentsScreenItsList() throws Exception {
		ChooseAnEvent home = openFeed();
		ActivityController<FeedCommentOrLike> c = comments(home, 10);
		offline();
		type(c.get(), R.id.feed_comment_post_text, "Thanks!");
		c.get().findViewById(R.id.feed_comment_post).performClick();
		alertButton(R.id.positive_Button); // "Check Your Internet Connection"
		// The network returns before the screen closes, so the feed reload that follows can
		// succeed.
		online();
		closed(c);
		assertEquals("Carla Mendes: Looks great!", rows(comments(home, 10).get()));
	}

	@Test
	public void aCommentWrittenInAPostsCommentListGoesOnThatPost() throws Exception {
		ChooseAnEvent home = openFeed();
		// Liking post 12 first makes the feed redraw before post 10's comments are opened.
		row(12).findViewById(R.id.feed_like).performClick();
		waitForFeed(() -> text(row(12), R.id.feed_liked_count).equals("2"));
		ActivityController<FeedCommentOrLike> c = comments(home, 10);
		type(c.get(), R.id.feed_comment_post_text, "Thanks!");
		c.get().findViewById(R.id.feed_comment_post).performClick();
		// Only the finish is awaited; the screen is not stopped, so no onStop reload runs before
		// the rows are read.
		waitFor(() -> c.get().isFinishing());
		// The comment lines give name, space and text for each comment, each ended by a newline;
		// post 12's two comments must be unchanged.
		assertEquals("Carla Mendes Looks great!\nAsha Rao Thanks!\n", text(row(10), R.id.feed_commented_users));
		assertEquals("Carla Mendes Hi, I am Carla from Fabrikam Health.\nAsha Rao Welcome, Carla!\n",
				text(row(12), R.id.feed_commented_users));
	}

	@Test
	public void theOwnLikeShowsInTheLikersListWithNameAndCompany() throws Exception {
		ChooseAnEvent home = openFeed();
		row(12).findViewById(R.id.feed_like).performClick();
		// The viewer's own like joins the existing one, making 2.
		waitForFeed(() -> text(row(12), R.id.feed_liked_count).equals("2"));
		row(12).findViewById(R.id.feed_liked_users).performClick();
		FeedCommentOrLike likers = open(FeedCommentOrLike.class, waitForStarted(home, FeedCommentOrLike.class));
		// In the likers list the text column of each row holds the liker's company.
		assertEquals("Carla Mendes: Fabrikam Health, Asha Rao: Northwind Labs", rows(likers));
	}
}
