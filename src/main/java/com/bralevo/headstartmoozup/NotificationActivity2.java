/*
 * Shows one feature group of notifications and handles the answers to the actions taken from its
 * rows. onCreate styles the action bar and parses the group from the intent extra. A non-empty
 * array sets the title and fills the list through NotificationAdapter2; an empty one shows the
 * empty view. onTaskComplete tells answers apart by their top-level key. It toasts the message for
 * network and meeting answers, and on a mark-read answer updates AllNotificationsActivity and
 * closes.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galsanex.moozup.adapters.NotificationAdapter2;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All notifications of one feature group, opened by the "N more.." button of
 * AllNotificationsActivity with the group as JSON text in the "NotificationsArray" extra.
 * NotificationAdapter2 sends its Tasks with this activity as listener.
 */
public class NotificationActivity2 extends Activity implements AsyncTaskListener {

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
				NotificationActivity2.this));
		setContentView(R.layout.notification_activity2);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		// The background drawable is looked up by its name, ACTIONBAR_BG, at run time rather than
		// through a generated R id.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources()
				.getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
		getActionBar().setIcon(R.drawable.left_arrow);

		// The default preference store holds all_NotificationsCount, which the mark-read branch
		// lowers.
		preferences = PreferenceManager.getDefaultSharedPreferences(NotificationActivity2.this);

		ListView notificationsList = (ListView) findViewById(R.id.notification2_list);
		try {
			// If the extra does not parse as an array, the exception is caught, the list gets no
			// adapter, and the empty view stays hidden.
			JSONArray array = new JSONArray(getIntent().getStringExtra("NotificationsArray"));
			if (array.length() > 0) {
				// The title is taken from the first item only, so every item is expected to share
				// its Feature.
				getActionBar().setTitle(array.getJSONObject(0).getString("Feature"));
				notificationsList.setAdapter(new NotificationAdapter2(this, array));
			} else {
				notificationsList.setVisibility(View.GONE);
				findViewById(R.id.notification2_empty).setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow finishes this screen and returns to whatever started it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Accept and reject answers show the server's message. The mark-read answer that each of
	 * those clicks also brings is handled as in AllNotificationsActivity: the list there is
	 * reloaded, the count goes down, and this screen closes.
	 */
	@Override
	public void onTaskComplete(String response, boolean flag) {
		try {
			Object json = new JSONTokener(response).nextValue();

			// The cast assumes an object answer. The status key is spelled statusCode for
			// mark-read and meeting answers but statuscode for network answers, and each branch
			// reads its own spelling.
			if (((JSONObject) json).has("MarkNotificationsAsReadResult")) {
				if (((JSONObject) json).getInt("statusCode") == 200) {
					AllNotificationsActivity.getAllNotificationsList();
					SharedPreferences.Editor editor = preferences.edit();
					// Each successful mark-read answer lowers the stored count by one. An absent
					// count starts from 0, so it is stored as -1.
					editor.putInt("all_NotificationsCount", preferences.getInt("all_NotificationsCount", 0) - 1);
					editor.commit();

					// Only feature id 3, read from the application state, makes the event features
					// of AllNotificationsActivity refresh.
					if (((MoozUpApplication) getApplicationContext()).getNotification_featureid() == 3) {
						AllNotificationsActivity.setEventFeatures(NotificationActivity2.this);
					}
					finish();
				}
			} else if (((JSONObject) json).has("AcceptMyNetworkReqResult")) {
				if (((JSONObject) json).getInt("statuscode") == 200) {
					new CustomToastMessageClass(this, ((JSONObject) json).getString("AcceptMyNetworkReqResult"));
				}
			} else if (((JSONObject) json).has("RejectNetworkReqResult")) {
				if (((JSONObject) json).getInt("statuscode") == 200) {
					new CustomToastMessageClass(this, ((JSONObject) json).getString("RejectNetworkReqResult"));
				}
			} else if (((JSONObject) json).has("AcceptMeetingResult")) {
				if (((JSONObject) json).getInt("statusCode") == 200) {
					new CustomToastMessageClass(this, ((JSONObject) json).getString("AcceptMeetingResult"));
				} else if (((JSONObject) json).getInt("statusCode") == 404) {
					new CustomToastMessageClass(this, new JSONObject(((JSONObject) json)
							.getString("AcceptMeetingResult")).getString("message"));
				}
			} else if (((JSONObject) json).has("DeclineMeetingResult")) {
				if (((JSONObject) json).getInt("statusCode") == 200) {
					new CustomToastMessageClass(this, ((JSONObject) json).getString("DeclineMeetingResult"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
