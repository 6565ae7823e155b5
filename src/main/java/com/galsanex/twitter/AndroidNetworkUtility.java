/*
 * Reports true only when the system has an active network and that network is connected; no active
 * network gives false.
 */
package com.galsanex.twitter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether any network is connected, before fetching tweets.
 */
public class AndroidNetworkUtility {

	public boolean isConnected(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
