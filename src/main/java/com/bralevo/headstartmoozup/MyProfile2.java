/*
 * Shows one person's profile and lets the viewer act on it: star, chat, network request, meeting
 * request and speaker feedback, plus profile editing, password change and privacy settings on the
 * viewer's own profile. onCreate decides the first button visibility from the application feature
 * flags and from whether the USER_ID extra equals the stored PKPersonId, then sends a
 * getprofileinfo request. Replies are handled in onTaskComplete, which picks a branch by the
 * result key in the reply; the profile reply calls setData to fill the views and load the
 * relationship flags. The profile JSON, the relationship flags, and the shared dialog and view
 * fields are read by later click handlers and replies, so those handlers depend on the profile
 * reply having arrived first. Image results are decoded, scaled to 800 pixels, rotated by EXIF and
 * stored as JPEG bytes in imageByts.
 */
package com.bralevo.headstartmoozup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galsanex.moozup.fragments.PeopleFragment;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.objects.InterestObject;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements AsyncTaskListener so that Task objects built with this activity can hand their reply
 * text to onTaskComplete.
 */
public class MyProfile2 extends Activity implements AsyncTaskListener {
	/**
	 * Public and static, so it outlives this instance and any class can reach it; setData appends
	 * one list per non-empty interest group, holding for each interest its pkmasterid when IsSet
	 * is true and 0 otherwise, and onCreate replaces it with a new empty list each time the
	 * activity is created.
	 */
	public static ArrayList<ArrayList> main_AL;
	/**
	 * Root names of the non-empty interest groups in server order; entry i lines up with
	 * childItems entry i and main_AL entry i, because all three are appended together in setData.
	 */
	private ArrayList<String> parentItems;
	/**
	 * One ArrayList of InterestObject per interest group, parallel to parentItems; handed to
	 * EditMyProfile inside a Bundle under ARRAYLIST.
	 */
	private ArrayList<Object> childItems;
	private TextView firstName, designation, description, interestAreas;
	private ImageView photo, facebook, linkedin, twitter;
	/**
	 * Parsed profile from the last profile reply that reached setData; it stays null until then,
	 * and the chat, meeting, feedback and network handlers all read it.
	 */
	private JSONObject profile = null;
	/**
	 * Raw Facebook, LinkedIn and Twitter values from the profile; setData greys out the icons for
	 * blank ones, and each click handler checks its value again before opening it.
	 */
	private String fb, ln, tw;
	private RatingBar speakerRating;
	private RelativeLayout ratingLayout;
	/**
	 * Relationship state loaded from the profile reply and rewritten locally by the add, delete,
	 * accept and reject replies; showAlertDialog chooses its action from the combination of the
	 * last three flags, and setData chooses the star icon from isstar.
	 */
	private boolean isstar, isinmynetwork, isrequestsent, isrequestreceive;
	/**
	 * A second parse of GetProfileInfoResult; its toString text is passed to EditMyProfile as the
	 * profile extra.
	 */
	private Object editJsonObject;

	private Typeface roboto_Light;
	/**
	 * Set to true whenever onActivityResult places a new bitmap in photo.
	 */
	private boolean photo_update_flag = false;
	/**
	 * JPEG bytes, at quality 100, of the last scaled photo that onActivityResult produced.
	 */
	private byte[] imageByts = null;
	private String imgFileName;

	/**
	 * Makes sure performCrop runs at most once per activity instance: onActivityResult sets it
	 * after the first crop request, and nothing in this class sets it back to false.
	 */
	private boolean cropImage_Status = false;
	/**
	 * Profile object from the last profile reply with status 200; the chat handler reads PersonId
	 * from it.
	 */
	private JSONObject temp_jsonObject = null;
	private ImageButton starButton, chatButton, myNetworkButton,
			meetingButton;
	/**
	 * Text box of the most recently opened feedback dialog; the PostSpeakerFeedBack reply checks
	 * it to decide whether to clear and close that dialog.
	 */
	private EditText comment;
	private ImageButton speakerFeedbackComment;
	private Dialog messagedialog;
	/**
	 * Kept as a field because the ChangePassword reply saves its trimmed text as the stored
	 * password after the server accepts the change.
	 */
	private EditText new_pwd = null;

	/**
	 * The change-password and privacy flows both write view and dialog, so onTaskComplete shows,
	 * dismisses or cancels whichever of those dialogs was opened last.
	 */
	private View view;
	private AlertDialog dialog = null;
	/**
	 * toggleButton_1 maps to ReceiveMeetingRequests and toggleButton_2 to ReceiveMeetingEmails,
	 * both when loading the settings and when sending them.
	 */
	private ToggleButton toggleButton_1, toggleButton_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Thread.setDefaultUncaughtExceptionHandler applies process-wide, so TopExceptionHandler
		// receives uncaught exceptions from every thread, not only from this screen.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		setContentView(R.layout.my_profile);

		// This single Roboto Light typeface is reused for the interest, name, designation,
		// description and menu option texts.
		roboto_Light = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		// Keeps the soft keyboard from opening on its own when the screen appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		speakerRating = (RatingBar) findViewById(R.id.speaker_ratingbar);
		starButton = (ImageButton) findViewById(R.id.addStar_button);
		chatButton = (ImageButton) findViewById(R.id.chat_button);
		interestAreas = (TextView) findViewById(R.id.profile_interestareas);
		ratingLayout = (RelativeLayout) findViewById(R.id.profile_rating_layout);
		interestAreas.setTypeface(roboto_Light);
		speakerFeedbackComment = (ImageButton) findViewById(R.id.speaker_comment_feedback);
		myNetworkButton = (ImageButton) findViewById(R.id.user_profile_netwrokButton);
		meetingButton = (ImageButton) findViewById(R.id.user_profile_meetingButton);

