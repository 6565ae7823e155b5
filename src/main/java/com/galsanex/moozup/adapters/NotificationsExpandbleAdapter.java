/*
 * Adapts notification JSON into a two-level expandable list, with one group per notification
 * feature and its notifications as children. The group view shows the feature title and a "more"
 * button that opens the full list in NotificationActivity2. Each child view fills in the event
 * name, a relative time, the sender's name and message, and the sender's photo. It then wires
 * click handlers that save the event id, mark the notification read, and open the screen for its
 * FeatureId. Accept, reject and reschedule buttons send network or meeting responses through Task,
 * and those responses build their requests from credentials kept in shared preferences.
 */
package com.galsanex.moozup.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

public class NotificationsExpandbleAdapter extends BaseExpandableListAdapter{
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * One JSONObject per group, read for "Feature" (title) and "FeatureId"; its index must line up
	 * with childArray.
	 */
	private JSONArray parentArray;
	/**
	 * An array of arrays in which entry i holds the notification objects of group i;
	 * getChildrenCount, getGroupView and getChildView all index it by groupPosition.
	 */
	private JSONArray childArray;
	public ImageLoader imgLoader;
	
	/**
	 * Millisecond units used only by getFeedPostedTime to choose the d/h/m/s bucket.
	 */
	private int SECOND=1000,MINUTE=SECOND*60,HOUR=MINUTE*60,DAY=HOUR*24;
	/**
	 * Shared buffer that getFeedPostedTime replaces at the start of every call, so its content is
	 * valid only until the next call.
	 */
	private StringBuffer text;
	public NotificationsExpandbleAdapter(Context context, JSONArray parent, JSONArray child) {
		mContext = context;
		parentArray = parent;
		childArray = child;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = new ImageLoader(mContext, R.drawable.dfl_user);
	}
	
