package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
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
		final ChooseAnEvent events = open(ChooseAnEvent.class, started);
		waitFor(() -> ((ListView) events.findViewById(R.id.grid)).getCount() > 0);
	}
}
