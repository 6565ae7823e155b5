/*
 * Shows a live question-and-answer screen for the chosen event. It first requests the event's Q&A
 * dates and sessions and fills a date spinner with them. Each date choice fills a session spinner
 * from the matching session list. Choosing a session requests its approved questions, and a
 * handler reloads them every 20 seconds between onStart and onStop. Every server reply comes back
 * through the static onTaskFinish, which tells replies apart by their top-level key and updates
 * views held in static fields, so those fields must belong to the fragment currently attached.
 * Submitting a question posts it for the selected session and clears the text box once the reply
 * arrives.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.QAListAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * View references and parsed server arrays are mostly static so that the static reply handler can
 * reach them; session names and ids stay per instance because only the listeners and the refresh
 * runnable read them.
 */
public class LiveQAFragment extends Fragment {

	/**
	 * Set in onAttach to the hosting activity, which the code casts to ChooseAnEvent; every
	 * request, adapter and toast uses it.
	 */
	private static Context mContext;
	private View view;
	private static Spinner sessionDateSpinner;
	private Spinner sessionNameSpinner;
	private static ListView qa_list;
	private Handler handler;
	private Runnable refresh;
	private static TextView no_LQ;
	private Button questionSubmit;
	private static EditText question;
	/**
	 * Raw date strings from the server, one per entry of date_stringArray and in the same order.
	 */
	private static JSONArray QandAdate;
	/**
	 * Array of arrays: element i holds the session objects, each with Title and PKNewsAndEventsId,
	 * for the date at spinner position i.
	 */
	private static JSONArray QandAsession;
	private CheckBox isAnonymous;
	/**
	 * Ids parallel to name_stringArray, so one session spinner position indexes both; null until a
	 * date has first been selected.
	 */
	private Integer[] sessionid;
	private String[] name_stringArray;
	private static String[] date_stringArray;
	private static LinearLayout mainLayout, defaultLayout;
	/** The screen the static fields belong to: the one attached last. */
	private static LiveQAFragment current;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		current = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((ChooseAnEvent) (mContext)).getActionBar().setTitle("Q & A");
		ChooseAnEvent.f_status = 0;
		view = inflater.inflate(R.layout.live_qa, container, false);
		((TextView) ((Activity) mContext).findViewById(R.id.actionbar_title))
				.setText("Q & A");

		sessionDateSpinner = (Spinner) view.findViewById(R.id.qa_spinner1);
		sessionNameSpinner = (Spinner) view.findViewById(R.id.qa_spinner2);
		questionSubmit = (Button) view.findViewById(R.id.qa_submit);
		question = (EditText) view.findViewById(R.id.qa_text);
		isAnonymous = (CheckBox) view.findViewById(R.id.qa_isAnonymous);
		qa_list = (ListView) view.findViewById(R.id.qa_list);
		no_LQ = (TextView) view.findViewById(R.id.no_live_questions);

		mainLayout = (LinearLayout) view.findViewById(R.id.qa_main_layout);
		defaultLayout = (LinearLayout) view.findViewById(R.id.qa_default);

		sessionDateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Rebuilds both parallel arrays from the session list at the chosen date
						// position; for example, two sessions give names [A, B] and ids [7, 9], so
						// selecting B later sends "9".
						try {
							name_stringArray = new String[QandAsession
									.getJSONArray(position).length()];
							sessionid = new Integer[QandAsession.getJSONArray(
									position).length()];
							for (int j = 0; j < QandAsession.getJSONArray(position)
									.length(); j++) {
								name_stringArray[j] = QandAsession
										.getJSONArray(position).getJSONObject(j)
										.getString("Title");
								sessionid[j] = QandAsession
										.getJSONArray(position).getJSONObject(j)
										.getInt("PKNewsAndEventsId");
							}
							ArrayAdapter<String> sessionNameAdapter = new ArrayAdapter<String>(
									mContext,
									R.layout.custom_fb_category_item_layout,
									name_stringArray);
							// A non-empty adapter makes the spinner select its first entry, which
							// runs the session listener below and so fetches that session's
							// questions.
							sessionNameSpinner.setAdapter(sessionNameAdapter);
							// with no session, no questions are fetched: the previous date's go
							if (name_stringArray.length == 0) {
								qa_list.setVisibility(View.GONE);
								no_LQ.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		sessionNameSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
				
						// The date sent is the displayed text produced by parseDateToddMMyyyy, not
						// the raw server value.
						String date = sessionDateSpinner.getItemAtPosition(
								sessionDateSpinner.getSelectedItemPosition())
								.toString();
						// The selected position indexes sessionid because it was filled in the
						// same order as the adapter's names.
						String sid = Integer.toString(sessionid[sessionNameSpinner.getSelectedItemPosition()]);
						((MoozUpApplication) (mContext.getApplicationContext()))
								.setShow_progress(true);
						getAllApprovedQuestions(date, sid);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		questionSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sessionid is set only after a date has been selected and its sessions listed, and
				// a date with no sessions selects none (-1). Until then, submitting only shows a notice.
				if (sessionid != null && sessionNameSpinner.getSelectedItemPosition() >= 0) {
					String sid = Integer.toString(sessionid[sessionNameSpinner
							.getSelectedItemPosition()]);
					String q = question.getText().toString();
					// The blank check uses the trimmed text, but the untrimmed q is what gets
					// posted.
					if (question.getText().toString().trim().length() > 0) {
						// The checkbox maps to the flag string "1" when anonymous and "0"
						// otherwise.
						if (isAnonymous.isChecked()) {
							postQuestions(sid, "1", q);
						} else {
							postQuestions(sid, "0", q);
						}
					} else {
						Toast.makeText(mContext, "Enter Question.",
								Toast.LENGTH_LONG).show();
					}
				} else {
					new CustomToastMessageClass(mContext,
							"Live Question Session has not started yet");
				}

			}
		});

		((MoozUpApplication) (mContext.getApplicationContext()))
				.setShow_progress(true);
		// Starts the chain: the reply fills the date spinner, whose selection leads to the session
		// list and then to the question request.
		getQAfilter();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A screen replacing this one attaches before this one detaches: the fields are its own then.
		if (current != this)
			return;
		current = null;
		// Clearing the static references keeps them from holding the detached activity and its
		// views.
		qa_list = null;
		mContext = null;
		sessionDateSpinner = null;
		date_stringArray = null;
		QandAdate = null;
		QandAsession = null;
		question = null;
	}

	@Override
	public void onStart() {
		super.onStart();

		// A new handler and runnable are made on each start, and onStop removes the pending
		// runnable, so reloads run only while the screen is started.
		handler = new Handler();
		// Reloads the approved questions every 20 seconds while dates are shown
		refresh = new Runnable() {
			@Override
			public void run() {
				
				// The child count is above zero only once the spinner shows a date; otherwise the
				// runnable does not repost itself, and reloads stop until the next onStart.
				if (sessionDateSpinner.getChildCount() > 0) {
					String date = sessionDateSpinner.getItemAtPosition(
							sessionDateSpinner.getSelectedItemPosition())
							.toString();
					// A date with no sessions selects none (-1): nothing to reload then, but the
					// reloads go on.
					if (sessionNameSpinner.getSelectedItemPosition() >= 0)
						getAllApprovedQuestions(date, Integer.toString(sessionid[sessionNameSpinner
								.getSelectedItemPosition()]));
					handler.postDelayed(this, 20000);
				}
				
			}
		};
		handler.postDelayed(refresh, 20000);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (handler != null) {
			handler.removeCallbacks(refresh);
		}
	}

	/**
	 * Receives each raw reply of a Task as a JSON object; its keys are tested in order, and a
	 * reply with none of the three result keys changes nothing.
	 */
	public static void onTaskFinish(String result) {
		try {
			Object response = new JSONTokener(result).nextValue();
			if (((JSONObject) response).has("GetQandAForConferenceResult")) {
				// The result value is itself a JSON string, so it is parsed a second time.
				JSONObject qandAJson = new JSONObject(((JSONObject) response)
						.getString("GetQandAForConferenceResult"));

				if ((qandAJson.has("QandAdate"))
						&& (qandAJson.getJSONArray("QandAdate").length() > 0)) {
					QandAdate = qandAJson.getJSONArray("QandAdate");

					date_stringArray = new String[QandAdate.length()];

					for (int i = 0; i < QandAdate.length(); i++) {
						// Keeps only the part of a yyyy-MM-ddThh:mm:ss value before the T, which
						// is then shown as day and short month name.
						String tempDate = ((String) QandAdate.get(i)).split("T")[0];
						date_stringArray[i] = parseDateToddMMyyyy(tempDate);
					}
					ArrayAdapter<String> sessionDateAdapter = new ArrayAdapter<String>(
							mContext,
							R.layout.custom_fb_category_item_layout,
							date_stringArray);
					sessionDateSpinner.setAdapter(sessionDateAdapter);
					defaultLayout.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					mainLayout.setVisibility(View.GONE);
					defaultLayout.setVisibility(View.VISIBLE);
				}
				if (qandAJson.has("QandAsession")) {
					QandAsession = qandAJson.getJSONArray("QandAsession");
				}

			} else if (((JSONObject) response)
					.has("GetAllApprovedQuestionsResult")) {
				JSONArray array = new JSONArray(((JSONObject) response)
						.getString("GetAllApprovedQuestionsResult"));
				// An empty list swaps the question list for the no-questions notice.
				if (array.length() > 0) {
					qa_list.setAdapter(new QAListAdapter(mContext, array));
					qa_list.setVisibility(View.VISIBLE);
					no_LQ.setVisibility(View.GONE);
				} else {
					qa_list.setVisibility(View.GONE);
					no_LQ.setVisibility(View.VISIBLE);
				}

			} else if (((JSONObject) response).has("PostQuestionResult")) {
				// Shows the server's own message text from the nested result object.
				Toast.makeText(
						mContext,
						new JSONObject(((JSONObject) response)
								.getString("PostQuestionResult"))
								.getString("message"), Toast.LENGTH_LONG)
						.show();
				// The box is cleared only after a post reply arrives, so an unanswered post leaves
				// the text in place.
				question.setText("");
				question.setFocusable(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the dates and sessions for the event stored under EVENT_ID; username and password
	 * come from shared preferences and are empty when absent, and the event id defaults to "0".
	 */
	private void getQAfilter() {
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext)
					.getString("EVENT_ID", "0"));
			// Offline, only a notice is shown and no request is sent, so onTaskFinish is not
			// called.
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "GetQandAForConference",
						"MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same request body as getQAfilter plus the displayed date and the session id, both
	 * as strings.
	 */
	private void getAllApprovedQuestions(String date, String id) {
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext)
					.getString("EVENT_ID", "0"));
			req_Obj.put("date", date);
			req_Obj.put("sessionid", id);
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "GetAllApprovedQuestions",
						"MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the progress flag, then sends the session id, the question text and the anonymity flag
	 * for the current event.
	 */
	private void postQuestions(String id, String isAnonymous, String question) {
		((MoozUpApplication) (mContext.getApplicationContext()))
				.setShow_progress(true);
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext)
					.getString("EVENT_ID", "0"));
			req_Obj.put("sessionid", id);
			req_Obj.put("Question", question);
			req_Obj.put("isanonymous", isAnonymous);
			// The request is handed over through the application, so the task gets none
			((MoozUpApplication) (mContext.getApplicationContext()))
					.setReqest_String(req_Obj.toString());
			req_Obj = null;
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "PostQuestion",
						"MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Turns a yyyy-MM-dd string into "dd, MMM", with month names in the default locale; input that
	 * does not parse prints the error and returns null.
	 */
	public static String parseDateToddMMyyyy(String time) {
	    String inputPattern = "yyyy-MM-dd";
	    String outputPattern = "dd, MMM";
	    SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
	    SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
	    String str = null;
	    try {
	        Date date = inputFormat.parse(time);
	        str = outputFormat.format(date);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return str;
	}
}
