/*
 * Holds state for the whole process, shared by the screens, fragments and helpers that reach it
 * through getApplication or getApplicationContext. Three static collections hold agenda data, so
 * code can reach them without an Application reference. The other fields are instance state behind
 * plain getters and setters, with no checks or copying. Values set by one screen are read by
 * another, for example notification_featureid by NotificationActivity2 and internet_status_flag by
 * InternetStatus. The service and image addresses are read from string resources on each call, and
 * get_SP gives the named preference store where login data is kept.
 */
package com.bralevo.headstartmoozup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.startupweekend.R;
import com.galsanex.moozup.objects.AgendaObject;
import com.galsanex.moozup.objects.SpeakerObject;
import com.galsanex.moozup.utils.MoozupDBHelper;

/** The app's global state: service settings, shared request body, cache and screen flags. */
public class MoozUpApplication extends Application {

	/**
	 * Static, so these collections outlive any one activity and stay until the process ends. The
	 * LinkedHashMap keeps its keys in insertion order, so iteration follows the order in which
	 * entries were put.
	 */
	public static Map<String, ArrayList<AgendaObject>> mainAgenda_HM = new LinkedHashMap<String, ArrayList<AgendaObject>>();
	public static ArrayList<String> agendaDatesList = new ArrayList<String>();
	public static ArrayList<ArrayList<String>> temp_Agenda_ArrayList = new ArrayList<ArrayList<String>>();

	/**
	 * These two flags are public and also have accessors; both paths read and write the same
	 * fields.
	 */
	public boolean isStaredActive, isChatingActive;
	private boolean meetingRequestActive, networkRequestActive;
	private MoozupDBHelper db;
	/**
	 * All of these booleans start false until a setter runs.
	 */
	private boolean DB_IS_CREATED, show_progress, loginMode, internet_status_flag, feed_update_flag,
			GET_SOURSE_FLAG, changedAgendaData, myEventOrGroup;
	/**
	 * These strings start null until set; a getter called earlier returns null.
	 */
	private String reqest_String, isConferenceOrCommunity, fb_public_id, tw_public_id, event_location,
			feedId, chat_name, chat_image;
	/**
	 * These ints start at 0.
	 */
	private int fragment_index, otherid, notification_featureid, feed_Max_Items;
	/**
	 * INDEX starts at -1, unlike the other ints, so getINDEX before any setINDEX returns -1.
	 */
	private int INDEX = -1;
	/**
	 * Null until setSettings_array is called.
	 */
	private ArrayList<Boolean> settings_array;
	/**
	 * Created here and given no setter. getChatFriendsId returns this same list, so callers add to
	 * and remove from the shared instance.
	 */
	private ArrayList<Integer> chatFriendsId = new ArrayList<Integer>();
	private JSONArray feeds_List;
	private JSONObject jsonObject;
	private ArrayList<SpeakerObject> tempSpeakerObject;

	/**
	 * Static so that code holding only a Context can reach the store. The name matches the store
	 * EmailLogin writes the profile and credentials into. MODE_PRIVATE keeps it to this app.
	 */
	public static SharedPreferences get_SP(Context context) {
		return context.getSharedPreferences("MoozUpApplicationSharedPreference", Context.MODE_PRIVATE);
	}

	/**
	 * Each URL getter reads its string resource again on every call; nothing is cached here.
	 */
	public String getSERVICE_URL() {
		return getString(R.string.SERVICE_URL);
	}
	public String getIMAGE_URI() {
		return getString(R.string.IMAGE_URI);
	}
	public String getLOGO() {
		return getString(R.string.LOGO_URL);
	}
	public String getPROFILE_URL() {
		return getString(R.string.PROFILE_URL);
	}
	public String getBANNER_URL() {
		return getString(R.string.BANNER_URL);
	}
	public String getDOC_NAME() {
		return getString(R.string.DOC_URL);
	}

