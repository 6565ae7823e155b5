/*
 * Shows a list of notifications from a JSONArray, one row each, with the conference name, a
 * relative posting time, the sender's name, photo and message. FeatureId decides three things:
 * whether the accept/reject layout appears, whether the row is enabled, and what a tap does.
 * Accept and reject send a network-request reply (feature 2) or a meeting reply (feature 5)
 * through Task, then mark the notification read. A row tap first saves the notification's
 * ConferenceId as EVENT_ID and then opens the screen for that feature. The context must be an
 * Activity, and several paths also cast it to NotificationActivity2.
 */
package com.galsanex.moozup.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.bralevo.headstartmoozup.AllNotificationsActivity;
import com.bralevo.headstartmoozup.ChatingActivity;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MeetRequest;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.NotificationActivity2;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter2 extends BaseAdapter {
	private Context mContext;
	/**
	 * One notification object per row. getView reads FeatureId, ConferenceName, PostedOn,
	 * SenderName, Message and SenderPhotoPath; the click handlers also read SenderId,
	 * ConferenceId, AnnouncementId and MeetingId.
	 */
	private JSONArray childArray;
	/**
	 * One loader is shared by all rows, with dfl_user as its default image.
	 */
	private ImageLoader imgLoader;
	/**
	 * Millisecond units used by getFeedPostedTime; DAY comes to 86,400,000, which still fits in an
	 * int.
	 */
	private int SECOND = 1000;
	private int MINUTE = SECOND * 60;
	private int HOUR = MINUTE * 60;
	private int DAY = HOUR * 24;
	/**
	 * Output buffer of getFeedPostedTime, replaced with a new empty buffer on each call.
	 */
	private StringBuffer text;

	public NotificationAdapter2(Context context, JSONArray array) {

		mContext = context;
		childArray = array;
		imgLoader = new ImageLoader(mContext,R.drawable.dfl_user);
	}

	@Override
	public int getCount() {
		return childArray.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The context is cast to Activity for its inflater. A new row is inflated on every call
		// and convertView is not reused.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();

		View view = inflater.inflate(R.layout.notification_child_item, parent,
				false);

		TextView textName = (TextView) view
				.findViewById(R.id.notification_event_name);
		TextView notifiedDate = (TextView) view
				.findViewById(R.id.notification_date);
		TextView senderName = (TextView) view
				.findViewById(R.id.notification_sender_name);
		TextView message = (TextView) view
				.findViewById(R.id.notification_sender_message);
		LinearLayout nw_req_layout=(LinearLayout)view.findViewById(R.id.notification_networkrequest_layout);
		CircularImageView imageView = (CircularImageView)view.findViewById(R.id.notification_sender_image);

		
		try {

			final JSONObject object = childArray.getJSONObject(position);
			// Rows with FeatureId 2 show the accept/reject layout; all others hide it with GONE,
			// so it takes no space.
			if (object.getInt("FeatureId") == 2) {
				nw_req_layout.setVisibility(View.VISIBLE);
			} else {
				nw_req_layout.setVisibility(View.GONE);
			}
			

			textName.setText(object.getString("ConferenceName"));
			// The date line starts with R.string.icon_clock, is drawn in the fontawesome asset
			// font, and ends with the relative age from getFeedPostedTime.
			Typeface custom_font1 = Typeface.createFromAsset(mContext
					.getAssets(), "fonts/fontawesome-webfont.ttf");
			notifiedDate.setTypeface(custom_font1);
			notifiedDate.setTextColor(Color.parseColor("#dddddd"));
			notifiedDate
					.setText(mContext.getResources().getString(R.string.icon_clock)
							+" "+ getFeedPostedTime(object.getString("PostedOn")));
			
			
			senderName.setText(object.getString("SenderName"));
			message.setText(object.getString("Message"));
			// The photo URL is the application's IMAGE_URI base plus SenderPhotoPath.
			imgLoader.DisplayImage(((MoozUpApplication) mContext
					.getApplicationContext()).getIMAGE_URI()
					+ object.getString("SenderPhotoPath"), imageView);

			// Only FeatureId 3 to 6 enable the row, and these are the ids the row click handler
			// acts on; 1, 2 and any other id leave it disabled.
			switch (object.getInt("FeatureId")) {
			case 1:
				view.setEnabled(false);
				break;
			case 2:
				view.setEnabled(false);
				break;
			case 3:
				view.setEnabled(true);
				break;
			case 4:
				view.setEnabled(true);
				break;
			case 5:
				view.setEnabled(true);
				break;
			case 6:
				view.setEnabled(true);
				break;
			default:
				view.setEnabled(false);
				break;
			}

			
			((Button) view.findViewById(R.id.notification_network_acceptButton))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Accept acts only for FeatureId 2 (AcceptMyNetworkReq) and 5
								// (AcceptMeeting). Each reply is followed by a second request that
								// marks the notification read; any other id does nothing.
								if (object.getInt("FeatureId") == 2) {
									respondForNetworkRequist(object
											.getInt("SenderId"),
											"AcceptMyNetworkReq",
											object.getInt("ConferenceId"));
									mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
								} else if (object.getInt("FeatureId") == 5) {
									respondForMeetingRequist(
											"AcceptMeeting", object
													.getInt("SenderId"),
											object.getInt("MeetingId"),
											object.getInt("ConferenceId"));
									mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});
			((Button) view.findViewById(R.id.notification_network_rejectButton))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Mirrors accept: FeatureId 2 sends RejectNetworkReq and 5 sends
								// DeclineMeeting, each followed by mark_notifications_as_read.
								if (object.getInt("FeatureId") == 2) {
									respondForNetworkRequist(object
											.getInt("SenderId"),"RejectNetworkReq",
											object.getInt("ConferenceId"));
									mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));

								} else if (object.getInt("FeatureId") == 5) {
									respondForMeetingRequist(
											"DeclineMeeting", object
													.getInt("SenderId"),
											object.getInt("MeetingId"),
											object.getInt("ConferenceId"));
									mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					});

			((Button) view.findViewById(R.id.notification_meeting_reschedule))
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Reschedule opens MeetRequest with the conference id, meeting id, full
						// photo URL and sender name, then finishes the host activity. The catch
						// takes any Exception, so a missing MeetingId or a host that is not a
						// NotificationActivity2 is only printed.
						Intent meetIntent = new Intent(mContext,
								MeetRequest.class);
						Bundle bundle = new Bundle();
						bundle.putInt("Conference_id",
								object.getInt("ConferenceId"));
						bundle.putInt("Meeting_id",
								object.getInt("MeetingId"));
						bundle
								.putString(
										"Person_Image",
										((MoozUpApplication) mContext
												.getApplicationContext())
												.getIMAGE_URI()
												+ object.getString("SenderPhotoPath"));
						bundle.putString("Person_Name",
								object.getString("SenderName"));
						meetIntent.putExtras(bundle);
						mContext.startActivity(meetIntent);
						((NotificationActivity2) mContext).finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Every row tap first saves this notification's ConferenceId as EVENT_ID.
						// commit writes synchronously, so the value is stored before any activity
						// below starts.
						SharedPreferences check = mContext
								.getSharedPreferences(
										"MoozUpApplicationSharedPreference",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = check.edit();
						editor.putString("EVENT_ID",
								Integer.toString(object
										.getInt("ConferenceId")));
						editor.commit();

						switch (object.getInt("FeatureId")) {
						// Feature 3 marks the notification read and opens ChooseAnEvent with
						// fragment index 3 and check_Net set, leaving this screen open.
						case 3:

							((MoozUpApplication) mContext
									.getApplicationContext())
									.setNotification_featureid(3);
							mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
							ChooseAnEvent.check_Net = true;
							((MoozUpApplication) mContext
									.getApplicationContext())
									.setFragment_index(3);
							Intent chooseIntent = new Intent(mContext,
									ChooseAnEvent.class);
							mContext.startActivity(chooseIntent);

							break;
						// Feature 4 marks the notification read and stores the sender id, name and
						// raw SenderPhotoPath (without the IMAGE_URI base) on the application
						// before opening the chat.
						case 4:
							((MoozUpApplication) mContext
									.getApplicationContext())
									.setNotification_featureid(4);

							mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
							Intent chatIntent = new Intent(mContext,
									ChatingActivity.class);

							((MoozUpApplication) mContext
									.getApplicationContext())
									.setOtherid(object.getInt("SenderId"));
							((MoozUpApplication) mContext
									.getApplicationContext())
									.setChat_name(object
											.getString("SenderName"));
							((MoozUpApplication) mContext
									.getApplicationContext())
									.setChat_image(object
											.getString("SenderPhotoPath"));
							mContext.startActivity(chatIntent);
							break;
						// Feature 5 opens MeetRequest the same way the reschedule button does, but
						// it does not mark the notification read and also calls
						// AllNotificationsActivity.finishActivity.
						case 5:
							Intent meetIntent = new Intent(mContext,
									MeetRequest.class);
							Bundle bundle = new Bundle();
							bundle.putInt("Conference_id",
									object.getInt("ConferenceId"));
							bundle.putInt("Meeting_id",
									object.getInt("MeetingId"));
							bundle
									.putString(
											"Person_Image",
											((MoozUpApplication) mContext
													.getApplicationContext())
													.getIMAGE_URI()
													+ object.getString("SenderPhotoPath"));
							bundle.putString("Person_Name",
									object.getString("SenderName"));
							meetIntent.putExtras(bundle);
							mContext.startActivity(meetIntent);
							((NotificationActivity2) mContext).finish();
							AllNotificationsActivity.finishActivity();
							break;
						// Feature 6 works like feature 3 but uses fragment index 2 and finishes
						// the host activity.
						case 6:

							((MoozUpApplication) mContext
									.getApplicationContext())
									.setNotification_featureid(6);
							mark_notifications_as_read(object.getInt("FeatureId"), object.getInt("AnnouncementId"), object.getInt("ConferenceId"));
							ChooseAnEvent.check_Net = true;
							((MoozUpApplication) mContext
									.getApplicationContext())
									.setFragment_index(2);
							Intent chooseIntent2 = new Intent(mContext,
									ChooseAnEvent.class);
							mContext.startActivity(chooseIntent2);
							((NotificationActivity2) mContext).finish();
							break;
						default:
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return view;
	}

	/**
	 * Sends a network-request reply (serviceName is AcceptMyNetworkReq or RejectNetworkReq) under
	 * the notification's own conference id rather than the stored EVENT_ID. requesterid is added
	 * only on the connected path, just before the Task on MoozupServiceV1.svc/ starts.
	 */
	private void respondForNetworkRequist(int friend_or_request_id,
			String serviceName, int conferenceid) {

		((MoozUpApplication) mContext.getApplicationContext())
				.setShow_progress(true);

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			reqObj.put("conferenceid", Integer.toString(conferenceid));

			if (InternetStatus.isWifiOrMobileConnected(mContext)) {

				reqObj.put("requesterid", Integer.toString(friend_or_request_id));
				new Task(mContext, reqObj, serviceName, "MoozupServiceV1.svc/")
						.execute();
			} else {
				new CustomToastMessageClass(mContext,
						"Check Your Internet Connection");

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	/**
	 * The meeting reply body holds the conference, the sender as personid, meetingid, an empty
	 * comments string and isfreeslots fixed to "true". It is sent to serviceName only when
	 * connected.
	 */
	private void respondForMeetingRequist(String serviceName, int senderid,
			int meetingid, int conferenceid) {

		((MoozUpApplication) mContext.getApplicationContext())
				.setShow_progress(true);

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			reqObj.put("conferenceid", Integer.toString(conferenceid));
			reqObj.put("personid", Integer.toString(senderid));
			reqObj.put("meetingid", Integer.toString(meetingid));
			reqObj.put("comments", "");
			reqObj.put("isfreeslots", "true");

			if (InternetStatus.isWifiOrMobileConnected(mContext)) {

				new Task(mContext, reqObj, serviceName, "MoozupServiceV1.svc/")
						.execute();
			} else {
				new CustomToastMessageClass(mContext,
						"Check Your Internet Connection");

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

	/**
	 * Marks a notification read by feature and conference. announcementid is sent only when
	 * positive, so an id of 0 leaves the key out. Unlike the reply methods, this one does not
	 * raise the progress flag.
	 */
	private void mark_notifications_as_read(int featureid, int announcementid, int conferenceid) {

		JSONObject reqObj = new JSONObject();

		try {

			reqObj.put("username", MoozUpApplication.get_SP(mContext)
					.getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(mContext)
					.getString("password", "").toString());
			reqObj.put("conferenceid", Integer.toString(conferenceid));

			reqObj.put("featureid", Integer.toString(featureid));
			if(announcementid > 0){
				reqObj.put("announcementid", Integer.toString(announcementid));
			}
			
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {

				new Task(mContext, reqObj, "MarkNotificationsAsRead", "MoozupServiceV1.svc/").execute();
				
			} else {
				new CustomToastMessageClass(mContext,
						"Check Your Internet Connection");

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	
	private String getFeedPostedTime(String datetime) {
		text = new StringBuffer("");
		try {
			// PostedOn is expected as date, then 'T', then time with milliseconds; replacing the T
			// makes it fit the pattern below. A value without milliseconds fails to parse and
			// yields an empty string.
			datetime = datetime.replace("T", " ");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			Date date = sdf.parse(datetime);
			long millis = date.getTime();

			// The current time is formatted and parsed back with the same pattern, so both
			// instants are read with the same time zone and millisecond precision.
			Calendar c = Calendar.getInstance();
			String strDate = sdf.format(c.getTime());
			Date date_1 = sdf.parse(strDate);
			long current_millis = date_1.getTime();

			long ms = current_millis - millis;
			
			// Only the largest unit the difference exceeds is shown, and each comparison is
			// strict. For example, 90,000 ms gives "1m" and exactly 60,000 ms gives "60s". 1,000
			// ms or less, or a time in the future, gives an empty string.
			if(ms > DAY) {
				text.append(ms / DAY).append("d");
				ms %= DAY;
		    }
			else if(ms > HOUR) {
				text.append(ms / HOUR).append("h");
				ms %= HOUR;
		    }
			else if(ms > MINUTE) {
				text.append(ms / MINUTE).append("m");
				ms %= MINUTE;
		    }
			else if(ms > SECOND) {
				text.append(ms / SECOND).append("s");
				ms %= SECOND;
		    }
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Returns an empty string when parsing fails.
		return text.toString();
	}
	
	

}
