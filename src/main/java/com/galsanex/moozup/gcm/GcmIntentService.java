/*
 * Handles incoming GCM intents on the IntentService worker thread. A data message is processed
 * only when it is addressed to the stored personid and its appname matches the organiser string.
 * It then branches on flagnumber to update counters in the default shared preferences and set the
 * launcher badge. It also either posts a system notification or sends an in-app broadcast,
 * depending on whether the app is in the foreground. The static update methods broadcast the
 * custom actions "my_notifi_call", "my_feed_call" and "my_chat_call" to running screens.
 * sendNotification and sendFeedNotification post notifications that open AllNotificationsActivity,
 * and both share the static NOTIFICATION_ID, which only the feed path advances.
 */
package com.galsanex.moozup.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralevo.headstartmoozup.AllNotificationsActivity;
import com.bralevo.headstartmoozup.ChatingActivity;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.headstartmoozup.MoozUpApplication;
import com.bralevo.startupweekend.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    /**
     * sendNotification reuses the current value, so it replaces whatever was last posted under it.
     * sendFeedNotification posts and then increments. Example starting at 1: a feed notice uses 1
     * and the id becomes 2, so a following chat notice uses 2 and the feed notice stays visible.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Overwritten for every intent; IntentService delivers intents one at a time on its single
     * worker thread, so these fields are not shared between concurrent calls.
     */
    private Bundle extras = null;
    private static final String TAG = "GcmIntentService";
    private JSONObject json = null;

    public GcmIntentService() {
        super("GcmIntentService");

        // The policy applies to the thread that runs this constructor, and violations of disk or
        // network access are only logged, never fatal.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The return value of super is replaced, so the system recreates the service after its
        // process is killed and hands it the pending intent again (never a null one).
        return START_REDELIVER_INTENT;
    }

    protected void onHandleIntent(Intent intent) {
        extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        
        // Intents with empty extras, and message types other than the three checked, fall straight
        // through to the completion call at the end.
        if (!extras.isEmpty()) { 
             if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                sendNotification("Send error: " + extras.toString(),0);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " + extras.toString(),0);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // This loop only logs five progress lines with the elapsed time; no other work
                // happens before the preferences are read.
                for (int i = 0; i < 5; i++) {
                	Log.i(TAG, "Working... " + (i + 1)
                            + "/5 @ " + SystemClock.elapsedRealtime());
                    
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       			// The stored int personid is turned into a string and compared with the message's
       			// personid ignoring case, so a stored 42 matches "42". appname must also equal the
       			// organiser string resource once both are trimmed. Messages failing either test
       			// are dropped without any notification.
       			if((spf.contains("personid"))&&(String.valueOf(spf.getInt("personid", 0)).equalsIgnoreCase(extras.getString("personid"))&&(extras.getString("appname").trim().equals(getString(R.string.organiserEmail).trim())))){
                	try {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = prefs.edit();
						//GATHERING GCM MSG
						
						switch (Integer.parseInt(extras.getString("flagnumber"))) {
						case 1: {
							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							// Either branch amounts to an increment that starts from 1: a missing
							// or zero value becomes 1, and a stored 3 becomes 4.
							if(prefs.getInt("announcement_notifi", 0) > 0){
								editor.putInt("announcement_notifi", prefs.getInt("announcement_notifi", 0) + (1));
							}
							else{
								editor.putInt("announcement_notifi", 1);
							}
							// The total is taken as-is from the server's unreadnotificationcount
							// rather than counted locally.
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							// commit writes synchronously, so the counters are stored before the
							// broadcast and notification that follow.
							editor.commit();
							if(ChooseAnEvent.choose_status)
								ChooseAnEvent.finishActivity();
							// In the foreground a flag-1 broadcast goes to open screens, and the
							// system notification below is posted in both cases.
							if(!isAppIsInBackground(this))
								updateMyNotification(this, 1);
							sendNotification(json.toString(),1);
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							break;
						}

						case 2: {
							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							if(prefs.getInt("network_notifi", 0) > 0){
								editor.putInt("network_notifi", prefs.getInt("network_notifi", 0) + (1));
							}
							else{
								editor.putInt("network_notifi", 1);
							}
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							editor.commit();
							if(!isAppIsInBackground(this))
								updateMyNotification(this, 2);
							sendNotification(json.toString(),2);
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							break;
						}
						case 3: {// NEWS FEED UPDATED
							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							// SAVING NEWS COUNT INTO PREFERENCES
							int ct = 1;
							// ct is 1 when nothing is stored. Otherwise newsfeedcount is added to
							// the stored value: stored 2 with newsfeedcount 3 gives 5. A stored 0
							// gives 1 whatever newsfeedcount says.
							if(prefs.getInt("feed_NotificationCount", 0) > 0){
								ct = prefs.getInt("feed_NotificationCount", 0) + Integer.parseInt(extras.getString("newsfeedcount"));
							}
							editor.putInt("feed_NotificationCount", ct);
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							editor.commit();
							
							// Only one of the two happens: a foreground app gets a feed broadcast
							// carrying the message id, and a background app gets a notification
							// with a fresh id.
							if(!isAppIsInBackground(this))
								updateMyFeedNotification(this, Integer.parseInt(extras.getString("id")));
							else
								sendFeedNotification(json.toString());
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							break;
						}						
						case 4: {//CHAT
							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							json.put("receivername", extras.get("receivername"));
							json.put("receiverimage", extras.get("receiverimage"));

							((MoozUpApplication)getApplicationContext()).getChatFriendsId().add(Integer.parseInt(extras.getString("fromid")));
							if(!isAppIsInBackground(this)){
								// In the foreground with the chat screen open, no notification is
								// posted. Instead the sender's name and image are broadcast so the
								// open chat can react. The flag-3 broadcast below is sent in both
								// foreground cases.
								if(!ChatingActivity.chat_status) {//SHOW NOTIFICATION ONLY IF ITS NOT IN CHATTING ACTIVITYS 
								sendNotification(json.toString(),4);
								}
								else
									updateMyActivity(this, extras.get("receivername").toString(), extras.get("receiverimage").toString());
								updateMyNotification(this, 3);
							}
							else {
								// In the background an open chat screen is closed first, then the
								// flag-4 notification and flag-3 broadcast follow.
								if(ChatingActivity.chat_status) {
									ChatingActivity.finishActivity();
								}
								sendNotification(json.toString(),4);
								updateMyNotification(this, 3);
							}
							
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							// Unlike the other cases, the total count is written after the badge
							// update.
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							editor.commit();
							break;
						}
						// Same steps as case 2: network_notifi is bumped, the broadcast carries
						// flag 2, and the notification uses flag 2.
						case 5: {

							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							if(prefs.getInt("network_notifi", 0) > 0){
								editor.putInt("network_notifi", prefs.getInt("network_notifi", 0) + (1));
							}
							else{
								editor.putInt("network_notifi", 1);
							}
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							editor.commit();
							if(!isAppIsInBackground(this))
								updateMyNotification(this, 2);
							sendNotification(json.toString(),2);
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							break;
						}

						// This case keeps no per-type counter; it only stores the total,
						// broadcasts flag 2 and notifies.
						case 6:{
							json = new JSONObject();
							json.put("message", extras.get("message"));
							json.put("title", extras.get("title"));
							editor.putInt("all_NotificationsCount", Integer.parseInt(extras.getString("unreadnotificationcount")));
							editor.commit();
							if(!isAppIsInBackground(this))
								updateMyNotification(this, 2);
							sendNotification(json.toString(),2);
							setBadge(getApplicationContext(), Integer.parseInt(extras.getString("unreadnotificationcount")));
							break;
						}
						default:
							break;
						}
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
        			

                }
            }
        }
        // Reached after every branch returns normally, including the skipped ones, so the intent
        // is handed back to the receiver once its work is done.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

   /**
    * msg must be a JSON string with "title" and "message". The raw string also travels to
    * AllNotificationsActivity as INFO, along with the type as FLAG.
    */
   private void sendNotification(String msg,int flag) {
       mNotificationManager = (NotificationManager)
               getSystemService(Context.NOTIFICATION_SERVICE);

       Intent callingIntent = new Intent(this, AllNotificationsActivity.class);
       callingIntent.setAction(Intent.ACTION_MAIN);
       callingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
       callingIntent.putExtra("FLAG", flag);
       callingIntent.putExtra("INFO", msg);

       // Both posting methods use request code 0 and an intent with the same action, category and
       // component, so they resolve to one PendingIntent. FLAG_UPDATE_CURRENT gives it the extras
       // of the latest call, and FLAG_ONE_SHOT lets it fire only once.
       PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
               callingIntent, PendingIntent.FLAG_ONE_SHOT
               | PendingIntent.FLAG_UPDATE_CURRENT);
       
       JSONObject data;
       try {
    	   // If msg is not JSON, or either key is missing, a JSONException is thrown, caught
    	   // below, and nothing is posted.
    	   data = new JSONObject(msg);
    	   NotificationCompat.Builder mBuilder =
               new NotificationCompat.Builder(this)
       .setSmallIcon(R.drawable.moozup_launcher_icon)
       .setContentTitle((data.getString("title").toString()))
       .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
       .setTicker(data.getString("message"))
       .setContentText(data.getString("message"));
    	   
       mBuilder.setContentIntent(contentIntent);
       mBuilder.setAutoCancel(true);
       // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes the
       // notification when it is tapped.
       mBuilder.setDefaults(Notification.DEFAULT_ALL);
       
       mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
       }
       
       catch (JSONException e) {
           e.printStackTrace();
       }
   }
   
   /**
    * Same notification as sendNotification, but the opening intent carries no FLAG or INFO extras.
    */
   private void sendFeedNotification(String msg) {
       mNotificationManager = (NotificationManager)
               getSystemService(Context.NOTIFICATION_SERVICE);

       Intent callingIntent = new Intent(this, AllNotificationsActivity.class);
       callingIntent.setAction(Intent.ACTION_MAIN);
       callingIntent.addCategory(Intent.CATEGORY_LAUNCHER);

       PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
               callingIntent, PendingIntent.FLAG_ONE_SHOT
               | PendingIntent.FLAG_UPDATE_CURRENT);

       JSONObject data;
       try {
    	   data = new JSONObject(msg);
    	   NotificationCompat.Builder mBuilder =
               new NotificationCompat.Builder(this)
       .setSmallIcon(R.drawable.moozup_launcher_icon)
       .setContentTitle((data.getString("title").toString()))
       .setStyle(new NotificationCompat.BigTextStyle().bigText(data.getString("message")))
       .setTicker(data.getString("message"))
       .setContentText(data.getString("message"));
    	   
       mBuilder.setContentIntent(contentIntent);
       mBuilder.setAutoCancel(true);
       mBuilder.setDefaults(Notification.DEFAULT_ALL);
       
       mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
       // The increment happens after posting, so this feed notice keeps its slot and the next post
       // of either kind uses a new one.
       NOTIFICATION_ID++;
       }
       
       catch (JSONException e) {
           e.printStackTrace();
       }
   }
   
   /**
    * Starts from true and flips to false only when this package is found in the foreground.
    */
   private boolean isAppIsInBackground(Context context) {
	    boolean isInBackground = true;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // SDK_INT greater than KITKAT means API 20 and later. There, each foreground process is
	    // checked for whether its package list contains this app.
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
	        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
	        for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
	            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	                for(String activeProcess : processInfo.pkgList) {
	                    if(activeProcess.equals(context.getPackageName())) {
	                        isInBackground = false;
	                    }
	                }
	            }
	        }
	    } else {
	        // On older versions only the most recent task is requested, and its top activity's
	        // package is compared with this app's.
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
	        ComponentName componentInfo = taskInfo.get(0).topActivity;
	        if(componentInfo.getPackageName().equals(context.getPackageName())) {
	            isInBackground = false;
	        }
	    }

	    return isInBackground;
	}

	/**
	 * Each of these three helpers sends an implicit broadcast with a custom action, for whatever
	 * receivers the running screens have registered.
	 */
	static void updateMyActivity(Context context, String name, String imgUrl) {
		Intent intent = new Intent("my_chat_call");
		intent.putExtra("NAME", name);
		intent.putExtra("IMG", imgUrl);

		context.sendBroadcast(intent);
	}
	
	static void updateMyFeedNotification(Context context, int conferenceid) {
		Intent intent = new Intent("my_feed_call");
		intent.putExtra("ID", conferenceid);

		context.sendBroadcast(intent);
	}

	static void updateMyNotification(Context context, int flag) {
		Intent intent = new Intent("my_notifi_call");
		intent.putExtra("FLAG", flag);

		context.sendBroadcast(intent);
	}

	/**
	 * Launchers that listen for BADGE_COUNT_UPDATE show count on this app's icon, identified by
	 * package and launcher class. When no launcher activity is found, nothing is sent.
	 */
	public static void setBadge(Context context, int count) {
	    String launcherClassName = getLauncherClassName(context);  
	    if (launcherClassName == null) {
	        return;
	    }  
	  
	    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	    intent.putExtra("badge_count", count);
	    intent.putExtra("badge_count_package_name", context.getPackageName());
	    intent.putExtra("badge_count_class_name", launcherClassName);
	    context.sendBroadcast(intent);
	}
	
	/**
	 * Every activity on the device that handles MAIN with the LAUNCHER category is queried. The
	 * name of the first one whose package equals this app's, ignoring case, is returned, or null
	 * if there is none.
	 */
	public static String getLauncherClassName(Context context) {  
	  
	    PackageManager pm = context.getPackageManager();

	    Intent intent = new Intent(Intent.ACTION_MAIN);    
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);

	    List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
	    for (ResolveInfo resolveInfo : resolveInfos) {
	        String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
	        if (pkgName.equalsIgnoreCase(context.getPackageName())) {
	            return resolveInfo.activityInfo.name;
	        }
	    }
	    return null;
	}
}
