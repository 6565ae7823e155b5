package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.moozup.adapters.ChooseAnEventAdapter;
import com.galsanex.moozup.fragments.EventHomeFragment;

import stub.backend.BackendServer;

/** Runs the app under Robolectric against a fresh backend replacement on the port the settings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendServer server;
	protected MoozUpApplication app;

	@Before
	public void startBackend() {
		server = BackendServer.start(8089);
		app = (MoozUpApplication) RuntimeEnvironment.getApplication();
		// app statics outlive a test; a new process starts the event list on "My events"
		com.galsanex.moozup.fragments.EventFragment.api_ResultName = "GetAlleventsbyorganiser";
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Lets the main looper and the app's background requests run until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one of the given class and returns that intent. */
	protected static Intent waitForStarted(final Activity from, final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(from).peekNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = shadowOf(from).getNextStartedActivity();
				else if (i != null)
					shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Signs in as the app does on a start with a stored login (Splash sets up the cache, then logs in); returns ChooseAnEvent, open. */
	protected static ChooseAnEvent signIn(String email, String password) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", email).putString("password", password).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		return open(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class));
	}

	/** Opens an events tab, waits for its list, and taps the event of that name, as a user picks one. */
	protected static void pickEvent(ChooseAnEvent home, int tab, int list, String name) throws Exception {
		home.findViewById(tab).performClick();
		final ListView events = (ListView) home.findViewById(list);
		waitFor(() -> events.getAdapter() != null && events.getCount() > 0);
		int i = 0;
		while (!ChooseAnEventAdapter.tempAdapterData.get(i).getConferenceName().equals(name))
			i++;
		events.performItemClick(events.getAdapter().getView(i, null, events), i, i);
	}

	/** Signs in, picks Spring Tech Summit (Asha and Ben) under "My events" unless it is kept, opens Chat (drawer 10) and the first person's conversation. */
	protected static ChatingActivity openConversation(String email, String password, String expectedName) throws Exception {
		final ChooseAnEvent home = signIn(email, password);
		if (home.findViewById(R.id.events_attending) != null) // a start with an event kept opens its home
			pickEvent(home, R.id.events_attending, R.id.my_event_list, "Spring Tech Summit");
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof EventHomeFragment);
		clickDrawer(home, 10);
		waitFor(() -> home.findViewById(R.id.friends_grid) != null
				&& ((GridView) home.findViewById(R.id.friends_grid)).getAdapter() != null);
		GridView friends = (GridView) home.findViewById(R.id.friends_grid);
		assertEquals(1, friends.getAdapter().getCount());
		View cell = friends.getAdapter().getView(0, null, friends);
		assertEquals(expectedName, ((TextView) cell.findViewById(R.id.chat_friend_name)).getText().toString().trim());
		cell.findViewById(R.id.chat_friend_image).performClick();
		ChatingActivity chat = open(ChatingActivity.class, waitForStarted(home, ChatingActivity.class));
		assertEquals(expectedName, ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString().trim());
		return chat;
	}

	/** Taps the drawer row at the position, with the row view the drawer's adapter makes for it. */
	protected static void clickDrawer(ChooseAnEvent main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.slider_list);
		View row = drawer.getAdapter().getView(position, null, drawer);
		drawer.performItemClick(row, position, drawer.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the app's latest toast (CustomToastMessageClass shows it in its own view). */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
