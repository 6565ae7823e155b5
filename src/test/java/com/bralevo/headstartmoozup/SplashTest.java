package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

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
		waitFor(() -> ((ListView) events.findViewById(R.id.grid)).getCount() > 0);
	}

	@Test
	public void withoutAStoredLoginTheEmailLoginFollowsAfterThreeSeconds() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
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
		assertEquals(102, MoozUpApplication.get_SP(app).getInt("PKPersonId", 0));
		assertEquals("Okafor", MoozUpApplication.get_SP(app).getString("LastName", null));
		assertEquals(102, PreferenceManager.getDefaultSharedPreferences(app).getInt("personid", 0));
	}
}
