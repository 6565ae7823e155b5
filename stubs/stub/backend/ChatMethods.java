// Part of the stand-in for the app's web service: chat between the people of an event
// (GetAllPersonsForConversation, getSpecificMessages, sendSpecificMessage). Messages come from
// seed-chat.json and are kept in memory; each one sent also notifies its receiver.
package stub.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ChatMethods {

	static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static void register(final BackendServer s) {
		final List<Map<String, Object>> messages = BackendServer.cast(s.areaSeed("seed-chat.json").get("messages"));

		// GetAllPersonsForConversation (username, password, conferenceid): the event's other members, by name.
		s.methods.put("GetAllPersonsForConversation", p -> {
			Map<String, Object> me = s.auth(p);
			if (me == null)
				return BackendServer.answer("GetAllPersonsForConversationResult", "[]", 401);
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (event == null)
				return BackendServer.answer("GetAllPersonsForConversationResult", "[]", 404);
			List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> person : s.people)
				if (person != me && BackendServer.isMember(event, person))
					others.add(person);
			others.sort(Comparator.comparing((Map<String, Object> o) -> BackendServer.str(o, "FirstName"))
					.thenComparing(o -> BackendServer.str(o, "LastName")));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> o : others)
				out.add(BackendServer.obj("FirstName", BackendServer.str(o, "FirstName"), "LastName",
						BackendServer.str(o, "LastName"), "PhotoPath", BackendServer.str(o, "PhotoPath"), "PersonId",
						BackendServer.personId(o)));
			return BackendServer.answer("GetAllPersonsForConversationResult", BackendServer.text(out), 200);
		});

		// getSpecificMessages (conferenceid, fromid, toid): the two people's messages in the event, oldest
		// first, IsSent for those fromid sent.
		s.methods.put("getSpecificMessages", p -> {
			String from = BackendServer.str(p, "fromid"), to = BackendServer.str(p, "toid");
			if (s.person(BackendServer.number(from, -1)) == null || s.person(BackendServer.number(to, -1)) == null)
				return BackendServer.answer("getSpecificMessagesResult", "[]", 404);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> m : messages)
				if (BackendServer.str(m, "ConferenceId").equals(BackendServer.str(p, "conferenceid"))
						&& (between(m, from, to) || between(m, to, from)))
					out.add(BackendServer.obj("IsSent", BackendServer.str(m, "FromId").equals(from), "Message",
							m.get("Message"), "SentDate", m.get("SentDate")));
			return BackendServer.answer("getSpecificMessagesResult", BackendServer.text(out), 200);
		});

		// sendSpecificMessage (conferenceid, fromid, toid, message): keeps a non-blank message between two
		// people of an existing event and notifies the receiver. Its status key is lower-case "statuscode".
		s.methods.put("sendSpecificMessage", p -> {
			Map<String, Object> from = s.person(BackendServer.number(BackendServer.str(p, "fromid"), -1));
			Map<String, Object> to = s.person(BackendServer.number(BackendServer.str(p, "toid"), -1));
			String text = BackendServer.str(p, "message");
			if (from == null || to == null || from == to
					|| s.event(BackendServer.str(p, "conferenceid")) == null)
				return BackendServer.obj("sendSpecificMessageResult", "Unknown sender, receiver or event", "statuscode", 404);
			if (text.trim().isEmpty())
				return BackendServer.obj("sendSpecificMessageResult", "Message is empty", "statuscode", 400);
			long conference = Long.parseLong(BackendServer.str(p, "conferenceid").trim());
			messages.add(BackendServer.obj("ConferenceId", conference, "FromId", BackendServer.personId(from), "ToId",
					BackendServer.personId(to), "Message", text, "SentDate", SENT.format(LocalDateTime.now())));
			NotificationMethods.notify(s, BackendServer.personId(to), 4, BackendServer.personId(from), conference, text, 0);
			return BackendServer.obj("sendSpecificMessageResult", "Message sent", "statuscode", 200);
		});
	}

	static boolean between(Map<String, Object> m, String from, String to) {
		return BackendServer.str(m, "FromId").equals(from) && BackendServer.str(m, "ToId").equals(to);
	}
}
