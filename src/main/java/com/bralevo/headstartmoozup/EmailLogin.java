/*
 * Signs the user in with email and password and, on success, saves the returned profile so the app
 * can open the event list. A tap on the button checks the form, builds a JSON body with username
 * and password, and starts a Task against the login method only when Wi-Fi or mobile data is
 * connected. The answer comes back through onTaskComplete. A 200 answer writes the profile into
 * the named preference store, the person id into the default store and the credentials into a
 * separate login store, then replaces this screen with ChooseAnEvent. Any other answer leaves the
 * form open with a toast.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Email and password sign-in. Started by Splash. A successful login leaves the same preferences
 * as Splash's LoginResult branch, so the next start logs in by itself.
 */
public class EmailLogin extends Activity implements AsyncTaskListener {

	private EditText emailText, passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(EmailLogin.this));
		setContentView(R.layout.email_login);

		emailText = (EditText) findViewById(R.id.email_login_email);
		passwordText = (EditText) findViewById(R.id.email_login_password);

		((Button) findViewById(R.id.email_login_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = emailText.getText().toString().trim();
				String password = passwordText.getText().toString();
				if (email.length() == 0 || password.length() == 0) {
					new CustomToastMessageClass(EmailLogin.this, "Enter email and password");
					return;
				}
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("username", email);
					jsonObject.put("password", password);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Offline, no Task is made and an alert is shown instead. Online, the
				// application's progress flag is set to true before the Task starts.
				if (InternetStatus.isWifiOrMobileConnected(EmailLogin.this)) {
					((MoozUpApplication) getApplication()).setShow_progress(true);
					new Task(EmailLogin.this, jsonObject, "login", "MoozupServiceV1.svc/").execute();
				} else {
					new CustomAlertDialogClass(EmailLogin.this, "Alert",
							"Check Your Internet Connection", 0);
				}
			}
		});
	}

	@Override
	public void onTaskComplete(String str, boolean check) {
		try {
			// nextValue may return a string, array or number rather than an object; the instanceof
			// check sends those to the failure toast. A missing statusCode makes getInt throw,
			// which also ends at the toast.
			Object json = new JSONTokener(str).nextValue();
			if (json instanceof JSONObject && ((JSONObject) json).has("LoginResult")
					&& ((JSONObject) json).getInt("statusCode") == 200) {

				// LoginResult holds JSON as text, so it is parsed a second time to read the
				// profile fields. Any missing field throws, nothing is committed, and the failure
				// toast shows.
				JSONObject tempJsonObject = new JSONObject(((JSONObject) json).getString("LoginResult"));

				// the same keys as Splash's LoginResult branch
				SharedPreferences sp = getSharedPreferences(
						"MoozUpApplicationSharedPreference", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("Salutation", tempJsonObject.getString("Salutation"));
				ed.putInt("PKPersonId", tempJsonObject.getInt("PersonId"));
				ed.putString("FirstName", tempJsonObject.getString("FirstName"));
				ed.putString("LastName", tempJsonObject.getString("LastName"));
				ed.putString("Designation", tempJsonObject.getString("Designation"));
				ed.putString("Profile", tempJsonObject.getString("Profile"));
				ed.putString("PhotoPath", tempJsonObject.getString("PhotoPath"));
				ed.putString("username", tempJsonObject.getString("UserName"));
				ed.putString("password", tempJsonObject.getString("Password"));
				ed.putString("CompanyName", tempJsonObject.getString("CompanyName"));
				ed.putString("Email", tempJsonObject.getString("Email"));
				ed.commit();
				// The person id is written twice: as PKPersonId in the named store and as personid
				// in the default store.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("personid", tempJsonObject.getInt("PersonId")).commit();

				SharedPreferences Login_sp = getSharedPreferences(
						"MoozUpApplicationSharedPreference_Login", MODE_PRIVATE);
				SharedPreferences.Editor Login_ed = Login_sp.edit();
				// The credentials are read back from the store committed just above. The key here
				// is userName, while the named store uses username.
				Login_ed.putString("userName", sp.getString("username", ""));
				Login_ed.putString("password", sp.getString("password", ""));
				Login_ed.commit();

				Intent intent = new Intent(EmailLogin.this, ChooseAnEvent.class);
				// FLAG_SET_EVENT_HOME is passed as false to the event chooser.
				intent.putExtra("FLAG_SET_EVENT_HOME", false);
				startActivity(intent);
				finish();
				// finish takes the login screen off the back stack, and return skips the failure
				// toast below.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// a wrong password (non-200) or an unreadable answer: the form stays
		new CustomToastMessageClass(EmailLogin.this, "Invalid email or password");
	}
}
