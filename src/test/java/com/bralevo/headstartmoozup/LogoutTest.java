/*
 * Checks logout from the home screen's drawer. Setup stores a push registration under the
 * installed version code, signs in and caches an event list; the test then clicks drawer row 14.
 * It checks that the login and person id preferences and the cached row are gone and that Splash
 * starts with FLAG_ACTIVITY_CLEAR_TOP while home finishes. It also waits for the logged server
 * answer with status 200.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;

public class LogoutTest extends BackendTestCase {

	@Test
	public void logoutClearsTheLoginTellsTheServerAndReturnsToSplash() throws Exception {
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// Saving appVersion as the installed versionCode pairs the stored GCMID with the running
		// version.
		MoozUpApplication.get_SP(app).edit().putString("GCMID", "device-7").putInt("appVersion", version).commit(); // registered for pushes before
		final ChooseAnEvent main = signIn("ben@example.com", "ben456");
		app.getDb().addOrUpdateRecord("GetAllEventsResult", "[]", "MoozupDataTable");

		clickDrawer(main, 14);

		assertFalse(app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).contains("userName"));
		assertFalse(MoozUpApplication.get_SP(app).contains("PKPersonId"));
		assertFalse(app.getDb().Exists("GetAllEventsResult", "MoozupDataTable"));
		Intent splash = waitForStarted(main, Splash.class);
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(main.isFinishing());
		assertEquals("You have successfully logged out!", latestToast());
		// The logged message carries the JSON escaped inside a string, hence the backslash-quoted
		// StatusCode match; it is waited for because it may be written after the screen change.
		waitFor(() -> ShadowLog.getLogsForTag("ServerUtility").stream()
				.anyMatch(l -> l.msg.startsWith("logout result") && l.msg.contains("\\\"StatusCode\\\":200")));
		assertNull(app.getSharedPreferences("MoozUpApplicationSharedPreference_Login", 0).getString("password", null));
	}
}
