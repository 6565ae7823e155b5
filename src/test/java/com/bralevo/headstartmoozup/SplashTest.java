/*
 * Covers Splash's routes: visitor mode, the timed move to email login when no login is stored, an
 * automatic sign-in from a stored login, and how a failed sign-in request ends. Stored logins are
 * written to the MoozUpApplicationSharedPreference_Login preferences before the activity is built,
 * because Splash reads them as it starts. The last test stops the shared server on port 8089 so it
 * can serve its own replies there. It then starts the server again and assigns it back to server,
 * since the tests that follow use the same port.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import stub.backend.BackendServer;

public class SplashTest extends BackendTestCase {

	@Test
	public void visitorOpensTheEventListInVisitorMode() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.splash_visitor_button).performClick();
		Intent started = waitForStarted(splash, ChooseAnEvent.class);
		assertFalse(started.getBooleanExtra("FLAG_SET_EVENT_HOME", true));
		assertTrue(app.isLoginMode());
		assertTrue(splash.isFinishing());
		// the splash timeout no longer sends the visitor on to the email login
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());

		final ChooseAnEvent events = open(ChooseAnEvent.class, started);
		// Waits until the event list has loaded at least one row from the backend.
		waitFor(() -> ((ListView) events.findViewById(R.id.grid)).getCount() > 0);
	}

	@Test
	public void withoutAStoredLoginTheEmailLoginFollowsAfterThreeSeconds() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Three seconds of main-looper time is enough for the delayed start of EmailLogin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(EmailLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aStoredLoginSignsInByItselfOnTheNextStart() throws Exception {
		app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", "ben@example.com").putString("password", "ben456").commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Intent started = waitForStarted(splash, ChooseAnEvent.class);
		assertFalse(started.getBooleanExtra("FLAG_SET_EVENT_HOME", true));
		// The signed-in person's id is stored both in the app preferences and, as "personid", in
		// the default shared preferences.
		assertEquals(102, MoozUpApplication.get_SP(app).getInt("PKPersonId", 0));
		assertEquals("Okafor", MoozUpApplication.get_SP(app).getString("LastName", null));
		assertEquals(102, PreferenceManager.getDefaultSharedPreferences(app).getInt("personid", 0));
	}

	@Test
	public void aFailedSignInRequestEndsItsProgressAndSaysSo() throws Exception {
		app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).edit()
				.putString("userName", "ben@example.com").putString("password", "ben456").commit();
		server.stop(); // the service can't be reached
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(() -> "No Internet Connection".equals(latestToast()));
		// The progress dialog shown during the request must be dismissed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		try (ServerSocket service = new ServerSocket(8089)) { // the service answers a redirect with no address
			new Thread(() -> {
				try (Socket c = service.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(c.getInputStream()));
					while (!request.readLine().isEmpty());
					// A 301 reply that has no Location header.
					c.getOutputStream().write("HTTP/1.1 301 Moved Permanently\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					// the app never asked
				}
			}).start();
			Robolectric.buildActivity(Splash.class).setup();
			// showedToast looks at every toast shown so far, not only the latest one.
			waitFor(() -> ShadowToast.showedToast("check 2 client") && !ShadowDialog.getLatestDialog().isShowing());
		}
		// Port 8089 is free again once the socket closes, so the backend can take it back.
		server = BackendServer.start(8089);
	}
}
