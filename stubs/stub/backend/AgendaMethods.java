// Part of the stand-in for the app's web service (see BackendServer): the agenda of an event (getagenda),
// each person's own agenda (adddeletesessiontomyagenda) and session feedback (PostSessionFeedBack).
// Sessions, own agendas and the feedback so far come from seed-agenda.json; state in memory.
package stub.backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AgendaMethods {

	/** The group header AgendaExpandbleAdapter parses back ("EEEE, d MMMM yyyy"). */
	static final DateTimeFormatter NEWS_DATE = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", Locale.ENGLISH);
	/** The session times AgendaExpandbleAdapter parses ("hh:mm a"). */
	static final DateTimeFormatter SESSION_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

	/** The server's agenda state: seed-agenda.json, then what the app sends. */
	static Map<String, Object> state(BackendServer s) {
		return s.areaSeed("seed-agenda.json");
	}

	/** All sessions: {SessionId, ConferenceId, Date, StartTime, EndTime, Title, Summary, Location, SessionColor, WebSiteUrl, Speakers: [PersonId]}. */
	static List<Map<String, Object>> sessions(BackendServer s) {
		return BackendServer.cast(state(s).get("sessions"));
	}

	/** Session feedback in the order given: {PersonId, SessionId, ConferenceId, Rating (0 = none), Comment, PostedOn}. */
	static List<Map<String, Object>> feedback(BackendServer s) {
		return BackendServer.cast(state(s).get("feedback"));
	}

	/** The SessionIds in a person's own agenda ("My Agenda"). */
	static List<Object> personalAgenda(BackendServer s, long personId) {
		Map<String, Object> agendas = BackendServer.cast(state(s).get("personalAgendas"));
		if (!(agendas.get(Long.toString(personId)) instanceof List))
			agendas.put(Long.toString(personId), new ArrayList<Object>());
		return BackendServer.cast(agendas.get(Long.toString(personId)));
	}

	static long id(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).longValue();
	}

	/** The session of that event, or null. */
	static Map<String, Object> session(BackendServer s, long conferenceId, long sessionId) {
		for (Map<String, Object> session : sessions(s))
			if (id(session, "SessionId") == sessionId && id(session, "ConferenceId") == conferenceId)
				return session;
		return null;
	}

	static boolean inAgenda(BackendServer s, Map<String, Object> person, Map<String, Object> session) {
		if (person == null)
			return false;
		for (Object x : personalAgenda(s, BackendServer.personId(person)))
			if (((Number) x).longValue() == id(session, "SessionId"))
				return true;
		return false;
	}

	/** The person's latest rating of the session, 0 if none. */
	static int rating(BackendServer s, Map<String, Object> person, Map<String, Object> session) {
		int rating = 0;
		if (person == null)
			return rating;
		for (Map<String, Object> f : feedback(s))
			if (id(f, "PersonId") == BackendServer.personId(person) && id(f, "SessionId") == id(session, "SessionId")
					&& id(f, "Rating") > 0)
				rating = (int) id(f, "Rating");
		return rating;
	}

	/** A session as AgendaFragment.onTaskFinish reads it, for that person (null: a visitor). */
	static Map<String, Object> sessionJson(BackendServer s, Map<String, Object> session, Map<String, Object> event,
			Map<String, Object> person) {
		LocalDate date = LocalDate.parse(BackendServer.str(session, "Date"));
		LocalTime start = LocalTime.parse(BackendServer.str(session, "StartTime"));
		LocalTime end = LocalTime.parse(BackendServer.str(session, "EndTime"));
		List<Object> speakers = new ArrayList<Object>();
		for (Object x : (List<?>) session.get("Speakers")) {
			Map<String, Object> p = s.person(((Number) x).longValue());
			if (p != null)
				speakers.add(BackendServer.obj("FirstName", BackendServer.str(p, "FirstName"), "LastName",
						BackendServer.str(p, "LastName"), "PhotoPath", BackendServer.str(p, "PhotoPath"), "PersonId",
						BackendServer.personId(p)));
		}
		int rating = rating(s, person, session);
		return BackendServer.obj("SessionId", id(session, "SessionId"), "Title", BackendServer.str(session, "Title"),
				"Summary", BackendServer.str(session, "Summary"), "NewsDate", NEWS_DATE.format(date),
				"StartTime", SESSION_TIME.format(start), "EndTime", SESSION_TIME.format(end),
				"PostedDate", date.toString(), "IsActive", true, "Location", BackendServer.str(session, "Location"),
				"WebSiteUrl", BackendServer.str(session, "WebSiteUrl"),
				"Duration", java.time.Duration.between(start, end).toMinutes() + " min",
				"SessionColor", BackendServer.str(session, "SessionColor"),
				"IsInPersonalAgenda", inAgenda(s, person, session),
				// the person's own rating, which the session details' rating bar shows; IndividualRating the same
				"IndividualRating", rating, "Rating", rating,
				"ConferenceBanner", BackendServer.str(event, "ConferenceBanner"),
				"ConferenceName", BackendServer.str(event, "ConferenceName"), "Speakers", speakers);
	}

	/**
	 * getagenda (username, password: empty for a visitor; conferenceid): the event's sessions by date and
	 * start time, each with the person's own-agenda flag and rating. 202 when the event has no sessions.
	 */
	static Map<String, Object> getAgenda(BackendServer s, Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		if (person == null && !BackendServer.str(p, "username").trim().isEmpty())
			return BackendServer.obj("GetAgendaResult", "[]", "statusCode", 401, "ismyeventorcommunity", false);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		if (event == null)
			return BackendServer.obj("GetAgendaResult", "[]", "statusCode", 404, "ismyeventorcommunity", false);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> session : sessions(s))
			if (id(session, "ConferenceId") == id(event, "ConferenceId"))
				list.add(session);
		list.sort(Comparator.comparing((Map<String, Object> x) -> LocalDateTime.of(
				LocalDate.parse(BackendServer.str(x, "Date")), LocalTime.parse(BackendServer.str(x, "StartTime")))));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> session : list)
			out.add(sessionJson(s, session, event, person));
		return BackendServer.obj("GetAgendaResult", BackendServer.text(out), "statusCode", out.isEmpty() ? 202 : 200,
				"ismyeventorcommunity", BackendServer.isMember(event, person));
	}

	static Map<String, Object> toggleAnswer(int status, String message) {
		return BackendServer.answer("adddeletesessiontomyagendaResult",
				BackendServer.text(BackendServer.obj("StatusCode", status, "Message", message)), status);
	}

	/**
	 * adddeletesessiontomyagenda (username, password, conferenceid, personid, SessionId): puts the session
	 * into the signed-in person's own agenda, or takes it out when it is there; flag 1 added, 0 removed.
	 */
	static Map<String, Object> addDeleteSession(BackendServer s, Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		if (person == null)
			return toggleAnswer(401, "Invalid username or password");
		if (BackendServer.number(BackendServer.str(p, "personid"), -1) != BackendServer.personId(person))
			return toggleAnswer(403, "Only your own agenda can be changed");
		long conferenceId = BackendServer.number(BackendServer.str(p, "conferenceid"), -1);
		Map<String, Object> session = session(s, conferenceId,
				BackendServer.number(BackendServer.str(p, "SessionId"), -1));
		if (session == null)
			return toggleAnswer(404, "No such session in this event");
		List<Object> agenda = personalAgenda(s, BackendServer.personId(person));
		boolean added = !inAgenda(s, person, session);
		if (added)
			agenda.add(id(session, "SessionId"));
		else
			agenda.removeIf(x -> ((Number) x).longValue() == id(session, "SessionId"));
		Map<String, Object> answer = toggleAnswer(200, added ? "Added to your agenda" : "Removed from your agenda");
		answer.put("flag", added ? 1 : 0);
		answer.put("ismyeventorcommunity", BackendServer.isMember(s.event(String.valueOf(conferenceId)), person));
		return answer;
	}

	/** The first of the keys present in the request (the session details and the feedback screen name them differently). */
	static String param(Map<String, Object> p, String... keys) {
		for (String key : keys)
			if (p.containsKey(key))
				return BackendServer.str(p, key);
		return "";
	}

	static Map<String, Object> feedbackAnswer(int status, String message) {
		return BackendServer.answer("PostSessionFeedBackResult",
				BackendServer.text(BackendServer.obj("StatusCode", status, "message", message)), 200);
	}

	/**
	 * PostSessionFeedBack (POST body personid, conferenceid, newsAndeventsid, rating, comment from the session
	 * details; PersonId, EventId, NewsAndEventsId, Rating, Comment from the feedback screen): keeps a rating
	 * (1-5, 0 = none) and/or a comment of a person on a session; one of them is needed.
	 */
	static Map<String, Object> postSessionFeedBack(BackendServer s, Map<String, Object> p) {
		Map<String, Object> person = s.person(BackendServer.number(param(p, "personid", "PersonId"), -1));
		if (person == null)
			return feedbackAnswer(404, "Unknown person");
		long conferenceId = BackendServer.number(param(p, "conferenceid", "EventId"), -1);
		Map<String, Object> session = session(s, conferenceId,
				BackendServer.number(param(p, "newsAndeventsid", "NewsAndEventsId"), -1));
		if (session == null)
			return feedbackAnswer(404, "No such session in this event");
		String ratingText = param(p, "rating", "Rating").trim();
		long rating = ratingText.isEmpty() ? 0 : BackendServer.number(ratingText, -1);
		if (rating < 0 || rating > 5)
			return feedbackAnswer(400, "The rating must be from 1 to 5");
		String comment = param(p, "comment", "Comment").trim();
		if (rating == 0 && comment.isEmpty())
			return feedbackAnswer(400, "Give a rating or a comment");
		feedback(s).add(BackendServer.obj("PersonId", BackendServer.personId(person), "SessionId", id(session, "SessionId"),
				"ConferenceId", conferenceId, "Rating", rating, "Comment", comment,
				"PostedOn", LocalDateTime.now().withNano(0).toString()));
		return feedbackAnswer(200, "Thank you for your feedback");
	}

	static void register(final BackendServer s) {
		s.methods.put("getagenda", p -> getAgenda(s, p));
		s.methods.put("adddeletesessiontomyagenda", p -> addDeleteSession(s, p));
		s.methods.put("PostSessionFeedBack", p -> postSessionFeedBack(s, p));
	}
}
