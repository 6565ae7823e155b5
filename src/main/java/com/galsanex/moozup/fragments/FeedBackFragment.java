/*
 * Collects a rating and a comment for an event, for one of its sessions or for one of its
 * speakers, chosen with a category spinner. Event feedback needs no data. The session and speaker
 * choices start a Task request, and only the static onTaskFinish, given the response text, fills
 * the date, session or speaker spinners and switches which of the three layouts is visible. Each
 * submit button builds a JSON body, hands it to the application object and starts a Task whose
 * operation name plus "Result" is a key that onTaskFinish recognizes. Static fields carry the
 * context, views and id arrays between the instance and that static callback, so onAttach and
 * onCreateView must run before any response is handled.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FeedBackFragment extends Fragment {
    /**
     * Static so that the static onTaskFinish can reach it; onAttach sets it and every other method
     * here reads it, so nothing works before attachment.
     */
    private static Context mContext = null;
    /**
     * Static for the same reason as mContext: onTaskFinish toggles these layouts and fills these
     * spinners, and they point at the views of the most recently created view.
     */
    private static LinearLayout eventLevel_Layout, sessionLevel_Layout, speakerLevel_Layout;
    private static Spinner sessionDateSpinner, sessionNameSpinner, speakerNameSpinner;
    /**
     * Id of the speaker picked in speakerNameSpinner, sent as "speakerid"; being a static int it
     * is 0 until a speaker is chosen, and otherwise holds the last choice made in any instance.
     */
    private static int personId;
    /**
     * Parallel to the names in the matching spinner: entry i is the id for item i, so a spinner
     * position indexes it directly; session_id holds only the sessions of the currently chosen
     * date.
     */
    static Integer[] speaker_id = null;
    static Integer[] session_id = null;
    private RatingBar rateBar, sessionRateBar, speakerRateBar;
    private TextView eventName, event_q1, event_q2, session_q1, session_q2, speaker_q1, speaker_q2;
    private Spinner categorySpinner;
    private View rootView = null;
    /**
     * The order fixes the positions handled by the category switch: 0 is event, 1 is session and 2
     * is speaker.
     */
    String[] category = {"Event Level", "Session Level", "Speaker Level"};

    @Override
    public void onAttach(Activity activity) {
        // Stored before onCreateView, which casts it to ChooseAnEvent and uses it for assets,
        // preferences and adapters.
        this.mContext = activity;
        // Enables the options menu; the menu callbacks below only defer to the superclass.
        setHasOptionsMenu(true);
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ((ChooseAnEvent) mContext).getActionBar().setTitle("Feedback");
        ChooseAnEvent.f_status = 0;
        // Both fonts are loaded from assets on every view creation; bold goes to the event name
        // and regular to the six question labels.
        Typeface roboto_Bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface roboto_Regular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        rootView = inflater.inflate(R.layout.feedback, container, false);
        categorySpinner = (Spinner) rootView.findViewById(R.id.fb_categoryleve_spinner);
        sessionDateSpinner = (Spinner) rootView.findViewById(R.id.fb_session_s1);
        sessionNameSpinner = (Spinner) rootView.findViewById(R.id.fb_session_s2);
        speakerNameSpinner = (Spinner) rootView.findViewById(R.id.fb_speaker_s1);
        eventLevel_Layout = (LinearLayout) rootView.findViewById(R.id.event_leves);
        sessionLevel_Layout = (LinearLayout) rootView.findViewById(R.id.session_leves);
        speakerLevel_Layout = (LinearLayout) rootView.findViewById(R.id.speaker_leves);
        eventName = (TextView) rootView.findViewById(R.id.fb_eventname);
        eventName.setTypeface(roboto_Bold);
        event_q1 = (TextView) rootView.findViewById(R.id.fb_event_level_q1);
        event_q1.setTypeface(roboto_Regular);
        event_q2 = (TextView) rootView.findViewById(R.id.fb_event_level_q2);
        event_q2.setTypeface(roboto_Regular);
        session_q1 = (TextView) rootView.findViewById(R.id.fb_session_level_q1);
        session_q1.setTypeface(roboto_Regular);
        session_q2 = (TextView) rootView.findViewById(R.id.fb_session_level_q2);
        session_q2.setTypeface(roboto_Regular);
        speaker_q1 = (TextView) rootView.findViewById(R.id.fb_speaker_level_q1);
        speaker_q1.setTypeface(roboto_Regular);
        speaker_q2 = (TextView) rootView.findViewById(R.id.fb_speaker_level_q2);
        speaker_q2.setTypeface(roboto_Regular);
        rateBar = (RatingBar) rootView.findViewById(R.id.fb_event_level_ratingbar);
        sessionRateBar = (RatingBar) rootView.findViewById(R.id.fb_session_level_ratingbar);
        speakerRateBar = (RatingBar) rootView.findViewById(R.id.fb_speaker_level_ratingbar);

        SharedPreferences preferences = mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
        // The title falls back to "No Conference Name" when the preference is absent.
        eventName.setText(preferences.getString("ConferenceName", "No Conference Name"));

        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(mContext,
                R.layout.custom_fb_category_item_layout, category);
        categorySpinner.setAdapter(categoryAdapter);

        // A Spinner also reports its initial selection, position 0, so the event level is the
        // first layout shown.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                try {
                    // Same value as arg2 here; the case decides whether a layout appears at once
                    // (event) or only after a server response (session, speaker).
                    int position = categorySpinner.getSelectedItemPosition();
                    switch (position) {
                        case 0:
                            // Each selection clears the rating of the level being opened, so a
                            // value left from an earlier visit is not sent again.
                            rateBar.setRating(0);
                            eventLevel_Layout.setVisibility(View.VISIBLE);
                            sessionLevel_Layout.setVisibility(View.GONE);
                            speakerLevel_Layout.setVisibility(View.GONE);
                            break;
                        case 1:
                            sessionRateBar.setRating(0);
                            // Unlike the submit buttons, this request object is passed straight to
                            // the Task; the credentials come from stored preferences and are empty
                            // when absent, and conferenceid defaults to "0".
                            JSONObject obj = new JSONObject();
                            obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
                            obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
                            obj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
                            // When offline only a toast appears and nothing changes on screen,
                            // because the session layout is made visible by onTaskFinish, not
                            // here.
                            if (InternetStatus.isWifiOrMobileConnected(mContext))
                                new Task(mContext, obj, "GetSessionForFeedback", "MoozupService.svc/").execute();
                            else
                                new CustomToastMessageClass(mContext, "No internet connection");
                            break;
                        case 2:
                            // Same flow as case 1, but the response carries speakers, and the
                            // speaker layout stays hidden until onTaskFinish fills the list.
                            speakerRateBar.setRating(0);
                            JSONObject reqObj = new JSONObject();
                            reqObj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
                            reqObj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
                            reqObj.put("conferenceid", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
                            if (InternetStatus.isWifiOrMobileConnected(mContext))
                                new Task(mContext, reqObj, "GetSpeakerForFeedback", "MoozupService.svc/").execute();
                            else
                                new CustomToastMessageClass(mContext, "No internet connection");
                            break;
                    }
                } catch (JSONException e) {
                    // A failed put is only printed; the layouts keep their current state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        speakerNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position i picks speaker_id[i] because the names adapter was built in the same
                // loop; for example, the third name listed stores speaker_id[2].
                personId = speaker_id[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        final EditText comment = (EditText) rootView.findViewById(R.id.fb_event_level_edittext);
        Button submit = (Button) rootView.findViewById(R.id.fb_event_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject reqObj = new JSONObject();
                try {
                    // The stored "PKPersonId" int defaults to 0 and is sent as a string, like
                    // EventId, which defaults to "0".
                    reqObj.put("PersonId", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
                    reqObj.put("EventId", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));
                    // Math.round turns a half-star rating into a whole number: 3.5 becomes 4.
                    reqObj.put("Rating", Integer.toString(Math.round(rateBar.getRating())));
                    reqObj.put("Comment", comment.getText());
                    ((MoozUpApplication) mContext.getApplicationContext()).setReqest_String(reqObj.toString());
                    ((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
                    // The Task gets null as its request object; the body was placed on the
                    // application object just above, before the Task is created. Offline, only a
                    // toast appears.
                    if (InternetStatus.isWifiOrMobileConnected(mContext))
                        new Task(mContext, null, "PostEventFeedBack", "MoozupService.svc/").execute();
                    else
                        new CustomToastMessageClass(mContext, "No internet connection");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        final EditText sessionComment = (EditText) rootView.findViewById(R.id.fb_session_level_edittext);
        Button sessionSubmit = (Button) rootView.findViewById(R.id.fb_session_button);
        sessionSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject reqObj = new JSONObject();
                try {
                    reqObj.put("PersonId", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
                    reqObj.put("EventId", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));

                    // A date with no sessions (or an event with none) selects none: -1
                    if (sessionNameSpinner.getSelectedItemPosition() < 0) {
                        new CustomToastMessageClass(mContext, "No Session selected");
                        return;
                    }
                    // Indexes the ids of the date currently chosen: with two sessions on that date
                    // and the second one picked, position 1 sends session_id[1].
                    reqObj.put("NewsAndEventsId",
                            Integer.toString(session_id[sessionNameSpinner.getSelectedItemPosition()].intValue()));

                    // The cast drops the fraction, so 3.5 stars is sent as 3, while the event and
                    // speaker forms round.
                    reqObj.put("Rating", Integer.toString((int) sessionRateBar.getRating()));
                    reqObj.put("Comment", sessionComment.getText());
                    ((MoozUpApplication) mContext.getApplicationContext()).setReqest_String(reqObj.toString());
                    ((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
                    if (InternetStatus.isWifiOrMobileConnected(mContext))
                        new Task(mContext, null, "PostSessionFeedBack", "MoozupService.svc/").execute();
                    else
                        new CustomToastMessageClass(mContext, "No internet connection");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        final EditText speakerComment = (EditText) rootView.findViewById(R.id.fb_speaker_level_edittext);
        Button speakerSubmit = (Button) rootView.findViewById(R.id.fb_speaker_button);
        speakerSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject reqObj = new JSONObject();
                try {
                    reqObj.put("PersonId", Integer.toString(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)));
                    reqObj.put("EventId", MoozUpApplication.get_SP(mContext).getString("EVENT_ID", "0"));

                    // Filled by the speaker spinner listener; with no selection made it is still
                    // 0.
                    reqObj.put("speakerid", Integer.toString(personId));

                    reqObj.put("Rating", Integer.toString(Math.round(speakerRateBar.getRating())));
                    reqObj.put("Comment", speakerComment.getText());
                    ((MoozUpApplication) mContext.getApplicationContext()).setReqest_String(reqObj.toString());
                    ((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(true);
                    // Same hand-off as the other forms: the body rides on the application object
                    // and the Task argument is null.
                    if (InternetStatus.isWifiOrMobileConnected(mContext))
                        new Task(mContext, null, "PostSpeakerFeedBack", "MoozupService.svc/").execute();
                    else
                        new CustomToastMessageClass(mContext, "No internet connection");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Handles a service response text by checking which result key its top-level object has. The
     * speaker and session lists fill spinners and switch layouts, and the three post results only
     * show a toast. Each result value is itself JSON held as a string, so it is parsed a second
     * time.
     */
    public static void onTaskFinish(String result) {
        try {
            // nextValue yields whatever value the text starts with; if that is not an object, the
            // casts below throw and the final catch prints the error.
            Object obj = new JSONTokener(result).nextValue();

            if (((JSONObject) obj).has("GetSpeakerForFeedbackResult")) {
                JSONArray jsonArray = new JSONArray(((JSONObject) obj).getString("GetSpeakerForFeedbackResult"));
                // With an empty list a toast appears, the speaker layout is not shown and
                // speaker_id keeps its previous contents.
                if (jsonArray.length() > 0) {
                    String[] speaker_name = new String[jsonArray.length()];
                    // speaker_id is replaced before the loop, so it and speaker_name share
                    // indexes: entry 0's "PKPersonId" and its "FirstName LastName" both land at
                    // position 0.
                    speaker_id = new Integer[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        speaker_id[i] = jsonArray.getJSONObject(i).getInt("PKPersonId");
                        speaker_name[i] = jsonArray.getJSONObject(i).getString("FirstName") +
                                " " + jsonArray.getJSONObject(i).getString("LastName");
                    }
                    ArrayAdapter<String> speakerNameAdapter = new ArrayAdapter<String>(mContext,
                            R.layout.custom_fb_category_item_layout, speaker_name);
                    speakerNameSpinner.setAdapter(speakerNameAdapter);
                    eventLevel_Layout.setVisibility(View.GONE);
                    sessionLevel_Layout.setVisibility(View.GONE);
                    speakerLevel_Layout.setVisibility(View.VISIBLE);
                } else {
                    new CustomToastMessageClass(mContext, "No Speakers for this session");
                }

            } else if (((JSONObject) obj).has("GetSessionForFeedbackResult")) {
                // Holds two arrays in step: agendasession[i] is the array of sessions on the day
                // in agendadate[i].
                final JSONObject jsonOject = new JSONObject(((JSONObject) obj).getString("GetSessionForFeedbackResult"));
                final JSONArray dateArray = jsonOject.getJSONArray("agendadate");
                final JSONArray nameArray = jsonOject.getJSONArray("agendasession");
                // Only the leading date-time is read; DateFormat.parse(String) ignores any text
                // after the seconds.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                // parsed in the zone the dates are formatted in below, so each keeps its own day
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                String session_date[] = new String[dateArray.length()];
                for (int i = 0; i < dateArray.length(); i++) {


                    Date dateResult = df.parse(dateArray.getString(i));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // Each day is shown as day, abbreviated month and four-digit year, in GMT like
                    // the parse.
                    session_date[i] = sdf.format(dateResult);


                }
                ArrayAdapter<String> sessionDateAdapter = new ArrayAdapter<String>(mContext,
                        R.layout.custom_fb_category_item_layout, session_date);
                sessionDateSpinner.setAdapter(sessionDateAdapter);
                sessionDateSpinner.setSelection(0);

                // A new listener replaces the old one on every session response, so it always
                // reads the nameArray of the latest response.
                sessionDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The position indexes nameArray because the date labels came from
                            // agendadate in the same order; for example, the second date reads
                            // nameArray[1].
                            String session_name[] = new String[nameArray.getJSONArray(position).length()];
                            // Replaced on each date choice, so the session submit always indexes
                            // the ids of the date on screen.
                            session_id = new Integer[nameArray.getJSONArray(position).length()];
                            for (int i = 0; i < nameArray.getJSONArray(position).length(); i++) {
                                session_name[i] = nameArray.getJSONArray(position).getJSONObject(i).getString("Title");
                                session_id[i] = nameArray.getJSONArray(position).getJSONObject(i).getInt("PKNewsAndEventsId");
                            }
                            ArrayAdapter<String> sessionNameAdapter = new ArrayAdapter<String>(mContext,
                                    R.layout.custom_fb_category_item_layout, session_name);
                            sessionNameSpinner.setAdapter(sessionNameAdapter);
                        } catch (JSONException e) {
                            // A malformed entry is only printed, and the session spinner is not
                            // updated for that date.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Unlike the speaker branch, the session layout is shown even when there are no
                // dates.
                eventLevel_Layout.setVisibility(View.GONE);
                sessionLevel_Layout.setVisibility(View.VISIBLE);
                speakerLevel_Layout.setVisibility(View.GONE);
            } else {
                // The answer to one of the three feedback posts: its message confirms it.
                for (String key : new String[]{"PostEventFeedBackResult", "PostSessionFeedBackResult", "PostSpeakerFeedBackResult"})
                    if (((JSONObject) obj).has(key))
                        new CustomToastMessageClass(mContext, new JSONObject(((JSONObject) obj).getString(key)).getString("message"));
            }
        } catch (Exception e) {
            // Any parse, cast or missing-key failure is only printed; changes already made to
            // views and id arrays stay.
            e.printStackTrace();
        }
    }

}
