/*
 * Fetches the user's notifications from the server, groups them by their FeatureId, shows them in
 * an expandable list, and applies a read-notification response to app-wide state. onCreate stores
 * the activity in a static context and requests the list. onTaskComplete routes each JSON response
 * by its result key. A list response flows through notifications_filter, then
 * construct_parent_child once per group, then setAdapterToList. The static methods read the static
 * context, so they assume onCreate has already run on some instance.
 */
package com.bralevo.headstartmoozup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galsanex.moozup.adapters.NotificationsExpandbleAdapter;
import com.galsanex.moozup.http.AsyncTaskListener;
import com.galsanex.moozup.http.InternetStatus;
import com.galsanex.moozup.http.Task;
import com.galsanex.moozup.utils.CustomToastMessageClass;
import com.galsanex.moozup.utils.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllNotificationsActivity extends Activity implements AsyncTaskListener {
    /**
     * Static, so other classes can reach the list view without a reference to this activity; it is
     * set in onCreate and read again in setAdapterToList.
     */
    public static ExpandableListView expandList;
    /**
     * Next free slot in the child array. notifications_filter resets it to 0 and each non-empty
     * group advances it, so child slot n lines up with parent entry n.
     */
    private int childIndex;
    /**
     * Holds the most recently created instance. getAllNotificationsList, onTaskComplete and
     * finishActivity all go through it, so it has to be assigned before any of them run.
     */
    private static Context mContext;
    /**
     * Default shared preferences, used here only for the running "all_NotificationsCount" value.
     */
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the handler for the whole process, not only this screen, each time an instance
        // is created.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(AllNotificationsActivity.this));
        setContentView(R.layout.notifications_all_layout);
        // Must come before getAllNotificationsList at the end of onCreate, because that static
        // method builds its request from mContext.
        mContext = this;
        // get action bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }

        // The background drawable is looked up by name at runtime, so the package must provide a
        // drawable called ACTIONBAR_BG.
        getActionBar().setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("ACTIONBAR_BG", "drawable", getPackageName())));
        getActionBar().setIcon(R.drawable.left_arrow);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        // This inflated title view holds the actionbar_title TextView that onTaskComplete later
        // fills with the notification count.
        getActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_title, null), new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        preferences = PreferenceManager.getDefaultSharedPreferences(AllNotificationsActivity.this);

        expandList = (ExpandableListView) findViewById(R.id.notifications_all_expandable);
        // The list starts empty; the adapter is attached only once the server's response has been
        // grouped.
        getAllNotificationsList();

    }




    /**
     * Function to separate the notifications and construct the list for expandble list.
     * @param response -
     */
    private void notifications_filter(JSONArray response) {


        // One bucket for each FeatureId from 1 to 6. The order of the buckets fixes the order of
        // the groups on screen, whatever order the server sends.
        JSONArray group_array_1,group_array_2,group_array_3,group_array_4, group_array_5,group_array_6;
        group_array_1 = new JSONArray();
        group_array_2 = new JSONArray();
        group_array_3 =new JSONArray();
        group_array_4 = new JSONArray();
        group_array_5 =new JSONArray();
        group_array_6 =new JSONArray();
        // Reset before the construct_parent_child calls below, so a second response rebuilds the
        // child array starting at slot 0.
        childIndex =0;
        for (int notiCount = 0; notiCount < response.length(); notiCount++) {

            try {
                // Example: FeatureIds [3, 1, 3, 7] put item 1 in bucket 1 and items 0 and 2 in
                // bucket 3. Item 3 falls to default and is dropped.
                int groupId = response.getJSONObject(notiCount).getInt("FeatureId");
                switch (groupId) {
                    case 1:
                        group_array_1.put(response.getJSONObject(notiCount));
                        break;
                    case 2:
                        group_array_2.put(response.getJSONObject(notiCount));
                        break;
                    case 3:
                        group_array_3.put(response.getJSONObject(notiCount));
                        break;
                    case 4:
                        group_array_4.put(response.getJSONObject(notiCount));
                        break;
                    case 5:
                        group_array_5.put(response.getJSONObject(notiCount));
                        break;
                    case 6:
                        group_array_6.put(response.getJSONObject(notiCount));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        JSONArray parent_array = new JSONArray();
        JSONArray child_main_array = new JSONArray();

        // Continuing the example above, parent becomes [item1, item0] and child becomes [[item1],
        // [item0, item2]]. Empty buckets 2, 4, 5 and 6 add nothing.
        construct_parent_child(group_array_1, parent_array, child_main_array);
        construct_parent_child(group_array_2, parent_array, child_main_array);
        construct_parent_child(group_array_3, parent_array, child_main_array);
        construct_parent_child(group_array_4, parent_array, child_main_array);
        construct_parent_child(group_array_5, parent_array, child_main_array);
        construct_parent_child(group_array_6, parent_array, child_main_array);

        setAdapterToList(parent_array, child_main_array);

    }

    /**
     * Function to construct parent and child array for expandble list
     * @param group_array -  JSONArray
     * @param parent_array -  JSONArray
     * @param child_main_array -  JSONArray
     */
    private void construct_parent_child(JSONArray group_array, JSONArray parent_array, JSONArray child_main_array) {

        // Built fresh on each call, so every group gets its own child array.
        JSONArray child_array = new JSONArray();
        try {
            if (group_array.length() > 0) {
                // The group's first notification doubles as its header row, and it also appears
                // again as the first child.
                parent_array.put(group_array.getJSONObject(0));

                for (int i = 0; i < group_array.length(); i++) {
                    child_array.put(group_array.getJSONObject(i));
                }
                // Writes at an explicit index, not by appending. This relies on childIndex
                // matching the number of groups already added.
                child_main_array.put(childIndex, child_array);
                childIndex++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to call the adapter class and set the data for expand list parent and child level
     * @param parent_array -  JSONArray
     * @param child_main_array -  JSONArray
     */
    private void setAdapterToList(JSONArray parent_array, JSONArray child_main_array) {

        // The adapter receives the parent and child arrays in matching order: parent i heads child
        // array i.
        NotificationsExpandbleAdapter notifiacation_adapter = new NotificationsExpandbleAdapter(AllNotificationsActivity.this, parent_array, child_main_array);
        expandList.setAdapter(notifiacation_adapter);
        notifiacation_adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow closes the screen, returning to whatever activity is below it.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskComplete(String response, boolean myAgendaCheck) {
        try {

            // The response is cast straight to JSONObject; anything else that parses to another
            // type would throw a ClassCastException, which the JSONException catch does not cover.
            Object json = new JSONTokener(response).nextValue();
            if (((JSONObject) json).has("GetNotificationsListResult")) {
                if (((JSONObject) json).getInt("statusCode") == 200) {
                    // The list result comes as a string holding a JSON array, so it is parsed a
                    // second time.
                    JSONArray result = new JSONArray(((JSONObject) json).getString("GetNotificationsListResult"));
                    ((TextView) findViewById(R.id.actionbar_title)).setText("Notifications (" + result.length() + ")");
                    notifications_filter(result);
                }
            } else if (((JSONObject) json).has("MarkNotificationsAsReadResult")) {
                if (((JSONObject) json).getInt("statusCode") == 200) {
                    ((MoozUpApplication) mContext.getApplicationContext()).setShow_progress(false);
                    // The list is requested again, but finish() runs right after in this same
                    // call.
                    getAllNotificationsList();
                    SharedPreferences.Editor editor = preferences.edit();
                    // Lowers the stored count by one read. With 5 stored it becomes 4; with no
                    // stored value the default 0 gives -1.
                    editor.putInt("all_NotificationsCount", preferences.getInt("all_NotificationsCount", 0) - 1);
                    editor.commit();

                    // Only a notification whose feature id is 3 reloads the event feature settings
                    // from the cached event data.
                    if(((MoozUpApplication) mContext.getApplicationContext()).getNotification_featureid()==3){

                        setEventFeatures(mContext);

                    }
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and parameterless; it takes the context, credentials and app name from mContext, so
     * it cannot run before an instance is created.
     */
    public static void getAllNotificationsList() {

        JSONObject req_Obj = new JSONObject();
        try {
            // The username and password come from the app's shared preferences; a missing value is
            // sent as an empty string.
            req_Obj.put("username", MoozUpApplication.get_SP(mContext).getString("username", "").toString());
            req_Obj.put("password", MoozUpApplication.get_SP(mContext).getString("password", "").toString());
            req_Obj.put("appname", mContext.getResources().getString(R.string.organiserEmail));
            // The request is sent only when a Wi-Fi or mobile connection is up; otherwise a toast
            // is shown and the list stays as it was.
            if (InternetStatus.isWifiOrMobileConnected(mContext)) {
                new Task(mContext, req_Obj, "GetNotificationsList", "MoozupServiceV1.svc/").execute();
            } else {
                new CustomToastMessageClass(mContext, "No Internet Connection");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void setEventFeatures(Context context) {
        // A missing event id defaults to "0" and is compared as a string with each ConferenceId.
        String eventId = MoozUpApplication.get_SP(context).getString("EVENT_ID", "0");
        JSONArray array;
        try {
            String db_result = ((MoozUpApplication) context.getApplicationContext())
                    .getDb().getJSONData("GetAlleventsbyorganiserResult", "MoozupDataTable");
            // Reads the event list cached in the local database, not from the network, so it
            // reflects the last stored copy.
            Object json = new JSONTokener(db_result).nextValue();
            JSONArray j_arr = new JSONArray(((JSONObject) json).getString("GetAlleventsbyorganiserResult"));


            for(int i=0;i<j_arr.length();i++){

                // An event is used only if its id matches and it has a non-empty
                // EventFeatureSettings array; any other event is skipped.
                if(eventId.equals(Integer.toString(j_arr.getJSONObject(i).getInt("ConferenceId")))
                        && j_arr.getJSONObject(i).has("EventFeatureSettings")
                        && j_arr.getJSONObject(i).getJSONArray("EventFeatureSettings").length() > 0){

                    array = j_arr.getJSONObject(i).getJSONArray("EventFeatureSettings");
                    // The matched event's name is saved before its features are applied.
                    SharedPreferences.Editor ed = MoozUpApplication.get_SP(context).edit();
                    ed.putString("ConferenceName",j_arr.getJSONObject(i).getString("ConferenceName"));
                    ed.commit();
                    for(int k=0;k<array.length();k++){

                        JSONObject object = array.getJSONObject(k);
                        // Each FeatureName maps to fixed slots in the application's settings list
                        // or to dedicated flags. For example, "Agenda" drives slot 2, "Meetings"
                        // drives slot 6 plus its flag, and "Chat" drives slot 10 plus its flag.
                        // IsShow sets the value to true or false.
                        switch (object.getString("FeatureName")) {
                            case "Agenda":
                                if(object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(2,true);

                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(2,false);
                                }
                                break;
                            case "Networking":
                                if(object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setNetworkRequestActive(true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setNetworkRequestActive(false);

                                }
                                break;

                            case "Meetings":
                                if(object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setMeetingRequestActive(true);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(6,true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setMeetingRequestActive(false);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(6,false);
                                }
                                break;
                            case "Chat":
                                if(object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(10,true);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setChatingActive(true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(10,false);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setChatingActive(false);
                                }
                                break;
                            case "NewsFeed":
                                if(object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(3, true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(3, false);
                                }
                                break;
                            case "Directory":
                                if( object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(4,true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(4,false);
                                }
                                break;
                            case "LeaderBoard":
                                if( object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(9,true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(9,false);
                                }
                                break;
                            case "Ask":
                                // "Ask" drives two slots, 11 and 12, together.
                                if( object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(11,true);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(12,true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(11,false);
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(12,false);
                                }
                                break;
                            case "Starred":
                                if( object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setStaredActive(true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .setStaredActive(false);
                                }
                                break;
                            case "Partners":
                                if( object.getBoolean("IsShow")){
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(5,true);
                                }else{
                                    ((MoozUpApplication) context.getApplicationContext())
                                            .getSettings_array().set(5,false);
                                }
                                break;
                            // Any feature name not listed above clears slots 7 and 8. Several
                            // unknown names still clear the same two slots.
                            default:
                                ((MoozUpApplication) context.getApplicationContext())
                                        .getSettings_array().set(7, false);
                                ((MoozUpApplication) context.getApplicationContext())
                                        .getSettings_array().set(8,false);
                                break;

                        }

                    }
                    // Runs once per matching event after all its features are applied. It relies
                    // on ChooseAnEvent.adapter already existing when this is called.
                    ChooseAnEvent.event_active_flag = true;
                    ChooseAnEvent.adapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever instance mContext last stored, cast to this activity type.
     */
    public static void finishActivity(){
        ((AllNotificationsActivity)mContext).finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

}
