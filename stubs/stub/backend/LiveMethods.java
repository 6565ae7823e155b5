// Part of the stand-in for the app's web service (see BackendServer): live questions (GetQandAForConference,
// GetAllApprovedQuestions, PostQuestion), live polls (GetAllPolls, SubmitLivepoll) and the feedback screen's
// lists (GetSessionForFeedback, GetSpeakerForFeedback). The sessions are the agenda's (AgendaMethods);
// which of them take questions, the questions and the polls come from seed-live.json; state in memory.
package stub.backend;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveMethods {

	static long id(Object n) {
		return ((Number) n).longValue();
	}

	/** The event's sessions (those of the agenda), by date and start time. */
	static List<Map<String, Object>> sessions(BackendServer s, Map<String, Object> event) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> session : AgendaMethods.sessions(s))
			if (id(session.get("ConferenceId")) == id(event.get("ConferenceId")))
				list.add(session);
		list.sort(Comparator.comparing((Map<String, Object> x) -> BackendServer.str(x, "Date"))
				.thenComparing(x -> LocalTime.parse(BackendServer.str(x, "StartTime"))));
		return list;
	}

	/**
	 * {dateKey: ["yyyy-MM-ddT00:00:00" for each day the event has sessions], sessionKey: [[{Title,
	 * PKNewsAndEventsId}] of that day, only those `taken` accepts (a day may have none)]}.
	 */
	static Map<String, Object> byDay(List<Map<String, Object>> sessions, String dateKey, String sessionKey,
			java.util.function.Predicate<Map<String, Object>> taken) {
		Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> session : sessions) {
			String day = LocalDate.parse(BackendServer.str(session, "Date")) + "T00:00:00";
			if (!days.containsKey(day))
				days.put(day, new ArrayList<Object>());
			if (taken.test(session))
				days.get(day).add(BackendServer.obj("Title", BackendServer.str(session, "Title"), "PKNewsAndEventsId",
						id(session.get("SessionId"))));
		}
		return BackendServer.obj(dateKey, new ArrayList<Object>(days.keySet()), sessionKey,
				new ArrayList<Object>(days.values()));
	}

	static Map<String, Object> questionAnswer(int status, String message) {
		return BackendServer.answer("PostQuestionResult",
				BackendServer.text(BackendServer.obj("StatusCode", status, "message", message)), 200);
	}

	static void register(final BackendServer s) {
		final Map<String, Object> seed = s.areaSeed("seed-live.json");
		final List<Object> qandaSessions = BackendServer.cast(seed.get("qandaSessions"));
		final List<Map<String, Object>> questions = BackendServer.cast(seed.get("questions"));
		final List<Map<String, Object>> polls = BackendServer.cast(seed.get("polls"));

		// the event's session that takes questions, or null
		final java.util.function.BiFunction<Map<String, Object>, String, Map<String, Object>> qandaSession = (event,
				sessionId) -> {
			for (Map<String, Object> session : sessions(s, event))
				if (id(session.get("SessionId")) == BackendServer.number(sessionId, -1)
						&& qandaSessions.contains(BackendServer.number(sessionId, -1)))
					return session;
			return null;
		};

		/** GetQandAForConference (username, password, conferenceid): the event's days and, for each, its sessions that take questions. */
		s.methods.put("GetQandAForConference", p -> {
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (s.auth(p) == null || event == null)
				return BackendServer.answer("GetQandAForConferenceResult", "{}", s.auth(p) == null ? 401 : 404);
			return BackendServer.answer("GetQandAForConferenceResult", BackendServer.text(byDay(sessions(s, event),
					"QandAdate", "QandAsession", x -> qandaSessions.contains(id(x.get("SessionId"))))), 200);
		});

		/**
		 * GetAllApprovedQuestions (username, password, conferenceid, date: the day as the screen shows it,
		 * sessionid): the session's approved questions, oldest first, as {QuestionId, Question}. The session
		 * alone names them; the day is not needed.
		 */
		s.methods.put("GetAllApprovedQuestions", p -> {
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (s.auth(p) == null || event == null)
				return BackendServer.answer("GetAllApprovedQuestionsResult", "[]", s.auth(p) == null ? 401 : 404);
			Map<String, Object> session = qandaSession.apply(event, BackendServer.str(p, "sessionid"));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> q : questions)
				if (session != null && id(q.get("SessionId")) == id(session.get("SessionId"))
						&& Boolean.TRUE.equals(q.get("IsApproved")))
					out.add(BackendServer.obj("QuestionId", q.get("QuestionId"), "Question", q.get("Question")));
			return BackendServer.answer("GetAllApprovedQuestionsResult", BackendServer.text(out),
					session == null ? 404 : 200);
		});

		/**
		 * PostQuestion (POST body username, password, conferenceid, sessionid, Question, isanonymous "1"/"0"):
		 * keeps the question, not yet approved: it is shown once a moderator approves it.
		 */
		s.methods.put("PostQuestion", p -> {
			Map<String, Object> person = s.auth(p);
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (person == null)
				return questionAnswer(401, "Invalid username or password");
			Map<String, Object> session = event == null ? null : qandaSession.apply(event, BackendServer.str(p, "sessionid"));
			if (session == null)
				return questionAnswer(404, "This session takes no questions");
			String text = BackendServer.str(p, "Question").trim();
			if (text.isEmpty())
				return questionAnswer(400, "Enter Question.");
			long next = 0;
			for (Map<String, Object> q : questions)
				next = Math.max(next, id(q.get("QuestionId")));
			questions.add(BackendServer.obj("QuestionId", next + 1, "SessionId", id(session.get("SessionId")),
					"PersonId", BackendServer.personId(person), "Question", text,
					"IsAnonymous", "1".equals(BackendServer.str(p, "isanonymous")), "IsApproved", false));
			return questionAnswer(200, "Thank you. Your question will be shown once it is approved.");
		});

		/**
		 * GetAllPolls (username, password, conferenceid): the event's polls, each with IsVoted for this person
		 * and each option's Percentage, the share of the poll's voters who chose it.
		 */
		s.methods.put("GetAllPolls", p -> {
			Map<String, Object> person = s.auth(p);
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (person == null || event == null)
				return BackendServer.answer("GetAllPollsResult", "[]", person == null ? 401 : 404);
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> poll : polls) {
				if (id(poll.get("ConferenceId")) != id(event.get("ConferenceId")))
					continue;
				List<Map<String, Object>> votes = BackendServer.cast(poll.get("votes"));
				boolean voted = false;
				for (Map<String, Object> v : votes)
					voted |= id(v.get("PersonId")) == BackendServer.personId(person);
				List<Object> options = new ArrayList<Object>();
				for (Map<String, Object> o : BackendServer.<List<Map<String, Object>>>cast(poll.get("options"))) {
					int chosen = 0;
					for (Map<String, Object> v : votes)
						chosen += ((List<?>) v.get("Polloptionids")).contains(o.get("Polloptionid")) ? 1 : 0;
					options.add(BackendServer.obj("PollOptions", o.get("PollOptions"), "Percentage",
							votes.isEmpty() ? 0 : Math.round(chosen * 100f / votes.size()), "Polloptionid",
							o.get("Polloptionid")));
				}
				out.add(BackendServer.obj("PollId", poll.get("PollId"), "Question", poll.get("Question"), "polltype",
						poll.get("polltype"), "IsVoted", voted, "objpolloption", options));
			}
			return BackendServer.answer("GetAllPollsResult", BackendServer.text(out), 200);
		});

		/**
		 * SubmitLivepoll (username, password, conferenceid, pollid, polloptionid: one id, or ids joined by ","
		 * for a multiple-choice poll, deviceinfo): keeps the person's vote; one vote a person a poll.
		 */
		s.methods.put("SubmitLivepoll", p -> {
			Map<String, Object> person = s.auth(p);
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (person == null)
				return BackendServer.answer("SubmitLivepollResult", "Invalid username or password", 401);
			Map<String, Object> poll = null;
			for (Map<String, Object> x : polls)
				if (event != null && id(x.get("ConferenceId")) == id(event.get("ConferenceId"))
						&& id(x.get("PollId")) == BackendServer.number(BackendServer.str(p, "pollid"), -1))
					poll = x;
			if (poll == null)
				return BackendServer.answer("SubmitLivepollResult", "No such poll in this event", 404);
			List<Map<String, Object>> votes = BackendServer.cast(poll.get("votes"));
			for (Map<String, Object> v : votes)
				if (id(v.get("PersonId")) == BackendServer.personId(person))
					return BackendServer.answer("SubmitLivepollResult", "You have already voted", 409);
			List<Object> ids = new ArrayList<Object>();
			for (String part : BackendServer.str(p, "polloptionid").split(",")) {
				boolean known = false;
				for (Map<String, Object> o : BackendServer.<List<Map<String, Object>>>cast(poll.get("options")))
					known |= id(o.get("Polloptionid")) == BackendServer.number(part, -1);
				if (!known || ids.contains(BackendServer.number(part, -1)))
					return BackendServer.answer("SubmitLivepollResult", "Unknown option", 400);
				ids.add(BackendServer.number(part, -1));
			}
			if (ids.size() > 1 && "single".equalsIgnoreCase(BackendServer.str(poll, "polltype")))
				return BackendServer.answer("SubmitLivepollResult", "Choose one option", 400);
			votes.add(BackendServer.obj("PersonId", BackendServer.personId(person), "Polloptionids", ids));
			return BackendServer.answer("SubmitLivepollResult", "Thank you for voting", 200);
		});

		/** GetSessionForFeedback (username, password, conferenceid): all the event's sessions, by day. */
		s.methods.put("GetSessionForFeedback", p -> {
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (s.auth(p) == null || event == null)
				return BackendServer.answer("GetSessionForFeedbackResult", "{}", s.auth(p) == null ? 401 : 404);
			return BackendServer.answer("GetSessionForFeedbackResult",
					BackendServer.text(byDay(sessions(s, event), "agendadate", "agendasession", x -> true)), 200);
		});

		/** GetSpeakerForFeedback (username, password, conferenceid): the people who speak in the event's sessions. */
		s.methods.put("GetSpeakerForFeedback", p -> {
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (s.auth(p) == null || event == null)
				return BackendServer.answer("GetSpeakerForFeedbackResult", "[]", s.auth(p) == null ? 401 : 404);
			List<Long> ids = new ArrayList<Long>();
			for (Map<String, Object> session : sessions(s, event))
				for (Object x : (List<?>) session.get("Speakers"))
					if (!ids.contains(id(x)))
						ids.add(id(x));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> person : s.people)
				if (ids.contains(BackendServer.personId(person)))
					out.add(BackendServer.obj("PKPersonId", BackendServer.personId(person), "FirstName",
							BackendServer.str(person, "FirstName"), "LastName", BackendServer.str(person, "LastName")));
			return BackendServer.answer("GetSpeakerForFeedbackResult", BackendServer.text(out), 200);
		});
	}
}
