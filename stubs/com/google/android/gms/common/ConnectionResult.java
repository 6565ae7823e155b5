// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): only the
// members this app calls, for a device where the user has not signed in to Google.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return statusCode;
	}

	public boolean hasResolution() {
		return statusCode == SIGN_IN_REQUIRED;
	}

	/**
	 * There is no account to pick here, so the sign-in ends as if the user cancelled it:
	 * onActivityResult(requestCode, RESULT_CANCELED, null) is delivered to the activity on the
	 * main thread.
	 */
	public void startResolutionForResult(final Activity activity, final int requestCode)
			throws IntentSender.SendIntentException {
		final Method onActivityResult = findOnActivityResult(activity.getClass());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					onActivityResult.invoke(activity, requestCode, Activity.RESULT_CANCELED, null);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Method findOnActivityResult(Class<?> c) throws IntentSender.SendIntentException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IntentSender.SendIntentException("no onActivityResult");
	}
}
