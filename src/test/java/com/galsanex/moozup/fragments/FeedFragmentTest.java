/*
 * Tests of the news feed fragment, built on FeedTestCase helpers such as openFeed, row, ids,
 * pullToRefresh and offline. They cover paging on scroll, refresh, the offline copy, likes and
 * poll votes, deleting one's own post, downloading a post's document, what the web view renders,
 * and the Twitter and Facebook tabs. The tests read FeedFragment's static feedList and feedArray
 * directly. The static helpers turn a row's views into strings so that they can be compared.
 */
package com.galsanex.moozup.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.FeedTestCase;
import com.bralevo.headstartmoozup.Splash;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.FacebookFeedAdapter;
import com.galsanex.moozup.adapters.TwitterFeedAdapter;

public class FeedFragmentTest extends FeedTestCase {

	/** The poll a row shows: "Data 50% (vote), ...", "(vote)" where a radio button shows. */
	static String poll(View row) {
		// The poll is the first child of the post's body. Its children from index 1 onward are the
		// options, and child 0 is skipped.
		ViewGroup poll = (ViewGroup) ((ViewGroup) row.findViewById(R.id.feed_WV)).getChildAt(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < poll.getChildCount(); i++)
			sb.append(i > 1 ? ", " : "").append(text(poll.getChildAt(i), R.id.poll_option)).append(" ")
					.append(text(poll.getChildAt(i), R.id.poll_percentage))
					.append(poll.getChildAt(i).findViewById(R.id.poll_radio).getVisibility() == View.VISIBLE ? " (vote)" : "");
		return sb.toString();
	}

	static String likes(View row) {
		return text(row, R.id.feed_liked_count) + " " + text(row, R.id.feed_liked_users);
	}

	/** The WebView that shows a post's message or document. */
	static WebView web(View row) {
		ViewGroup body = (ViewGroup) row.findViewById(R.id.feed_WV);
		// The WebView is taken to be the last child of the post's body.
		return (WebView) body.getChildAt(body.getChildCount() - 1);
	}

