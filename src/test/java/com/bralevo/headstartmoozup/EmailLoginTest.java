/*
 * Tests of the email login screen. Correct seeded credentials start ChooseAnEvent, keep the name
 * and password in the login preferences and keep the person id in the app preferences. A wrong
 * password or an empty field shows a toast, starts nothing and stores nothing.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.SharedPreferences;
import android.widget.EditText;

public class EmailLoginTest extends BackendTestCase {

	private EmailLogin login(String email, String password) {
		// Each call builds a fresh, fully set-up screen, fills both fields and taps login; the
		// caller checks what followed.
		EmailLogin screen = Robolectric.buildActivity(EmailLogin.class).setup().get();
		((EditText) screen.findViewById(R.id.email_login_email)).setText(email);
		((EditText) screen.findViewById(R.id.email_login_password)).setText(password);
		screen.findViewById(R.id.email_login_button).performClick();
		return screen;
	}

	@Test
	public void aSeededPersonSignsInAndTheLoginIsKept() throws Exception {
		EmailLogin screen = login("carla@example.com", "carla789");
		// The default of true makes a missing FLAG_SET_EVENT_HOME extra fail as well as a true
		// one.
		assertFalse(waitForStarted(screen, ChooseAnEvent.class).getBooleanExtra("FLAG_SET_EVENT_HOME", true));
		SharedPreferences kept = app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0);
		assertEquals("carla@example.com", kept.getString("userName", null));
		assertEquals("carla789", kept.getString("password", null));
		// 103 is this account's person id; the default of 0 makes a missing value fail.
		assertEquals(103, MoozUpApplication.get_SP(app).getInt("PKPersonId", 0));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
		final EmailLogin wrong = login("carla@example.com", "nope");
		// The wrong password is awaited, since it is refused only after the backend answers,
		// whereas the empty field below is refused at once.
		waitFor(() -> "Invalid email or password".equals(latestToast()));
		assertNull(shadowOf(wrong).getNextStartedActivity());
		assertFalse(app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).contains("userName"));

		EmailLogin empty = login("carla@example.com", "");
		assertEquals("Enter email and password", latestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}
}
