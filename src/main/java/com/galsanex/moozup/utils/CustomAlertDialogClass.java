/*
 * Two constructors do different jobs. The four-argument one inflates a custom dialog, attaches
 * button actions and shows it at once: flag 0 gives a single OK button whose action depends on the
 * simple class name of the context, and flag 1 adds a question mark and an OK and Cancel pair,
 * where OK opens a pending PDF, deletes a comment through the server or continues a meeting
 * request. Any other flag shows the dialog with no button listeners. The one-argument constructor
 * logs out: it clears stored login and notification data, tells the server if a push id exists,
 * resets the feed's static lists and restarts at Splash.
 */
package com.galsanex.moozup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.headstartmoozup.FeedCommentOrLike;
import com.bralevo.headstartmoozup.MeetRequest;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.headstartmoozup.MyProfile2;
import com.bralevo.headstartmoozup.Splash;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.FeedAdapter;
import com.galsanex.moozup.fragments.FeedFragment;
import com.galsanex.moozup.gcm.ServerUtility;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAlertDialogClass {
	

	/**
	 * Assigned at the end of the constructor, after the listeners are attached; listeners read it
	 * only on click, by which time it is set.
	 */
	AlertDialog alertDialog	= null;
	Context mContext = null;	
	
	AlertDialog.Builder alertDialogBuilder	= null;

	public CustomAlertDialogClass(Context mcontext, String title, String message, int flag) {
		mContext = mcontext;
		
		alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAlertTheme);
		
		LayoutInflater	inflater	= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the builder supplies the dialog's container.
		View			view		= inflater.inflate(R.layout.alert_layout_view, null);
		alertDialogBuilder.setView(view);
		
		ImageButton	positiveButton	= (ImageButton)view.findViewById(R.id.positive_Button);			
		ImageButton	negativeButton	= (ImageButton)view.findViewById(R.id.negative_Button);
		
		TextView alert_Message = (TextView) view.findViewById(R.id.alert_Message);
		
		if(flag == 0)// When OK and Cancel is not required
		{
			alert_Message.setText(message);
			
			positiveButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Actions key on the context's class name, so renaming one of these activities
					// drops it to default, where OK only closes the dialog.
					String previousActivity = mContext.getClass().getSimpleName();
					switch (previousActivity) {
					case "FeedCommentOrLike":
						
						FeedFragment.feedArray.clear();
						FeedFragment.likeStatusArray.clear();
						FeedFragment.commentStatusArray.clear();
						((MoozUpApplication)(mContext.getApplicationContext())).setShow_progress(true);
						// Resets paging and reloads the first ten feed items, getListItems(1, 10),
						// into the lists just emptied.
						FeedFragment.INDEX_COUNT=10;
						FeedFragment.getListItems(1,FeedFragment.INDEX_COUNT);
						
						if(((MoozUpApplication)(mContext.getApplicationContext())).getINDEX()>-1)
						{
							// a comment delete that could not be sent: its row stays (it leaves on the server's answer)
							((MoozUpApplication)(mContext.getApplicationContext())).setINDEX(-1);
						}
						else
						{
							FeedCommentOrLike.adapter = null; // the next comments or likers screen shows its own list
							((Activity) mContext).finish();
						}
						
						break;
						
					// This case is for just alert pop up in Agenda
					case "AgendaSecondIntent":
						
						((MoozUpApplication)(mContext.getApplicationContext())).setChangedAgendaData(true);
						
						break;
						
					case "EditMyProfile":
						
						// The person id reads 0 when not stored and is passed as a string, for
						// example 42 becomes "42".
						String tempPersonId = String.valueOf(MoozUpApplication.get_SP(mContext).getInt("PKPersonId", 0));
						mContext.startActivity(new Intent(mContext, MyProfile2.class).putExtra("USER_ID", tempPersonId));
						((Activity) mContext).finish();
												
						break;
						
					case "MeetRequest":
						
						((Activity)mContext).finish();
						break;

					default:
						break;
					}
					alertDialog.cancel();
				}
			});
			
			// GONE hides the Cancel button and frees its space, so only OK shows.
			negativeButton.setVisibility(View.GONE);
		}else if(flag == 1){// When OK and Cancel is required
			// For example "Delete comment" is shown as "Delete comment ?".
			alert_Message.setText(message+" ?");
			
			positiveButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v){
					try {
						// Maps the calling screen to an action: ChooseAnEvent keeps 0,
						// FeedCommentOrLike 1, MeetRequest 2, anything else -1, which only closes
						// the dialog.
						int option=0;
						
						JSONObject	req_Obj;
						
						String previousActivity = mContext.getClass().getSimpleName();
						
					switch (previousActivity/* for pdf in feed */)
					{
					case "ChooseAnEvent":
						
						break;
					case "FeedCommentOrLike":
						
						option = 1;
						break;
					case "MeetRequest":
						
						option=2;
						break;
					default:
						option = -1;
						break;
					}
					switch(option)
					{
					case 0:
						// A pending downloaded file comes first: while FeedAdapter.filename is
						// set, OK opens that PDF instead of deleting a feed comment.
						if(FeedAdapter.filename != null)
						{
							File pdfFile = new File(
									Environment.getExternalStorageDirectory() + "/MoozUp_Files/"
											+ FeedAdapter.filename);
							Uri path = Uri.fromFile(pdfFile);
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(path, "application/pdf");
							pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								mContext.startActivity(Intent.createChooser(pdfIntent, "Select One"));
								// Cleared only after the chooser starts, so the next confirmation
								// on the feed takes the delete path.
								FeedAdapter.filename=null;
							} catch (ActivityNotFoundException e) {
								Toast.makeText(mContext, "No Application available to view PDF",
										Toast.LENGTH_SHORT).show();
							}
						}
						else
						if(FeedFragment.feedArray.size()>0)
						{
							req_Obj = new JSONObject();
							// Credentials come from shared preferences, defaulting to empty
							// strings; the comment id is the one stored in the application object.
							req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
							req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
							req_Obj.put("commentid", ((MoozUpApplication)(mContext.getApplicationContext())).getFeedId());
							// Offline, no request is sent and a flag-0 alert is shown in its
							// place.
							if(InternetStatus.isWifiOrMobileConnected(mContext))
								new Task(mContext,req_Obj, "deletenewsfeedcomment", "MoozupServiceV1.svc/").execute(new String[0]);
							else
								new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
						}
						break;
					case 1:
						req_Obj = new JSONObject();
						req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
						req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
						req_Obj.put("commentid", ((MoozUpApplication)(mContext.getApplicationContext())).getFeedId());
						if(InternetStatus.isWifiOrMobileConnected(mContext))
							new Task(mContext, req_Obj, "deletestatuscomment", "MoozupServiceV1.svc/").execute(new String[0]);
						else
							new CustomAlertDialogClass(mContext, "Alert", "Check Your Internet Connection", 0);
						break;
					case 2:
							MeetRequest.againstScheduleAccepting();
						break;
					default:
						break;
					}
					
					alertDialog.cancel();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			negativeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeedAdapter.filename = null; // a downloaded file not opened now: the feed's next delete is a delete
					alertDialog.dismiss();					
				}
			});
			
		}
		
		
		 // Created only after every listener is set; showing here means constructing the object is
		 // enough to display it.
		 alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

        //while logout
    public CustomAlertDialogClass(Context mcontext) 
    {
		
    	// Wipes every key in the login preference file.
    	SharedPreferences sp = mcontext.getSharedPreferences("MoozUpApplicationSharedPreference_Login",Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear().commit();
		
    	SharedPreferences check = mcontext.getSharedPreferences("MoozUpApplicationSharedPreference",Context.MODE_PRIVATE);
		// The server is told about the logout only when a push id was stored; a missing email
		// falls back to a placeholder address.
		if(check.contains("GCMID"))
		{
			JSONObject json = new JSONObject();
			try 
			{
					json.put("email", check.getString("Email", "NOEmail@email.com"));
					json.put("gcmcode", check.getString("GCMID", "NOGCM"));
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			// Offline, the local logout below still runs; only the server notice is skipped.
			if(InternetStatus.isWifiOrMobileConnected(mcontext))
				new ServerUtility(json.toString(),mcontext, "logout").execute();
			else
				new CustomAlertDialogClass(mcontext, "Alert", "Check Your Internet Connection", 0);
		
		}
		
		check.edit().remove("EVENT_HOME_RESULT").commit();/* Just remove running event at logout time */
		((MoozUpApplication)(mcontext.getApplicationContext())).getDb().deleteAllRecords();
		Intent intent = new Intent(mcontext.getApplicationContext(), Splash.class);
		
		// With CLEAR_TOP and NEW_TASK, Splash starts with any activities above it in its task
		// removed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		((Activity)mcontext).finish();
		
		mcontext.startActivity(intent);
		
		// Guards a second logout: feedArray is set to null at the end of this block, so the lists
		// are reset only once until the feed rebuilds them.
		if(FeedFragment.feedArray!=null)
		{
			FeedFragment.feedArray.clear();
			FeedFragment.likeStatusArray.clear();
			FeedFragment.commentStatusArray.clear();
			FeedFragment.INDEX_COUNT=10;
			FeedFragment.adapter = null;
			FeedFragment.feedArray = null;
		}
		
		
		try 
		{
			SQLiteDatabase sqldb;
			sqldb=mcontext.openOrCreateDatabase("moozup_Notification", Context.MODE_PRIVATE, null);				
			// Drops the notification table, so code that uses it afterwards must create it again;
			// both catches let the logout finish if the database fails.
			sqldb.execSQL("drop table if Exists moozupNotifications");
			sqldb.close();
		} 
		catch (SQLException e) 
		{	
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		((Activity)mcontext).finish();
		// Confirms the logout with the custom centred toast.
		new CustomToastMessageClass(mcontext, "You have successfully logged out!");
		
	 }
	 
}
