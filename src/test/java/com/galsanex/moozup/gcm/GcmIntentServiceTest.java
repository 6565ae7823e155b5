/*
 * Checks how push messages are handled. push() builds the message intent, sends it as an ordered
 * broadcast, takes the service the receiver starts and runs GcmIntentService on it directly. The
 * tests then read the effects: chat lists, preference counters, posted notifications, badge
 * broadcasts and finished screens. The last two tests cover registering the device id at sign-in,
 * read through log() from ServerUtility's log lines.
 */
package com.galsanex.moozup.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.headstartmoozup.AllNotificationsActivity;
import com.bralevo.headstartmoozup.BackendTestCase;
import com.bralevo.headstartmoozup.ChatingActivity;
import com.bralevo.headstartmoozup.ChooseAnEvent;
import com.bralevo.startupweekend.R;
import com.galsanex.moozup.adapters.SlidingListAdapter;

public class GcmIntentServiceTest extends BackendTestCase {

	/** Delivers a GCM message to the person as the push service would: an ordered broadcast GcmBroadcastReceiver gets and hands to GcmIntentService. */
	private void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("appname", "organiser@example.com");
		// Extras come as key, value pairs, so the count must be even. A key given twice, such as
		// appname, keeps the later value.
		for (int k = 0; k < extras.length; k += 2)
			message.putExtra(extras[k], extras[k + 1]);
		// The package name is added as the intent's category.
		message.addCategory(app.getPackageName());
		app.sendOrderedBroadcast(message, null);
		// Idling delivers the broadcast. The receiver starts the service, which is then built and
		// run on this thread.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work at once, so the assertions after push() see its
		// results.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}

	@Test
	public void aChatMessageReachesTheOpenConversation() throws Exception {
		ChatingActivity chat = openConversation("asha@example.com", "asha123", "Ben Okafor");
		final ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// The conversation shows 3 messages before the push arrives.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// Ben's phone sends a message; the push service brings it to Asha
		InputStream in = new URL("http://127.0.0.1:8089/MoozupServiceV1.svc/sendSpecificMessage?conferenceid=1&fromid=102&toid=101&message=Are+you+around%3F").openStream();
		in.close();
		push("personid", "101", "flagnumber", "4", "fromid", "102", "title", "Ben Okafor", "message", "Are you around?",
				"receivername", "Ben Okafor", "receiverimage", "person_102.png", "unreadnotificationcount", "3");

		// The open conversation gains the message and no system notification is posted. The unread
		// count 3 goes to preferences, to SlidingListAdapter.FLAG and to the last badge broadcast.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Ben Okafor", ((TextView) chat.findViewById(R.id.chat_title_text)).getText().toString());
		assertTrue(app.getChatFriendsId().contains(102));
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("all_NotificationsCount", 0));
		assertEquals(3, SlidingListAdapter.FLAG);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
	}

	@Test
	public void anAnnouncementIsPostedCountedAndClosesTheEventScreen() throws Exception {
		ChooseAnEvent home = signIn("asha@example.com", "asha123");
		push("personid", "101", "flagnumber", "1", "title", "Spring Tech Summit", "message", "Doors open at 8.",
				"unreadnotificationcount", "6");

		// With flagnumber 1, the push finishes the event screen and adds 1 to announcement_notifi.
		// It posts one notification, which opens AllNotificationsActivity.
		assertTrue(home.isFinishing());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("announcement_notifi", 0));
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(app).getInt("all_NotificationsCount", 0));
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Doors open at 8.", shadowOf(posted.get(0)).getContentText());
		assertEquals(AllNotificationsActivity.class.getName(),
				shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The badge broadcast carries the pushed unread count 6.
		assertEquals(6, sent.get(sent.size() - 1).getIntExtra("badge_count", 0));
	}

	@Test
	public void aMessageForSomeoneElseOrAnotherAppIsDropped() throws Exception {
		signIn("asha@example.com", "asha123");
		// personid 102 is not the signed-in person, so the first push is ignored. The second push
		// is for this person but names another appname.
		push("personid", "102", "flagnumber", "2", "title", "Network", "message", "Carla wants to connect",
				"unreadnotificationcount", "4");
		push("personid", "101", "appname", "someone-else@example.com", "flagnumber", "2", "title", "Network",
				"message", "Carla wants to connect", "unreadnotificationcount", "4");

		// Neither push changes a counter or posts a notification.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("network_notifi", 0));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("all_NotificationsCount", 0));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aRegistrationKeptFromBeforeIsSentToTheReplacement() throws Exception {
		// The stored id is paired with the installed versionCode under appVersion, and the
		// assertions expect sign-in to send that same id on.
		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		app.getSharedPreferences("MoozUpApplicationSharedPreference", 0).edit().putString("GCMID", "device-7")
				.putInt("appVersion", version).commit();
		signIn("ben@example.com", "ben456");
		waitFor(() -> log("RegisterGcm result: ") != null);
		// %40 is the URL-encoded @ of the email.
		assertTrue(log("Get URL String : ").endsWith("RegisterGcm?email=ben%40example.com&gcmcode=device-7"));
		assertTrue(log("RegisterGcm result: ").contains("registered"));
		// The kept id is left unchanged after registering.
		assertEquals("device-7", app.getSharedPreferences("MoozUpApplicationSharedPreference", 0).getString("GCMID", null));
	}

	@Test
	public void aFailedRegistrationKeepsNoId() throws Exception {
		final ChooseAnEvent home = signIn("ben@example.com", "ben456");
		// registering can't reach the push service here; the event list is asked for after it
		waitFor(() -> ((ListView) home.findViewById(R.id.my_event_list)).getCount() > 0);
		// No GCMID key at all is written when registering fails.
		assertFalse(app.getSharedPreferences("MoozUpApplicationSharedPreference", 0).contains("GCMID"));
	}

	/** The latest message ServerUtility logged that starts with the given text. */
	private static String log(String start) {
		String found = null;
		// Later matches overwrite earlier ones, so the last logged message is returned; null when
		// none matches.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServerUtility"))
			if (item.msg.startsWith(start))
				found = item.msg;
		return found;
	}
}
