package com.galsanex.moozup.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralevo.headstartmoozup.MoozUpApplication;

@RunWith(RobolectricTestRunner.class)
public class InternetStatusTest {

	@Test
	public void theInternetFlagFollowsConnectivity() {
		MoozUpApplication app = (MoozUpApplication) RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		InternetStatus.getConnectivityStatusString(app);
		assertTrue(app.isInternet_status_flag());
		assertTrue(InternetStatus.isWifiOrMobileConnected(app));

		shadowOf(cm).setActiveNetworkInfo(null);
		InternetStatus.getConnectivityStatusString(app);
		assertFalse(app.isInternet_status_flag());
		assertFalse(InternetStatus.isWifiOrMobileConnected(app));
	}
}
