/*
 * Covers the notification screens reached from the drawer header's bell. AllNotificationsActivity
 * groups a person's unread notifications by kind, NotificationActivity2 shows one whole kind, and
 * NotificationActivity lists announcements or network requests according to its FLAG extra.
 * Helpers read the grouped list through the static AllNotificationsActivity.expandList, so they
 * always refer to the most recently created screen. The tests check counts and group order, that
 * opening or answering marks only that notification read, and that answers reach the other
 * person's notifications.
 */
package com.bralevo.headstartmoozup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class NotificationsTest extends BackendTestCase {

	/** Signs in, picks event 1 as EventFragment stores it and taps the drawer header's bell. */
	private AllNotificationsActivity bell(String email, String password) throws Exception {
		ChooseAnEvent home = signIn(email, password);
		// The event is kept after sign-in and before the bell is tapped.
		MoozUpApplication.get_SP(app).edit().putString("EVENT_ID", "1").commit();
		ListView drawer = (ListView) home.findViewById(R.id.slider_list);
		// Row 0 of the drawer is its header, which holds the bell.
		drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.annoucement_button).performClick();
		return list(open(AllNotificationsActivity.class, waitForStarted(home, AllNotificationsActivity.class)));
	}

	private static AllNotificationsActivity list(final AllNotificationsActivity screen) throws Exception {
		// expandList is static and gets its adapter only once the notifications have loaded.
		waitFor(() -> AllNotificationsActivity.expandList.getExpandableListAdapter() != null);
		return screen;
	}

	private static String title(AllNotificationsActivity screen) {
		return ((TextView) screen.findViewById(R.id.actionbar_title)).getText().toString();
	}

	private static View group(int position) {
		ExpandableListView list = AllNotificationsActivity.expandList;
		// A null convertView builds a fresh view on each call, so helpers can read rows
		// repeatedly.
		return list.getExpandableListAdapter().getGroupView(position, true, null, list);
	}

	private static String groupName(int position) {
		return ((TextView) group(position).findViewById(R.id.notification_parent_name)).getText().toString();
	}

	private static View child(int group, int position) {
		ExpandableListView list = AllNotificationsActivity.expandList;
		return list.getExpandableListAdapter().getChildView(group, position, false, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theBellListsThePersonsNotificationsByKindAndMoreShowsAWholeKind() throws Exception {
		AllNotificationsActivity screen = bell("ben@example.com", "ben456");
		// After the chat is read the count falls to 7 and Meetings moves up to group 1, so of
		// these 8 the chat group holds one.
		assertEquals("Notifications (8)", title(screen));
		ExpandableListAdapter groups = AllNotificationsActivity.expandList.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		assertEquals("Announcements", groupName(0));
		assertEquals("Chat", groupName(1));
		assertEquals("Meetings", groupName(2));
		assertEquals("Slides are on the event page.", text(child(0, 0), R.id.notification_sender_message));
		assertEquals("Asha Rao", text(child(1, 0), R.id.notification_sender_name));
		assertEquals("Spring Tech Summit", text(child(2, 0), R.id.notification_event_name));

		Button more = (Button) group(0).findViewById(R.id.notification_parent_button);
		assertEquals("4  more..", more.getText().toString());
		more.performClick();
		Intent all = waitForStarted(screen, NotificationActivity2.class);
		// The whole kind is handed on as a JSON string: all 6 announcements.
		assertEquals(6, new JSONArray(all.getStringExtra("NotificationsArray")).length());
		ListView rows = (ListView) open(NotificationActivity2.class, all).findViewById(R.id.notification2_list);
		assertEquals(6, rows.getAdapter().getCount());
		assertEquals("Registration for the workshops is open.",
				text(rows.getAdapter().getView(5, null, rows), R.id.notification_sender_message));
	}

	@Test
	public void openingAChatNotificationReadsItAndOpensTheConversation() throws Exception {
		AllNotificationsActivity screen = bell("ben@example.com", "ben456");
		child(1, 0).performClick();
		waitForStarted(screen, ChatingActivity.class);
		assertEquals(101, app.getOtherid());
		assertEquals("Asha Rao", app.getChat_name());
		waitFor(() -> screen.isFinishing());

		// only that notification was read
		AllNotificationsActivity again = list(open(AllNotificationsActivity.class, new Intent()));
		assertEquals("Notifications (7)", title(again));
		assertEquals("Meetings", groupName(1));
	}

	@Test
	public void answersGivenFromNotificationsReachTheReplacement() throws Exception {
		AllNotificationsActivity ben = bell("ben@example.com", "ben456");
		View meeting = child(2, 0);
		assertEquals("AwaitingConfirmation", text(meeting, R.id.notification_sender_message));
		// The meeting awaits this person's confirmation, so Accept is offered and confirms it.
		meeting.findViewById(R.id.notification_network_acceptButton).performClick();
		waitFor(() -> ben.isFinishing());

		// Asha, who asked for the meeting, hears that it is confirmed; she turns Dev's network request down
		AllNotificationsActivity asha = bell("asha@example.com", "asha123");
		// For the asker, Network Requests and then Meetings follow group 0.
		assertEquals("Network Requests", groupName(1));
		assertEquals("Meetings", groupName(2));
		View answer = child(2, 0);
		assertEquals("Ben Okafor", text(answer, R.id.notification_sender_name));
		assertEquals("Confirmed", text(answer, R.id.notification_sender_message));
		// An answer needs no reply, so it shows no accept button.
		assertEquals(View.GONE, answer.findViewById(R.id.notification_network_acceptButton).getVisibility());
		View request = child(1, 0);
		assertEquals("Dev Patel", text(request, R.id.notification_sender_name));
		request.findViewById(R.id.notification_network_rejectButton).performClick();
		waitFor(() -> asha.isFinishing());

		NotificationActivity network = open(NotificationActivity.class, new Intent().putExtra("FLAG", 2));
		// The message is searched from the content root because it is not inside a list; with the
		// only request rejected, none remain.
		waitFor(() -> "No new notifications".equals(text(network.findViewById(android.R.id.content), R.id.notifi_message)));
	}

	/** An answer to a notification of another event than the kept one marks it read in its own event. */
	@Test
	public void answersToANotificationOfAnotherEventMarkItReadThere() throws Exception {
		AllNotificationsActivity asha = bell("asha@example.com", "asha123");
		// This notification belongs to the second event, not to the kept event 1.
		assertEquals("City Makers Meetup", text(child(2, 0), R.id.notification_event_name));
		child(2, 0).findViewById(R.id.notification_network_rejectButton).performClick();
		waitFor(() -> asha.isFinishing());

		// The kept event becomes 2 while the notification below names ConferenceId 1, so marking
		// it read must use the notification's own event.
		MoozUpApplication.get_SP(app).edit().putString("EVENT_ID", "2").commit();
		// org.json accepts unquoted keys and single-quoted strings, so this compact array parses.
		NotificationActivity2 more = open(NotificationActivity2.class, new Intent().putExtra("NotificationsArray",
				"[{FeatureId:2,Feature:'',ConferenceName:'',PostedOn:'',SenderName:'',Message:'',SenderPhotoPath:'',"
						+ "SenderId:104,ConferenceId:1,AnnouncementId:12}]"));
		ListView rows = (ListView) more.findViewById(R.id.notification2_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.notification_network_acceptButton).performClick();
		waitFor(() -> more.isFinishing());
	}

	@Test
	public void theOlderListShowsTheLatestFiveAnnouncementsAndAcceptsNetworkRequests() throws Exception {
		signIn("ben@example.com", "ben456");
		MoozUpApplication.get_SP(app).edit().putString("EVENT_ID", "1").commit();
		// FLAG 1 lists announcements; of the six, only the latest five appear, newest first.
		final ListView top = (ListView) open(NotificationActivity.class, new Intent().putExtra("FLAG", 1))
				.findViewById(R.id.notification_list);
		waitFor(() -> top.getAdapter() != null);
		assertEquals(5, top.getAdapter().getCount());
		assertEquals("Slides are on the event page.", text(top.getAdapter().getView(0, null, top), R.id.message));
		assertEquals("Badges can be collected at the front desk from 8 am.",
				text(top.getAdapter().getView(4, null, top), R.id.message));

		signIn("asha@example.com", "asha123");
		MoozUpApplication.get_SP(app).edit().putString("EVENT_ID", "1").commit();
		// FLAG 2 lists pending network requests.
		final ListView requests = (ListView) open(NotificationActivity.class, new Intent().putExtra("FLAG", 2))
				.findViewById(R.id.notification_list);
		waitFor(() -> requests.getAdapter() != null);
		assertEquals(1, requests.getAdapter().getCount());
		View row = requests.getAdapter().getView(0, null, requests);
		assertEquals("Dev Patel", text(row, R.id.header));
		row.findViewById(R.id.notification_acceptButton).performClick();
		waitFor(() -> "Added to your network".equals(latestToast()));
		// An accepted request is removed from the adapter at once.
		assertEquals(0, requests.getAdapter().getCount());
	}
}
