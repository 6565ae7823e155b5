package com.galsanex.moozup.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.utils.CustomAlertDialogClass;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Obtains the GCM registration id. In both paths it stores the id as "GCMID" and sends email plus
 * gcmcode through ServerUtility when a connection exists; otherwise it shows an alert. A failed
 * registration stores and sends nothing.
 */
public class RegisterGcmMain {
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String EXTRA_MESSAGE = "message";
	SharedPreferences prefs;
	// Project Sender ID
	protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	static final String TAG = "GCMDemo";
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	private Context mContext;
	String regid;


	
	public RegisterGcmMain(Context pContext){
		 mContext=pContext;
	}
	
	
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns "" when registration has only just started. The real id is handled later in
	 * onPostExecute.
	 */
	public String doRegister() {
		Log.e("GCM INVOKED.............................", "GCM......................");
		gcm = GoogleCloudMessaging.getInstance(mContext);
		regid = getRegistrationId(mContext);

		if (regid.isEmpty()) {
			registerInBackground();
			return regid;
		}
		else{
			JSONObject js=new JSONObject();
			try {
				SharedPreferences sp = mContext.getSharedPreferences( "MoozUpApplicationSharedPreference",Context.MODE_PRIVATE);
				SharedPreferences.Editor ed	=sp.edit();
				ed.putString("GCMID", regid);
				ed.commit();
				// Placeholder email used when no "Email" is stored.
				js.put("email", sp.getString("Email", "noemail@email.com"));
				js.put("gcmcode", regid);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(InternetStatus.isWifiOrMobileConnected(mContext)){
			new ServerUtility(js.toString(), mContext,"RegisterGcm").execute();
			}
			else {
				new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
			}
			return regid;
		}
	}

	
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString("GCMID", "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The same preferences where the id is stored as "GCMID", with the app version it was got for.
		return mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	private void  registerInBackground() {

		Log.e("doinbackground method invoked........................................", "do in background method invoked....................");
		
		new AsyncTask<String, String, String>() {
			
			
			@Override
			protected String doInBackground(String... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mContext);
					}
					// register blocks on the network, hence the background thread. On IOException
					// regid keeps its previous value and only msg records the error.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;	
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
			
			@Override
			@SuppressWarnings("deprecation")
			protected void onPostExecute(String msg) {
				// Runs on the main thread, so the dialog can be shown. msg is ignored; regid is still
				// empty when register failed, and then nothing is stored or sent.
				if (regid.isEmpty())
					return;
				JSONObject js=new JSONObject();
				SharedPreferences sp = mContext.getSharedPreferences( "MoozUpApplicationSharedPreference",Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("GCMID", regid);
				ed.putInt(PROPERTY_APP_VERSION, getAppVersion(mContext));
				ed.commit();
				
				try {
					js.put("email", sp.getString("Email", "noemail@email.com"));
					js.put("gcmcode", regid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("Accessss tttttokkkkkk...............................", "registration id received");
				if(InternetStatus.isWifiOrMobileConnected(mContext))
					new ServerUtility(js.toString(),mContext,"RegisterGcm").execute();
				else {
					new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
				}
				
			}
			
		}.execute(null, null, null);
	}



}
