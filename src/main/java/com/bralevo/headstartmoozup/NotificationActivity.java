/*
 * Shows announcements or network requests in a list, choosing which from the intent's "FLAG" extra
 * and fetching them with a JSON request built from stored credentials and sent through Task.
 * onTaskComplete decides what to do by which result key the reply carries. List replies fill the
 * public static array and build a NotificationAdapter over it. Accept and reject replies remove
 * the entry at NotificationAdapter.viewIndex from that same array. The array is static, so it
 * outlives the activity instance and is set back to null in onDestroy.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanex.moozup.adapters.NotificationAdapter;
import com.galsanex.moozup.gcm.GcmIntentService;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationActivity extends Activity implements
		AsyncTaskListener {
	private NotificationAdapter notiAdapter = null;
	private ListView notificationsList = null;
	private LinearLayout blankLayout;
	public static JSONArray array=null;
	private TextView  notifi_message ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the default uncaught exception handler for every thread in the process, not
		// only for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
				this));
		
		setContentView(R.layout.notification_activity_main);
		// On API 16 and above, the current thread gets a policy that permits all operations, so
		// StrictMode flags nothing on it; older versions keep the default policy.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		// The drawable is looked up by name in the app package; if no "ACTIONBAR_BG" exists,
		// getIdentifier returns 0 and getDrawable throws Resources.NotFoundException.
		getActionBar().setBackgroundDrawable(getResources().getDrawable((
				getResources().getIdentifier("ACTIONBAR_BG", "drawable",
						getPackageName()))));
		getActionBar().setIcon(R.drawable.left_arrow);

		// The platform title view is found by its internal id name and may be absent, which is why
		// it is null-checked before being recoloured.
		int id = getResources().getIdentifier("action_bar_title", "id",
				"android");
		TextView yourTextView = (TextView) findViewById(id);
		if (yourTextView != null)
			yourTextView.setTextColor(getResources().getColor(getResources()
					.getIdentifier("ACTIONBAR_TITLE_COLOR", "color",
							getPackageName())));

		// A FLAG of 1 requests announcements and 2 requests network requests; a missing extra
		// reads as 0 and sends no request, so the list stays empty.
		if (getIntent().getIntExtra("FLAG", 0) == 1) {
			announcementsRequestServiceCall();
		} else if (getIntent().getIntExtra("FLAG", 0) == 2) {
			friendRequestServiceCall();
		}

		// onTaskComplete writes to these views, so they must be assigned before any reply is
		// handled.
		blankLayout = (LinearLayout) findViewById(R.id.people_default);
		notificationsList = (ListView) findViewById(R.id.notification_list);
		notifi_message = (TextView)this.findViewById(R.id.notifi_message);

		GcmIntentService.setBadge(getApplicationContext(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
		// Because array is static, clearing it keeps the next instance from showing or editing
		// entries left by this one.
		array = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * The reply carries "NetworkNotificationListResult" and is shown with adapter mode 2; a
	 * missing EVENT_ID is sent as "0".
	 */
	public void friendRequestServiceCall() {
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("username", MoozUpApplication.get_SP(this)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(this)
					.getString("password", "").toString());
			reqObj.put("conferenceid", MoozUpApplication.get_SP(this)
					.getString("EVENT_ID", "0"));
			if (InternetStatus.isWifiOrMobileConnected(this)) {
				new Task(this, reqObj, "NetworkNotificationList",
						"MoozupService.svc/").execute();
			} else {
				new CustomToastMessageClass(this,
						"Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the network request, this body also carries the GCM id ("NOGCM" if none is stored),
	 * and it reaches Task through the application object while Task itself gets null; the
	 * "GetTop5NotificationsResult" reply uses adapter mode 1.
	 */
	public void announcementsRequestServiceCall() {
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("username", MoozUpApplication.get_SP(this)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(this)
					.getString("password", "").toString());
			reqObj.put("conferenceid", MoozUpApplication.get_SP(this)
					.getString("EVENT_ID", "0"));
			reqObj.put("gcmcode", this.getSharedPreferences(
					"MoozUpApplicationSharedPreference", Activity.MODE_PRIVATE).getString(
					"GCMID", "NOGCM"));

			// The request body is handed over through the application object
			MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
			globalVariable.setReqest_String(reqObj.toString());
			if (InternetStatus.isWifiOrMobileConnected(this)) {
				new Task(this, null,
						"GetTop5Notifications", "MoozupService.svc/").execute();
			} else {
				new CustomToastMessageClass(this,
						"Check Your Internet Connection");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * List replies are checked under "statusCode" and accept/reject replies under "statuscode"; if
	 * the expected key is absent, getInt throws a JSONException that is caught, and the list is
	 * left unchanged.
	 */
	@Override
	public void onTaskComplete(String response, boolean flag) {
		try {
			Object json = new JSONTokener(response).nextValue();
			
		    if(((JSONObject)json).has("NetworkNotificationListResult")){
				
				if (((JSONObject)json).getInt("statusCode") == 200) {
					array = new JSONArray(((JSONObject)json).getString("NetworkNotificationListResult"));
					if (array.length() > 0) {
						notiAdapter = new NotificationAdapter(this, array, 2);
					} else {
						notifi_message.setText("No new notifications");
						notificationsList.setVisibility(View.GONE);
						blankLayout.setVisibility(View.VISIBLE);
					}
				}
			}else if(((JSONObject)json).has("GetTop5NotificationsResult")){
				if (((JSONObject)json).getInt("statusCode") == 200) {
					array = new JSONArray(((JSONObject)json).getString("GetTop5NotificationsResult"));
					if (array.length() > 0) {
						notiAdapter = new NotificationAdapter(this, array, 1);
					} else {
						notifi_message.setText("No announcements found");
						notificationsList.setVisibility(View.GONE);
						blankLayout.setVisibility(View.VISIBLE);
					}
				}
			}else if(((JSONObject)json).has("RejectNetworkReqResult")){
				if (((JSONObject)json).getInt("statuscode") == 200) {
					// On API 19 and above the entry is removed in place and the server's message
					// is toasted; older versions rebuild the array with RemoveJSONArray and show
					// no toast.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						new CustomToastMessageClass(this,((JSONObject)json).getString("RejectNetworkReqResult"));
						array.remove(NotificationAdapter.viewIndex);
					} else {
						array = RemoveJSONArray(array, NotificationAdapter.viewIndex);
					}
				}
			}else if(((JSONObject)json).has("AcceptMyNetworkReqResult")){
				if (((JSONObject)json).getInt("statuscode") == 200) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
						new CustomToastMessageClass(this,((JSONObject)json).getString("AcceptMyNetworkReqResult"));
						array.remove(NotificationAdapter.viewIndex);
					} else {
						array = RemoveJSONArray(array, NotificationAdapter.viewIndex);
					}
				}
			}
			
			// This runs after every reply. For example, accepting the only pending request leaves
			// a length-0 array after the removal, so the list is hidden and the blank layout is
			// shown.
			if (array != null && array.length() > 0) {
				notificationsList.setAdapter(notiAdapter);
				notiAdapter.notifyDataSetChanged();
			} else {
				notifi_message.setText("No new notifications");
				notificationsList.setVisibility(View.GONE);
				blankLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// Copies the array without the element at pos (JSONArray.remove needs API 19)
	public static JSONArray RemoveJSONArray(JSONArray jarray, int pos)
	{
	    // Copies every element except the one at pos, so [a, b, c] with pos 1 gives [a, c]; a pos
	    // outside the array, such as -1 or 3, gives a full copy, and an exception stops the copy
	    // and returns what was copied so far.
	    JSONArray Njarray=new JSONArray();
	    try{
	        for(int i=0; i<jarray.length();i++){
	            if(i!=pos)
	                Njarray.put(jarray.get(i));
	        }
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    return Njarray;
	}
}
