package com.bralevo.headstartmoozup;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.moozup.adapters.FeedAdapter;
import com.galsanex.moozup.fragments.EventHomeFragment;
import com.galsanex.moozup.fragments.FeedFragment;

/**
 * The news feed of the seeded Spring Tech Summit (event 1) seen by Asha (101). Newest first: 12 Ben's
 * welcome (liked by Carla, 2 comments), 11 Ben's poll (Data, Web, Cloud), 10 Asha's photo (Carla's
 * comment), 9 Asha's document workshops.pdf, then text posts 8 to 1; a new post gets 14.
 */
public abstract class FeedTestCase extends BackendTestCase {

	@Before
	public void freshFeed() {
		// the feed's screen state is static: as on a fresh start of the app
		FeedFragment.feedArray = null;
		FeedFragment.adapter = null;
		FeedFragment.INDEX_COUNT = 10;
		FeedFragment.swipe_flag = false;
		ReflectionHelpers.setStaticField(FeedFragment.class, "isNewsFeedLikeAttempt", false);
		FeedAdapter.filename = null;
		FeedCommentOrLike.adapter = null;
	}

	/** Signs in as Asha, picks Spring Tech Summit under "My events" and opens the feed (drawer row 3). */
	protected ChooseAnEvent openFeed() throws Exception {
		return openFeed("Spring Tech Summit");
	}

	/** Signs in as Asha, picks her event of that name under "My events" and opens the feed (drawer row 3). */
	protected ChooseAnEvent openFeed(String event) throws Exception {
		final ChooseAnEvent home = signIn("asha@example.com", "asha123");
		pickEvent(home, R.id.events_attending, R.id.my_event_list, event);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
		clickDrawer(home, 3);
		waitFor(() -> FeedFragment.feedArray.size() > 0);
		return home;
	}

	/** The statusids of the feed's posts, top first. */
	protected static List<Integer> ids() throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < FeedFragment.feedList.getAdapter().getCount(); i++)
			ids.add(FeedFragment.feedArray.get(i).getInt("statusid"));
		return ids;
	}

	/** Waits for the condition, which fails while the feed is reloaded (emptied first). */
	protected static void waitForFeed(final Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			try {
				return condition.call();
			} catch (IndexOutOfBoundsException missing) {
				return false;
			}
		});
	}

	/** The feed's row for the post, as the list draws it. */
	protected static View row(int statusid) throws Exception {
		return FeedFragment.feedList.getAdapter().getView(ids().indexOf(statusid), null, FeedFragment.feedList);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row of a FeedCommentOrLike list as "name: text". */
	protected static String rows(FeedCommentOrLike screen) {
		ListView list = (ListView) screen.findViewById(R.id.feed_comment_list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(text(row, R.id.feed_comment_name) + ": " + text(row, R.id.feed_comment_text));
		}
		return String.join(", ", out);
	}

	protected static void type(FeedCommentOrLike screen, int id, String text) {
		type(screen, (EditText) screen.findViewById(id), text);
	}

	/** Taps into the field and types. */
	protected static void type(FeedCommentOrLike screen, EditText field, String text) {
		field.requestFocus();
		shadowOf(screen).setCurrentFocus(field); // Robolectric keeps the activity's focus apart
		field.setText(text);
	}

	/** Pulls the feed down (SwipeRefreshLayout's refresh) and waits until its 10 posts are read anew. */
	protected static void pullToRefresh(ChooseAnEvent home) throws Exception {
		final Object top = FeedFragment.feedArray.get(0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.feed_swipe);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
		waitFor(() -> !FeedFragment.swipe_flag && FeedFragment.feedArray.size() == 10 && FeedFragment.feedArray.get(0) != top);
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected void online() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
	}

	/** Taps the feed's post menu and then the button, and opens the FeedCommentOrLike it starts. */
	protected static ActivityController<FeedCommentOrLike> post(ChooseAnEvent home, int button) throws Exception {
		shadowOf(home).clickMenuItem(R.id.item_types);
		shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return Robolectric.buildActivity(FeedCommentOrLike.class, waitForStarted(home, FeedCommentOrLike.class)).setup();
	}

	/** Waits until the screen finishes and lets it stop, as the system does (its onStop reloads the feed). */
	protected static void closed(final ActivityController<FeedCommentOrLike> screen) throws Exception {
		waitFor(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
		waitFor(() -> FeedFragment.feedArray.size() > 0);
	}

	/** The message of the latest CustomAlertDialogClass alert. */
	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.alert_Message);
		return message == null ? null : text(message, R.id.alert_Message);
	}

	protected static void alertButton(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	protected static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