		parentItems = new ArrayList<String>();
		childItems = new ArrayList<Object>();
		main_AL = new ArrayList<ArrayList>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		// The action-bar background drawable is looked up by name at runtime, and getIdentifier
		// returns 0 when no drawable named ACTIONBAR_BG exists in this package.
		int id = getResources().getIdentifier("ACTIONBAR_BG", "drawable",
				getPackageName());
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(id));
		getActionBar().setIcon(R.drawable.left_arrow);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
			// The inflated title layout contains actionbar_title, which is filled with "My
			// Profile" or "Profile" just below.
			getActionBar().setCustomView(
				getLayoutInflater().inflate(R.layout.action_bar_title, null),
				new ActionBar.LayoutParams(
						ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		// These application feature flags set only the first visibility: the own-profile check
		// below, setData and the speaker branch of the profile reply can all change it again.
		if (((MoozUpApplication) getApplicationContext()).isStaredActive) {
			starButton.setVisibility(View.VISIBLE);
		} else {
			starButton.setVisibility(View.GONE);
		}

		if (((MoozUpApplication) getApplicationContext()).isChatingActive) {
			chatButton.setVisibility(View.VISIBLE);
		} else {
			chatButton.setVisibility(View.GONE);
		}
		
		if (((MoozUpApplication) getApplicationContext())
				.isMeetingRequestActive()) {
			meetingButton.setVisibility(View.VISIBLE);
		} else {
			meetingButton.setVisibility(View.GONE);
		}
		if (((MoozUpApplication) getApplicationContext())
				.isNetworkRequestActive()) {
			myNetworkButton.setVisibility(View.VISIBLE);
		} else {
			myNetworkButton.setVisibility(View.GONE);
		}
		
		// Own-profile check: the stored PKPersonId is turned into text and compared with the
		// USER_ID extra; for example extra "42" and stored 42 match, so the rating row and all
		// four action buttons are hidden. A missing USER_ID extra makes getStringExtra return null
		// and this call throw.
		if (getIntent().getStringExtra("USER_ID").equals(
				Integer.toString(MoozUpApplication.get_SP(MyProfile2.this)
						.getInt("PKPersonId", 0)))) {
			ratingLayout.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
			chatButton.setVisibility(View.GONE);
			myNetworkButton.setVisibility(View.GONE);
			meetingButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.actionbar_title))
					.setText("My Profile");
		} else {
			((TextView) findViewById(R.id.actionbar_title)).setText("Profile");
		}

		// An own-profile request carries only personid; a request for someone else also carries
		// the event id from EVENT_ID and the viewer's own id as loginpersonid.
		JSONObject jsonObject = new JSONObject();
		try {
			String uid = this.getIntent().getExtras().getString("USER_ID");

			if (Integer.parseInt(uid) == MoozUpApplication
					.get_SP(MyProfile2.this).getInt("PKPersonId", 0)) {
				jsonObject.put("personid", uid);
			} else {

				jsonObject.put("personid", uid);
				jsonObject.put("conferenceid", MoozUpApplication
						.get_SP(MyProfile2.this).getString("EVENT_ID", "0"));
				jsonObject.put("loginpersonid", Integer.toString(MoozUpApplication
						.get_SP(MyProfile2.this)
						.getInt("PKPersonId", 0)));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When there is no connection, a dialog is shown and setData, which swaps
		// myProfile_DummyLayout for myProfile_MainLayout, is never reached from this request.
		if (InternetStatus.isWifiOrMobileConnected(this)) {
			((MoozUpApplication) getApplication()).setShow_progress(true);
			new Task(MyProfile2.this, jsonObject, "getprofileinfo",
					"MoozupServiceV1.svc/").execute();
		} else
			new CustomAlertDialogClass(this, "Alert",
					"Please Connect To the Internet", 0);
		// The network button has no fixed action; showAlertDialog reads the current relationship
		// flags to choose between add, remove, accept/reject and cancel.
		myNetworkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog();
			}
		});

		// Every press sends AddPersonToStared; the reply's isstared value sets the star icon, so
		// the server decides the resulting state.
		starButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				networkServiceRequist(
						getIntent().getStringExtra("USER_ID"),
						"AddPersonToStared");
			}

		});

		// Copies the photo path, full name and PersonId into the application object before opening
		// ChatingActivity; profile and temp_jsonObject are both null until a profile reply has
		// arrived.
		chatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent chatIntent = new Intent(MyProfile2.this,
							ChatingActivity.class);
					((MoozUpApplication) getApplication()).setChat_image(profile
							.getString("PhotoPath"));
					((MoozUpApplication) getApplication())
							.setChat_name(profile.optString("FirstName") + " "
									+ profile.optString("LastName"));
					((MoozUpApplication) getApplication()).setOtherid(temp_jsonObject.getInt("PersonId"));
					startActivity(chatIntent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Only ratings set by the user and above zero are sent; the float is cut to a whole
		// number, so 3.5 is sent as "3", and the comment goes out empty.
		speakerRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (fromUser && rating > 0) {

					JSONObject reqObj = new JSONObject();

					try {

						reqObj.put("personid", Integer.toString(MoozUpApplication
								.get_SP(MyProfile2.this)
								.getInt("PKPersonId", 0)));
						reqObj.put("conferenceid", MoozUpApplication
								.get_SP(MyProfile2.this)
								.getString("EVENT_ID", "0"));
						reqObj.put("speakerid", getIntent().getStringExtra(
								"USER_ID"));
						reqObj.put("rating", Integer.toString((int)rating));
						reqObj.put("comment", "");
						MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
						// This Task is built with null JSON, so the request body is handed over
						// through setReqest_String on the application object, and it is set before
						// the Task starts.
						globalVariable.setReqest_String(reqObj.toString());
						
						((MoozUpApplication) getApplication()).setShow_progress(true);

						if (InternetStatus
								.isWifiOrMobileConnected(MyProfile2.this)) {
							new Task(MyProfile2.this, null,
									"PostSpeakerFeedBack", "MoozupServiceV1.svc/")
									.execute();
						} else {
							new CustomToastMessageClass(MyProfile2.this,
									"No internet connection");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Each press builds a new Dialog and replaces messagedialog and comment, so the feedback
		// reply only ever works with the most recent dialog.
		speakerFeedbackComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messagedialog = new Dialog(MyProfile2.this);
				messagedialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				// Looks up the platform title divider by name; findViewById returns null when the
				// dialog has no such view, and the colour is changed only when the divider exists.
				int divierId = messagedialog.getContext().getResources()
						.getIdentifier("android:id/titleDivider", null, null);
				View divider = messagedialog.findViewById(divierId);
				if (divider != null)
					divider.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				messagedialog.setContentView(R.layout.feedback_speaker_level);
				messagedialog.setCancelable(true);
				messagedialog.setCanceledOnTouchOutside(true);

				comment = (EditText) messagedialog
						.findViewById(R.id.fb_speaker_level_edittext);

				Button submit = (Button) messagedialog
						.findViewById(R.id.fb_speaker_button);
				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						// Blank or whitespace-only comments are refused with a toast. The rating
						// sent with a comment comes from the loaded profile's Rating field, not
						// from the rating bar's current value.
						if(comment.getText().toString().trim().length()>0)
						{
							
							JSONObject reqObj = new JSONObject();

							try {

								reqObj.put("personid", Integer
										.toString(MoozUpApplication.get_SP(
												MyProfile2.this).getInt(
												"PKPersonId", 0)));
								reqObj.put("conferenceid", MoozUpApplication
										.get_SP(MyProfile2.this)
										.getString("EVENT_ID", "0"));
								reqObj.put("speakerid", getIntent()
										.getStringExtra("USER_ID"));
								reqObj.put("rating", Integer.toString(profile.optInt("Rating")));
								reqObj.put("comment", comment.getText().toString());

								MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
								globalVariable.setReqest_String(reqObj
										.toString());

								((MoozUpApplication) getApplication())
										.setShow_progress(true);

								if (InternetStatus
										.isWifiOrMobileConnected(MyProfile2.this)) {
									new Task(MyProfile2.this, null,
											"PostSpeakerFeedBack",
											"MoozupServiceV1.svc/").execute();
								} else {
									new CustomToastMessageClass(MyProfile2.this,
											"No internet connection");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else
						{
							new CustomToastMessageClass(MyProfile2.this,"Fill The Comment Field");
						}
					}
				});

				messagedialog.show();
			}
		});
	}

	/**
	 * Builds a request from the stored username, password and EVENT_ID, adds friendid or
	 * favoritepersonid depending on method_name, and starts a Task with that method name; a name
	 * other than the three handled here sends nothing.
	 */
	private void networkServiceRequist(String friend_or_request_id,
			String method_name) {

		((MoozUpApplication) getApplication()).setShow_progress(true);
		JSONObject req_Obj = new JSONObject();

		try {
			req_Obj.put("username", MoozUpApplication
					.get_SP(MyProfile2.this).getString("username", "")
					.toString());

			req_Obj.put("password", MoozUpApplication
					.get_SP(MyProfile2.this).getString("password", "")
					.toString());
			req_Obj.put("conferenceid", MoozUpApplication
					.get_SP(MyProfile2.this).getString("EVENT_ID", "0"));

			if (InternetStatus.isWifiOrMobileConnected(MyProfile2.this)) {

				if (method_name == "AddToMyNetwork") {

					req_Obj.put("friendid", friend_or_request_id);
					new Task(MyProfile2.this, req_Obj, "AddToMyNetwork",
							"MoozupServiceV1.svc/").execute();

				} else if (method_name == "DeleteMyNetworkReq") {

					req_Obj.put("friendid", friend_or_request_id);
					new Task(MyProfile2.this, req_Obj, "DeleteMyNetworkReq",
							"MoozupServiceV1.svc/").execute();
				} else if (method_name == "AddPersonToStared") {

					req_Obj.put("favoritepersonid", friend_or_request_id);
					new Task(MyProfile2.this, req_Obj, "AddPersonToStared",
							"MoozupServiceV1.svc/").execute();

				}

				
			} else {
				new CustomToastMessageClass(MyProfile2.this,
						"Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills every profile view from the reply text, loads the social links and relationship flags,
	 * and sets the button states. A JSONException stops the filling at the failing field, but the
	 * layout swap at the end still runs because it sits after the catch.
	 */
	void setData(String jsonProfile) {
		Log.e("jdoe", "profile page-1");
		try {
			facebook = (ImageView) findViewById(R.id.user_profile_facebook);
			linkedin = (ImageView) findViewById(R.id.user_profile_linkedin);
			twitter = (ImageView) findViewById(R.id.user_profile_twitter);
			profile = new JSONObject(jsonProfile);
			photo = (ImageView) findViewById(R.id.edit_image);
			firstName = (TextView) findViewById(R.id.edit_firstname);
			firstName.setTypeface(roboto_Light);
			designation = (TextView) findViewById(R.id.edit_designation);
			designation.setTypeface(roboto_Light);
			description = (TextView) findViewById(R.id.profile_description);
			description.setTypeface(roboto_Light);

			firstName.setEnabled(false);
			designation.setEnabled(false);
			description.setEnabled(false);

			// The image URL is the application's IMAGE_URI followed by PhotoPath; dfl_user is the
			// drawable ImageLoader receives as its default.
			ImageLoader imgLoader = new ImageLoader(MyProfile2.this,
					R.drawable.dfl_user);
			imgLoader.DisplayImage(
					((MoozUpApplication) getApplication()).getIMAGE_URI()
							+ profile.getString("PhotoPath"),
					photo);

			photo.setAdjustViewBounds(true);
			// This comparison uses personid from the default SharedPreferences, not PKPersonId
			// from get_SP. On a match the stored photo path and names are replaced with the
			// profile's values and the event list adapter is told its data changed.
			SharedPreferences spf = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			if (profile.getInt("PersonId") == spf.getInt("personid", 0)) {

				SharedPreferences.Editor ed = MoozUpApplication.get_SP(
						MyProfile2.this).edit();
				ed.putString("PhotoPath", profile.getString("PhotoPath"));
				ed.putString("FirstName", profile.getString("FirstName"));
				ed.putString("LastName", profile.getString("LastName"));
				ed.commit();
				ChooseAnEvent.adapter.notifyDataSetChanged();
			}

			// With the platform org.json, a JSON null read through optString comes back as the
			// text "null", so every field is compared against that word before it is shown.
			if (!profile.optString("FirstName").equalsIgnoreCase("null")) {
				firstName.setText(profile.optString("FirstName") + " "
						+ profile.optString("LastName"));
			}
			// The company name is shown only when Email is present and the company is neither
			// "null" nor the "No CompanyName" value.
			if (!profile.optString("Email").equalsIgnoreCase("null")) {
				if ((!profile.optString("CompanyName")
						.equalsIgnoreCase("null"))
						&& (!profile.optString("CompanyName").equalsIgnoreCase(
								"No CompanyName"))) {
					designation.setText(profile.optString("CompanyName"));
				}
			}

			// The job title goes in front of whatever designation already shows: JobTitle
			// "Engineer" with company "X" gives "Engineer , X", and with no company shown it gives
			// "Engineer , ".
			if (!profile.optString("JobTitle").equalsIgnoreCase("null")
					&& !profile.optString("JobTitle").isEmpty()) {

				designation.setText(profile.optString("JobTitle") + " , "
						+ designation.getText().toString());
			}
			// The description label is made invisible rather than gone, so it keeps its space in
			// the layout when there is no personal profile.
			if (!profile.optString("PersonalProfile").equalsIgnoreCase("null")
					&& !profile.optString("PersonalProfile").isEmpty()) {
				description.setText(profile.optString("PersonalProfile"));
				((TextView) findViewById(R.id.profile_description_label))
						.setVisibility(View.VISIBLE);

			} else {
				((TextView) findViewById(R.id.profile_description_label))
						.setVisibility(View.INVISIBLE);

			}

			// optInt returns 0 when Rating is missing or is not a number, which leaves the bar
			// empty.
			speakerRating.setRating(profile.optInt("Rating"));

			// lstinterests is read as text and parsed again as an array of groups, where each
			// group is an array of interest objects; the group's name comes from the first item's
			// rootname, and empty groups are skipped so the three lists stay aligned.
			JSONArray j_arr = new JSONArray(
					profile.getString("lstinterests"));
			if (j_arr.length() > 0) {

				String pName;
				for (int i = 0; i < j_arr.length(); i++) {

					JSONArray j_arr_parent = j_arr.getJSONArray(i);
					if (j_arr_parent.length() > 0) {

						pName = j_arr_parent.getJSONObject(0).getString(
								"rootname");
						parentItems.add(pName);

						InterestObject interest;

						ArrayList<InterestObject> child = new ArrayList<InterestObject>();
						ArrayList<Integer> child_AL = new ArrayList<Integer>();

						// Each interest becomes an InterestObject holding its id, name and IsSet
						// flag; the matching main_AL entry holds the id when IsSet is true and 0
						// when it is false, so entry positions follow the server order.
						for (int k = 0; k < j_arr_parent.length(); k++) {
							interest = new InterestObject();
							interest.setInterestId(j_arr_parent.getJSONObject(k)
									.getInt("pkmasterid"));
							interest.setInterestName(j_arr_parent.getJSONObject(k)
									.getString("name"));
							interest.setSet(j_arr_parent.getJSONObject(k)
									.getBoolean("IsSet"));
							if (j_arr_parent.getJSONObject(k).getBoolean(
									"IsSet")) {
								child_AL.add(j_arr_parent.getJSONObject(k)
										.getInt("pkmasterid"));
							} else {
								child_AL.add(0);
							}
							child.add(interest);
						}
						MyProfile2.main_AL.add(child_AL);
						childItems.add(child);
					}
				}

				// comma-separated names of all selected interests
				String intrests = "";
				// Joins the names of the set interests with ", ", then drops the final two
				// characters; for example "Art, Music, " becomes "Art, Music". When no interest is
				// set, the label is hidden instead.
				for (int L = 0; L < childItems.size(); L++) {

					for (int M = 0; M < ((ArrayList) childItems.get(L))
							.size(); M++) {
						if (((InterestObject) ((ArrayList) childItems.get(L))
								.get(M)).isSet()) {

							intrests = intrests
									+ ((InterestObject) ((ArrayList) childItems
											.get(L)).get(M))
											.getInterestName() + ", ";
						}
					}
				}
				if (intrests != "") {
					intrests = intrests
							.substring(0, intrests.length() - 2);
					interestAreas.setText(intrests);
					((TextView) findViewById(R.id.profile_interestareas_label))
							.setVisibility(View.VISIBLE);
				} else {

					((TextView) findViewById(R.id.profile_interestareas_label))
							.setVisibility(View.INVISIBLE);
				}
			} else {
				((TextView) findViewById(R.id.profile_interestareas_label))
						.setVisibility(View.INVISIBLE);
			}

			// getString and getBoolean throw when a key is missing, so if any of these seven keys
			// is absent the rest of setData is skipped, including the link, network and star
			// setup.
			fb = profile.getString("Facebook");
			ln = profile.getString("LinkedIn");
			tw = profile.getString("Twitter");
			isstar = profile.getBoolean("isstar");
			isinmynetwork = profile.getBoolean("isinmynetwork");
			isrequestsent = profile.getBoolean("isrequestsent");
			isrequestreceive = profile.getBoolean("isrequestreceived");
			
			
			// With meeting requests enabled, the button is shown only when CanRequestMeeting and
			// AcceptMeetingRequestFromEveryone are both true and the profile is not the viewer's
			// own; when confprivacysettings is empty or "null", the button keeps the state
			// onCreate gave it.
			if (((MoozUpApplication) getApplicationContext()).isMeetingRequestActive()) {
				if(!profile.get("confprivacysettings").toString().isEmpty()
						&&!profile.get("confprivacysettings").toString().equalsIgnoreCase("null")
						&&!profile.get("confprivacysettings").toString().equalsIgnoreCase(null))
				{

					if(profile.getJSONObject("confprivacysettings").getBoolean("CanRequestMeeting"))
					{
						if(profile.getJSONObject("profprivacysettings").getBoolean("AcceptMeetingRequestFromEveryone"))
						{
							if (getIntent().getStringExtra("USER_ID").equals(
									Integer.toString(MoozUpApplication.get_SP(MyProfile2.this)
											.getInt("PKPersonId", 0)))) {
								meetingButton.setVisibility(View.GONE);
								meetingButton.setEnabled(false);
							}else
							{
								meetingButton.setVisibility(View.VISIBLE);
								meetingButton.setEnabled(true);
							}
						}else 
						{
							meetingButton.setVisibility(View.GONE);							
							meetingButton.setEnabled(false);	
						}
					}
					else
					{
						meetingButton.setVisibility(View.GONE);
						meetingButton.setEnabled(false);						
					}
				}
			} else {
				meetingButton.setVisibility(View.GONE);
				meetingButton.setEnabled(false);
			}

			// Icon states: in network shows the delete icon and enables chat; no relationship
			// shows the add icon and disables chat; exactly one of sent or received shows pending.
			// Any other combination leaves both buttons as they were.
			if (((MoozUpApplication) getApplicationContext()).isNetworkRequestActive()) {
				if (isinmynetwork) {
					myNetworkButton.setImageResource(R.drawable.tedx_network_delete);
					chatButton.setImageResource(R.drawable.profile_message);
					chatButton.setEnabled(true);

				} else if (!isinmynetwork && !isrequestsent && !isrequestreceive) {
					myNetworkButton.setImageResource(R.drawable.tedx_network_add);
					chatButton.setImageResource(R.drawable.profile_message_false);
					chatButton.setEnabled(false);

				} else if ((!isinmynetwork && isrequestsent && !isrequestreceive)
						|| (!isinmynetwork && !isrequestsent && isrequestreceive)) {
					myNetworkButton.setImageResource(R.drawable.tedx_network_pending);
					chatButton.setImageResource(R.drawable.profile_message_false);
					chatButton.setEnabled(false);

				}
			}

			// Only the icon changes with isstar; whether the star button is visible was already
			// decided in onCreate and in the profile reply.
			if (isstar) {
				starButton.setImageResource(R.drawable.profile_stared_true);
			} else {
				starButton.setImageResource(R.drawable.profile_stared_false);

			}

			Log.e("jdoe", "not reached here");

			if (fb.equalsIgnoreCase(null) || fb.equals("")
					|| TextUtils.isEmpty(fb)
					|| fb.equalsIgnoreCase("null")) {
				facebook.setImageDrawable(getResources().getDrawable(
						R.drawable.profile_fb_false));
				facebook.setEnabled(false);
			}

			facebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!fb.equalsIgnoreCase(null) && !fb.equals("")
							&& !TextUtils.isEmpty(fb)
							&& !fb.equalsIgnoreCase("null")) {
						facebook.setVisibility(View.VISIBLE);

						if (URLUtil.isValidUrl(fb)) {
							showview(fb);
						} else {
							Toast.makeText(getApplicationContext(),
									"NOT A VALID URL", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});

			// LinkedIn follows the same rule as Facebook: a blank or "null" value gets the greyed
			// icon and a disabled view, and a value that is not a valid URL only shows a toast.
			if (ln.equalsIgnoreCase(null) || ln.equals("")
					|| TextUtils.isEmpty(ln)
					|| ln.equalsIgnoreCase("null")) {
				linkedin.setImageDrawable(getResources().getDrawable(
						R.drawable.profile_in_false));
				linkedin.setEnabled(false);
			}
			linkedin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ln.equalsIgnoreCase(null) && !ln.equalsIgnoreCase("")
							&& !TextUtils.isEmpty(ln)
							&& !ln.equalsIgnoreCase("null")) {
						linkedin.setVisibility(View.VISIBLE);

						if (URLUtil.isValidUrl(ln)) {
							showview(ln);
						} else {
							Toast.makeText(getApplicationContext(),
									"NOT A VALID URL", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			});
			// Twitter follows the same rule as the other two links, with its own greyed icon.
			if (tw.equalsIgnoreCase(null) || tw.equals("")
					|| TextUtils.isEmpty(tw)
					|| tw.equalsIgnoreCase("null")) {
				twitter.setImageDrawable(getResources().getDrawable(
						R.drawable.profile_twit_false));
				twitter.setEnabled(false);
			}
			twitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!tw.equalsIgnoreCase(null) && !tw.equalsIgnoreCase("")
							&& !TextUtils.isEmpty(tw)
							&& !tw.equalsIgnoreCase("null")) {
						twitter.setVisibility(View.VISIBLE);

						if (URLUtil.isValidUrl(tw)) {
							showview(tw);
						} else {
							Toast.makeText(getApplicationContext(),
									"NOT A VALID URL", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});
			
			// Passes PersonId as Inviteeid, the full photo URL and the display name to
			// MeetRequest; the name is left empty when FirstName is "null".
			meetingButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MyProfile2.this, MeetRequest.class);
					Bundle bundle = new Bundle();
					try {

						bundle.putInt("Inviteeid", profile.getInt("PersonId"));
						bundle.putString("Person_Image", ((MoozUpApplication) getApplication()).getIMAGE_URI()
								+ profile.getString("PhotoPath"));
						if (!profile.optString("FirstName").equalsIgnoreCase("null")) {
							bundle.putString("Person_Name", profile.optString("FirstName") + " "
									+ profile.optString("LastName"));
						} else {
							bundle.putString("Person_Name", "");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		((LinearLayout) findViewById(R.id.myProfile_DummyLayout))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.myProfile_MainLayout))
				.setVisibility(View.VISIBLE);

	}

	/**
	 * The options menu with the edit entry is inflated only on the viewer's own profile; returning
	 * true still shows an empty menu for other profiles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (getIntent().getStringExtra("USER_ID").equals(
				Integer.toString(MoozUpApplication.get_SP(MyProfile2.this)
						.getInt("PKPersonId", 0)))) {
			getMenuInflater().inflate(R.menu.profile_menu, menu);
			getActionBar().setTitle("My Profile");
		} else {
			getActionBar().setTitle("Profile");
		}
		return true;
	}

	/**
	 * Home closes the screen. The edit entry opens a drop-down popup anchored 20 pixels above the
	 * bottom of the menu item, with three options: edit profile, change password and privacy
	 * settings.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			finish();
			break;

		case R.id.action_edit_profile:

			final View menuItemView = MyProfile2.this
					.findViewById(R.id.action_edit_profile);
			final PopupWindow popupWindow = new PopupWindow(MyProfile2.this);

			LayoutInflater layoutInflater = (LayoutInflater) MyProfile2.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(
					R.layout.profile_options_layout, null);

			popupWindow.setFocusable(true);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setContentView(popupView);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tedx_button_bg));
			popupWindow.showAsDropDown(menuItemView, 0, -20);

			TextView editProfile = (TextView) popupView
					.findViewById(R.id.profile_option_1);
			editProfile.setTypeface(roboto_Light);

			TextView changePwd = (TextView) popupView
					.findViewById(R.id.profile_option_2);
			changePwd.setTypeface(roboto_Light);

			TextView privacySettings = (TextView) popupView
					.findViewById(R.id.profile_option_3);
			privacySettings.setTypeface(roboto_Light);

			// Hands EditMyProfile the raw profile text plus the parent names and child lists built
			// in setData, then closes both the popup and this activity, so going back does not
			// return to this screen.
			editProfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MyProfile2.this, EditMyProfile.class);
					intent.putExtra("profile", editJsonObject.toString());

					intent.putExtra("PARENT_ITEMS", parentItems);

					Bundle bundle = new Bundle();
					bundle.putSerializable("ARRAYLIST", childItems);
					intent.putExtra("CHILD_ITEMS", bundle);
					startActivity(intent);
					popupWindow.dismiss();
					finish();
				}
			});

			// All three fields must be non-blank after trimming, and the new and confirm values
			// must match. The trimmed old and new passwords are sent together with the stored
			// credentials, and onTaskComplete saves the new one only after a 200 reply.
			changePwd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					view = getLayoutInflater().inflate(
							R.layout.change_password_layout, null);
					dialog = new AlertDialog.Builder(MyProfile2.this).create();
					dialog.setView(view);
					dialog.setCanceledOnTouchOutside(true);

					final EditText current_pwd = (EditText) view
							.findViewById(R.id.changepwd_et_1);
					new_pwd = (EditText) view
							.findViewById(R.id.changepwd_et_2);
					final EditText confirm_pwd = (EditText) view
							.findViewById(R.id.changepwd_et_3);
					Button submitButton = (Button) view
							.findViewById(R.id.changepwd_b_1);

					submitButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (current_pwd.getText().toString().trim()
									.length() > 0
									&& new_pwd.getText().toString().trim()
											.length() > 0
									&& confirm_pwd.getText().toString().trim()
											.length() > 0) {

								if (confirm_pwd
										.getText()
										.toString()
										.trim()
										.equals(new_pwd.getText().toString()
												.trim())) {

									try {
										JSONObject object = new JSONObject();
										object.put(
												"username",
												MoozUpApplication
														.get_SP(MyProfile2.this)
														.getString("username",
																"").toString());
										object.put(
												"password",
												MoozUpApplication
														.get_SP(MyProfile2.this)
														.getString("password",
																"").toString());
										object.put(
												"personid",
												Integer.toString(MoozUpApplication
														.get_SP(MyProfile2.this)
														.getInt("PKPersonId",
																0)));
										object.put("oldpassword", current_pwd
												.getText().toString().trim());
										object.put("newpassword", new_pwd
												.getText().toString().trim());

										if (InternetStatus
												.isWifiOrMobileConnected(MyProfile2.this)) {
											((MoozUpApplication) getApplication())
													.setShow_progress(true);
											new Task(MyProfile2.this, object,
													"ChangePassword",
													"MoozupServiceV1.svc/")
													.execute();
										} else {
											Toast.makeText(MyProfile2.this,
													"No internet connection",
													Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									Toast.makeText(
											MyProfile2.this,
											"New Password and Confirm Password should be same",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(MyProfile2.this,
										"Fields should not be empty",
										Toast.LENGTH_LONG).show();
							}
						}
					});
					popupWindow.dismiss();
					dialog.show();
				}
			});

			// Inflates a fresh privacy layout into the shared view and dialog fields, replacing
			// any earlier change-password dialog there, and then asks the server for the current
			// settings.
			privacySettings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					view = getLayoutInflater().inflate(
							R.layout.privacy_settings_layout, null);
					dialog = new AlertDialog.Builder(MyProfile2.this).create();
					dialog.setView(view);
					dialog.setCanceledOnTouchOutside(true);

					toggleButton_1 = (ToggleButton) view
							.findViewById(R.id.settings_toggleButton1);
					toggleButton_2 = (ToggleButton) view
							.findViewById(R.id.settings_toggleButton2);
					Button settingsSubmit = (Button) view
							.findViewById(R.id.settings_button1);

					// the dialog is shown once the current settings have been loaded
					try {

						JSONObject object = new JSONObject();
						object.put(
								"username",
								MoozUpApplication.get_SP(MyProfile2.this)
										.getString("username", "").toString());
						object.put(
								"password",
								MoozUpApplication.get_SP(MyProfile2.this)
										.getString("password", "").toString());
						object.put("personid", Integer.toString(MoozUpApplication
								.get_SP(MyProfile2.this).getInt("PKPersonId",
								0)));
						object.put("conferenceid", MoozUpApplication
								.get_SP(MyProfile2.this)
								.getString("EVENT_ID", "0"));

						if (InternetStatus
								.isWifiOrMobileConnected(MyProfile2.this)) {
							((MoozUpApplication) getApplication())
									.setShow_progress(true);
							new Task(MyProfile2.this, object,
									"GetPrivacySettings", "MoozupServiceV1.svc/")
									.execute();
						} else {
							Toast.makeText(MyProfile2.this,
									"No internet connection", Toast.LENGTH_LONG)
									.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// ReceiveMessages and ReceiveMessageEmails are always sent as "true"; only the
					// two meeting settings come from the toggles, as the strings "true" or
					// "false", and the body travels through setReqest_String with a null Task
					// JSON.
					settingsSubmit
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									try {
										JSONObject object = new JSONObject();
										object.put(
												"username",
												MoozUpApplication
														.get_SP(MyProfile2.this)
														.getString("username",
																"").toString());
										object.put(
												"password",
												MoozUpApplication
														.get_SP(MyProfile2.this)
														.getString("password",
																"").toString());
										object.put(
												"personid",
												Integer.toString(MoozUpApplication
														.get_SP(MyProfile2.this)
														.getInt("PKPersonId",
																0)));
										object.put(
												"conferenceid",
												MoozUpApplication
														.get_SP(MyProfile2.this)
														.getString("EVENT_ID",
																"0"));

										object.put(
												"ReceiveMeetingRequests",
												Boolean.toString(toggleButton_1
														.isChecked()));
										object.put("ReceiveMessages", "true");
										object.put(
												"ReceiveMeetingEmails",
												Boolean.toString(toggleButton_2
														.isChecked()));
										object.put("ReceiveMessageEmails",
												"true");

										MoozUpApplication globalVariable = (MoozUpApplication) getApplicationContext();
										globalVariable.setReqest_String(object
												.toString());

										if (InternetStatus
												.isWifiOrMobileConnected(MyProfile2.this)) {
											((MoozUpApplication) getApplication())
													.setShow_progress(true);
											new Task(MyProfile2.this,
													null,
													"UpdatePrivacySettings",
													"MoozupServiceV1.svc/")
													.execute();
										} else {
											Toast.makeText(MyProfile2.this,
													"No internet connection",
													Toast.LENGTH_LONG).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});

					popupWindow.dismiss();

				}
			});

		default:

			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Request code of the last result; performCrop starts the crop with this same code, so the
	 * crop result returns to the same 100 or 200 branch it came from.
	 */
	int requestCode;
	/**
	 * URI of the last image result, passed to the crop activity as its input.
	 */
	Uri picUri = null;

	/**
	 * Codes 100 and 200 are handled the same way. With a URI, the image is decoded from it,
	 * scaled, rotated according to EXIF and encoded; without one, the bitmap in the data extra is
	 * saved to MediaStore, scaled and encoded. Only FileNotFoundException is caught here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.requestCode = requestCode;
		try {
			if (requestCode == 100 && resultCode == RESULT_OK) {
				picUri = data.getData();

				// The first result starts the crop activity while still going on to show the
				// uncropped image; the crop's own result comes back here with cropImage_Status
				// already true, so performCrop is not started again.
				if (!cropImage_Status) {
					performCrop();
					cropImage_Status = true;
				}

				if (picUri == null) {
					// Without a URI the bitmap arrives in the extra named data; insertImage stores
					// it, and imgFileName takes the last path segment of the returned content URI.
					Bitmap photoBtm = (Bitmap) data.getExtras().get("data");
					String path = MediaStore.Images.Media.insertImage(
							getContentResolver(), photoBtm, "Title", null);
					imgFileName = new File("" + Uri.parse(path)).getName();

					// scaleDown brings the longer side to 800 pixels before JPEG encoding, which
					// bounds the size of imageByts.
					photoBtm = scaleDown(photoBtm, 800f, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();

					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					photo.setAdjustViewBounds(true);
					photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photo.setImageBitmap(photoBtm);
					photo_update_flag = true;
				} else {

					if (!cropImage_Status) {
						performCrop();
						cropImage_Status = true;
					}

					Bitmap photoBtm = BitmapFactory
							.decodeStream(getContentResolver().openInputStream(
									picUri));

					imgFileName = new File("" + Uri.parse(picUri.getPath()))
							.getName();

					// Resolves the file path through the MediaStore DATA column so that
					// getPhotoRotation can read the EXIF data from the file.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(picUri, projection, null, null,
							null);

					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String capturedImageFilePath = cursor
							.getString(column_index_data);

					photoBtm = scaleDown(photoBtm, 800f, true);

					Matrix matrix = new Matrix();

					// Rotates the scaled bitmap by the EXIF angle, so a photo stored with
					// ORIENTATION_ROTATE_90 is shown upright.
					matrix.postRotate(getPhotoRotation(capturedImageFilePath));
					photoBtm = Bitmap.createBitmap(photoBtm, 0, 0,
							photoBtm.getWidth(), photoBtm.getHeight(), matrix,
							true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					photo.setAdjustViewBounds(true);
					photo.setScaleType(ImageView.ScaleType.FIT_CENTER);

					photo.setImageBitmap(photoBtm);
					photo_update_flag = true;
				}

			} else if (requestCode == 200 && resultCode == RESULT_OK) {
				Bitmap photoBtm;

				picUri = data.getData();
				if (!cropImage_Status) {
					performCrop();
					cropImage_Status = true;
				}

				if (picUri == null) {
					photoBtm = (Bitmap) data.getExtras().get("data");
					String path = MediaStore.Images.Media.insertImage(
							getContentResolver(), photoBtm, "Title", null);
					imgFileName = new File("" + Uri.parse(path)).getName();

					photoBtm = scaleDown(photoBtm, 800f, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					photo.setAdjustViewBounds(true);
					photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photo.setImageBitmap(photoBtm);
					photo_update_flag = true;
				} else {

					if (!cropImage_Status) {
						performCrop();
						cropImage_Status = true;
					}

					// In this branch imgFileName is taken before the decode, while the code 100
					// branch takes it after; the two branches otherwise do the same steps.
					imgFileName = new File("" + Uri.parse(picUri.getPath()))
							.getName();

					photoBtm = BitmapFactory
							.decodeStream(getContentResolver().openInputStream(
									picUri));

					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(picUri, projection, null, null,
							null);

					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String capturedImageFilePath = cursor
							.getString(column_index_data);

					photoBtm = scaleDown(photoBtm, 800f, true);

					Matrix matrix = new Matrix();

					matrix.postRotate(getPhotoRotation(capturedImageFilePath));
					photoBtm = Bitmap.createBitmap(photoBtm, 0, 0,
							photoBtm.getWidth(), photoBtm.getHeight(), matrix,
							true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					photo.setAdjustViewBounds(true);
					photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photo.setImageBitmap(photoBtm);
					photo_update_flag = true;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales so the longer side equals maxImageSize while keeping the aspect ratio: 1600x1200 with
	 * 800 gives ratio min(0.5, 0.667) = 0.5, so 800x600. Smaller images are scaled up: 400x300
	 * gives ratio 2, so 800x600.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
		float ratio = Math.min(maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());

		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				filter);
		return newBitmap;
	}

	/**
	 * Chooses a branch by which result key the reply object contains, and the first matching key
	 * wins. The status is read from statuscode, statusCode, or a nested StatusCode, depending on
	 * the reply; a missing key throws a JSONException that ends handling for that reply.
	 */
	@Override
	public void onTaskComplete(String jsonString, boolean myAgendaCheck) {
		try {
			Object obj = new JSONTokener(jsonString).nextValue();
			if (((JSONObject) obj).has("updatepersonprofile_1Result")) {

				if (((JSONObject) obj).getInt("statuscode") == 200) {
					new CustomAlertDialogClass(this, "Alert",
							"Your profile updated successfully.", 0);

				}
			} else if (((JSONObject) obj).has("GetProfileInfoResult")) {

				// setData runs whatever the status is, after the speaker-specific visibility has
				// been applied, so a failed reply shows the alert and then still tries to fill the
				// screen.
				if (((JSONObject) obj).getInt("statusCode") == 200) {

					temp_jsonObject =  new JSONObject(
							 						((JSONObject) obj).getString("GetProfileInfoResult"));
					
					editJsonObject = new JSONObject(((JSONObject) obj)
							.getString("GetProfileInfoResult"));


					// Participation "Speakers" or "Speaker" shows the rating row, and the star and
					// chat buttons then follow the feature flags again; for any other
					// participation only the rating row is hidden.
					if(temp_jsonObject.getString("ParticipationName").trim().equals("Speakers") || 
							temp_jsonObject.getString("ParticipationName").trim().equals("Speaker"))
					{
						ratingLayout.setVisibility(View.VISIBLE);
						starButton.setVisibility(View.VISIBLE);
						chatButton.setVisibility(View.VISIBLE);

						if (((MoozUpApplication) getApplicationContext()).isStaredActive()) {
							starButton.setVisibility(View.VISIBLE);
						} else {
							starButton.setVisibility(View.GONE);
						}

						if (((MoozUpApplication) getApplicationContext()).isChatingActive()) {
							chatButton.setImageResource(R.drawable.profile_message);
							chatButton.setEnabled(true);
						} else {
							chatButton.setImageResource(R.drawable.profile_message_false);
							chatButton.setEnabled(false);
						}
						
					}else
					{
						ratingLayout.setVisibility(View.GONE);

					}
					
				} else {
					new CustomAlertDialogClass(this, "Alert",
							"Something Went Wrong.", 0);
				}
				setData(((JSONObject) obj).getString("GetProfileInfoResult"));
			} else if (((JSONObject) obj).has("AddToMyNetworkResult")) {

				// A sent request moves the state to request sent and shows the pending icon; in
				// either case the server's result text is shown as a toast.
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					isinmynetwork = false;
					isrequestsent = true;
					isrequestreceive = false;
					myNetworkButton
							.setImageResource(R.drawable.tedx_network_pending);
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("AddToMyNetworkResult"));
				} else {
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("AddToMyNetworkResult"));
				}

			}else if (((JSONObject) obj).has("DeleteMyNetworkReqResult")) {

				// After a removal or a cancelled request all three flags are cleared and chat is
				// hidden, which matches the add state that setData would show.
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					isinmynetwork = false;
					isrequestsent = false;
					isrequestreceive = false;
					myNetworkButton.setImageResource(R.drawable.tedx_network_add);
					chatButton.setVisibility(View.INVISIBLE);
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("DeleteMyNetworkReqResult"));
				} else {
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("DeleteMyNetworkReqResult"));
				}
				
				// the directory reloads only when it is loaded (it may never have been opened)
				if(PeopleFragment.parentItems.size()>0 && PeopleFragment.childItems.size()>0)
				{	
					// The static directory lists are emptied and its adapter dropped before
					// addOrUpdateRecord is called.
					PeopleFragment.parentItems.clear();
					PeopleFragment.childItems.clear();
					PeopleFragment.peopleAdapter = null;
					PeopleFragment.addOrUpdateRecord();
				}

			}else if (((JSONObject) obj).has("AddPersonToStaredResult")) {

				// The icon follows the server's isstared value instead of flipping locally; the
				// directory lists are then rebuilt the same way as after a network removal.
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					if (((JSONObject) obj).getBoolean("isstared")) {
						starButton
								.setImageResource(R.drawable.profile_stared_true);
					} else {
						starButton
								.setImageResource(R.drawable.profile_stared_false);
					}

					if(PeopleFragment.parentItems.size()>0 && PeopleFragment.childItems.size()>0)
					{	
						PeopleFragment.parentItems.clear();
						PeopleFragment.childItems.clear();
						PeopleFragment.peopleAdapter = null;
						PeopleFragment.addOrUpdateRecord();
					}
				}

			}

			else if (((JSONObject) obj).has("RejectNetworkReqResult")) {
				// A rejection clears all three flags, hides chat and shows the add icon.
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("RejectNetworkReqResult"));
					chatButton.setVisibility(View.INVISIBLE);
					
					myNetworkButton
					.setImageResource(R.drawable.tedx_network_add);
					
					isinmynetwork = false;
					isrequestsent = false;
					isrequestreceive = false;
				}
			} else if (((JSONObject) obj).has("AcceptMyNetworkReqResult")) {
				// The state written here, in network with the request received, is one of the two
				// combinations that showAlertDialog treats as a removal.
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("AcceptMyNetworkReqResult"));
					chatButton.setVisibility(View.VISIBLE);
					myNetworkButton
					.setImageResource(R.drawable.tedx_network_delete);
					
					isinmynetwork = true;
					isrequestsent = false;
					isrequestreceive = true;

				}
			} else if (((JSONObject) obj).has("ChangePasswordResult")) {

				// On 200 the new password is written to both the get_SP preferences and the
				// separate login preferences, then the password dialog is closed; 404 means the
				// current password was wrong.
				if (((JSONObject) obj).getInt("statusCode") == 200) {

					SharedPreferences.Editor ed = MoozUpApplication
							.get_SP(MyProfile2.this).edit();
					SharedPreferences sp = getSharedPreferences(
							"MoozUpApplicationSharedPreference_Login",
							MODE_PRIVATE);
					SharedPreferences.Editor ed1 = sp.edit();

					ed1.putString("password", new_pwd.getText().toString()
							.trim());
					ed.putString("password", new_pwd.getText().toString()
							.trim());

					ed1.commit();
					ed.commit();

					new CustomToastMessageClass(this,
							((JSONObject) obj).getString("ChangePasswordResult"));
					dialog.dismiss();
				} else if (((JSONObject) obj).getInt("statusCode") == 404) {
					Toast.makeText(MyProfile2.this,
							"Invalid Current Password", Toast.LENGTH_LONG)
							.show();
				}
			} else if (((JSONObject) obj).has("PostSpeakerFeedBackResult")) {
				
				// The dialog is closed only when the comment box still holds text, so the reply to
				// a star rating, which is sent with an empty comment, does not close an open
				// feedback dialog that is still empty.
				JSONObject jObject = new JSONObject(((JSONObject) obj).getString("PostSpeakerFeedBackResult"));
				
				if(jObject.getInt("StatusCode")==200)
				{
					if(comment!=null)
					{
						if(comment.getText().toString().trim().length()>0)
						{
							new CustomToastMessageClass(this, jObject.getString("message"));
							comment.setText("");
							messagedialog.dismiss();
						}
					}
				}
				
			} else if (((JSONObject) obj).has("GetPrivacySettingsResult")) {
				
				// The toggles are set from the server values before the dialog is shown, so the
				// user always starts from the stored settings.
				if(((JSONObject) obj).getInt("statuscode")==200)
				{
					JSONObject object = new JSONObject(((JSONObject) obj).getString("GetPrivacySettingsResult"));
					toggleButton_1.setChecked(object.getBoolean("ReceiveMeetingRequests"));
					toggleButton_2.setChecked(object.getBoolean("ReceiveMeetingEmails"));
					
					dialog.show();
				}
				
			}else if (((JSONObject) obj).has("UpdatePrivacySettingsResult")) {
				
				// On success the message is shown and the shared dialog, which at this point is
				// the privacy dialog, is cancelled.
				JSONObject object = new JSONObject(((JSONObject) obj).getString("UpdatePrivacySettingsResult"));
				
				if(object.getInt("StatusCode")==200)
				{
					new CustomToastMessageClass(this, object.getString("message"));
					dialog.cancel();
				}
			} 

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the EXIF orientation to a clockwise angle of 90, 180 or 270; any other value, including
	 * mirrored orientations or a missing tag, gives 0. An IOException is logged and also gives 0.
	 */
	private int getPhotoRotation(String fpath) {

		int rotationAngle = 0;
		try {
			ExifInterface exif = new ExifInterface(new File(fpath)
					.getAbsolutePath());
			String orientString = exif
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orientation = orientString != null ? Integer
					.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 270;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotationAngle;
	}

	/**
	 * Starts the crop action on picUri with a 2:2 aspect, 256x256 output and the result returned
	 * as data, using the current requestCode; when no activity handles this action, a toast is
	 * shown instead.
	 */
	private void performCrop() {

		try {

			Intent cropIntent = new Intent("com.android.camera.action.CROP");

			cropIntent.setDataAndType(picUri, "image/*");

			cropIntent.putExtra("crop", "true");

			cropIntent.putExtra("aspectX", 2);
			cropIntent.putExtra("aspectY", 2);

			cropIntent.putExtra("outputX", 256);
			cropIntent.putExtra("outputY", 256);

			cropIntent.putExtra("return-data", true);

			startActivityForResult(cropIntent, requestCode);
		} catch (ActivityNotFoundException anfe) {

			String errorMessage = "This device doesn't support the crop action!";
			Toast toast = Toast
					.makeText(MyProfile2.this, errorMessage, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Opens the link inside WebActivity through the url extra; a blank link only shows a toast.
	 */
	private void showview(String link) {
		if (!(link.equalsIgnoreCase(null) || link.equalsIgnoreCase("") || TextUtils
				.isEmpty(link))) {
			Intent webViewActivity = new Intent(MyProfile2.this, WebActivity.class);
			webViewActivity.putExtra("url", link);
			startActivity(webViewActivity);
		} else {
			Toast.makeText(MyProfile2.this, "sorry link not avialable",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Overload used to answer a received request: id 1 sends AcceptMyNetworkReq and id 2 sends
	 * RejectNetworkReq, each with requesterid; any other id sends nothing.
	 */
	private void networkServiceRequist(String friend_or_request_id,
			int id) {
		((MoozUpApplication) getApplication()).setShow_progress(true);
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("username",
					MoozUpApplication.get_SP(MyProfile2.this)
							.getString("username", "").toString());

			reqObj.put("password",
					MoozUpApplication.get_SP(MyProfile2.this)
							.getString("password", "").toString());
			reqObj.put("conferenceid", MoozUpApplication
					.get_SP(MyProfile2.this).getString("EVENT_ID", "0"));

			if (InternetStatus.isWifiOrMobileConnected(MyProfile2.this)) {
				if (id == 1) {

					reqObj.put("requesterid", friend_or_request_id);
					new Task(MyProfile2.this, reqObj, "AcceptMyNetworkReq",
							"MoozupServiceV1.svc/").execute();

				} else if (id == 2) {

					reqObj.put("requesterid", friend_or_request_id);
					new Task(MyProfile2.this, reqObj, "RejectNetworkReq",
							"MoozupServiceV1.svc/").execute();

				}

			} else {
				new CustomToastMessageClass(MyProfile2.this,
						"Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no relationship, AddToMyNetwork is sent at once without a dialog. Otherwise the dialog
	 * depends on the flags: in network with exactly one of sent or received asks to remove,
	 * received only offers accept or reject, and sent only asks to cancel the request.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MyProfile2.this);

		if (!isinmynetwork && !isrequestsent && !isrequestreceive) {
			try {
				networkServiceRequist(
						Integer.toString(profile.getInt("PersonId")),
						"AddToMyNetwork");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		} else if (isinmynetwork && isrequestsent && !isrequestreceive
				|| (isinmynetwork && !isrequestsent && isrequestreceive)) {

			// Setting Dialog Title
			alertDialog.setTitle("Confirm Remove...");

			// Setting Dialog Message
			alertDialog
					.setMessage("Do you want to remove this person from your network?");

			alertDialog.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							try {
								networkServiceRequist(
										Integer.toString(profile
												.getInt("PersonId")),
										"DeleteMyNetworkReq");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			// on pressing cancel button
			alertDialog.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		} else if (isrequestreceive && !isrequestsent && !isinmynetwork) {

			// Setting Dialog Title
			alertDialog.setTitle("Network Request...");

			// Setting Dialog Message
			alertDialog.setMessage("Friend Request");

			alertDialog.setPositiveButton("Accept",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							try {
								networkServiceRequist(
										Integer.toString(profile
												.getInt("PersonId")), 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.cancel();
						}
					});

			alertDialog.setNegativeButton("Reject",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								networkServiceRequist(
										Integer.toString(profile
												.getInt("PersonId")), 2);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dialog.cancel();
						}
					});
		} else if (!isrequestreceive && isrequestsent && !isinmynetwork) {

			// Setting Dialog Title
			alertDialog.setTitle("Cancel Request...");

			// Setting Dialog Message
			alertDialog
					.setMessage("Are you shore you want to cancel your request?");

			alertDialog.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							try {
								networkServiceRequist(
										Integer.toString(profile
												.getInt("PersonId")),
										"DeleteMyNetworkReq");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

			// on pressing cancel button
			alertDialog.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

		}
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