	public MoozupDBHelper getDb() {
		return db;
	}
	public void setDb(MoozupDBHelper db) {
		this.db = db;
	}
	public boolean isDB_IS_CREATED() {
		return DB_IS_CREATED;
	}
	public void setDB_IS_CREATED(boolean DB_IS_CREATED) {
		this.DB_IS_CREATED = DB_IS_CREATED;
	}
	public boolean isShow_progress() {
		return show_progress;
	}
	/**
	 * EmailLogin and MeetingListFragment set this to true just before starting a Task.
	 */
	public void setShow_progress(boolean show_progress) {
		this.show_progress = show_progress;
	}
	public String getReqest_String() {
		return reqest_String;
	}
	public void setReqest_String(String reqest_String) {
		this.reqest_String = reqest_String;
	}
	public boolean isLoginMode() {
		return loginMode;
	}
	public void setLoginMode(boolean loginMode) {
		this.loginMode = loginMode;
	}
	public int getFragment_index() {
		return fragment_index;
	}
	public void setFragment_index(int fragment_index) {
		this.fragment_index = fragment_index;
	}
	public boolean isInternet_status_flag() {
		return internet_status_flag;
	}
	/**
	 * InternetStatus.getConnectivityStatusString writes this on each of its calls.
	 */
	public void setInternet_status_flag(boolean internet_status_flag) {
		this.internet_status_flag = internet_status_flag;
	}
	public void setFeed_update_flag(boolean feed_update_flag) {
		this.feed_update_flag = feed_update_flag;
	}
	public boolean isGET_SOURSE_FLAG() {
		return GET_SOURSE_FLAG;
	}
	public void setGET_SOURSE_FLAG(boolean GET_SOURSE_FLAG) {
		this.GET_SOURSE_FLAG = GET_SOURSE_FLAG;
	}
	public ArrayList<Boolean> getSettings_array() {
		return settings_array;
	}
	public void setSettings_array(ArrayList<Boolean> settings_array) {
		this.settings_array = settings_array;
	}
	public ArrayList<Integer> getChatFriendsId() {
		return chatFriendsId;
	}
	public String getChat_name() {
		return chat_name;
	}
	public void setChat_name(String chat_name) {
		this.chat_name = chat_name;
	}
	public String getChat_image() {
		return chat_image;
	}
	public void setChat_image(String chat_image) {
		this.chat_image = chat_image;
	}
	public int getOtherid() {
		return otherid;
	}
	public void setOtherid(int otherid) {
		this.otherid = otherid;
	}
	public int getNotification_featureid() {
		return notification_featureid;
	}
	/**
	 * NotificationActivity2 compares this value with 3 to decide whether to reset the event
	 * features.
	 */
	public void setNotification_featureid(int notification_featureid) {
		this.notification_featureid = notification_featureid;
	}
	public boolean isStaredActive() {
		return isStaredActive;
	}
	public void setStaredActive(boolean staredActive) {
		isStaredActive = staredActive;
	}
	public boolean isChatingActive() {
		return isChatingActive;
	}
	public void setChatingActive(boolean chatingActive) {
		isChatingActive = chatingActive;
	}
	public boolean isMeetingRequestActive() {
		return meetingRequestActive;
	}
	public void setMeetingRequestActive(boolean meetingRequestActive) {
		this.meetingRequestActive = meetingRequestActive;
	}
	public boolean isNetworkRequestActive() {
		return networkRequestActive;
	}
	public void setNetworkRequestActive(boolean networkRequestActive) {
		this.networkRequestActive = networkRequestActive;
	}
	public boolean isChangedAgendaData() {
		return changedAgendaData;
	}
	public void setChangedAgendaData(boolean changedAgendaData) {
		this.changedAgendaData = changedAgendaData;
	}
	public boolean isMyEventOrGroup() {
		return myEventOrGroup;
	}
	public void setMyEventOrGroup(boolean myEventOrGroup) {
		this.myEventOrGroup = myEventOrGroup;
	}
	public String getIsConferenceOrCommunity() {
		return isConferenceOrCommunity;
	}
	public void setIsConferenceOrCommunity(String isConferenceOrCommunity) {
		this.isConferenceOrCommunity = isConferenceOrCommunity;
	}
	public String getFb_public_id() {
		return fb_public_id;
	}
	public void setFb_public_id(String fb_public_id) {
		this.fb_public_id = fb_public_id;
	}
	public String getTw_public_id() {
		return tw_public_id;
	}
	public void setTw_public_id(String tw_public_id) {
		this.tw_public_id = tw_public_id;
	}
	public void setEvent_location(String event_location) {
		this.event_location = event_location;
	}
	public String getFeedId() {
		return feedId;
	}
	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	public int getINDEX() {
		return INDEX;
	}
	public void setINDEX(int INDEX) {
		this.INDEX = INDEX;
	}
	public int getFeed_Max_Items() {
		return feed_Max_Items;
	}
	public void setFeed_Max_Items(int feed_Max_Items) {
		this.feed_Max_Items = feed_Max_Items;
	}
	public JSONArray getFeeds_List() {
		return feeds_List;
	}
	public void setFeeds_List(JSONArray feeds_List) {
		this.feeds_List = feeds_List;
	}
	public JSONObject getJsonObject() {
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject) {
		// The setter keeps the caller's object by reference, so later changes made by the caller
		// show through getJsonObject. The same holds for the list and array setters.
		this.jsonObject = jsonObject;
	}
	public ArrayList<SpeakerObject> getTempSpeakerObject() {
		return tempSpeakerObject;
	}
	public void setTempSpeakerObject(ArrayList<SpeakerObject> tempSpeakerObject) {
		this.tempSpeakerObject = tempSpeakerObject;
	}
}
