// Part of the stand-in for the app's web service: the notifications a person gets (GetNotificationsList,
// MarkNotificationsAsRead, GetTop5Notifications, NetworkNotificationList). Other areas' methods call
// notify(...) for each thing that happens to a person, and read(...) when it has been dealt with.
package stub.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class NotificationMethods {

	/** FeatureId 1..6 as AllNotificationsActivity groups them: the group title ("Feature") of each. */
	static final String[] FEATURES = { "", "Announcements", "Network Requests", "News Feed", "Chat", "Meetings", "Agenda" };

	static final DateTimeFormatter POSTED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	/** The server's notifications (seed-notifications.json, then what happens), oldest first. */
	static List<Map<String, Object>> notifications(BackendServer s) {
		return BackendServer.cast(s.areaSeed("seed-notifications.json").get("notifications"));
	}

	/**
	 * Keeps a notification for person personId: featureId 1 announcement, 2 network request, 3 news feed,
	 * 4 chat message, 5 meeting (message = the meeting's Status, e.g. "AwaitingConfirmation"), 6 agenda;
	 * senderId the person it comes from (0: the event's organiser), conferenceId the event, meetingId for 5
	 * (else 0). Returns the stored notification; its "AnnouncementId" is its own id, which
	 * MarkNotificationsAsRead takes.
	 */
	static Map<String, Object> notify(BackendServer s, long personId, int featureId, long senderId, long conferenceId,
			String message, long meetingId) {
		List<Map<String, Object>> list = notifications(s);
		long id = 0;
		for (Map<String, Object> n : list)
			id = Math.max(id, num(n, "AnnouncementId"));
		Map<String, Object> n = BackendServer.obj("PersonId", personId, "FeatureId", featureId, "SenderId", senderId,
				"ConferenceId", conferenceId, "MeetingId", meetingId, "AnnouncementId", id + 1, "Message", message,
				"PostedOn", POSTED.format(LocalDateTime.now()), "IsRead", false);
		list.add(n);
		return n;
	}

	/** Marks read personId's notifications of featureId from senderId (e.g. a network request once answered). */
	static void read(BackendServer s, long personId, int featureId, long senderId) {
		for (Map<String, Object> n : notifications(s))
			if (num(n, "PersonId") == personId && num(n, "FeatureId") == featureId && num(n, "SenderId") == senderId)
				n.put("IsRead", true);
	}

	/** A meeting's state changed: its meeting notifications now show the new Status (which buttons they offer). */
	static void meetingStatus(BackendServer s, long meetingId, String status) {
		for (Map<String, Object> n : notifications(s))
			if (num(n, "FeatureId") == 5 && num(n, "MeetingId") == meetingId)
				n.put("Message", status);
	}

	static long num(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).longValue();
	}

	/** The person's notifications (only the unread ones if unreadOnly), newest first; conferenceId "" for all events. */
	static List<Map<String, Object>> of(BackendServer s, Map<String, Object> person, String conferenceId, boolean unreadOnly) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : notifications(s))
			if (num(n, "PersonId") == BackendServer.personId(person) && !(unreadOnly && Boolean.TRUE.equals(n.get("IsRead")))
					&& (conferenceId.isEmpty() || BackendServer.str(n, "ConferenceId").equals(conferenceId)))
				list.add(0, n);
		return list;
	}

	/** A notification as the notification adapters read it. */
	static Map<String, Object> json(BackendServer s, Map<String, Object> n) {
		Map<String, Object> sender = s.person(num(n, "SenderId"));
		Map<String, Object> event = s.event(BackendServer.str(n, "ConferenceId"));
		String eventName = event == null ? "" : BackendServer.str(event, "ConferenceName");
		return BackendServer.obj("FeatureId", n.get("FeatureId"), "Feature", FEATURES[(int) num(n, "FeatureId")],
				"ConferenceName", eventName, "PostedOn", n.get("PostedOn"),
				"SenderName", sender == null ? eventName
						: (BackendServer.str(sender, "FirstName") + " " + BackendServer.str(sender, "LastName")).trim(),
				"Message", n.get("Message"), "SenderPhotoPath", sender == null ? "" : BackendServer.str(sender, "PhotoPath"),
				"SenderId", n.get("SenderId"), "ConferenceId", n.get("ConferenceId"), "MeetingId", n.get("MeetingId"),
				"AnnouncementId", n.get("AnnouncementId"));
	}

	static void register(final BackendServer s) {
		// GetNotificationsList (username, password, appname): the person's unread notifications, newest first.
		s.methods.put("GetNotificationsList", p -> {
			Map<String, Object> person = s.auth(p);
			if (person == null)
				return BackendServer.answer("GetNotificationsListResult", "[]", 401);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> n : of(s, person, "", true))
				out.add(json(s, n));
			return BackendServer.answer("GetNotificationsListResult", BackendServer.text(out), 200);
		});

		// MarkNotificationsAsRead (username, password, conferenceid, featureid, announcementid only when > 0):
		// marks that notification of the person in that event read (again, if an answer to it already did),
		// else the person's ones of that feature in that event.
		s.methods.put("MarkNotificationsAsRead", p -> {
			Map<String, Object> person = s.auth(p);
			if (person == null)
				return BackendServer.answer("MarkNotificationsAsReadResult", "Invalid username or password", 401);
			String one = BackendServer.str(p, "announcementid");
			int marked = 0;
			for (Map<String, Object> n : of(s, person, BackendServer.str(p, "conferenceid"), false))
				if (one.isEmpty() ? BackendServer.str(n, "FeatureId").equals(BackendServer.str(p, "featureid"))
						: BackendServer.str(n, "AnnouncementId").equals(one)) {
					n.put("IsRead", true);
					marked++;
				}
			if (marked == 0)
				return BackendServer.answer("MarkNotificationsAsReadResult", "No such notification", 404);
			return BackendServer.answer("MarkNotificationsAsReadResult", marked + " marked as read", 200);
		});

		// GetTop5Notifications (POST username, password, conferenceid, gcmcode): the event's latest five
		// announcements to the person, read or not.
		s.methods.put("GetTop5Notifications", p -> {
			Map<String, Object> person = s.auth(p);
			if (person == null)
				return BackendServer.answer("GetTop5NotificationsResult", "[]", 401);
			List<Object> out = new ArrayList<Object>();
			List<Map<String, Object>> all = notifications(s);
			for (int k = all.size() - 1; k >= 0 && out.size() < 5; k--) {
				Map<String, Object> n = all.get(k);
				if (num(n, "PersonId") == BackendServer.personId(person) && num(n, "FeatureId") == 1
						&& BackendServer.str(n, "ConferenceId").equals(BackendServer.str(p, "conferenceid")))
					out.add(BackendServer.obj("Feature", FEATURES[1], "Message", n.get("Message")));
			}
			return BackendServer.answer("GetTop5NotificationsResult", BackendServer.text(out), 200);
		});

		// NetworkNotificationList (username, password, conferenceid): the network requests to the person at
		// the event not yet answered (answering one marks its notification read).
		s.methods.put("NetworkNotificationList", p -> {
			Map<String, Object> person = s.auth(p);
			if (person == null)
				return BackendServer.answer("NetworkNotificationListResult", "[]", 401);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> n : of(s, person, BackendServer.str(p, "conferenceid"), true)) {
				Map<String, Object> sender = s.person(num(n, "SenderId"));
				if (num(n, "FeatureId") == 2 && sender != null)
					out.add(BackendServer.obj("photourl", BackendServer.str(sender, "PhotoPath"), "FirstName",
							BackendServer.str(sender, "FirstName"), "LastName", BackendServer.str(sender, "LastName"),
							"Message", n.get("Message"), "PKPersonId", BackendServer.personId(sender)));
			}
			return BackendServer.answer("NetworkNotificationListResult", BackendServer.text(out), 200);
		});
	}
}
