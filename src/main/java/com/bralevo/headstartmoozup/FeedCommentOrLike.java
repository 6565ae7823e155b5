/*
 * Runs one screen in one of several modes, picked by the FEED_MODE extra. It can list likes (1),
 * list comments and post a comment (2, 3), or compose a photo (4), video link (5), poll (6),
 * status text (7) or document (8) post. Each send builds a JSON request from the stored username,
 * password and event id. That request is either handed to Task directly or parked in the
 * application's request string before Task runs. The server reply comes back through
 * onTaskComplete, which picks the handler by result key. On success, each handler other than
 * comment deletion resets the static list and adapter fields and closes the screen. Camera,
 * gallery and document picks return through onActivityResult, which turns the result into bytes
 * plus a preview and rewires the comment-box button to upload them.
 */
package com.bralevo.headstartmoozup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsanex.moozup.adapters.FeedCommentsAdapter;
import com.galsanex.moozup.adapters.FeedOptionsAdapter;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.Base64;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementing AsyncTaskListener lets the Task objects started here deliver the server's reply
 * string back to onTaskComplete on this instance.
 */
public class FeedCommentOrLike extends Activity implements
		AsyncTaskListener {
	private ListView commentList = null;
	/**
	 * Held in a static field, so it refers to the post button of the most recently created
	 * instance of this screen.
	 */
	public static Button postButton = null;
	private EditText comment = null, ed;
	/**
	 * Mode code read from FEED_MODE in onCreate. The click listeners registered there switch on it
	 * later, so it must be set before any button is pressed.
	 */
	private static int status = 0;
	private Button feedPostButton;
	private LinearLayout comment_Layout = null, like_Layout = null,
			feed_photo_layout = null;
	/**
	 * onCreate attaches an adapter to the comment list only when this is null. That is why every
	 * way out of the screen sets it back to null.
	 */
	public static FeedCommentsAdapter adapter = null;
	/**
	 * Rows of the like or comment list, rebuilt from the intent's JSON array on each onCreate.
	 * Comment deletion removes entries from it by index.
	 */
	public static ArrayList<JSONObject> arrayList = null;
	/**
	 * Filled from the UID extra in onCreate; nothing else in this class reads it.
	 */
	public static int UID; // User ID
	private Typeface roboto_Bold = null, roboto_Medium = null;
	private String commentText;
	/**
	 * 100 means the camera and 200 means the gallery. The dialog sets it just before launching,
	 * and onActivityResult compares against the literals 100 and 200.
	 */
	private static int PHOTO_REQUEST = 100;
	private JSONArray array = null;
	private LinearLayout feed_Layout, photo_ll = null, progressBar;
	private ListView optionsList = null;
	public static FeedOptionsAdapter opt_adapter = null;
	/**
	 * Poll options in the order they were added. The poll send joins them with commas.
	 */
	public static ArrayList<String> opt_list = null;
	private Button cancelButton = null, upload = null;
	private AlertDialog.Builder builder;
	/**
	 * File name sent with a photo or document upload. Photos get ".jpg" appended when sent;
	 * documents are sent with the name as is.
	 */
	private static String imgFileName = null;
	/**
	 * Bytes that the upload listeners set in onActivityResult send Base64-encoded: JPEG data for
	 * photos, raw file content for documents.
	 */
	private byte[] imageByts = null;
	private ScrollView scrollView = null;
	private InputMethodManager imm = null;
	/**
	 * Request code for the document picker started in mode 8, matched in onActivityResult.
	 */
	private static int DOCUMENT_REQUEST = 300;

	/**
	 * Builds the action bar and views, then configures them for the mode in FEED_MODE.
	 * getIntent().getExtras() must carry FEED_MODE and UID. Modes 1 to 3 also need
	 * LIKED_OR_COMMENT_INFO, and modes 2 and 3 need FEED_ID.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Keep the soft keyboard hidden when the screen opens
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// only this screen's.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(
				FeedCommentOrLike.this));

		// ActionBar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The background is looked up by resource name at run time. If no drawable named
		// ACTIONBAR_BG exists, getIdentifier returns 0 and getDrawable throws.
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(
						getResources().getIdentifier("ACTIONBAR_BG",
								"drawable", getPackageName())));
		getActionBar().setIcon(R.drawable.left_arrow);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(
				getLayoutInflater().inflate(R.layout.action_bar_title, null),
				new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
						ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// The title view can be found before setContentView because the custom action bar view set
		// just above already belongs to the window.
		TextView act_title = (TextView) findViewById(R.id.actionbar_title);
		act_title.setText("Post News Feed");

		setContentView(R.layout.feed_message_like);

		roboto_Bold = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Bold.ttf");
		roboto_Medium = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Medium.ttf");

		// The policy only logs disk and network use on the main thread. The file reads done later
		// in onActivityResult are reported, not stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		/* InputMethodManager to hide soft key board */
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		like_Layout = (LinearLayout) findViewById(R.id.feed_like_layout);
		comment_Layout = (LinearLayout) findViewById(R.id.feed_comment_layout);
		commentList = (ListView) findViewById(R.id.feed_comment_list);

		feed_Layout = (LinearLayout) findViewById(R.id.feed_post);
		cancelButton = (Button) findViewById(R.id.feed_post_cancel);
		cancelButton.setTypeface(roboto_Bold);

		postButton = (Button) findViewById(R.id.feed_post_submit);
		postButton.setTypeface(roboto_Bold);
		comment = (EditText) findViewById(R.id.feed_post_comment_text);
		comment.setTypeface(roboto_Medium);
		comment.setTextColor(Color.parseColor("#424242"));
		photo_ll = (LinearLayout) findViewById(R.id.feed_photo);
		// Built in code with a fixed height of 400 pixels. It goes into photo_ll only once the
		// first poll option is added.
		optionsList = new ListView(this);
		optionsList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 400));

		opt_list = new ArrayList<String>();

		upload = (Button) findViewById(R.id.upload_button);
		upload.setTypeface(roboto_Bold);
		scrollView = (ScrollView) findViewById(R.id.feed_post_scrollview);

		feed_photo_layout = (LinearLayout) findViewById(R.id.feed_photo_layout);
		// The mode picks which of the like, comment and compose layouts show. Every later switch
		// on status depends on this value.
		status = getIntent().getExtras().getInt("FEED_MODE");
		UID = getIntent().getExtras().getInt("UID");
		try {
			arrayList = new ArrayList<JSONObject>();
			// Mode 1 lists likes only: the JSON array is copied into arrayList and shown with
			// adapter type 1.
			if (status == 1) {
				like_Layout.setVisibility(View.VISIBLE);
				comment_Layout.setVisibility(View.GONE);
				feed_Layout.setVisibility(View.GONE);
				// A malformed array throws JSONException, which skips to the catch at the end of
				// the block. The cancel and post listeners below are still registered.
				array = new JSONArray(getIntent().getExtras().getString(
						"LIKED_OR_COMMENT_INFO"));
				for (int i = 0; i < array.length(); i++) {
					arrayList.add(array.getJSONObject(i));
				}
				if (adapter == null) {
					adapter = new FeedCommentsAdapter(FeedCommentOrLike.this,
							arrayList, 1);
					commentList.setAdapter(adapter);
				}
				// Refreshes the list even when an adapter was kept from an earlier instance and
				// not attached to this screen's list.
				adapter.notifyDataSetChanged();
			} else if (status == 2 || status == 3) {
				comment_Layout.setVisibility(View.VISIBLE);
				like_Layout.setVisibility(View.VISIBLE);
				feed_Layout.setVisibility(View.GONE);
				array = new JSONArray(getIntent().getExtras().getString(
						"LIKED_OR_COMMENT_INFO"));
				// This local shadows the comment field: it is the comment box inside the comment
				// layout, not the compose text box.
				final EditText comment = (EditText) findViewById(R.id.feed_comment_post_text);
				feedPostButton = (Button) findViewById(R.id.feed_comment_post);

				for (int i = 0; i < array.length(); i++) {
					arrayList.add(array.getJSONObject(i));
				}
				if (adapter == null) {
					adapter = new FeedCommentsAdapter(FeedCommentOrLike.this,
							arrayList, 2);
					commentList.setAdapter(adapter);
				}

				feedPostButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// The connection is checked before anything else. Offline, only the
							// alert shows and nothing is sent.
							if (InternetStatus
									.isWifiOrMobileConnected(getApplicationContext())) {

								((MoozUpApplication) getApplicationContext())
										.setShow_progress(true);
								// Whitespace-only text is refused with a field error. Text that
								// passes is sent untrimmed.
								if (comment.getText().toString().trim()
										.length() > 0) {
									// The username, password and event id come from the app's
									// shared preferences. A missing event id is sent as "0".
									JSONObject jsonObject = new JSONObject();
									jsonObject
											.put("username",
													MoozUpApplication
															.get_SP(
																	FeedCommentOrLike.this)
															.getString(
																	"username",
																	"")
															.toString());
									jsonObject
											.put("password",
													MoozUpApplication
															.get_SP(
																	FeedCommentOrLike.this)
															.getString(
																	"password",
																	"")
															.toString());
									jsonObject
											.put("conferenceid",
													MoozUpApplication
															.get_SP(
																	FeedCommentOrLike.this)
															.getString(
																	"EVENT_ID",
																	"0"));
									jsonObject.put("newsfeedid",
											getIntent().getExtras().getString(
													"FEED_ID"));
									commentText = comment
											.getText()
											.toString();
									jsonObject.put("comment", commentText);
									// The comment request goes out through the application's
									// request string, with a null JSON argument to Task. The video
									// and poll sends instead pass their JSON to Task directly.
									MoozUpApplication globalVariable = (MoozUpApplication) getApplication();
									globalVariable.setReqest_String(jsonObject
											.toString());
									new Task(FeedCommentOrLike.this, null,
											"commentonnewsfeed",
											"MoozupServiceV1.svc/").execute();
									// Hides the keyboard using the window token of whichever view
									// holds focus at the moment of the click.
									imm.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											0);
								} else {
									comment.setError("Enter Comment");
								}
							} else {
								new CustomAlertDialogClass(
										FeedCommentOrLike.this, "Alert",
										"Check Your Internet Connection",
										0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				// Photo and document modes use the comment layout that onActivityResult reveals
				// later. The compose modes 5 to 7 use the feed post layout instead.
				if (status == 4 || status == 8) { // If status is POST_PHOTO or POST_DOCUMENT
					comment_Layout.setVisibility(View.GONE);
					like_Layout.setVisibility(View.VISIBLE);
					feed_Layout.setVisibility(View.GONE);
					progressBar = (LinearLayout) findViewById(R.id.feed_progressBar);
				} else {
					comment_Layout.setVisibility(View.GONE);
					like_Layout.setVisibility(View.GONE);
					feed_Layout.setVisibility(View.VISIBLE);
					progressBar = (LinearLayout) findViewById(R.id.feed_progressBar);
				}
				switch (status) {
				case 4: // if status is POST_PHOTO
					progressBar.setVisibility(View.GONE);
					upload.setVisibility(View.VISIBLE);
					// Disabled until onActivityResult finishes handling the picked photo and
					// re-enables it at its end.
					postButton.setEnabled(false);
					postButton.setClickable(false); // disable the post button until
													// he selects the photo
					postButton
							.setBackground(getResources().getDrawable(
									R.drawable.curve_login_email_button));

					scrollView.setVisibility(View.INVISIBLE);

					// The click handler matches these labels by string, so renaming an entry means
					// changing the matching equals test too.
					final CharSequence[] items = { "Take Photo",
							"Choose from Gallery", "Cancel" };

					builder = new AlertDialog.Builder(FeedCommentOrLike.this);
					builder.setTitle("Add Photo!");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							if (items[item].equals("Take Photo")) {
								// Set before launching so the request code passed to
								// startActivityForResult matches the camera branch in
								// onActivityResult.
								PHOTO_REQUEST = 100;
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(intent, PHOTO_REQUEST);
							} else if (items[item].equals("Choose from Gallery")) {
								PHOTO_REQUEST = 200;
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent, PHOTO_REQUEST);
							} else if (items[item].equals("Cancel")) {
								dialog.dismiss();
								finish();
							}
						}
					});
					// Dismissing the dialog with back closes the whole screen, just like the
					// Cancel entry, since there is nothing to post without a photo.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					builder.show();
					break;
				// The progressBar container is reused as the holder for the URL field. Old
				// children are removed so only one input is present.
				case 5: // post video
					progressBar.setVisibility(LinearLayout.VISIBLE);
					upload.setVisibility(Button.GONE);
					if (progressBar.getChildCount() > 0) {
						progressBar.removeAllViews();
					}
					ed = new EditText(this);
					ed.setTypeface(roboto_Medium);
					ed.setTextSize(13);
					ed.setTextColor(Color.parseColor("#424242"));
					// The height is 45 pixels, not density-independent units.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT, 45);
					ed.setLayoutParams(params);
					ed.setBackground(getResources().getDrawable(
							R.drawable.curve_email_login_edittext));
					ed.setHint("YouTube Video URL");
					ed.setSingleLine(true);
					progressBar.addView(ed);
					postButton.setClickable(false);
					postButton.setBackground(getResources().getDrawable(
							R.drawable.curve_login_email));
					break;
				// In poll mode the compose box holds the question and the added field holds one
				// option at a time, moved to opt_list by the upload button.
				case 6: // if status is poll
					progressBar.setVisibility(View.VISIBLE);
					upload.setVisibility(View.VISIBLE);
					upload.setText("Add Option");
					if (progressBar.getChildCount() > 0) {
						progressBar.removeAllViews();
					}
					comment.setHint("Question");
					ed = new EditText(this);
					ed.setTypeface(roboto_Medium);
					ed.setTextSize(13);
					ed.setTextColor(Color.parseColor("#424242"));
					WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT, 45);
					ed.setLayoutParams(params1);
					ed.setBackground(getResources().getDrawable(
							R.drawable.curve_email_login_edittext));
					ed.setHint("Option");
					ed.setSingleLine(true);
					progressBar.addView(ed);

					// Stays disabled until the first option is added in the upload button's
					// listener.
					postButton.setEnabled(false);
					postButton.setClickable(false); // disable the post button until
													// an option is added
					postButton
							.setBackground(getResources().getDrawable(
									R.drawable.curve_login_email_button));
					break;
				case 7: // status update
					progressBar.setVisibility(View.GONE);
					upload.setVisibility(View.GONE);
					postButton.setClickable(true);
					postButton.setBackground(getResources().getDrawable(
							R.drawable.curve_login_email));
					break;
				// The picker accepts any MIME type but only openable content. The type check
				// against PDF and PPT names happens later, at posting time.
				case 8: // Post Document FILE
					Intent intent = new Intent();
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, DOCUMENT_REQUEST);
					break;
				default:
					break;
				}

				// Only poll mode (6) does anything here. In the other cases this button does
				// nothing.
				upload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							switch (status) {
							case 4: // if status is POST_PHOTO
								break;
							case 5: // if status is POST_VIDEO
								break;
							case 6: // if status is POLL
								// The question must be filled before an option is taken. For
								// example, question "Lunch?" with option "Yes" adds "Yes" to
								// opt_list and clears the field for the next option.
								if (comment.getText().toString().trim().length() > 0) {
									comment.setError(null);
									comment.clearFocus();
									if (ed.getText().toString().trim().length() > 0) {
										ed.setError(null);
										ed.clearFocus();
										// The option is stored untrimmed, though emptiness is
										// checked on the trimmed text.
										opt_list.add(ed.getText().toString());
										if (opt_adapter == null) {
											opt_adapter = new FeedOptionsAdapter(
													FeedCommentOrLike.this);
											optionsList.setAdapter(opt_adapter);
										}
										// After the add above the list is non-empty, so this
										// enables posting from the first option on.
										if (opt_list.size() > 0) {
											postButton.setClickable(true);
											postButton.setEnabled(true);
											postButton
													.setBackground(getResources()
															.getDrawable(
																	R.drawable.curve_login_email));
										}
										opt_adapter.notifyDataSetChanged();

										// A view can have only one parent, so optionsList is
										// detached before it is added again. Adding it twice would
										// throw IllegalStateException.
										if (photo_ll.getChildCount() > 0) {
											photo_ll.removeAllViews();
										}
										photo_ll.addView(optionsList);
										photo_ll.setVisibility(View.VISIBLE);
										imm.hideSoftInputFromWindow(
												getCurrentFocus().getWindowToken(),
												0);
										ed.setText("");
										ed.setHint("Option");
									} else {
										ed.setError("Enter Option");
										ed.requestFocus();
									}
								} else {
									comment.setError("Enter Question");
									comment.requestFocus();
								}
								break;
							}
						} catch (ActivityNotFoundException anfe) {
							anfe.printStackTrace();
						}

					}
				});
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Resets only the option adapter here; adapter is reset in onDestroy when the screen goes
		// away.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opt_adapter = null;
				finish();
			}
		});

		// Registering a click listener makes the button clickable again. Modes that must block
		// posting therefore rely on setEnabled(false).
		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MoozUpApplication) getApplication()).setShow_progress(true);
				JSONObject jsonObj = null;
				try {
					switch (status) {
					case 4: // post photo from gallery
						break;
					case 5: // post youtube video

						// The trimmed text must match Android's WEB_URL pattern. An empty field
						// fails this test and gets the "Incorrect Video URL" toast.
						if (Patterns.WEB_URL
								.matcher(ed.getText().toString().trim())
								.matches()) {
							if (ed.getText().toString().trim().length() > 0) {
								jsonObj = new JSONObject();
								jsonObj.put("username", MoozUpApplication
										.get_SP(FeedCommentOrLike.this)
										.getString("username", "").toString());
								jsonObj.put("password", MoozUpApplication
										.get_SP(FeedCommentOrLike.this)
										.getString("password", "").toString());
								jsonObj.put("conferenceid", MoozUpApplication
										.get_SP(FeedCommentOrLike.this)
										.getString("EVENT_ID", "0"));
								jsonObj.put("youtubeurl", ed.getText()
										.toString().trim());
								jsonObj.put("description", comment.getText()
										.toString());

								if (InternetStatus
										.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
									((MoozUpApplication) getApplicationContext()).setShow_progress(true);
									// The JSON object is passed straight to Task instead of
									// through the application's request string.
									new Task(FeedCommentOrLike.this,
											jsonObj, "postyoutubevideoonstatus",
											"MoozupServiceV1.svc/").execute();
									imm.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											0);
								} else {
									new CustomAlertDialogClass(
											FeedCommentOrLike.this, "Alert",
											"Check Your Internet Connection",
											0);
								}
							} else {
								ed.setError("Enter youtube video url");
							}
						} else {
							new CustomToastMessageClass(FeedCommentOrLike.this,
									"Incorrect Video URL");
						}
						break;
					case 6: // post POLL
						// Joins the options with commas, then drops the trailing comma:
						// ["Yes","No"] gives "Yes,No," and then "Yes,No". With no options,
						// substring(0, -1) would throw; posting stays disabled until an option
						// exists.
						String str_options = "";
						for (int i = 0; i < opt_list.size(); i++) {
							str_options = str_options + opt_list.get(i) + ",";
						}
						str_options = str_options.substring(0, str_options
								.length() - 1);
						jsonObj = new JSONObject();
						jsonObj.put("username", MoozUpApplication.get_SP(
								FeedCommentOrLike.this).getString("username",
								"").toString());
						jsonObj.put("password", MoozUpApplication.get_SP(
								FeedCommentOrLike.this).getString("password",
								"").toString());
						jsonObj.put("question", comment.getText().toString());
						// The person id is stored as an int preference but sent as a string. A
						// missing value is sent as "0".
						jsonObj.put("personid", Integer.toString(MoozUpApplication.get_SP(FeedCommentOrLike.this).getInt("PKPersonId", 0)));
						jsonObj.put("conferenceid", MoozUpApplication.get_SP(FeedCommentOrLike.this).getString("EVENT_ID", "0"));
						jsonObj.put("options", str_options);

						if (InternetStatus.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
							((MoozUpApplication) getApplicationContext()).setShow_progress(true);
							new Task(FeedCommentOrLike.this, jsonObj,"InsertPoll", "MoozupServiceV1.svc/").execute();
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
						} else {
							new CustomAlertDialogClass(	FeedCommentOrLike.this, "Alert", "Check Your Internet Connection", 0);
						}
					
						break;
					case 7: // post status
						// Status text must contain something besides whitespace. Otherwise a field
						// error shows and nothing is sent.
						if (comment.getText().toString().trim().length() > 0) {
							jsonObj = new JSONObject();
							jsonObj.put("username", MoozUpApplication.get_SP(
									FeedCommentOrLike.this).getString("username",	"").toString());
							jsonObj.put("password", MoozUpApplication.get_SP(
									FeedCommentOrLike.this).getString("password", "").toString());
							jsonObj.put("conferenceid", MoozUpApplication.get_SP(
									FeedCommentOrLike.this).getString("EVENT_ID", "0"));
							jsonObj.put("comment", comment.getText().toString());

							MoozUpApplication globalVariable = (MoozUpApplication) getApplication();
							globalVariable.setReqest_String(jsonObj.toString());
							if (InternetStatus.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
								((MoozUpApplication) getApplicationContext())
										.setShow_progress(true);
								new Task(FeedCommentOrLike.this, null,
										"StatusUpdate", "MoozupServiceV1.svc/")
										.execute();
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);
							} else {
								new CustomAlertDialogClass(
										FeedCommentOrLike.this, "Alert",
										"Check Your Internet Connection",
										0);
							}
						} else {
							comment.setError("Enter Comment");
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// This local shadows the imm field. It asks the system to show the keyboard for the
		// compose box, overriding the hidden state requested at the top only if the system allows
		// an implicit show.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Scales so the longer side equals maxImageSize while keeping the aspect ratio. For example,
	 * 1600x1200 with max 800 gives ratio min(0.5, 0.667) = 0.5, so the result is 800x600. Smaller
	 * images are enlarged the same way: 400x300 with max 800 also becomes 800x600.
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
	 * Reads the EXIF orientation tag of the file at fpath and converts it to clockwise degrees.
	 * The 90, 180 and 270 rotation constants map to those angles. A missing tag, any other tag
	 * value, or an unreadable file gives 0.
	 */
	private int getPhotoRotation(String fpath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(new File(fpath)
					.getAbsolutePath());
			String orient = exif
					.getAttribute(android.media.ExifInterface.TAG_ORIENTATION);
			int exifOrientation = orient != null ? Integer.parseInt(orient)
					: ExifInterface.ORIENTATION_NORMAL;
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
				orientation = 90;
			}
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				orientation = 180;
			}
			if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				orientation = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * Handles the camera, gallery and document results. Each of them leaves bytes in imageByts and
	 * a file name in imgFileName, shows a preview and binds the comment-box button to the matching
	 * upload request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent data) {
		super.onActivityResult(requestCode, resultcode, data);
		// Reveals the comment box and the preview area and hides the list, so the comment box
		// serves as the description field of the upload.
		comment_Layout.setVisibility(View.VISIBLE);
		feed_photo_layout.setVisibility(View.VISIBLE);
		commentList.setVisibility(View.GONE);
		final EditText comment = (EditText) findViewById(R.id.feed_comment_post_text);
		Bitmap photoBtm = null;
		// finish() only schedules closing; execution continues. With a cancelled result none of
		// the branches below match, but the button reset at the end of the try still runs.
		if (resultcode == Activity.RESULT_CANCELED) {
			finish();
		}

		try {
			// With no URI, the camera returned only its thumbnail bitmap in the "data" extra. That
			// bitmap is saved to MediaStore, and the last segment of the returned URI is used as
			// the file name.
			if (requestCode == 100 && resultcode == Activity.RESULT_OK) {
				Uri picUri = data.getData();
				File file = null;
				if (picUri == null) {
					photoBtm = (Bitmap) data.getExtras().get("data");
					Uri img = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), photoBtm, "Title", null));
					file = new File(img + "");
					imgFileName = file.getName();
					// The upload copy is scaled so its longer side is 800 pixels and compressed as
					// JPEG at quality 100. The preview is scaled again to 400 and is never
					// uploaded.
					photoBtm = scaleDown(photoBtm, 800f, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();
					ImageView iv = new ImageView(this);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(params);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photoBtm = scaleDown(photoBtm, 400f, true);
					iv.setImageBitmap(photoBtm);
					if (feed_photo_layout.getChildCount() > 0) {
						feed_photo_layout.removeAllViews();
					}
					feed_photo_layout.addView(iv);
				} else {
					// Decodes the full image from the URI. It then queries the MediaStore DATA
					// column for a file path, whose EXIF tag gives the rotation to apply.
					photoBtm = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(picUri));
					file = new File(Uri.parse(picUri.getPath()) + "");
					imgFileName = file.getName();

					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(picUri, projection, null, null,
							null);
					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String capturedImageFilePath = cursor
							.getString(column_index_data);

					photoBtm = scaleDown(photoBtm, 800f, true);
					Matrix mat = new Matrix();
					// The rotation is applied after the 800-pixel scaling, so the uploaded JPEG is
					// both downsized and upright.
					mat.postRotate(getPhotoRotation(capturedImageFilePath));
					Bitmap rotatedBitmap = Bitmap
							.createBitmap(photoBtm, 0, 0, photoBtm.getWidth(),
									photoBtm.getHeight(), mat, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					ImageView iv = new ImageView(this);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(params);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					scaleDown(photoBtm, 400f, true);
					iv.setImageBitmap(rotatedBitmap);
					if (feed_photo_layout.getChildCount() > 0) {
						feed_photo_layout.removeAllViews();
					}
					feed_photo_layout.addView(iv);
				}
				// Replaces any earlier listener on the comment-box button, so pressing it uploads
				// the photo with the box's text as its description.
				feedPostButton = (Button) findViewById(R.id.feed_comment_post);
				feedPostButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put(
									"username",
									MoozUpApplication
											.get_SP(FeedCommentOrLike.this)
											.getString("username", "")
											.toString());
							jsonObj.put(
									"password",
									MoozUpApplication
											.get_SP(FeedCommentOrLike.this)
											.getString("password", "")
											.toString());
							jsonObj.put(
									"personid",
									Integer.toString(MoozUpApplication.get_SP(
											FeedCommentOrLike.this).getInt(
											"PKPersonId", 0)));
							jsonObj.put(
									"conferenceid",
									MoozUpApplication.get_SP(
											FeedCommentOrLike.this).getString(
											"EVENT_ID", "0"));
							// ".jpg" is appended because the bytes were encoded as JPEG above.
							jsonObj.put("filename", imgFileName + ".jpg");
							jsonObj.put("description", comment.getText()
									.toString());
							// The JPEG bytes travel Base64-encoded as a string field inside the
							// JSON request.
							jsonObj.put("filestream",
									Base64.encodeBytes(imageByts).toString());

							MoozUpApplication globalVariable = (MoozUpApplication) getApplication();
							globalVariable.setReqest_String(jsonObj.toString());
							if (InternetStatus
									.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
								((MoozUpApplication) getApplicationContext())
										.setShow_progress(true);
								new Task(FeedCommentOrLike.this, null,
										"uploadphoto", "MoozupServiceV1.svc/")
										.execute();
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);
							} else {
								new CustomAlertDialogClass(
										FeedCommentOrLike.this, "Alert",
										"Check Your Internet Connection",
										0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			else if (requestCode == 200 && resultcode == Activity.RESULT_OK) {
				Uri picUri = data.getData();
				File file = null;
				if (picUri == null) {
					photoBtm = (Bitmap) data.getExtras().get("data");
					Uri img = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), photoBtm, "Title", null));
					file = new File(img + "");
					imgFileName = file.getName();
					photoBtm = scaleDown(photoBtm, 800f, true);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photoBtm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();
					ImageView iv = new ImageView(this);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(params);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					photoBtm = scaleDown(photoBtm, 400f, true);
					iv.setImageBitmap(photoBtm);
					if (feed_photo_layout.getChildCount() > 0) {
						feed_photo_layout.removeAllViews();
					}
					feed_photo_layout.addView(iv);
				} else {
					file = new File(Uri.parse(picUri.getPath()) + "");
					imgFileName = file.getName();
					photoBtm = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(picUri));

					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(picUri, projection, null, null,
							null);
					int column_index_data = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String capturedImageFilePath = cursor
							.getString(column_index_data);

					photoBtm = scaleDown(photoBtm, 800f, true);
					Matrix mat = new Matrix();
					mat.postRotate(getPhotoRotation(capturedImageFilePath));
					Bitmap rotatedBitmap = Bitmap
							.createBitmap(photoBtm, 0, 0, photoBtm.getWidth(),
									photoBtm.getHeight(), mat, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageByts = stream.toByteArray();

					ImageView iv = new ImageView(this);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					iv.setLayoutParams(params);
					iv.setAdjustViewBounds(true);
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					scaleDown(photoBtm, 400f, true);
					iv.setImageBitmap(rotatedBitmap);
					if (feed_photo_layout.getChildCount() > 0) {
						feed_photo_layout.removeAllViews();
					}
					feed_photo_layout.addView(iv);
				}

				feedPostButton = (Button) findViewById(R.id.feed_comment_post);
				feedPostButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put(
									"username",
									MoozUpApplication
											.get_SP(FeedCommentOrLike.this)
											.getString("username", "")
											.toString());
							jsonObj.put(
									"password",
									MoozUpApplication
											.get_SP(FeedCommentOrLike.this)
											.getString("password", "")
											.toString());
							jsonObj.put(
									"personid",
									Integer.toString(MoozUpApplication.get_SP(
											FeedCommentOrLike.this).getInt(
											"PKPersonId", 0)));
							jsonObj.put(
									"conferenceid",
									MoozUpApplication.get_SP(
											FeedCommentOrLike.this).getString(
											"EVENT_ID", "0"));
							jsonObj.put("filename", imgFileName + ".jpg");
							jsonObj.put("description", comment.getText()
									.toString());
							jsonObj.put("filestream",
									Base64.encodeBytes(imageByts).toString());

							MoozUpApplication globalVariable = (MoozUpApplication) getApplication();
							globalVariable.setReqest_String(jsonObj.toString());
							if (InternetStatus
									.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
								((MoozUpApplication) getApplicationContext())
										.setShow_progress(true);
								new Task(FeedCommentOrLike.this, null,
										"uploadphoto", "MoozupServiceV1.svc/")
										.execute();
								imm.hideSoftInputFromWindow(
										getCurrentFocus().getWindowToken(), 0);
							} else {
								new CustomAlertDialogClass(
										FeedCommentOrLike.this, "Alert",
										"Check Your Internet Connection",
										0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			else if (requestCode == DOCUMENT_REQUEST && resultcode == Activity.RESULT_OK) {
				Uri docUri = data.getData();
				File file = null;

				if (docUri == null) {

					// With no URI, the "data" extra is cast to a File and only a buffer of its
					// length is allocated.
					file = (File) data.getExtras().get("data");
					imgFileName = file.getName();
					imageByts = new byte[(int) file.length()];

				} else {

					file = new File(Uri.parse(docUri.getPath()) + "");
					// a picker's content URI names no file: its provider gives the name and size
					Cursor cursor = managedQuery(docUri, null, null, null, null);

					// The name and size first come from the URI path as if it were a file. They
					// are then replaced by the provider's DISPLAY_NAME and SIZE when the query
					// returns a row.
					imgFileName = file.getName();
					imageByts = new byte[(int) file.length()];
					if (cursor != null && cursor.moveToFirst()) {
						imgFileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
						imageByts = new byte[(int) cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))];
					}

					// Reads until the buffer is full or the stream ends. For a size of 1000 bytes,
					// a read of 600 followed by a read of 400 brings offset to 1000 and stops the
					// loop.
					int offset = 0;
					try {

						System.out.println("Web Service Called Successfully");
						final InputStream input_stream = getContentResolver().openInputStream(docUri);

						int numRead = 0;
						while (offset < imageByts.length
								&& (numRead = input_stream.read(imageByts,
										offset, imageByts.length - offset)) >= 0) {
							offset += numRead;
						}
						input_stream.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (offset < imageByts.length) { // not read whole: nothing is uploaded
						new CustomToastMessageClass(FeedCommentOrLike.this,
								"The document could not be read");
						finish();
						return;
					}

					ImageView iv = new ImageView(this);
					// ".pptx" is tested before ".ppt" because every name containing ".pptx" also
					// contains ".ppt". Other types get no icon bitmap.
					if (imgFileName.toLowerCase().trim().contains(".pdf"))
						iv.setImageBitmap(getBitmapFromAsset("PDF_Img.png"));
					else if (imgFileName.toLowerCase().trim().contains(".pptx"))
						iv.setImageBitmap(getBitmapFromAsset("PPTX_Img.png"));
					else if (imgFileName.toLowerCase().trim().contains(".ppt"))
						iv.setImageBitmap(getBitmapFromAsset("PPT_Img.png"));

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER;
					iv.setLayoutParams(layoutParams);
					// The icon is added without clearing the preview area first.
					feed_photo_layout.addView(iv);

					feedPostButton = (Button) findViewById(R.id.feed_comment_post);
					feedPostButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Accepts names containing .pdf, .ppt or .pptx. Anything else gets the
							// "PDF or PPT" toast and nothing is sent.
							if (imgFileName.toLowerCase().trim().contains(".pdf")
									|| imgFileName.toLowerCase().trim()
											.contains(".ppt")
									|| imgFileName.toLowerCase().trim()
											.contains(".pptx")) {
								// 2097152 is 2 x 1024 x 1024 bytes, so a file of exactly 2 MiB is
								// still accepted.
								if (imageByts.length <= 2097152) {
									try {
										JSONObject jsonObj = new JSONObject();
										jsonObj.put(
												"username",
												MoozUpApplication
														.get_SP(FeedCommentOrLike.this)
														.getString("username",
																"").toString());
										jsonObj.put(
												"password",
												MoozUpApplication
														.get_SP(FeedCommentOrLike.this)
														.getString("password",
																"").toString());
										jsonObj.put(
												"personid",
												Integer.toString(MoozUpApplication
														.get_SP(
																FeedCommentOrLike.this)
														.getInt("PKPersonId", 0)));
										jsonObj.put(
												"conferenceid",
												MoozUpApplication
														.get_SP(FeedCommentOrLike.this)
														.getString("EVENT_ID",
																"0"));
										// The document's own name is sent unchanged, unlike the
										// photo names.
										jsonObj.put("filename", imgFileName);
										jsonObj.put("description", comment
												.getText().toString());
										jsonObj.put("filestream", Base64
												.encodeBytes(imageByts)
												.toString());

										MoozUpApplication globalVariable = (MoozUpApplication) getApplication();
										globalVariable.setReqest_String(jsonObj
												.toString());
										if (InternetStatus
												.isWifiOrMobileConnected(FeedCommentOrLike.this)) {
											((MoozUpApplication) getApplicationContext())
													.setShow_progress(true);
											new Task(FeedCommentOrLike.this,
													null, "UploadDocument",
													"MoozupServiceV1.svc/")
													.execute();
											imm.hideSoftInputFromWindow(
													getCurrentFocus()
															.getWindowToken(),
													0);
										} else {
											new CustomAlertDialogClass(
													FeedCommentOrLike.this,
													"Alert",
													"Check Your Internet Connection",
													0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									new CustomToastMessageClass(
											FeedCommentOrLike.this,
											"File size should not grater than 2MB");
								}
							} else {
								new CustomToastMessageClass(
										FeedCommentOrLike.this,
										"Upload only PDF or PPT files only.");
							}
						}
					});
				}
			}
			// Runs after every branch, including a cancelled result. It hides the upload button
			// and enables the post button with its active background.
			upload.setVisibility(Button.INVISIBLE);
			postButton.setEnabled(true);
			postButton.setClickable(true);
			postButton.setBackground(getResources().getDrawable(
					R.drawable.curve_login_email));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the shared rows and options only when the lists currently show rows. It then resets
	 * both static adapters so the next opening builds fresh ones.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (commentList.getChildCount() > 0) {
			arrayList.clear();
		}
		if (optionsList.getChildCount() > 0) {
			opt_list.clear();
		}
		adapter = null;
		opt_adapter = null;
		finish();
	}

	/**
	 * Handles the web service responses for the requests started from this
	 * screen: comment, video, poll, photo, comment deletion, status update and
	 * document upload.
	 */
	@Override
	public void onTaskComplete(String ObjStr, boolean flag) {
		try {
			// The reply is parsed as a JSON value and treated as an object. Which result key it
			// holds decides the handler below.
			Object obj = new JSONTokener(ObjStr).nextValue();

			// JSON keys are case-sensitive: comment, video, poll, deletion and status replies are
			// read from "statusCode", while photo and document replies use "statuscode". A missing
			// key throws JSONException, which the catch at the end absorbs.
			if (((JSONObject) obj).has("commentonnewsfeedResult")) {
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					// The raw reply is passed to the feed screen before this screen closes.
					FeedFragment.onTaskFinish(ObjStr);
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}
					adapter = null;
					opt_adapter = null;
					finish();
				}
			}

			else if (((JSONObject) obj).has("postyoutubevideoonstatusResult")) {
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"Video URL is posted successfully");
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}
					adapter = null;
					opt_adapter = null;
					finish();
				} else {
					// A failed video reply carries a nested JSON string, whose "message" is shown
					// to the user.
					JSONObject videoResult = new JSONObject(((JSONObject) obj)
							.getString("postyoutubevideoonstatusResult"));
					new CustomToastMessageClass(FeedCommentOrLike.this, videoResult
							.getString("message"));
				}
			}
			
			else if (((JSONObject) obj).has("InsertPollResult")) 
			{
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					// The toast shows the poll result value exactly as the server returned it.
					new CustomToastMessageClass(FeedCommentOrLike.this,
							((JSONObject) obj).getString("InsertPollResult"));
					
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}
					adapter = null;
					opt_adapter = null;
					finish();
				}
			}
			
			else if (((JSONObject) obj).has("uploadphotoResult")) {
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"Photo saved");
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}
					adapter = null;
					opt_adapter = null;
					finish();
				}
			}

			else if (((JSONObject) obj).has("deletestatuscommentResult")) {
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"Comment deleted successfully");
					// the deleted comment's row, kept by FeedCommentsAdapter, leaves the list
					arrayList.remove(((MoozUpApplication) getApplicationContext()).getINDEX());
					adapter.notifyDataSetChanged();
					((MoozUpApplication) getApplicationContext()).setINDEX(-1);
				}
			}

			else if (((JSONObject) obj).has("StatusUpdateResult")) {
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"Text posted successfully");
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}

					adapter = null;
					opt_adapter = null;
					finish();
				} else { // the screen stays open with the text
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"Text could not be posted");
				}
			}

			else if (((JSONObject) obj).has("UploadDocumentResult")) {
				if (((JSONObject) obj).getInt("statuscode") == 200) {
					new CustomToastMessageClass(FeedCommentOrLike.this,
							"File Uploaded Successfully");
					if (commentList.getChildCount() > 0) {
						arrayList.clear();
						opt_list.clear();
					}
					adapter = null;
					opt_adapter = null;
					finish();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears both static adapters, whichever path closed the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a hint to the runtime; the adapters are cleared on the lines after it.
		System.gc();
		adapter = null; // however the screen closes, the next one lists its own rows
		opt_adapter = null;
	}

	/**
	 * The action bar's up arrow does the same cleanup as a successful post, then closes the
	 * screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (commentList.getChildCount() > 0) {
				arrayList.clear();
				opt_list.clear();
			}
			adapter = null;
			opt_adapter = null;
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs whenever this screen stops, including when the camera or a picker covers it. Each time,
	 * the feed screen's arrays are emptied and it reloads its first page of 10 items.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (FeedFragment.feedArray.size() > 0) {
			FeedFragment.feedArray.clear();
			FeedFragment.likeStatusArray.clear();
			FeedFragment.commentStatusArray.clear();
		}
		((MoozUpApplication) getApplicationContext()).setShow_progress(true);
		FeedFragment.INDEX_COUNT = 10;
		FeedFragment.getListItems(1, FeedFragment.INDEX_COUNT);
	}

	/**
	 * Loads an image from the app's assets. If opening fails, the stream stays null, decodeStream
	 * returns null and the icon view gets no picture.
	 */
	private Bitmap getBitmapFromAsset(String strName) {
		AssetManager assetManager = getAssets();

		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(istr);

		return bitmap;
	}

	/**
	 * Only calls the superclass; this screen does nothing extra on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
