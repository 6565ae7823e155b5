/*
 * Checks the sign-in choices in the dialog that Splash's sign-in button opens. The LinkedIn test
 * follows the access token from the OAuth web view's redirect into stored preferences. It then
 * sets the request body by hand, runs the LoginOrRegister task, and expects the event list to open
 * and the email to be stored. The other test checks that the Facebook button starts its login
 * activity. It also checks that the Google button, with no account on the device, leaves Splash as
 * it was and signs nobody in, even when tapped before a connection result exists.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.webkit.WebView;

import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.LinkedInHomeOauth;
import com.galsanex.moozup.utils.LinkedInOauth;

public class SocialSignInTest extends BackendTestCase {

	/**
	 * The dialog opened here is reached through splash.dialog by the callers.
	 */
	private Splash signInDialog() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.splash_sign_in_button).performClick();
		return splash;
	}

	@Test
	public void linkedInHandsItsTokenOnAndItsProfileSignsIn() throws Exception {
		Splash splash = signInDialog();
		splash.dialog.findViewById(R.id.signin_in).performClick();
		LinkedInOauth oauth = open(LinkedInOauth.class, waitForStarted(splash, LinkedInOauth.class));
		WebView web = (WebView) oauth.findViewById(R.id.linkedin_oauth_webview);
		// Acts as if the page redirected to the app's redirect URI with a token; the client must
		// catch that and save the token.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				app.getString(R.string.linkedin_redirect_uri) + "?access_token=token-1");
		assertEquals("token-1", app.getSharedPreferences("user_info", 0).getString("accessToken", null));
		LinkedInHomeOauth home = open(LinkedInHomeOauth.class, waitForStarted(oauth, LinkedInHomeOauth.class));

		// LinkedIn's profile API can't be reached here: send the body LinkedInHomeOauth builds from it
		app.setReqest_String(new JSONObject().put("isorganizer", "false").put("firstname", "Lin")
				.put("lastname", "Ked").put("password", "pw").put("company", "Acme")
				.put("email", "lin@example.com").put("photostream", "null").put("photoname", "null").toString());
		// Runs the sign-in request against the service path on the local backend, using the body
		// set just above.
		new Task(home, null, "LoginOrRegister", "MoozupServiceV1.svc/").execute();
		Intent main = waitForStarted(home, ChooseAnEvent.class);
		// The event list opens with no event preset as home.
		assertFalse(main.getBooleanExtra("FLAG_SET_EVENT_HOME", true));
		assertEquals("lin@example.com", MoozUpApplication.get_SP(app).getString("Email", null));
	}

	@Test
	public void facebookAndGoogleStartTheirSignInWithoutCrashing() throws Exception {
		Splash splash = signInDialog();
		splash.dialog.findViewById(R.id.signin_fb).performClick();
		assertNotNull(waitForStarted(splash, com.facebook.LoginActivity.class));

		splash = signInDialog();
		splash.dialog.findViewById(R.id.signin_g).performClick();
		waitFor(() -> true);
		// no Google account on this device: the sign-in ends as cancelled and Splash stays as it was
		assertFalse(splash.isFinishing());
		assertTrue(splash.findViewById(R.id.splash_sign_in_button).isShown());
		assertTrue(splash.findViewById(R.id.splash_visitor_button).isShown());
		// Drains every started intent; none may be the event list.
		for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null;)
			assertNotEquals(ChooseAnEvent.class.getName(), started.getComponent().getClassName());
		assertFalse(MoozUpApplication.get_SP(app).contains("username"));

		Splash.mConnectionResult = null; // a tap before Google has reported how connecting went
		splash.findViewById(R.id.splash_sign_in_button).performClick();
		// Passes as long as the tap doesn't throw while Splash.mConnectionResult is null.
		splash.dialog.findViewById(R.id.signin_g).performClick();
	}
}
