package com.bralevo.headstartmoozup;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanex.moozup.adapters.ChooseAnEventAdapter;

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
