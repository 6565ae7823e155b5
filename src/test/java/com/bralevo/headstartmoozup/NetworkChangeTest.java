package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

public class NetworkChangeTest extends BackendTestCase {

	private void connectivity(ConnectivityManager cm, NetworkInfo info) {
		shadowOf(cm).setActiveNetworkInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theInternetFlagFollowsConnectivityWhileTheAppRuns() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.splash_visitor_button).performClick();
		open(ChooseAnEvent.class, waitForStarted(splash, ChooseAnEvent.class));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		connectivity(cm, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(app.isInternet_status_flag());
		connectivity(cm, null);
		assertFalse(app.isInternet_status_flag());
	}
}
