/*
 * Reports whether the device has a connected Wi-Fi or mobile network. isWifiOrMobileConnected
 * returns that as a boolean. getConnectivityStatusString turns the same check into a label and
 * also stores the boolean in the application state.
 */
package com.galsanex.moozup.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralevo.headstartmoozup.MoozUpApplication;

/**
 * Connectivity checks. getConnectivityStatusString also keeps the application's internet status
 * flag, which NetworkChangeReceiver and SlidingListAdapter read.
 */
public class InternetStatus {

	/**
	 * True only when a network is active, connected and of Wi-Fi or mobile type; any other type
	 * counts as not connected.
	 */
	public static boolean isWifiOrMobileConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected()
				&& (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
				|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	/**
	 * Every call also refreshes the application's internet status flag. A connected network of
	 * another type keeps the label "Not connected to Internet" and also stores false.
	 */
	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		String status = "Not connected to Internet";
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				status = "Wifi enabled";
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				status = "Mobile data enabled";
		}
		((MoozUpApplication) context.getApplicationContext()).setInternet_status_flag(isWifiOrMobileConnected(context));
		return status;
	}
}
