/*
 * Shows one agenda session: its summary text, a horizontal strip of speakers, a rating bar and an
 * add/remove button, all filled from the launching intent's extras and the speaker list held by
 * MoozUpApplication. The add/remove button, a rating change and the comment dialog each build a
 * JSON request from stored preferences plus the session id and start a Task. The agenda toggle
 * hands its JSON to Task directly, while both feedback paths store the request string in the
 * application object and pass null. Replies arrive in onTaskComplete, which tells them apart by
 * their top-level key and updates the button, the attending label and the comment dialog.
 */
package com.bralevo.headstartmoozup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.galsanex.moozup.adapters.SpeakersCustomAdapter;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.MoozupDBHelper;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AgendaSecondIntent extends Activity implements AsyncTaskListener {

	private Bundle bundle;
	private TextView agenda_summary_description, attend_status;
	private Context mContext = null;
	private HorizontalListView speakers_listView;
	private ImageButton addToMyAgenda;
	private RatingBar sessionRating;

	/**
	 * Kept as fields so onTaskComplete can clear and close the comment dialog; comment stays null
	 * until the dialog is first opened.
	 */
	private ImageButton sessionFeedbackComment;
	private Dialog dialog;
	private EditText comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Default exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		// The background is looked up by resource name at run time, so a drawable named
		// ACTIONBAR_BG must exist in this package or getDrawable throws.
		getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
		getActionBar().setIcon(R.drawable.left_arrow);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setTitle("Session Details");
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		TextView yourTextView = (TextView) findViewById(titleId);
		// The title view is found through the platform's own id, after getActionBar() has set up
		// the action bar; where the platform has no such view the title keeps its colour.
		if (yourTextView != null)
			yourTextView.setTextColor(getResources().getColor((getResources().getIdentifier("ACTIONBAR_TITLE_COLOR", "color", getPackageName()))));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.myfullagenda);
		// penaltyLog only logs main-thread disk and network access; the network work here runs
		// through Task.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()   // or .detectAll() for all detectable problems
				.penaltyLog().build());
		mContext = this;

		agenda_summary_description = (TextView) findViewById(R.id.agenda_summary_description);
		agenda_summary_description.setMovementMethod(new ScrollingMovementMethod());
		speakers_listView = (HorizontalListView) findViewById(R.id.speakers_listview);
		attend_status = (TextView) findViewById(R.id.agenda_add_remove);
		sessionRating = (RatingBar) findViewById(R.id.session_rating);
		addToMyAgenda = (ImageButton) findViewById(R.id.add_to_myagenda);
		sessionFeedbackComment = (ImageButton) findViewById(R.id.session_feedback_comment);
	
		// The adapter and the click listener below both read the same speaker list from the
		// application object, so a clicked position indexes the list the strip was built from.
		SpeakersCustomAdapter spAdapter = 	new SpeakersCustomAdapter(((MoozUpApplication) mContext.getApplicationContext()).getTempSpeakerObject(),mContext);
		speakers_listView.setAdapter(spAdapter);
		
		speakers_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent speakerProfileIntent = new Intent(AgendaSecondIntent.this,MyProfile2.class);
				speakerProfileIntent.putExtra("USER_ID", ((MoozUpApplication) mContext.getApplicationContext()).getTempSpeakerObject().get(position).getPKPersonId());
				startActivity(speakerProfileIntent);
				
			}
		});
		// The launching intent must carry extras, since bundle is used without a null check; the
		// keys read are IsPersonalAgenda, summary, rating and id.
		bundle = getIntent().getExtras();
		StringBuilder sb = new StringBuilder();
		try {
			// Only a null list hides the strip; an empty list leaves it visible with no items.
			if (((MoozUpApplication) mContext.getApplicationContext()).getTempSpeakerObject() == null) {
				speakers_listView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bundle.getBoolean("IsPersonalAgenda"))
			attend_status.setText(getString(R.string.my_agenda_attending));
		else
			attend_status.setText(getString(R.string.my_agenda_attend));

		// The summary is shown only when present, non-empty and not the literal text "null";
		// concatenating the Spanned into a String keeps the text of the HTML but drops its
		// styling.
		if (!TextUtils.isEmpty(bundle.getString("summary")) && !bundle.getString("summary").isEmpty() && !bundle.getString("summary").equalsIgnoreCase("null") && !bundle.getString("summary").equalsIgnoreCase(null))
			agenda_summary_description.setText(""+ Html.fromHtml(bundle.getString("summary")) + sb);
		else
			agenda_summary_description.setText(Html.fromHtml(""));

		// A missing rating key gives 0. The rating listener is attached only after this, so
		// restoring the stored rating sends no feedback request.
		sessionRating.setRating(bundle.getInt("rating"));
		if (bundle.getBoolean("IsPersonalAgenda")) {
			addToMyAgenda.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.remove_from_myagenda));
		}
		else {

			addToMyAgenda.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.add_to_myagenda));
		}
		addToMyAgenda.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// One endpoint both adds and removes; the server decides which and reports it
				// through flag in the reply.
				JSONObject req_Obj = new JSONObject();
				try {
					req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", ""));
					req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", ""));
					req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
					// Missing preferences fall back to an empty username and password, person id
					// "0" and event id "0".
					req_Obj.put("personid", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
					req_Obj.put("SessionId", Integer.toString(bundle.getInt("id")));

					if (InternetStatus.isWifiOrMobileConnected(mContext)) {
						((MoozUpApplication) getApplication()).setShow_progress(true);
						new Task(mContext, req_Obj,"adddeletesessiontomyagenda","MoozupServiceV1.svc/").execute();
					} else
						new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

		sessionRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// A rating of 0 sends nothing. The float is truncated, so 3.5 stars is sent as
				// "3".
				if (rating > 0) 
				{
					JSONObject reqObj = new JSONObject();
					try {
						reqObj.put("personid", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
						reqObj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
						reqObj.put("newsAndeventsid", Integer.toString(bundle.getInt("id")));
						reqObj.put("rating", Integer.toString((int) rating));
						reqObj.put("comment", "");

						MoozUpApplication globalVariable = (MoozUpApplication) mContext.getApplicationContext();
						// The feedback request travels through the application object, which is
						// why Task gets null as its JSON argument here.
						globalVariable.setReqest_String(reqObj.toString());
						((MoozUpApplication) getApplication()).setShow_progress(true);

						if (InternetStatus.isWifiOrMobileConnected(mContext)) {
							new Task(mContext,(JSONObject) null,"PostSessionFeedBack","MoozupServiceV1.svc/").execute();
						}
						else
							new CustomToastMessageClass(mContext, "No internet connection");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		sessionFeedbackComment.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				// A new dialog replaces the field on each click, so onTaskComplete acts on the
				// most recently opened one.
				dialog = new Dialog(mContext);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				// The full name "android:id/titleDivider" carries package and type, so both extra
				// getIdentifier arguments are null.
				int divierId = dialog.getContext().getResources() .getIdentifier("android:id/titleDivider", null, null);
				View divider = dialog.findViewById(divierId);
				// the title divider does not exist on every platform theme
				if (divider != null)
					divider.setBackgroundColor(getResources().getColor(R.color.transparent));
				dialog.setContentView(R.layout.feedback_session_level);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);

				comment = (EditText) dialog.findViewById(R.id.fb_session_level_edittext);
				Button submit = (Button) dialog.findViewById(R.id.fb_session_button);

				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// A blank or whitespace-only comment sends no request and shows a toast
						// instead.
						if (comment.getText().toString().trim().length() > 0) {
							JSONObject reqObj = new JSONObject();
							try {
								reqObj.put("personid", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
								reqObj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
								reqObj.put("newsAndeventsid", Integer.toString(bundle.getInt("id")));
								// the rating bar's current value, so a comment keeps a rating just given
								reqObj.put("rating", Integer.toString((int) sessionRating.getRating()));
								reqObj.put("comment", comment.getText().toString());

								MoozUpApplication globalVariable = (MoozUpApplication) mContext.getApplicationContext();
								globalVariable.setReqest_String(reqObj.toString());
								((MoozUpApplication) getApplication()).setShow_progress(true);

								if (InternetStatus.isWifiOrMobileConnected(mContext)) {
									new Task(mContext,(JSONObject) null,"PostSessionFeedBack","MoozupServiceV1.svc/").execute();
								}
								else
									new CustomToastMessageClass(mContext, "No internet connection");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else
							new CustomToastMessageClass(mContext, "Fill The Comment Field");

						// Runs in both branches, so the dialog closes whether or not a request was
						// started.
						dialog.cancel();
					}
				});
				dialog.show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; close this screen
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onTaskComplete(String jsonStr,boolean myAgendaCheck) {
		try {
			// The reply must be a JSON object, because the value is cast to JSONObject below; only
			// JSONException is caught here.
			Object obj = new JSONTokener(jsonStr).nextValue();
			
			if (((JSONObject) obj).has("adddeletesessiontomyagendaResult")) 
			{

				// statusCode and flag sit at the top level beside the result key. Flag 1 means
				// added and 0 removed; any other flag updates no view, but the cached agenda is
				// still cleared.
				if (((JSONObject) obj).getInt("statusCode") == 200) {
					if (((JSONObject) obj).getInt("flag") == 1) {

						new CustomToastMessageClass(mContext, "Successfully Added to Your Agenda");
						addToMyAgenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.remove_from_myagenda));
						attend_status.setText(getString(R.string.my_agenda_attending));
					} 
					else if (((JSONObject) obj).getInt("flag") == 0) 
					{
						new CustomToastMessageClass(mContext, "Successfully Removed from Your Agenda");
						addToMyAgenda.setImageDrawable(mContext.getResources().getDrawable(R.drawable.add_to_myagenda));
						attend_status.setText(getString(R.string.my_agenda_attend));
					}
					// the agenda behind reloads from the server, not from its cached copy
					new MoozupDBHelper(mContext).deleteAgenda();
					((MoozUpApplication) getApplication()).setChangedAgendaData(true);
				}
			} 
			else if (((JSONObject) obj).has("PostSessionFeedBackResult")) {
				// The feedback result is itself a JSON string, so it is parsed a second time, and
				// its status key is spelled StatusCode.
				JSONObject jObject = new JSONObject(((JSONObject) obj).getString("PostSessionFeedBackResult"));
				if (jObject.getInt("StatusCode") == 200) {
					// a rating-only feedback may arrive before the comment dialog was ever opened
					if (comment != null && comment.getText().toString().trim().length() > 0) {
						new CustomToastMessageClass(this, jObject.getString("message"));
						comment.setText("");
						dialog.cancel();
					}
				}

			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
}
