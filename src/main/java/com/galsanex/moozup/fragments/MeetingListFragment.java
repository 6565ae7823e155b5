/*
 * Lists the meetings of the current event and lets the user accept or decline one. Everything the
 * network answer touches is static: onAttach records the activity and this instance, onCreateView
 * binds the views and calls getMeetings, and ChooseAnEvent later hands the answer to the static
 * onTaskFinish. That method fills meetingArray and the list from a GetmeetingsResult, or shows the
 * server's message after an accept or decline and fetches the list again. A row tap opens
 * answerMeeting, which builds the request through respondForMeeting.
 */
package com.galsanex.moozup.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MeetingRequestUsersActivity;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.MeetingAdapter;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Drawer position 6: the meetings of the event. Getmeetings gives each meeting with the fields of
 * GetMeetingInfo (MeetingId, InvitedById, InviteeId, MeetingSubject, MeetingDate, SlotTime, Status,
 * ...) and the names InvitedByName and InviteeName; rows come from MeetingAdapter; a tap offers
 * accept or decline. ChooseAnEvent routes GetmeetingsResult, AcceptMeetingResult and
 * DeclineMeetingResult (200 only) to onTaskFinish.
 */
public class MeetingListFragment extends Fragment {

	/**
	 * Static because onTaskFinish is static and is called from outside. They hold one fragment's
	 * context and views at a time, and onDetach clears them only for the instance that last
	 * attached.
	 */
	private static Context mContext;
	private static ListView meetingList;
	private static TextView noMeetings;
	private static ArrayList<JSONObject> meetingArray;
	private static MeetingListFragment current;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// static so that the static onTaskFinish can reach the context and views
		current = this;
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((ChooseAnEvent) (mContext)).getActionBar().setTitle("Meetings");
		ChooseAnEvent.f_status = 0;
		View view = inflater.inflate(R.layout.meeting_list, container, false);
		((TextView) ((Activity) mContext).findViewById(R.id.actionbar_title))
				.setText("Meetings");

		meetingList = (ListView) view.findViewById(R.id.meeting_list_view);
		noMeetings = (TextView) view.findViewById(R.id.meeting_list_empty);

		meetingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes meetingArray, the same list the adapter was built from, so
				// taps match rows only after a GetmeetingsResult has been handled.
				answerMeeting(meetingArray.get(position));
			}
		});

		view.findViewById(R.id.meeting_list_schedule).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(mContext,
								MeetingRequestUsersActivity.class));
					}
				});

		((MoozUpApplication) (mContext.getApplicationContext()))
				.setShow_progress(true);
		// The views are bound before the request starts, because onTaskFinish writes to them when
		// the answer arrives.
		getMeetings();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// a drawer tap attaches the next list before this one detaches: its statics stay
		if (current != this)
			return;
		mContext = null;
		meetingList = null;
		noMeetings = null;
		meetingArray = null;
	}

	/**
	 * Chooses its branch by the top-level key of the answer. A result with none of the three keys
	 * does nothing, and a parse error is only printed.
	 */
	public static void onTaskFinish(String result) {
		try {
			Object response = new JSONTokener(result).nextValue();
			if (((JSONObject) response).has("GetmeetingsResult")) {
				JSONArray array = new JSONArray(((JSONObject) response)
						.getString("GetmeetingsResult"));
				// A fresh list replaces the old one on every answer, so the next adapter and the
				// tap handler both see only the latest meetings.
				meetingArray = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					meetingArray.add(array.getJSONObject(i));
				}
				if (meetingArray.size() > 0) {
					meetingList.setAdapter(new MeetingAdapter(mContext, meetingArray) {

						// A row names the other party, then the meeting's subject, day, time and state.
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View row = super.getView(position, convertView, parent);
							JSONObject meeting = meetingArray.get(position);
							// True when the signed-in user sent the invite, comparing with
							// PKPersonId (0 when absent). For example, with InvitedById 12 and an
							// own id of 12, the row names the invitee; otherwise it names the
							// inviter.
							boolean asked = meeting.optInt("InvitedById") == MoozUpApplication.get_SP(mContext)
									.getInt("PKPersonId", 0);
							((TextView) row.findViewById(R.id.meeting_Name)).setText(meeting
									.optString(asked ? "InviteeName" : "InvitedByName"));
							((TextView) row.findViewById(R.id.meeting_Designation)).setText(meeting
									.optString("MeetingSubject") + "\n" + meeting.optString("MeetingDate").split("T")[0]
									+ ", " + meeting.optString("SlotTime") + "\n" + meeting.optString("Status"));
							return row;
						}
					});
					meetingList.setVisibility(View.VISIBLE);
					noMeetings.setVisibility(View.GONE);
				} else {
					meetingList.setVisibility(View.GONE);
					noMeetings.setVisibility(View.VISIBLE);
				}

			} else if (((JSONObject) response).has("AcceptMeetingResult")) {
				new CustomToastMessageClass(mContext, ((JSONObject) response)
						.getString("AcceptMeetingResult"));
				// The list is fetched again after an accept or decline so that the rows show the
				// new Status.
				getMeetings();

			} else if (((JSONObject) response).has("DeclineMeetingResult")) {
				new CustomToastMessageClass(mContext, ((JSONObject) response)
						.getString("DeclineMeetingResult"));
				getMeetings();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request body uses the stored credentials, EVENT_ID (default "0") and PKPersonId sent as
	 * text, and asks for meetingtype All. Offline, it shows a toast and sends nothing.
	 */
	private static void getMeetings() {
		JSONObject req_Obj = new JSONObject();
		try {
			req_Obj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			req_Obj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			req_Obj.put("conferenceid", MoozUpApplication.get_SP(mContext)
					.getString("EVENT_ID", "0"));
			req_Obj.put("personid", String.valueOf(MoozUpApplication.get_SP(mContext)
					.getInt("PKPersonId", 0)));
			req_Obj.put("meetingtype", "All");
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				new Task(mContext, req_Obj, "Getmeetings",
						"MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks whether to accept or decline the tapped meeting. As in MeetRequest, accepting answers
	 * the inviter, and declining answers the other party.
	 */
	private void answerMeeting(final JSONObject meeting) {
		// The dialog has three buttons. Cancel has no listener, so it only closes the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle("Meeting Request")
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							respondForMeeting("AcceptMeeting", meeting.getInt("InvitedById"),
									meeting.getInt("MeetingId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The decline goes to the other party. If the user is the inviter, for
							// example InvitedById 5 with an own id of 5, InviteeId is sent
							// instead.
							int personid = meeting.getInt("InvitedById");
							if (personid == MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0)) {
								personid = meeting.getInt("InviteeId");
							}
							respondForMeeting("DeclineMeeting", personid,
									meeting.getInt("MeetingId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNeutralButton("Cancel", null)
				.show();
	}

	/**
	 * Both answers share this body: credentials, event id, the chosen person and meeting ids as
	 * text, empty comments and isfreeslots "true". The progress flag is set only when a Task
	 * actually starts.
	 */
	private void respondForMeeting(String serviceName, int personid, int meetingid) {
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			reqObj.put("conferenceid", MoozUpApplication.get_SP(mContext)
					.getString("EVENT_ID", "0"));
			reqObj.put("personid", Integer.toString(personid));
			reqObj.put("meetingid", Integer.toString(meetingid));
			reqObj.put("comments", "");
			reqObj.put("isfreeslots", "true");
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				((MoozUpApplication) (mContext.getApplicationContext()))
						.setShow_progress(true);
				new Task(mContext, reqObj, serviceName, "MoozupServiceV1.svc/")
						.execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