	@Override
	public int getGroupCount() {
		return parentArray.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		try {
			// At most two children are shown per group, so a group of 7 reports 2; a JSONException
			// (missing or non-array entry) leaves the count at 0.
			result = childArray.getJSONArray(groupPosition).length();
			if(result>=2){
				result=2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		int result = 0;
		try {
			// The group id is the group's FeatureId, and getChildView compares it against 2 and 5
			// to decide which action buttons appear; if the field is unreadable the id becomes 0.
			result = parentArray.getJSONObject(groupPosition).getInt("FeatureId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		try {

		// A fresh row is inflated on every call and the passed convertView is not reused.
		convertView = inflater.inflate(
				R.layout.notification_parent_item, parent, false);
		TextView title=(TextView)convertView.findViewById(R.id.notification_parent_name);
		title.setText(parentArray.getJSONObject(groupPosition).getString("Feature"));
		Button viewMoreButton=(Button)convertView.findViewById(R.id.notification_parent_button);
		// Only the children hidden by the two-child cap are counted; with 5 children the button
		// reads "3  more..", and with 2 or fewer it is hidden.
		if(childArray.getJSONArray(groupPosition).length()>2){
			viewMoreButton.setText(Integer.toString((childArray.getJSONArray(groupPosition).length())-2)+"  more..");
			viewMoreButton.setVisibility(View.VISIBLE);
		}
		else{
			viewMoreButton.setVisibility(View.GONE);
		}
		viewMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent(mContext, NotificationActivity2.class);
					Bundle b = new Bundle();
					// The whole child array of this group, not only the two visible ones, is
					// handed on as a JSON string under "NotificationsArray".
					b.putString("NotificationsArray", NotificationsExpandbleAdapter.this.childArray.getJSONArray(groupPosition).toString());
					i.putExtras(b);
					mContext.startActivity(i);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every group is expanded each time its header is drawn, so groups stay open; this relies
		// on the static expandList of AllNotificationsActivity having been set.
		AllNotificationsActivity.expandList.expandGroup(groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		try {
			convertView = inflater.inflate(R.layout.notification_child_item, parent, false);
			final TextView eventName = (TextView)convertView.findViewById(R.id.notification_event_name);
			TextView notifiedDate = (TextView)convertView.findViewById(R.id.notification_date);
			TextView senderName = (TextView)convertView.findViewById(R.id.notification_sender_name);
			TextView message = (TextView)convertView.findViewById(R.id.notification_sender_message);
			LinearLayout nw_req_layout = (LinearLayout)convertView.findViewById(R.id.notification_networkrequest_layout);
			
			CircularImageView imageView = (CircularImageView)convertView.findViewById(R.id.notification_sender_image);
			Button acceptButton = (Button)convertView.findViewById(R.id.notification_network_acceptButton);
			Button rejectButton = (Button)convertView.findViewById(R.id.notification_network_rejectButton);
			Button rescheduleButton=	(Button)convertView.findViewById(R.id.notification_meeting_reschedule);

			// Notifications of this group; childPosition is below 2 because getChildrenCount caps
			// the count.
			final JSONArray array = childArray.getJSONArray(groupPosition);
			// FeatureId 2 (network request) shows the accept/reject layout, and 5 (meeting) also
			// shows reschedule, while all other features hide the layout.
			if(getGroupId(groupPosition)== 2){
				nw_req_layout.setVisibility(View.VISIBLE);
			}else if(getGroupId(groupPosition)== 5){
				nw_req_layout.setVisibility(View.VISIBLE);
				rescheduleButton.setVisibility(View.VISIBLE);
			}else{
				nw_req_layout.setVisibility(View.GONE);
			}
			
			eventName.setText(((JSONObject)array.get(childPosition)).getString("ConferenceName"));
			
			// The icon font lets the icon_clock string render as a glyph in front of the relative
			// time.
			Typeface custom_font1 = Typeface.createFromAsset(mContext.getAssets(), "fonts/fontawesome-webfont.ttf");
			notifiedDate.setTypeface(custom_font1);
			notifiedDate.setTextColor(Color.parseColor("#dddddd"));
			notifiedDate.setText(mContext.getResources().getString(R.string.icon_clock)+" "+getFeedPostedTime(((JSONObject)array.get(childPosition)).getString("PostedOn")));
			
			senderName.setText(((JSONObject)array.get(childPosition)).getString("SenderName"));
			message.setText(((JSONObject)array.get(childPosition)).getString("Message"));
			// The photo URL is the application-wide IMAGE_URI prefix joined to the sender's
			// relative photo path.
			imgLoader.DisplayImage(((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+array.getJSONObject(childPosition).getString("SenderPhotoPath"), imageView);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The event id is written before the switch, so it is stored for any
						// FeatureId, including ones that have no case below.
						SharedPreferences check = mContext.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = check.edit();
						editor.putString("EVENT_ID", Integer.toString(array.getJSONObject(childPosition).getInt("ConferenceId"))); // saving event id in sharedpref
						editor.commit();
						
						// Features 3 and 6 open ChooseAnEvent on fragment index 3 and 2
						// respectively, 4 opens the chat with the sender, and 5 opens MeetRequest.
						// Features 3, 4 and 6 first mark the notification read and record the
						// feature id on the application.
						switch (array.getJSONObject(childPosition).getInt("FeatureId")) {
						case 3:{
							((MoozUpApplication)mContext.getApplicationContext()).setNotification_featureid(3);
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));

							ChooseAnEvent.check_Net=true;
							((MoozUpApplication)mContext.getApplicationContext()).setFragment_index(3);
							Intent i = new Intent(mContext, ChooseAnEvent.class);
							mContext.startActivity(i);
							break;
						}

						case 4:{
							((MoozUpApplication)mContext.getApplicationContext()).setNotification_featureid(4);
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
							Intent i = new Intent(mContext, ChatingActivity.class);
							((MoozUpApplication)mContext.getApplicationContext()).setOtherid(array.getJSONObject(childPosition).getInt("SenderId"));
							((MoozUpApplication)mContext.getApplicationContext()).setChat_name(array.getJSONObject(childPosition).getString("SenderName"));
							((MoozUpApplication)mContext.getApplicationContext()).setChat_image(array.getJSONObject(childPosition).getString("SenderPhotoPath"));
							mContext.startActivity(i);
							break;
						}
						case 5:{
							Intent i = new Intent(mContext, MeetRequest.class);
							Bundle b=new Bundle();
							b.putInt("Conference_id", array.getJSONObject(childPosition).getInt("ConferenceId"));
							b.putInt("Meeting_id", array.getJSONObject(childPosition).getInt("MeetingId"));
							b.putString("Person_Image", ((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+array.getJSONObject(childPosition).getString("SenderPhotoPath"));
							b.putString("Person_Name", ((JSONObject)array.get(childPosition)).getString("SenderName"));
							i.putExtras(b);
							mContext.startActivity(i);
							((AllNotificationsActivity)mContext).finish();
							break;
						}
						case 6:{
							((MoozUpApplication)mContext.getApplicationContext()).setNotification_featureid(6);
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));

							ChooseAnEvent.check_Net=true;
							((MoozUpApplication)mContext.getApplicationContext()).setFragment_index(2);
							Intent i = new Intent(mContext, ChooseAnEvent.class);
							mContext.startActivity(i);
							break;
						}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			
			// Only features 3 to 6 leave the row enabled, and these match the switch cases above
			// that have a destination; features 1, 2 and unknown ids disable it.
			switch (array.getJSONObject(childPosition).getInt("FeatureId")) {
			case 1:{
				convertView.setEnabled(false);
				break;
			}
			case 2:{
				convertView.setEnabled(false);
				break;
			}
			case 3:{
				convertView.setEnabled(true);
				break;
			}
			case 4:{
				convertView.setEnabled(true);
				break;
			}
			case 5:{
				convertView.setEnabled(true);
				break;
			}
			case 6:{
				convertView.setEnabled(true);
				break;
			}
			default:{
				convertView.setEnabled(false);
				break;
			}
			}
			
			acceptButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Both branches call the service and then mark the notification read; a
						// FeatureId other than 2 or 5 does nothing.
						if(array.getJSONObject(childPosition).getInt("FeatureId")==2){
							respondForNetworkRequist(array.getJSONObject(childPosition).getInt("SenderId"), "AcceptMyNetworkReq",array.getJSONObject(childPosition).getInt("ConferenceId"));
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
						}else if(array.getJSONObject(childPosition).getInt("FeatureId")==5){
							respondForMeetingRequist("AcceptMeeting",array.getJSONObject(childPosition).getInt("SenderId"),array.getJSONObject(childPosition).getInt("MeetingId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if(array.getJSONObject(childPosition).getInt("FeatureId")==2){
							respondForNetworkRequist(array.getJSONObject(childPosition).getInt("SenderId"), "RejectNetworkReq",array.getJSONObject(childPosition).getInt("ConferenceId"));
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
						}else if(array.getJSONObject(childPosition).getInt("FeatureId")==5){
							respondForMeetingRequist("DeclineMeeting",array.getJSONObject(childPosition).getInt("SenderId"),array.getJSONObject(childPosition).getInt("MeetingId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
							mark_notifications_as_read(array.getJSONObject(childPosition).getInt("FeatureId"),array.getJSONObject(childPosition).getInt("AnnouncementId"),array.getJSONObject(childPosition).getInt("ConferenceId"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			
			// Opens MeetRequest with the same extras as a feature 5 row tap, but does not finish
			// the current activity.
			rescheduleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(mContext, MeetRequest.class);
						Bundle b=new Bundle();
						b.putInt("Conference_id", array.getJSONObject(childPosition).getInt("ConferenceId"));
						b.putInt("Meeting_id", array.getJSONObject(childPosition).getInt("MeetingId"));
						b.putString("Person_Image", ((MoozUpApplication)mContext.getApplicationContext()).getIMAGE_URI()+array.getJSONObject(childPosition).getString("SenderPhotoPath"));
						b.putString("Person_Name", ((JSONObject)array.get(childPosition)).getString("SenderName"));
						i.putExtras(b);
						mContext.startActivity(i);	
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// For meetings the status in "Message" drives the buttons: awaiting states show all
			// three, Confirmed hides only accept, and Declined and Cancelled hide all three; any
			// other status keeps the earlier visibility.
			if(getGroupId(groupPosition)==5){
				switch (((JSONObject)array.get(childPosition)).getString("Message")) {
				case "AwaitingConfirmation":
					acceptButton.setVisibility(View.VISIBLE);
					rejectButton.setVisibility(View.VISIBLE);
					rescheduleButton.setVisibility(View.VISIBLE);
					break;

				case "Confirmed":
					acceptButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.VISIBLE);
					rescheduleButton.setVisibility(View.VISIBLE);
					break;

				case "Declined":
					acceptButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.GONE);
					rescheduleButton.setVisibility(View.GONE);
					break;

				case "Cancelled":
					acceptButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.GONE);
					rescheduleButton.setVisibility(View.GONE);
					break;

				case "AwaitingConfirmation - Rescheduled":
					acceptButton.setVisibility(View.VISIBLE);
					rejectButton.setVisibility(View.VISIBLE);
					rescheduleButton.setVisibility(View.VISIBLE);
					break;
					
				default:
					break;
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
		
	}

	/**
	 * Children report as not selectable, so taps reach them only through the click listener set on
	 * each row.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	//service call for respond for network request notifications
	private void respondForNetworkRequist(int friend_or_request_id, String serviceName, int conferenceid){
		
		((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
		// The progress flag is set on the application before the connectivity check, so it is set
		// even when no request is sent.
		JSONObject reqObj = new JSONObject();
		try {
			reqObj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
			reqObj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
			reqObj.put("conferenceid", Integer.toString(conferenceid));
			
			if (InternetStatus.isWifiOrMobileConnected(mContext)) {
				// The requester id is added only on the connected path, just before the Task is
				// started with the given service name.
				reqObj.put("requesterid", Integer.toString(friend_or_request_id));
				new Task(mContext, reqObj, serviceName ,"MoozupServiceV1.svc/").execute();
			} else {
				new CustomToastMessageClass(mContext, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//service call for respond for meeting request notifications
		private void respondForMeetingRequist(String serviceName, int senderid, int meetingid, int conferenceid){
			
			((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
			// As with network requests, the progress flag above is raised whether or not a
			// connection exists.
			JSONObject reqObj = new JSONObject();
			try {
				reqObj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
				reqObj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
				reqObj.put("conferenceid", Integer.toString(conferenceid));
				reqObj.put("personid", Integer.toString(senderid));
				reqObj.put("meetingid", Integer.toString(meetingid));
				// Comments are always empty and isfreeslots is always "true" for both accept and
				// decline.
				reqObj.put("comments", "");
				reqObj.put("isfreeslots", "true");
				
				
				
				
				if (InternetStatus.isWifiOrMobileConnected(mContext)) {
					new Task(mContext, reqObj, serviceName ,"MoozupServiceV1.svc/").execute();
				} else {
					new CustomToastMessageClass(mContext, "Check Your Internet Connection");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		
		/**
		 * Sends MarkNotificationsAsRead with credentials, conference and feature id, and shows a
		 * toast instead when there is no connection.
		 */
		private void mark_notifications_as_read(int featureid, int announcementid, int conferenceid){
			JSONObject reqObj = new JSONObject();
			try {
				reqObj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
				reqObj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
				
				reqObj.put("conferenceid", Integer.toString(conferenceid));
				
				reqObj.put("featureid", Integer.toString(featureid));
				// The announcement id is included only when positive, so a zero or negative id
				// sends the request without that field.
				if(announcementid>0){
					reqObj.put("announcementid", Integer.toString(announcementid));
				}
				
				if (InternetStatus.isWifiOrMobileConnected(mContext)) {
					new Task(mContext, reqObj, "MarkNotificationsAsRead" ,"MoozupServiceV1.svc/").execute();
				} else {
					new CustomToastMessageClass(mContext, "Check Your Internet Connection");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Turns a server timestamp into a single-unit age such as "2d" or "5h"; the remainder
		 * after the largest unit is discarded.
		 */
		private String getFeedPostedTime(String datetime){
			 text = new StringBuffer("");
			try {
				// The server's 'T' separator is swapped for a space to fit the pattern, which also
				// requires milliseconds; input without them throws ParseException and yields an
				// empty string.
				String toParse = datetime.replace("T", " ");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date date = sdf.parse(toParse);
				long millis = date.getTime();
				// now
				Calendar c = Calendar.getInstance(); // this takes current date
				// The current time goes through the same format and parse, so both instants are
				// read the same way in the default time zone.
				String strDate = sdf.format(c.getTime());
				Date date_1= sdf.parse(strDate);
				long current_millis = date_1.getTime();
				long ms = current_millis - millis;
				// Comparisons are strict: exactly one day (86,400,000 ms) falls to the hour branch
				// as "24h", while 90,000,000 ms gives 90,000,000 / 86,400,000 = 1, so "1d". An age
				// of one second or less, or a future time, produces "".
				if (ms > DAY) {
					text.append(ms / DAY).append("d");
					ms %= DAY;
				} else if (ms > HOUR) {
					text.append(ms / HOUR).append("h");
					ms %= HOUR;
				} else if (ms > MINUTE) {
					text.append(ms / MINUTE).append("m");
					ms %= MINUTE;
				} else if (ms > SECOND) {
					text.append(ms / SECOND).append("s");
					ms %= SECOND;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// On a parse failure the buffer was already reset at entry, so the result is an empty
			// string.
			String s="";
			try{
			s = text.toString();
			}catch (Exception e) {}
			return s;
		}
}
