/*
 * Runs the app with the NorvoNia SDK against the backend replacement's analytics store for
 * TEST-ACCOUNT. Each test triggers app actions, pushes the SDK's delayed send with letTheSdkSend,
 * then polls what the server stored as type:name strings. The tests cover which records arrive and
 * the fields they share, a batch resent after a failed send, and server-held in-app messages shown
 * through InAppNotificationActivity within their display limits.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.norvonia.android.sdk.InAppManager;
import com.norvonia.android.sdk.InAppNotificationActivity;

import stub.backend.BackendServer;

/** The bundled analytics SDK reports to the analytics replacement and shows the in-app messages it holds. */
public class AnalyticsTest extends BackendTestCase {

	/** The SDK's send runnable keeps the first context it was given: each test's new Application needs a new one. */
	@Before
	public void newSendRunnable() throws Exception {
		ReflectionHelpers.setStaticField(Class.forName("com.norvonia.android.sdk.QueueManager"), "commsRunnable", null);
	}

	/** Lets the SDK send its queue, which it does on its own "NorvoNia" thread 1 s after the last queued event. */
	private static void letTheSdkSend() {
		// Finds the SDK thread by the name getGenericHandler gives it and advances only that
		// looper by 1.1 s, just past the 1 s delay; before that thread exists, nothing runs.
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l.getThread().getName().equals("NorvoNia"))
				shadowOf(l).idleFor(Duration.ofMillis(1100));
	}

	/** What the analytics replacement stored, as type:event name (or profile name). */
	private List<String> stored() {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> e : server.analytics.events("TEST-ACCOUNT"))
			out.add(e.get("type") + ":" + (e.containsKey("profile") ? ((Map<?, ?>) e.get("profile")).get("Name") : e.get("evtName")));
		return out;
	}

	@Test
	public void theStartProfileAndTheEventAndAgendaViewsReachTheServer() throws Exception {
		final ChooseAnEvent main = signIn("asha@example.com", "asha123");
		main.findViewById(R.id.events_attending).performClick();
		final ListView mine = (ListView) main.findViewById(R.id.my_event_list);
		waitFor(() -> mine.getAdapter() != null && mine.getCount() > 0);
		mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
		clickDrawer(main, 2);
		letTheSdkSend();
		waitFor(() -> stored().size() == 4);
		assertEquals("[profile:Asha Rao, profile:Asha Rao, event:Event Viewed, event:Agenda fragment]", stored().toString());
		List<Map<String, Object>> events = server.analytics.events("TEST-ACCOUNT");
		// Each record must carry the account id and token, and the same session s and device id g
		// as the first, so all four came from one session on one install.
		for (Map<String, Object> e : events) {
			assertEquals("TEST-ACCOUNT", e.get("id"));
			assertEquals("TEST-TOKEN", e.get("tk"));
			assertEquals(events.get(0).get("s"), e.get("s"));
			assertEquals(events.get(0).get("g"), e.get("g"));
		}
		// The Event Viewed record, at index 2, carries the signed-in user's email in its evtData.
		assertEquals("asha@example.com", ((Map<?, ?>) events.get(2).get("evtData")).get("Email"));
	}

	@Test
	public void aBatchTheServerDidNotTakeGoesAgainWithTheNextOne() throws Exception {
		final ChooseAnEvent main = signIn("asha@example.com", "asha123");
		// With the server down the first send fails; the new server on the same port starts with
		// an empty store.
		server.stop();
		letTheSdkSend();
		server = BackendServer.start(8089);
		clickDrawer(main, 2);
		letTheSdkSend();
		waitFor(() -> stored().size() == 2);
		// The profile from the failed batch arrives once, ahead of the new event, so it was kept
		// and not duplicated.
		assertEquals("[profile:Asha Rao, event:Agenda fragment]", stored().toString());
	}

	@Test
	public void aHeldInAppShowsOverTheCurrentScreenOncePerSession() throws Exception {
		// Holds two messages: a centred one at 80% by 40% with dimming and a close control, and a
		// 300 by 100 dp one at the bottom with neither.
		server.analytics.hold("TEST-ACCOUNT", "{\"wzrk_id\":\"welcome\",\"w\":{\"mdc\":1},\"d\":{\"html\":\"<p>Welcome</p>\","
				+ "\"pos\":\"c\",\"xp\":80,\"yp\":40,\"dk\":true,\"sc\":true}}");
		server.analytics.hold("TEST-ACCOUNT", "{\"wzrk_id\":\"later\",\"w\":{\"mdc\":1},\"d\":{\"html\":\"<p>Later</p>\","
				+ "\"pos\":\"b\",\"xdp\":300,\"ydp\":100,\"dk\":false,\"sc\":false}}");
		final ChooseAnEvent main = signIn("asha@example.com", "asha123");
		letTheSdkSend();
		Intent shown = waitForStarted(main, InAppNotificationActivity.class);
		assertEquals("<p>Welcome</p>", shown.getStringExtra("html"));
		InAppNotificationActivity inApp = open(InAppNotificationActivity.class, shown);
		// The first child of content is the root frame, and its first child is the message box;
		// inside the box the WebView comes first and, since sc is true, the close button second.
		ViewGroup message = (ViewGroup) ((ViewGroup) ((ViewGroup) inApp.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(message.getChildAt(0) instanceof WebView);
		((Button) message.getChildAt(1)).performClick();
		assertTrue(inApp.isFinishing());

		// The next answer brings nothing new; the second message, kept on the device, is over the one-a-session limit.
		clickDrawer(main, 2);
		letTheSdkSend();
		// The empty inApp list shows the second message was removed from the device without being
		// shown.
		waitFor(() -> stored().contains("event:Agenda fragment")
				&& "[]".equals(app.getSharedPreferences("NorvoNia", 0).getString("inApp", null)));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity())
			assertFalse(i.getComponent().getClassName().equals(InAppNotificationActivity.class.getName()));
	}

	@Test
	public void anInAppWithoutAnIdIsKeptToItsDisplayLimit() throws Exception {
		final ChooseAnEvent main = signIn("asha@example.com", "asha123");
		String held = "{\"w\":{\"mdc\":1},\"d\":{\"html\":\"<p>Hi</p>\",\"pos\":\"c\",\"xp\":80,\"yp\":40,\"dk\":true,\"sc\":true}}";
		// commit writes at once, so both stored messages are in place before InAppManager reads
		// them.
		app.getSharedPreferences("NorvoNia", 0).edit().putInt("imc", 5).putString("inApp", "[" + held + "," + held + "]").commit();
		InAppManager.showNotificationIfAvailable(app);
		InAppManager.showNotificationIfAvailable(app);
		int shown = 0;
		for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity())
			if (i.getComponent().getClassName().equals(InAppNotificationActivity.class.getName()))
				shown++;
		// There are two identical messages and two calls but only one start, so the display limit
		// holds for messages without a wzrk_id too.
		assertEquals(1, shown);
	}
}
