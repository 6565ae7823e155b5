/*
 * Shows a splash screen with an image slideshow and sends the user down one of several login
 * paths. On creation it opens the local database, then either replays saved credentials as a
 * "login" Task or, when none are saved, schedules a jump to EmailLogin after three seconds unless
 * a button is pressed first. Facebook and Google+ sign-ins each build a profile request and send
 * it as "LoginOrRegister". onTaskComplete turns that reply into a "login" request. On a successful
 * login reply it saves the profile and credentials in shared preferences and opens ChooseAnEvent.
 * The Google client, sign-in flags and current context are static so the static helpers below can
 * reach them.
 */
package com.bralevo.headstartmoozup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.galsanex.moozup.fragments.EventFragment;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.LinkedInOauth;
import com.galsanex.moozup.utils.MoozupDBHelper;
import com.galsanex.moozup.utils.TopExceptionHandler;
import com.norvonia.android.sdk.NorvoNiaAPI;
import com.norvonia.android.sdk.exceptions.NorvoNiaMetaDataNotFoundException;
import com.norvonia.android.sdk.exceptions.NorvoNiaPermissionsNotSatisfied;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class Splash extends Activity implements View.OnClickListener, AsyncTaskListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private Button visitorButton;
	protected int i;
	public Animation anim;
	/**
	 * Set true in onStart, onResume and onPause and false in onStop and onDestroy, so it reads
	 * true while the activity is started.
	 */
	public static boolean splash_status = false;

	/**
	 * Holds the most recently created Splash, assigned in onCreate; resolveSignInError and
	 * finishActivity cast it back to an Activity or Splash.
	 */
	public static Context mContext = null;

	/**
	 * Milliseconds before the automatic switch to EmailLogin, used only when no saved credentials
	 * exist.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	private JSONObject tempJsonobjectCompany;
	private JSONArray companyJsonArray;
	/**
	 * Company sent with a Google registration; replaced by the first organization's name when the
	 * person has organizations, and that replacement stays on this instance for later calls.
	 */
	private String companyName = "NoCompany";

	// ****// Fb variables
	private UiLifecycleHelper uiHelper;
	/**
	 * Passed to UiLifecycleHelper and only logs session changes; the actual Facebook login request
	 * is built in the LoginButton's user-info callback set in onCreate.
	 */
	private Session.StatusCallback statusCallback = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (state.isOpened()) {
				Log.d("FacebookSampleActivity", "Facebook session opened");
			} else if (state.isClosed()) {
				Log.d("FacebookSampleActivity", "Facebook session closed");
			}
		}
	};

	// google plus
	public static GoogleApiClient mGoogleApiClient;
	/**
	 * Request code given to startResolutionForResult; onActivityResult matches it to resume the
	 * Google connection.
	 */
	public static final int RC_SIGN_IN = 0;
	/**
	 * True while a resolution activity is showing, so onConnectionFailed does not launch a second
	 * one.
	 */
	public static boolean mIntentInProgress;
	/**
	 * Set once the user asks for Google sign-in; only then does a connection failure launch the
	 * resolution.
	 */
	public static boolean mSignInClicked;
	/**
	 * Last connection failure seen while no resolution was in progress, kept for
	 * resolveSignInError.
	 */
	public static ConnectionResult mConnectionResult;
	public static Person googlePerson;

	public static com.google.code.linkedinapi.schema.Person linkedinPerson;

	public static LoginButton fb_Button;
	public static GraphUser facebookPerson;
	/**
	 * Provider chosen in the sign-in dialog: 1 LinkedIn, 2 Facebook, 3 Google, and 0 until one is
	 * chosen; onTaskComplete reads 2 and 3 to sign out of that provider after login.
	 */
	public static int flag;

	// Linked IN
	public final static String OAUTH_CALLBACK_HOST = "litestcalback";

	// Norvonia
	protected NorvoNiaAPI norvoNia;

	private GestureDetector mGestureDetector;

	private Typeface roboto_Bold;
	protected Dialog dialog = null;

	protected Handler handler = new Handler();

	private ViewFlipper slideFlipper;

	/**
	 * Picks the direction from the x positions of the down and up events: moving from x=300 to
	 * x=100 shows the next slide with the left animations, 100 to 300 shows the previous one, and
	 * equal x changes nothing. Auto-flipping is stopped while the animations are swapped and the
	 * step is made, then restarted.
	 */
	class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1.getX() > e2.getX()) {
				slideFlipper.stopFlipping();
				slideFlipper.setInAnimation(Splash.this, R.anim.left_in);
				slideFlipper.setOutAnimation(Splash.this, R.anim.left_out);
				slideFlipper.showNext();
				slideFlipper.startFlipping();
			}

			if (e1.getX() < e2.getX()) {
				slideFlipper.stopFlipping();
				slideFlipper.setInAnimation(Splash.this, R.anim.right_in);
				slideFlipper.setOutAnimation(Splash.this, R.anim.right_out);
				slideFlipper.showPrevious();
				slideFlipper.startFlipping();

			}

			// SimpleOnGestureListener returns false here, so the fling is not reported as
			// consumed; onTouchEvent ignores the value anyway.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}

	@Override
	protected void onResume() {
		// The flipper and gesture detector are rebuilt on every resume, and onTouchEvent relies on
		// mGestureDetector, which exists only after the first onResume. norvoNia gets paired
		// resumed and paused calls here and in onPause.
		slideFlipper = (ViewFlipper) findViewById(R.id.imageslider);
		slideFlipper.startFlipping();
		CustomGestureDetector customGestureDetector = new CustomGestureDetector();
		mGestureDetector = new GestureDetector(this, customGestureDetector);
		norvoNia.activityResumed(this);
		super.onResume();
		splash_status = true;
	}

	@Override
	protected void onPause() {
		norvoNia.activityPaused(this);
		super.onPause();
		splash_status = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes through the detector first; its result is
		// ignored and the default handling still runs.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before any other setup, so crashes in later steps, on any thread without its
		// own handler, reach TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(Splash.this));
		// Must come before setContentView below, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;

		try {
			norvoNia = NorvoNiaAPI.getInstance(getApplicationContext());
		} catch (NorvoNiaMetaDataNotFoundException e) {
			e.printStackTrace();
		} catch (NorvoNiaPermissionsNotSatisfied e) {
			e.printStackTrace();
		}

		setContentView(R.layout.activity_splash);

		/* To get the HashKey of facebook */
		try {
			// Computes a SHA digest of each signing certificate of the named package and logs it
			// in Base64, the key-hash form Facebook app registration uses. A missing package or
			// algorithm is only logged.
			PackageInfo info = getPackageManager().getPackageInfo("com.bralevo.moozup",
					PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("Hash key", hashKey);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}

		roboto_Bold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");

		// allow network access on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Only on API levels above Gingerbread. The Facebook and Google callbacks below
			// download profile images synchronously, and this policy lets that run on the main
			// thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		// Checked before the helper opens the database, because opening creates the file. A
		// missing file means the helper's onCreate runs inside getWritableDatabase and
		// DB_IS_CREATED is false. An existing file is opened for reading and the flag is true.
		File database = this.getApplicationContext().getDatabasePath("MoozupDB.db");

		if (false == database.exists()) {
			((MoozUpApplication) getApplication()).setDb(new MoozupDBHelper(Splash.this));
			// by calling this we are making sure that onCreate() of the helper is called immediately
			((MoozUpApplication) getApplication()).getDb().getWritableDatabase();
			((MoozUpApplication) getApplication()).setDB_IS_CREATED(false);
		} else {
			((MoozUpApplication) getApplication()).setDb(new MoozupDBHelper(Splash.this));
			((MoozUpApplication) getApplication()).getDb().getReadableDatabase();
			((MoozUpApplication) getApplication()).setDB_IS_CREATED(true);
		}

		// Built here but connected in onStart; the outcome arrives in onConnected or
		// onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		visitorButton = (Button) findViewById(R.id.splash_visitor_button);
		visitorButton.setOnClickListener(this);

		SharedPreferences Login_sp = getSharedPreferences(
				"MoozUpApplicationSharedPreference_Login", MODE_PRIVATE);
		// Both keys are written together by onTaskComplete after a successful login, so their
		// presence means an earlier session. The credentials are replayed as a "login" request,
		// and its LoginResult reply is handled in onTaskComplete.
		if (Login_sp.contains("userName") && Login_sp.contains("password")) {
			((Button) findViewById(R.id.splash_sign_in_button)).setClickable(false);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", Login_sp.getString("userName", null));
				jsonObject.put("password", Login_sp.getString("password", null));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (InternetStatus.isWifiOrMobileConnected(this)) {
				((MoozUpApplication) getApplication()).setShow_progress(true);
				new Task(Splash.this, jsonObject, "login", //$NON-NLS-1$
				"MoozupServiceV1.svc/").execute();
			} else {
				// Offline with saved credentials: shows the alert, then goes straight to
				// ChooseAnEvent with FLAG_SET_EVENT_HOME true and closes this screen without
				// logging in.
				new CustomAlertDialogClass(Splash.this, "Alert", "Check Your Internet Connection",
						0);
				Intent intent = new Intent(Splash.this, ChooseAnEvent.class);
				intent.putExtra("FLAG_SET_EVENT_HOME", true);
				startActivity(intent);
				finish();
			}
		} else {
			((Button) findViewById(R.id.splash_sign_in_button)).setOnClickListener(this);
			// Scheduled only when nothing is saved. onClick clears the handler, so any button
			// pressed within the 3000 ms stops the jump to EmailLogin.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(Splash.this, EmailLogin.class);
					startActivity(i);
					finish();
				}
			}, SPLASH_TIME_OUT);
		}
		((Button) findViewById(R.id.splash_sign_in_button)).setOnClickListener(this);

		fb_Button = (LoginButton) findViewById(R.id.fb_login_button);
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		// If Facebook returns no email, String.valueOf below turns the missing map entry into the
		// text "null".
		fb_Button.setReadPermissions(Arrays.asList("email", "user_birthday"));
		fb_Button.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {

				// Fires for logins and logouts; a null user means no one is logged in, and then
				// only a log line is written.
				facebookPerson = user;
				if (facebookPerson != null) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("isorganizer", "false");
						jsonObject.put("firstname", ((String.valueOf(facebookPerson.getFirstName()))));
						jsonObject.put("lastname", ((String.valueOf(facebookPerson.getLastName()))));
						// A fresh 16-character value from random(); the follow-up login in
						// onTaskComplete uses the UserName and Password from the server's reply,
						// not this value.
						jsonObject.put("password", random().toString());
						jsonObject.put("company", " ");
						jsonObject.put("email", String.valueOf(user.asMap().get("email")));

						// The picture is fetched synchronously on the calling thread, scaled to
						// fit 800 px, compressed as JPEG at quality 100 and Base64 encoded into
						// photostream, named after the Facebook id.
						URL fb_url = new URL("https://graph.facebook.com/" + user.getId()
								+ "/picture?type=large");
						Bitmap profile_pic = BitmapFactory.decodeStream(fb_url
								.openConnection().getInputStream());
						Bitmap photoBtm = scaleDown(profile_pic, 800, true);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] imageByts = stream.toByteArray();
						Log.e("** fb img size ***", imageByts.length + "");
						jsonObject.put("photostream",
								com.galsanex.moozup.utils.Base64.encodeBytes(imageByts).toString());
						jsonObject.put("photoname", user.getId() + ".jpg");
						// The request JSON is placed on the application object through
						// setReqest_String, and the Task is started with a null payload.
						MoozUpApplication globalVariable = (MoozUpApplication) mContext
								.getApplicationContext();
						globalVariable.setReqest_String(String.valueOf(jsonObject));

						if (InternetStatus.isWifiOrMobileConnected(Splash.this)) {
							((MoozUpApplication) getApplication()).setShow_progress(true);
							new Task(Splash.this, null,
									"LoginOrRegister", "MoozupServiceV1.svc/").execute();
						} else {
							new CustomAlertDialogClass(Splash.this, "Alert",
									"Check Your Internet Connection", 0);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					}

				} else {
					Log.d("******", "You are not logged");
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		handler.removeCallbacksAndMessages(null); // the user chose: no email login after the timeout
		Intent intent = null;
		switch (v.getId()) {
			case R.id.splash_sign_in_button:
				if (InternetStatus.isWifiOrMobileConnected(Splash.this)) {
					
					// Shown only when online. Each of the dialog's four buttons routes back to
					// this onClick, handled by the cases below. Login mode is set to false for
					// this button whether or not the dialog opened.
					dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.sigin_custom_dialog);
					dialog.setCancelable(true);

					dialog.findViewById(R.id.signin_in).setOnClickListener(this);
					dialog.findViewById(R.id.signin_fb).setOnClickListener(this);
					dialog.findViewById(R.id.signin_g).setOnClickListener(this);

					((Button) dialog.findViewById(R.id.login_with_email_id)).setTypeface(roboto_Bold);
					((Button) dialog.findViewById(R.id.login_with_email_id)).setOnClickListener(this);
					dialog.show();
					
				} else {
					new CustomAlertDialogClass(Splash.this, "Alert",
							"Check Your Internet Connection", 0);
				}
				((MoozUpApplication) mContext.getApplicationContext()).setLoginMode(false);
				break;

			case R.id.splash_visitor_button:
				// Visitor path: opens ChooseAnEvent without the home flag, has EventFragment load
				// "GetAllEvents" and sets login mode to true.
				intent = new Intent(Splash.this, ChooseAnEvent.class);
				intent.putExtra("FLAG_SET_EVENT_HOME", false);
				startActivity(intent);
				EventFragment.api_ResultName = "GetAllEvents";
				finish();
				((MoozUpApplication) mContext.getApplicationContext()).setLoginMode(true);
				break;
			case R.id.signin_in:
				// LinkedIn sign-in happens in LinkedInOauth; onTaskComplete has no sign-out step
				// for flag 1.
				flag = 1;
				intent = new Intent(Splash.this, LinkedInOauth.class);
				startActivity(intent);
				dialog.dismiss();
				break;
			case R.id.signin_fb:
				flag = 2;
				// Triggers the Facebook LoginButton; its outcome arrives through the user-info
				// callback set in onCreate.
				fb_Button.performClick();
				dialog.dismiss();
				break;
			case R.id.signin_g:
				flag = 3;
				// If no failure with a resolution has been stored yet, nothing launches now, but
				// mSignInClicked lets the next onConnectionFailed start the resolution.
				signInWithGplus();
				dialog.dismiss();
				break;
			case R.id.login_with_email_id:
				dialog.dismiss();
				startActivity(new Intent(Splash.this, EmailLogin.class));
				// Email path has EventFragment load "GetMyEvents" instead of all events.
				EventFragment.api_ResultName = "GetMyEvents";
				finish();
				break;
		}
	}

	/**
	 * Dispatches on which result key the top-level reply carries; other replies are ignored. A
	 * reply that is not JSON, or that lacks a field read below, throws JSONException, which is
	 * printed and drops the reply. Preferences are committed only after every field is read, so
	 * such a reply writes nothing.
	 */
	@Override
	public void onTaskComplete(String str, boolean check) {

		try {
			// main json obj
			JSONObject jsonObj;
			Intent intent;
			Object json = new JSONTokener(str).nextValue();
			if (json instanceof JSONObject) {

				// The result is nested JSON held as a string, with its own StatusCode (capital S).
				// On 200 the returned UserName and Password are sent as a "login" request, whose
				// LoginResult reply is handled further down; any other code is dropped silently.
				if (((JSONObject) json).has("LoginOrRegisterResult")) {
					JSONObject main_JsonObj = new JSONObject(((JSONObject) json)
							.getString("LoginOrRegisterResult"));

					if (main_JsonObj.getInt("StatusCode") == 200) {
						jsonObj = new JSONObject();
						jsonObj.put("username", main_JsonObj.getString("UserName"));
						jsonObj.put("password", main_JsonObj.getString("Password"));
						if (InternetStatus.isWifiOrMobileConnected(Splash.this)) {
							((MoozUpApplication) getApplication()).setShow_progress(true);
							new Task(Splash.this, jsonObj, "login", // $NON-NLS-1$
									"MoozupServiceV1.svc/").execute();

						} else {
							new CustomAlertDialogClass(Splash.this, "Alert",
									"Check Your Internet Connection", 0);
						}
					}

				} else if (((JSONObject) json).has("AuthenticateUserResult")) {

					// Here the status is read as lower-case statusCode from the top-level object,
					// unlike the nested StatusCode above.
					if (((JSONObject) json).getInt("statusCode") == 200) {
						jsonObj = new JSONObject(((JSONObject) json)
								.getString("AuthenticateUserResult"));
						SharedPreferences sp = getSharedPreferences(
								"MoozUpApplicationSharedPreference", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						if (jsonObj.getString("Salutation").equals(null)
								&& ((JSONObject) json).getString("Salutation").equals("")) {
							ed.putString("Salutation", "");
						} else {
							ed.putString("Salutation", jsonObj.getString("Salutation"));
						}
						ed.putInt("PKPersonId", jsonObj.getInt("PersonId"));
						ed.putString("FirstName", jsonObj.getString("FirstName"));
						ed.putString("LastName", jsonObj.getString("LastName"));
						ed.putString("Designation", jsonObj.getString("Designation"));

						ed.putString("Profile", jsonObj.getString("Profile"));
						ed.putString("PhotoPath", jsonObj.getString("PhotoPath"));

						ed.putString("username", jsonObj.getString("UserName"));
						ed.putString("password", jsonObj.getString("Password"));
						ed.putString("CompanyName", jsonObj.getString("CompanyName"));
						ed.commit();

						// Copies the credentials into the login preference file that onCreate
						// checks, so the next launch logs in automatically.
						SharedPreferences Login_sp = getSharedPreferences(
								"MoozUpApplicationSharedPreference_Login", MODE_PRIVATE);
						SharedPreferences.Editor Login_ed = Login_sp.edit();
						Login_ed.putString("userName", sp.getString("username", ""));
						Login_ed.putString("password", sp.getString("password", ""));
						Login_ed.commit();

						intent = new Intent(Splash.this, ChooseAnEvent.class);
						intent.putExtra("FLAG_SET_EVENT_HOME", false);
						startActivity(intent);
						finish();

						// Runs after ChooseAnEvent is started. signOutFromGplus does nothing
						// unless the Google client is connected, and the Facebook button is
						// clicked again only for flag 2.
						signOutFromGplus();
						if (flag == 2) {
							fb_Button.performClick();
						}
					}

				} // if condition closed for AuthenticateUser
				else if (((JSONObject) json).has("LoginResult")) {

					// Same profile save as above, plus Email, and PersonId stored as "personid" in
					// the default preferences.
					if (((JSONObject) json).getInt("statusCode") == 200) {

						JSONObject tempJsonObject = new JSONObject(((JSONObject) json)
								.getString("LoginResult"));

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
						PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("personid", tempJsonObject.getInt("PersonId")).commit();

						SharedPreferences Login_sp = getSharedPreferences(
								"MoozUpApplicationSharedPreference_Login", MODE_PRIVATE);
						SharedPreferences.Editor Login_ed = Login_sp.edit();
						Login_ed.putString("userName", sp.getString("username", ""));
						Login_ed.putString("password", sp.getString("password", ""));
						Login_ed.commit();

						// Signs out of the provider used before leaving. Flag 0 (a replayed saved
						// login) and flag 1 (LinkedIn) skip this step.
						if (flag == 2) {
							fb_Button.performClick();
						} else if (flag == 3) {
							signOutFromGplus();
						}

						intent = new Intent(Splash.this, ChooseAnEvent.class);
						intent.putExtra("FLAG_SET_EVENT_HOME", false);
						startActivity(intent);
						finish();
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splash_status = false;
	}

	/* To generate random password (16 characters) */
	public static String random() {
		// Each character is generator.nextInt(96) + 32, a code from 32 to 127. For example, 0
		// gives a space (32), 33 gives 'A' (65) and 95 gives 127.
		final int PASSWORD_LENGTH = 16;
		Random generator = new SecureRandom();
		StringBuilder randomStringBuilder = new StringBuilder();
		char tempChar;
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			tempChar = (char) (generator.nextInt(96) + 32);
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to uiHelper first so the Facebook login activity can complete its
		// session; the Google handling follows.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			// A cancelled or failed resolution clears mSignInClicked, so the failure from the
			// reconnect below does not reopen the dialog right away.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			// Reconnects after any resolution result unless a connection is already under way.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects on every start. When an account is already chosen this reaches onConnected,
		// which runs getProfileInformation and sends "LoginOrRegister" without a button press.
		mGoogleApiClient.connect();
		splash_status = true;

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		splash_status = false;

	}

	/**
	 * Does nothing unless connected. clearDefaultAccount makes the next sign-in ask for an account
	 * again, and the disconnect and connect restart the client so it is ready for that.
	 */
	public static void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();

		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Without a resolution, Play services shows its error dialog with request code 0, the same
		// value as RC_SIGN_IN, so onActivityResult handles any result from it as a sign-in result.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
			return;
		}

		// Stores the failure only while no resolution is already showing, and launches it only if
		// the user asked to sign in.
		if (!mIntentInProgress) {
			mConnectionResult = result;
			if (mSignInClicked) {
				resolveSignInError();
			}
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onConnected(Bundle arg0) {

		getProfileInformation();
	}

	public void getProfileInformation() {
		try {
			// A null current person shows a toast and sends nothing.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				googlePerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("isorganizer", "false");
				URL imageUrl = new URL(googlePerson.getImage().getUrl());
				Bitmap profile_pic = BitmapFactory.decodeStream(imageUrl
						.openConnection().getInputStream());
				Bitmap photoBtm = scaleDown(profile_pic, 800, true);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] imageByts = stream.toByteArray();
				Log.e("** google img size ***", imageByts.length + "");
				jsonObject.put("photostream",
						com.galsanex.moozup.utils.Base64.encodeBytes(imageByts).toString());
				jsonObject.put("photoname", googlePerson.getId() + ".jpg");

				// Parses the string form of the person's name as JSON for givenName and
				// familyName. An empty value becomes "FirstName" or "LastName"; a missing key
				// throws and the outer catch drops the request.
				JSONObject nameJson = new JSONObject(String.valueOf(googlePerson.getName()));
				String tempFirstName = nameJson.getString("givenName");
				if (TextUtils.isEmpty(tempFirstName)) {
					tempFirstName = "FirstName";
				}
				String tempLastName = nameJson.getString("familyName");
				if (TextUtils.isEmpty(tempLastName)) {
					tempLastName = "LastName";
				}
				Log.e("temp names", String.valueOf(nameJson));
				jsonObject.put("firstname", tempFirstName);
				jsonObject.put("lastname", tempLastName);
				jsonObject.put("password", random().toString());
				try {
					// Failures from here on, including starting the Task, are printed by this
					// inner catch without showing the toast.
					String organizationsJson = String.valueOf(googlePerson.getOrganizations());
					if (googlePerson.hasOrganizations()) {
						companyJsonArray = new JSONArray(organizationsJson);
						tempJsonobjectCompany = companyJsonArray.getJSONObject(0);
						companyName = tempJsonobjectCompany.getString("name");
					}
					jsonObject.put("company", companyName);
					// The email sent is the Google account name.
					jsonObject.put("email",
							String.valueOf(Plus.AccountApi.getAccountName(mGoogleApiClient)));

					MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
					globalVariable.setReqest_String(String.valueOf(jsonObject));

					if (InternetStatus.isWifiOrMobileConnected(Splash.this)) {
						((MoozUpApplication) getApplication()).setShow_progress(true);
						Log.e("jsonobj..... Google", globalVariable.getReqest_String());
						new Task(Splash.this, null, "LoginOrRegister",
								"MoozupServiceV1.svc/").execute();
					} else {
						new CustomAlertDialogClass(Splash.this, "Alert",
								"Check Your Internet Connection", 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(Splash.this, "Person information is null", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	/**
	 * Skipped entirely while the client is connecting, including the flag. Otherwise it marks the
	 * click and tries the stored resolution.
	 */
	public static void signInWithGplus() {
		if (!mGoogleApiClient.isConnecting()) {
			mSignInClicked = true;
			resolveSignInError();
		}
	}

	/**
	 * Acts only when a stored failure has a resolution. It starts that resolution on mContext with
	 * RC_SIGN_IN. If the intent cannot be sent, it clears the in-progress flag and reconnects to
	 * get a fresh result.
	 */
	public static void resolveSignInError() {
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult((Activity) mContext, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {

				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * Scales by the smaller of the two ratios so the whole image fits a square of maxImageSize
	 * while keeping its aspect. For example, 1600x1200 with 800 gives ratio min(0.5, 0.667) = 0.5,
	 * so 800x600. Smaller images are enlarged: 400x300 gives ratio 2, so 800x600.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize
				/ realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());
		return Bitmap.createScaledBitmap(realImage, width, height, filter);
	}

	/**
	 * Finishes whichever Splash last ran onCreate; if mContext holds anything else, the cast
	 * throws ClassCastException.
	 */
	public static void finishActivity(){
        
		((Splash) Splash.mContext).finish();
	}

}