	/** Taps the document link in a post's row and gives its URL. */
	static String tapDocument(View row) {
		WebView web = web(row);
		// The regex takes the link target, up to whitespace or '>', from the HTML loaded into the
		// web view. It then calls the web view client as a tap on that link would. If the HTML has
		// no link, find() fails and group() throws.
		Matcher href = Pattern.compile("href =([^\\s>]+)>").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		href.find();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href.group(1));
		return href.group(1);
	}

	/** Taps the document link in a post's row and waits for "File downloaded successfully...". */
	static String download(View row) throws Exception {
		String url = tapDocument(row);
		waitFor(() -> alert() != null && alert().startsWith("File downloaded successfully"));
		return url;
	}

	/** The app starts again without a connection (Splash goes on to the event) and the feed is opened. */
	void restartOffline() throws Exception {
		freshFeed();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Splash goes on to the event home, drawer row 3 opens the feed, and the test waits until
		// feedArray holds posts again.
		ChooseAnEvent home = open(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class));
		clickDrawer(home, 3);
		waitFor(() -> FeedFragment.feedArray.size() > 0);
	}

	@Test
	public void theFeedShowsTheEventsPostsNewestFirstPagesOnScrollRefreshesAndKeepsACopyOffline() throws Exception {
		ChooseAnEvent home = openFeed();
		assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids());
		assertEquals("Ben Okafor", text(row(12), R.id.feed_Name));

		ListView list = FeedFragment.feedList;
		// Selecting the tenth row and then telling AbsListView's private scroll listener that
		// scrolling went idle is what asks for the next page. The two remaining posts bring the
		// count to twelve.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> FeedFragment.feedArray.size() == 12);
		assertEquals(Arrays.asList(2, 1), ids().subList(10, 12));

		// A new poll is posted straight to the local test server. After the refresh it comes
		// first, and the list holds ten posts again.
		fetch("http://127.0.0.1:8089/MoozupServiceV1.svc/InsertPoll?username=ben@example.com&password=ben456"
				+ "&question=Coffee%3F&personid=102&conferenceid=1&options=Yes,No");
		pullToRefresh(home);
		assertEquals(Arrays.asList(14, 12, 11, 10, 9, 8, 7, 6, 5, 4), ids());

		offline();
		restartOffline();
		// Offline, the restarted feed must show the same ten posts that were kept from the last
		// refresh.
		assertEquals(Arrays.asList(14, 12, 11, 10, 9, 8, 7, 6, 5, 4), ids());
	}

	@Test
	public void likesUnlikesAndPollVotesComeBackFromTheReplacement() throws Exception {
		ChooseAnEvent home = openFeed();
		assertEquals("1 Carla Mendes", likes(row(12)));
		// The same button likes and then unlikes. Each refresh checks that the change came back
		// from the server's answer.
		row(12).findViewById(R.id.feed_like).performClick();
		waitForFeed(() -> likes(row(12)).equals("2 Carla Mendes, Asha Rao"));
		pullToRefresh(home);
		assertEquals("2 Carla Mendes, Asha Rao", likes(row(12)));

		row(12).findViewById(R.id.feed_like).performClick();
		waitForFeed(() -> likes(row(12)).equals("1 Carla Mendes"));
		pullToRefresh(home);
		assertEquals("1 Carla Mendes", likes(row(12)));

		assertEquals("Data 50% (vote), Web 0% (vote), Cloud 50% (vote)", poll(row(11)));
		((ViewGroup) ((ViewGroup) row(11).findViewById(R.id.feed_WV)).getChildAt(0)).getChildAt(2)
				.findViewById(R.id.poll_radio).performClick();
		waitForFeed(() -> poll(row(11)).equals("Data 33%, Web 33%, Cloud 33%"));
	}

	@Test
	public void aLikeAnsweredAsTheConnectionDropsLeavesTheCachedFeedAndThePostMenu() throws Exception {
		ChooseAnEvent home = openFeed();
		// The connection drops while the like is still unanswered. The answer must still update
		// the row, and the post menu must still open with FEED_MODE 7.
		row(12).findViewById(R.id.feed_like).performClick();
		offline();
		waitForFeed(() -> likes(row(12)).equals("2 Carla Mendes, Asha Rao"));
		assertEquals(7, post(home, R.id.feed_post_text).getIntent().getIntExtra("FEED_MODE", 0));

		restartOffline();
		// The restart must show the cached feed from before the like.
		assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3), ids());
	}

	@Test
	public void onesOwnPostIsDeletedFromTheFeed() throws Exception {
		ChooseAnEvent home = openFeed();
		// Only one's own posts show a delete button, so another user's post hides it.
		assertEquals(View.GONE, row(12).findViewById(R.id.feed_Cancel).getVisibility());
		row(10).findViewById(R.id.feed_Cancel).performClick();
		assertEquals("Do you really want to delete the feed ?", alert());
		alertButton(R.id.positive_Button);
		// After the delete, the next post moves up so that ten posts are still shown.
		waitFor(() -> ids().equals(Arrays.asList(12, 11, 9, 8, 7, 6, 5, 4, 3, 2)));
	}

	@Test
	public void aPostsDocumentIsDownloadedAndOfferedToOpen() throws Exception {
		ChooseAnEvent home = openFeed();
		String url = download(row(9));
		alertButton(R.id.positive_Button);
		Intent view = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File file = new File(view.getData().getPath());
		// Accepting the offer opens the saved file as a PDF. Its bytes must be the same as those
		// the document URL serves.
		assertEquals(Intent.ACTION_VIEW + " application/pdf workshops.pdf", view.getAction() + " " + view.getType() + " " + file.getName());
		assertArrayEquals(fetch(url), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aDocumentsNameShowsAsWrittenNoScriptRunsAndItsFileStaysInTheDownloadFolder() throws Exception {
		ChooseAnEvent home = openFeed();
		// The document's name is changed in the data before the row is built. It must be escaped
		// in the HTML, with JavaScript left off, and the saved file keeps only the part after the
		// last slash in the download folder.
		FeedFragment.feedArray.get(ids().indexOf(9)).getJSONObject("document").put("PDFFileName", "Day 2/Slides <final>.pdf");
		assertFalse(web(row(9)).getSettings().getJavaScriptEnabled());
		assertTrue(shadowOf(web(row(9))).getLastLoadDataWithBaseURL().data.contains(">Day 2/Slides &lt;final&gt;.pdf</a>"));
		download(row(9));
		alertButton(R.id.positive_Button);
		Intent view = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MoozUp_Files/Slides <final>.pdf").getPath(), view.getData().getPath());
	}

	@Test
	public void aDownloadThatFailsSaysSoAndOffersNothingToOpen() throws Exception {
		openFeed();
		View row = row(9);
		// The server is stopped before the tap, so the download fails.
		server.stop(); // the connection drops
		tapDocument(row);
		waitFor(() -> "File could not be downloaded".equals(latestToast()));
		assertNull(alert());
	}

	@Test
	public void aPostWhosePhotoUrlIsEmptyShowsItsMessage() throws Exception {
		openFeed();
		// an empty string as the device's JSON parser gives it: a new object, not the "" literal the JVM's gives
		FeedFragment.feedArray.get(ids().indexOf(8)).put("photourl", new String(""));
		assertEquals("Wi-Fi details will be on the badge.", shadowOf(web(row(8))).getLastLoadData().data);
	}

	@Test
	public void aDownloadNotOpenedLeavesTheNextDeleteADelete() throws Exception {
		ChooseAnEvent home = openFeed();
		download(row(9));
		// Declining to open the file must not change what the next delete button does: it deletes
		// the post and starts no activity.
		alertButton(R.id.negative_Button);
		row(9).findViewById(R.id.feed_Cancel).performClick();
		alertButton(R.id.positive_Button);
		waitFor(() -> !ids().contains(9) && ids().size() == 10);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Taps the Twitter tab and gives "name: text" of each tweet it lists. */
	static String tweets(ChooseAnEvent home) throws Exception {
		home.findViewById(R.id.newsfeed_twit_tab).performClick();
		// Switching tabs swaps the list's adapter, so the test waits for the Twitter adapter
		// before it reads the rows.
		waitFor(() -> FeedFragment.feedList.getAdapter() instanceof TwitterFeedAdapter);
		ListView list = FeedFragment.feedList;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.tw_feed_UserName)).append(": ").append(text(row, R.id.tw_feed_Message)).append("\n");
		}
		return sb.toString();
	}

	@Test
	public void theTwitterTabListsTheEventsTimeline() throws Exception {
		assertEquals("Spring Tech Summit: Workshop list for #SpringSummit is now on the agenda.\n"
				+ "Spring Tech Summit: Registration for #SpringSummit is open. See you in Hall A!\n", tweets(openFeed()));
	}

	@Test
	public void aHashTagTwitterIdListsTheTweetsFoundForIt() throws Exception {
		// City Makers Meetup's Twitter id is "#CityMakers": the tweets of anyone with the tag, newest first
		assertEquals("Carla Mendes: Bringing the LED matrix to #CityMakers this month.\n"
				+ "City Makers: Next #CityMakers night: bring your soldering projects.\n", tweets(openFeed("City Makers Meetup")));
	}

	@Test
	public void pullingTheTwitterTabStopsItsSpinner() throws Exception {
		ChooseAnEvent home = openFeed();
		tweets(home);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.feed_swipe);
		// A pull on the Twitter tab must stop the spinner again instead of leaving it running.
		EventFragmentTest.pull(swipe);
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void aFacebookPostWithoutLikesOrCommentsShowsNoCountsInARecycledRow() throws Exception {
		// The first post has one like and two comments, and the second has neither. Row 0 is
		// passed in as the convertView for row 1, so the counts left by the first post must be
		// cleared.
		FacebookFeedAdapter adapter = new FacebookFeedAdapter(app, new JSONArray("[{from: {id: 1, name: Ben}, created_time: '2024-05-01T09:00:00+0000',"
				+ " likes: {data: [{}]}, comments: {data: [{}, {}]}}, {from: {id: 2, name: Carla}, created_time: '2024-05-02T09:00:00+0000'}]"));
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("Carla: ,", text(row, R.id.fb_feed_UserName) + ": " + text(row, R.id.fb_feed_like) + "," + text(row, R.id.fb_feed_comment));
	}

	@Test
	public void theFacebookTabAsksForAFacebookSignIn() throws Exception {
		ChooseAnEvent home = openFeed();
		home.findViewById(R.id.newsfeed_fb_tab).performClick();
		// Without a Facebook sign-in, the tab shows its sign-in button and a message in place of
		// the feed.
		assertEquals(View.VISIBLE, home.findViewById(R.id.fb_login_feedbutton).getVisibility());
		assertEquals("Please tap on Facebook button above to access Feed..", text(home.getWindow().getDecorView(), R.id.feed_message));
	}
}
