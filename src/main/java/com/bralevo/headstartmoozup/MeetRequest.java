package com.bralevo.headstartmoozup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomAlertDialogClass;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.ImageLoader;
import com.galsanex.moozup.utils.SetDateCustom;
import com.galsanex.moozup.utils.SetTimeCustom;
import com.galsanex.moozup.utils.TopExceptionHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MeetRequest extends Activity implements AsyncTaskListener{

	private EditText requestStartTime,requestEndTime,requestDate;
	private CircularImageView image;
	private TextView name;
	private Bundle bundleData;
	private static JSONObject object;
	private static Context mContext;
	private Button requestCancel,requestReschedule;
	public Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(MeetRequest.this));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.meeting_request);
		mContext=MeetRequest.this;
		requestStartTime=(EditText)findViewById(R.id.meetStartTime);
		requestEndTime=(EditText)findViewById(R.id.meetEndTime);
		requestDate=(EditText)findViewById(R.id.meetDate);
		
		requestSubject=(EditText)findViewById(R.id.meetsubject);
		requestdescription=(EditText)findViewById(R.id.meetDescription);
		sendRequest=(Button)findViewById(R.id.meeting_send);
		requestLocation=(EditText)findViewById(R.id.meetLocation);
		requestCancel=(Button)findViewById(R.id.meeting_decline);
		requestReschedule=(Button)findViewById(R.id.meeting_reschedule);
		image=(CircularImageView)findViewById(R.id.meeting_image);
		name=(TextView)findViewById(R.id.meeting_name);
		acceptButton=(Button)findViewById(R.id.meeting_accept);
		resetButton=(Button)findViewById(R.id.meeting_resetButton);
		
		
		new SetTimeCustom(requestStartTime, this);
		new SetTimeCustom(requestEndTime,this);
		new SetDateCustom(requestDate, this);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", 
				"drawable",this.getPackageName())));
		getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_title,null),new ActionBar.LayoutParams
				(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		((TextView)findViewById(R.id.actionbar_title)).setText("Meeting Request");
		getActionBar().setIcon(R.drawable.left_arrow);

		bundleData=getIntent().getExtras();
		if(bundleData.containsKey("Inviteeid")){
			if(bundleData.getInt("Inviteeid")!=0)
			{
				inviteeId=bundleData.getInt("Inviteeid");
				getMeetingRequestInfo(Integer.parseInt(MoozUpApplication.get_SP(this).getString("EVENT_ID", "0")),bundleData.getInt("Inviteeid"),1);
				ImageLoader imgLoader=new ImageLoader(this, R.drawable.dfl_user);
				imgLoader.DisplayImage(bundleData.getString("Person_Image"), image);
				name.setText(bundleData.getString("Person_Name"));
			} 
		}else if(bundleData.containsKey("Meeting_id")){

			sendRequest.setVisibility(View.GONE);
			getMeetingRequestInfo(bundleData.getInt("Conference_id"),bundleData.getInt("Meeting_id"),2);
			ImageLoader imgLoader=new ImageLoader(this, R.drawable.dfl_user);
			imgLoader.DisplayImage(bundleData.getString("Person_Image"), image);
			name.setText(bundleData.getString("Person_Name"));

		}

	sendRequest.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validate() && date_time_check(requestDate.getText().toString().trim(), 
					requestStartTime.getText().toString().trim(), requestEndTime.getText().toString().trim())) {
				JSONObject meetRequestJsonObject=new JSONObject();
				try {
					meetRequestJsonObject.put("username", MoozUpApplication.get_SP(MeetRequest.this).getString("username", ""));
					meetRequestJsonObject.put("password", MoozUpApplication.get_SP(MeetRequest.this).getString("password", ""));
					meetRequestJsonObject.put("conferenceid",MoozUpApplication.get_SP(MeetRequest.this).getString("EVENT_ID", ""));
					if(inviteeId>0)
					{
						meetRequestJsonObject.put("inviteeid",String.valueOf(inviteeId));
					}else
					{
						meetRequestJsonObject.put("inviteeid", String.valueOf(object.getInt("InviteeId")));
					}
					meetRequestJsonObject.put("meetingdate",String.valueOf(requestDate.getText()));
					meetRequestJsonObject.put("meetingtime",requestStartTime.getText()+"-"+requestEndTime.getText());
					meetRequestJsonObject.put("location",String.valueOf(requestLocation.getText()));
					meetRequestJsonObject.put("subject",String.valueOf(requestSubject.getText()));
					meetRequestJsonObject.put("description",String.valueOf(requestdescription.getText()));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(InternetStatus.isWifiOrMobileConnected(MeetRequest.this)){
					((MoozUpApplication)getApplication()).setShow_progress(true);
					new Task(MeetRequest.this,meetRequestJsonObject,"requestmeeting","MoozupServiceV1.svc/").execute();
				}else{
					new CustomAlertDialogClass(MeetRequest.this, "No Internet Connection", "Please Connect To Internet", 0);
				}

			}

		}
	});


	requestReschedule.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validate() && date_time_check(requestDate.getText().toString().trim(), 
					requestStartTime.getText().toString().trim(),requestEndTime.getText().toString().trim())) {
				JSONObject meetRequestJsonObject=new JSONObject();
				try {
					meetRequestJsonObject.put("username", MoozUpApplication.get_SP(MeetRequest.this).getString("username", ""));
					meetRequestJsonObject.put("password", MoozUpApplication.get_SP(MeetRequest.this).getString("password", ""));
					meetRequestJsonObject.put("conferenceid",MoozUpApplication.get_SP(MeetRequest.this).getString("EVENT_ID", ""));
					if(Integer.toString(MoozUpApplication.get_SP(MeetRequest.this).getInt("PKPersonId", 0)).equals(String.valueOf(object.getInt("InvitedById"))))
					{
						meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InviteeId")));
					}else
					{
						meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InvitedById")));
					}
					meetRequestJsonObject.put("meetingid",String.valueOf(object.getInt("MeetingId")));
					meetRequestJsonObject.put("meetingdate",String.valueOf(requestDate.getText()));
					meetRequestJsonObject.put("starttime",String.valueOf(requestStartTime.getText()));
					meetRequestJsonObject.put("endtime",String.valueOf(requestEndTime.getText()));
					meetRequestJsonObject.put("location",String.valueOf(requestLocation.getText()));
					meetRequestJsonObject.put("comments",String.valueOf(requestdescription.getText()));
					meetRequestJsonObject.put("isfreeslots","true");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(InternetStatus.isWifiOrMobileConnected(MeetRequest.this)){
					((MoozUpApplication)getApplication()).setShow_progress(true);
					new Task(MeetRequest.this,meetRequestJsonObject,"RescheduleMeeting","MoozupServiceV1.svc/").execute();
				}else{
					new CustomAlertDialogClass(MeetRequest.this, "No Internet Connection", "Please Connect To Internet", 0);
				}

			}

		}
	});

	requestCancel.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validate()) {
				JSONObject meetRequestJsonObject=new JSONObject();
				try {
					meetRequestJsonObject.put("username", MoozUpApplication.get_SP(MeetRequest.this).getString("username", ""));
					meetRequestJsonObject.put("password", MoozUpApplication.get_SP(MeetRequest.this).getString("password", ""));
					meetRequestJsonObject.put("conferenceid",MoozUpApplication.get_SP(MeetRequest.this).getString("EVENT_ID", ""));
					if(Integer.toString(MoozUpApplication.get_SP(MeetRequest.this).getInt("PKPersonId", 0)).equals(String.valueOf(object.getInt("InvitedById"))))
					{
						meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InviteeId")));
					}else
					{
						meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InvitedById")));
					}
					meetRequestJsonObject.put("meetingid",String.valueOf(object.getInt("MeetingId")));
					meetRequestJsonObject.put("comments",String.valueOf(requestdescription.getText()));
					meetRequestJsonObject.put("isfreeslots","true");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(InternetStatus.isWifiOrMobileConnected(MeetRequest.this)){
					((MoozUpApplication)getApplication()).setShow_progress(true);
					new Task(MeetRequest.this,meetRequestJsonObject,"DeclineMeeting","MoozupServiceV1.svc/").execute();
				}else{
					new CustomAlertDialogClass(MeetRequest.this, "No Internet Connection", "Please Connect To Internet", 0);
				}

			}

		}
	});

	acceptButton.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validate()) {
				JSONObject meetRequestJsonObject=new JSONObject();
				try {
					meetRequestJsonObject.put("username", MoozUpApplication.get_SP(MeetRequest.this).getString("username", ""));
					meetRequestJsonObject.put("password", MoozUpApplication.get_SP(MeetRequest.this).getString("password", ""));
					meetRequestJsonObject.put("conferenceid",MoozUpApplication.get_SP(MeetRequest.this).getString("EVENT_ID", ""));
					meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InvitedById")));
					meetRequestJsonObject.put("meetingid",String.valueOf(object.getInt("MeetingId")));
					meetRequestJsonObject.put("comments",String.valueOf(requestdescription.getText()));
					meetRequestJsonObject.put("isfreeslots","true");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(InternetStatus.isWifiOrMobileConnected(MeetRequest.this)){
					((MoozUpApplication)getApplication()).setShow_progress(true);
					new Task(MeetRequest.this,meetRequestJsonObject,"AcceptMeeting","MoozupServiceV1.svc/").execute();
				}else{
					new CustomAlertDialogClass(MeetRequest.this, "No Internet Connection", "Please Connect To Internet", 0);
				}

			}

		}
	});

	
	resetButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			reset();			
		}
	});
	
	// Tapping the right-hand drawable of the location field clears it
	requestLocation.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int Drawable_Right=2;
			final Drawable drawable=requestLocation.getCompoundDrawables()[Drawable_Right];
			if(drawable!=null)
			{
				final int Width_Of_DrawableRight=drawable.getBounds().width();
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					if(event.getX()>=(requestLocation.getRight()-Width_Of_DrawableRight))
					{
						requestLocation.setText("");
					}
				}
			}
			return false;
		}
	});
	
	}

	protected void reset() {
		requestDate.setText("");
		requestStartTime.setText("");
		requestEndTime.setText("");
		requestdescription.setText("");
		sendRequest.setEnabled(true);
		sendRequest.setClickable(true);
		
	}

	private int inviteeId;
	private Button sendRequest,resetButton;
	private static EditText requestdescription;
	private   EditText requestLocation;
	private EditText  requestSubject;
	protected boolean validate() 
	{
		boolean valid=false;
		if(requestSubject.getText().toString().trim().length()==0)
		{
			requestSubject.setError("Please Enter subject");
			requestSubject.requestFocus();
		}else if(requestLocation.getText().toString().trim().length()==0){

			requestLocation.setError("Please Enter Location");
			requestLocation.requestFocus();
		}
		else if(requestDate.getText().toString().trim().length()==0)
		{
			requestDate.setError("Please Enter or Select Date");
			requestDate.requestFocus();
		}else if(requestStartTime.getText().toString().trim().length()==0)
		{
			requestStartTime.setError("Please Enter Time or Select Time");
			requestStartTime.requestFocus();
		}else if(requestEndTime.getText().toString().trim().length()==0)
		{
			requestEndTime.setError("Please Enter Time or Select Time");
			requestEndTime.requestFocus();
		}	else if(requestdescription.getText().toString().trim().length()==0)
		{
			requestdescription.setError("Please Enter Some Description");
			requestdescription.requestFocus();
		}
		else
		{
			requestSubject.setError(null);
			requestDate.setError(null);
			requestStartTime.setError(null);
			requestEndTime.setError(null);
			requestLocation.setError(null);
			requestdescription.setError(null);
			valid=true;

		}
		return valid;

	}



	@Override
	protected void onStart() {
		super.onStart();
	}	

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			result=true;
			break;

		default:
			result=super.onOptionsItemSelected(item);
		break;
		}
		return result;
	}

	@Override
	public void onTaskComplete(String result, boolean any_Slot) {
		try {
			Object json=new JSONTokener(result).nextValue();

			if(((JSONObject) json).has("requestmeetingResult")){

				JSONObject jObj=new JSONObject(((JSONObject) json).getString("requestmeetingResult"));
				if(((JSONObject) json).getInt("statusCode")==200)
				{	
					new CustomToastMessageClass(MeetRequest.this, jObj.getString("message"));
					finish();
				}else
				{
					new CustomAlertDialogClass(MeetRequest.this, "Meeting Request Alert", jObj.getString("message"),0);
				}


			}
			else if(((JSONObject) json).has("GetMeetingInfoResult"))
			{
				if(((JSONObject) json).getInt("statusCode")==200)
				{
					if(!((JSONObject) json).getString("GetMeetingInfoResult").equals("null"))
					{
						object=new JSONObject(((JSONObject) json).getString("GetMeetingInfoResult"));
						requestSubject.setText(object.getString("MeetingSubject"));
						requestLocation.setText(object.getString("MeetingPoint"));
						requestDate.setText(getTimeFromDatetime(object.getString("MeetingDate")));
						String[] time_string=object.getString("SlotTime").split("-");
						requestStartTime.setText(time_string[0].trim());
						requestEndTime.setText(time_string[1].trim());
						requestdescription.setText(object.getString("MeetingOverview"));

						switch(object.getString("Status").trim())
						{
						case "AwaitingConfirmation":
							if(Integer.toString(object.getInt("InviteeId")).equals(
									Integer.toString((MoozUpApplication.get_SP(MeetRequest.this).getInt("PKPersonId", 0))))){
								sendRequest.setVisibility(View.GONE);
								requestReschedule.setVisibility(View.VISIBLE);
								requestCancel.setVisibility(View.VISIBLE);
								acceptButton.setVisibility(View.VISIBLE);
								resetButton.setVisibility(View.GONE);
							}else{
								sendRequest.setVisibility(View.GONE);
								requestReschedule.setVisibility(View.VISIBLE);
								requestCancel.setVisibility(View.VISIBLE);
								acceptButton.setVisibility(View.GONE);
								resetButton.setVisibility(View.GONE);
							}break;

						case "Confirmed":
							sendRequest.setVisibility(View.GONE);
							requestReschedule.setVisibility(View.VISIBLE);
							requestCancel.setVisibility(View.VISIBLE);
							acceptButton.setVisibility(View.GONE);
							resetButton.setVisibility(View.GONE);
							break;
						case "Declined":
							sendRequest.setVisibility(View.VISIBLE);
							requestReschedule.setVisibility(View.GONE);
							requestCancel.setVisibility(View.GONE);
							acceptButton.setVisibility(View.GONE);
							resetButton.setVisibility(View.VISIBLE);
							reset();
							break;
						case "Cancelled":
							sendRequest.setVisibility(View.VISIBLE);
							requestReschedule.setVisibility(View.GONE);
							requestCancel.setVisibility(View.GONE);
							acceptButton.setVisibility(View.GONE);
							resetButton.setVisibility(View.VISIBLE);
							break;
						case "AwaitingConfirmation - Rescheduled":
							if(Integer.toString(object.getInt("InviteeId")).equals(Integer.toString((MoozUpApplication.get_SP(MeetRequest.this).getInt("PKPersonId", 0))))){
							sendRequest.setVisibility(View.GONE);
							requestReschedule.setVisibility(View.VISIBLE);
							requestCancel.setVisibility(View.VISIBLE);
							acceptButton.setVisibility(View.VISIBLE);
							resetButton.setVisibility(View.GONE);
						}else{
							sendRequest.setVisibility(View.GONE);
							requestReschedule.setVisibility(View.VISIBLE);
							requestCancel.setVisibility(View.VISIBLE);
							acceptButton.setVisibility(View.GONE);
							resetButton.setVisibility(View.GONE);
						}
						}
					}else
					{
						sendRequest.setVisibility(inviteeId>0?View.VISIBLE:View.GONE);
						requestReschedule.setVisibility(View.GONE);
						requestCancel.setVisibility(View.GONE);
						acceptButton.setVisibility(View.GONE);
						resetButton.setVisibility(View.VISIBLE);

					}


				}
			}else if(((JSONObject) json).has("AcceptMeetingResult")){
				if(((JSONObject) json).getInt("statusCode")==200)
				{
					new CustomToastMessageClass(MeetRequest.this, ((JSONObject) json).getString("AcceptMeetingResult"));
					sendRequest.setVisibility(View.GONE);
					requestReschedule.setVisibility(View.VISIBLE);
					requestCancel.setVisibility(View.VISIBLE);
					acceptButton.setVisibility(View.GONE);
					resetButton.setVisibility(View.GONE);
					
				}
				else if(((JSONObject) json).getInt("statusCode")==404)
				{
					JSONObject jObj=new JSONObject(((JSONObject) json).getString("AcceptMeetingResult"));
					String message=jObj.getString("message");
					new CustomAlertDialogClass(MeetRequest.this, "Meeting Alert", message, 1);
				}

			}
			else if(((JSONObject) json).has("DeclineMeetingResult")){
				if(((JSONObject) json).getInt("statusCode")==200)
				{
					new CustomToastMessageClass(MeetRequest.this, ((JSONObject) json).getString("DeclineMeetingResult"));

					sendRequest.setVisibility(View.VISIBLE);
					requestReschedule.setVisibility(View.GONE);
					requestCancel.setVisibility(View.GONE);
					acceptButton.setVisibility(View.GONE);
					resetButton.setVisibility(View.VISIBLE);
					reset();
				}

			}
			else if(((JSONObject) json).has("RescheduleMeetingResult")){
				if(((JSONObject) json).getInt("statusCode")==200)
				{
					new CustomToastMessageClass(MeetRequest.this, ((JSONObject) json).getString("RescheduleMeetingResult"));

					sendRequest.setVisibility(View.GONE);
					requestReschedule.setVisibility(View.VISIBLE);
					requestCancel.setVisibility(View.VISIBLE);
					acceptButton.setVisibility(View.GONE);
					resetButton.setVisibility(View.GONE);
				}else if(((JSONObject) json).getInt("statusCode")==404)
				{
					JSONObject jObj=new JSONObject(((JSONObject) json).getString("RescheduleMeetingResult"));
					String message=jObj.getString("message");
					new CustomAlertDialogClass(MeetRequest.this, "Meeting Alert", message, 0);
				}

			}else if(((JSONObject) json).has("ConfirmAcceptMeetingResult")){
				
					sendRequest.setVisibility(View.GONE);
					requestReschedule.setVisibility(View.VISIBLE);
					requestCancel.setVisibility(View.VISIBLE);
					acceptButton.setVisibility(View.GONE);
					resetButton.setVisibility(View.GONE);

				

			}
		} catch (JSONException je) {
			je.printStackTrace();
		}

	}

	private void getMeetingRequestInfo(int conferenceid,int id,int flag) {

		((MoozUpApplication)getApplicationContext()).setShow_progress(true);
		JSONObject reqObj=new JSONObject();

		try {
			reqObj.put("username", MoozUpApplication.get_SP(this).getString("username","").toString());
			reqObj.put("password", MoozUpApplication.get_SP(this).getString("password","").toString());
			reqObj.put("conferenceid", Integer.toString(conferenceid));
			if(flag==1)
			{
				reqObj.put("inviteeid", Integer.toString(id));
				reqObj.put("meetingid","");

			}else if(flag==2)
			{
				reqObj.put("meetingid", Integer.toString(id));
				reqObj.put("inviteeid", "");
			}
			if(InternetStatus.isWifiOrMobileConnected(this))
			{
				new Task(this, reqObj, "GetMeetingInfo", "MoozupServiceV1.svc/").execute();
			}
			else
			{
				new CustomToastMessageClass(this, "Check Your Internet Connection");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	private String getTimeFromDatetime(String time) {
		Date d = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat output = new SimpleDateFormat("dd-MMM-yyyy");

		try {
			d = sdf.parse(time.trim());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return output.format(d);

	}
	public static void againstScheduleAccepting() {
		JSONObject meetRequestJsonObject=new JSONObject();
		try {
			meetRequestJsonObject.put("username", MoozUpApplication.get_SP(mContext).getString("username", ""));
			meetRequestJsonObject.put("password", MoozUpApplication.get_SP(mContext).getString("password", ""));
			meetRequestJsonObject.put("conferenceid",MoozUpApplication.get_SP(mContext).getString("EVENT_ID", ""));
			meetRequestJsonObject.put("personid",String.valueOf(object.getInt("InvitedById")));
			meetRequestJsonObject.put("meetingid",String.valueOf(object.getInt("MeetingId")));
			meetRequestJsonObject.put("comments",String.valueOf(requestdescription.getText()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(InternetStatus.isWifiOrMobileConnected(mContext)){
			((MoozUpApplication)mContext.getApplicationContext()).setShow_progress(true);
			new Task(mContext,meetRequestJsonObject,"ConfirmAcceptMeeting","MoozupServiceV1.svc/").execute();
		}else{
			new CustomAlertDialogClass(mContext, "No Internet Connection", "Please Connect To Internet", 0);
		}
		
	}
	private boolean date_time_check(String date,String startTime,String endTime) {
		DateFormat formatter;
		Date date1 = null , date2 = null;
		String currentdate,currentTime;
		boolean val=false;
		formatter = new SimpleDateFormat("dd-MMM-yyyy");
		currentdate=new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
		currentTime=new SimpleDateFormat("hh:mm a").format(new Date());
		try {
			date1 = formatter.parse(currentdate);
			date2 = formatter.parse(date);
			if (date1.compareTo(date2) <= 0) 
			{

				DateFormat sdf = new SimpleDateFormat("hh:mm a");
				Date inTime = sdf.parse(currentTime.replace(".", ""));
				Date outTime = sdf.parse(startTime.replace(".", ""));
				if (inTime.compareTo(outTime) <= 0 || date1.compareTo(date2) != 0) {
					DateFormat sdf2 = new SimpleDateFormat("hh:mm a");
					Date inTime2 = sdf2.parse(startTime.replace(".", ""));
					Date outTime2 = sdf2.parse(endTime.replace(".", ""));
					if (inTime2.compareTo(outTime2) < 0) {
						val = true;
					} else {
						requestEndTime.setError("End Time should be \n more than Start Time.");
						requestEndTime.requestFocus();
						val = false;
					}
				} else if (date1.compareTo(date2) == 0) {
					requestStartTime.setError("Start Time should be \n more than current time.");
					requestStartTime.requestFocus();
					val = false;
				} else {
					val = true;
				}

			} else {
				requestDate.setError("Selected date should not \n less than current date.");
				requestDate.requestFocus();
				val = false;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return val;

	}
}
