// Part of the stand-in for the app's web service: one event's home (GetConferenceById), event-level feedback
// (PostEventFeedBack) and the event filter (GetEventCategories, GetEventsBasedonFilter). The event lists
// themselves are BackendServer's own methods. Seed: seed-events.json.
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class EventsMethods {

	/** The server's state from seed-events.json: "places" (country, category, subject per event) and "feedback". */
	static Map<String, Object> state(BackendServer s) {
		return s.areaSeed("seed-events.json");
	}

	/** Event-level feedback records {PersonId, ConferenceId, Rating, Comment}, one per person and event. */
	static List<Map<String, Object>> feedback(BackendServer s) {
		return BackendServer.cast(state(s).get("feedback"));
	}

	static Map<String, Object> feedbackOf(BackendServer s, String personId, String conferenceId) {
		for (Map<String, Object> f : feedback(s))
			if (BackendServer.str(f, "PersonId").equals(personId) && BackendServer.str(f, "ConferenceId").equals(conferenceId))
				return f;
		return null;
	}

	static Map<String, Object> place(BackendServer s, Map<String, Object> event) {
		List<Map<String, Object>> places = BackendServer.cast(state(s).get("places"));
		for (Map<String, Object> pl : places)
			if (BackendServer.str(pl, "ConferenceId").equals(BackendServer.str(event, "ConferenceId")))
				return pl;
		return BackendServer.obj();
	}

	/** The first of the keys present: the event home posts personid/conferenceid/rating/comment, FeedBackFragment PersonId/EventId/Rating/Comment. */
	static String first(Map<String, Object> p, String... keys) {
		for (String k : keys)
			if (p.containsKey(k))
				return BackendServer.str(p, k).trim();
		return "";
	}

	static void register(final BackendServer s) {
		/**
		 * GetConferenceById (username, password, conferenceid; a visitor sends no login): the event as a
		 * one-element list, with the signed-in person's own feedback as EventFeedback [{FeedbackRating, Comment}].
		 */
		s.methods.put("GetConferenceById", p -> {
			Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
			if (event == null)
				return BackendServer.answer("GetConferenceByIdResult", "[]", 404);
			Map<String, Object> person = s.auth(p);
			Map<String, Object> json = BackendServer.eventJson(event, person);
			List<Object> given = new ArrayList<Object>();
			Map<String, Object> f = person == null ? null
					: feedbackOf(s, String.valueOf(BackendServer.personId(person)), BackendServer.str(event, "ConferenceId"));
			if (f != null)
				given.add(BackendServer.obj("FeedbackRating", f.get("Rating"), "Comment", f.get("Comment")));
			json.put("EventFeedback", given);
			return BackendServer.answer("GetConferenceByIdResult", BackendServer.text(List.of(json)), 200);
		});

		/**
		 * PostEventFeedBack (POST personid, conferenceid, rating, comment): keeps the person's rating of the event
		 * (a rating of 0 leaves the one given before) and the comment (an empty one leaves the one given before).
		 */
		s.methods.put("PostEventFeedBack", p -> {
			String personId = first(p, "personid", "PersonId");
			Map<String, Object> event = s.event(first(p, "conferenceid", "EventId"));
			boolean known = false;
			for (Map<String, Object> person : s.people)
				known |= String.valueOf(BackendServer.personId(person)).equals(personId);
			String ratingText = first(p, "rating", "Rating");
			String comment = first(p, "comment", "Comment");
			int rating = ratingText.matches("[0-5]") ? Integer.parseInt(ratingText) : -1;
			String refused = !known ? "Unknown person" : event == null ? "Unknown event"
					: rating < 0 ? "Rating must be 0 to 5" : rating == 0 && comment.isEmpty() ? "Give a rating or a comment" : null;
			if (refused != null)
				return BackendServer.answer("PostEventFeedBackResult",
						BackendServer.text(BackendServer.obj("StatusCode", 400, "message", refused)), 400);
			Map<String, Object> f = feedbackOf(s, personId, BackendServer.str(event, "ConferenceId"));
			if (f == null) {
				f = BackendServer.obj("PersonId", Long.parseLong(personId), "ConferenceId", event.get("ConferenceId"),
						"Rating", 0L, "Comment", "");
				feedback(s).add(f);
			}
			if (rating > 0)
				f.put("Rating", (long) rating);
			if (!comment.isEmpty())
				f.put("Comment", comment);
			return BackendServer.answer("PostEventFeedBackResult",
					BackendServer.text(BackendServer.obj("StatusCode", 200, "message", "Thank you for your feedback")), 200);
		});

		/** GetEventCategories (username, password): the countries, categories and subjects of the events. */
		s.methods.put("GetEventCategories", p -> {
			Map<String, Object> countries = new TreeMap<String, Object>();
			Map<String, Object> categories = new TreeMap<String, Object>();
			Map<String, Object> subjects = new TreeMap<String, Object>();
			for (Map<String, Object> e : s.events) {
				Map<String, Object> pl = place(s, e);
				if (!BackendServer.str(pl, "CountryName").isEmpty())
					countries.put(BackendServer.str(pl, "CountryName"), BackendServer.obj("CountryName",
							BackendServer.str(pl, "CountryName"), "CountryCode", BackendServer.str(pl, "CountryCode")));
				if (!BackendServer.str(pl, "CategoryName").isEmpty())
					categories.put(BackendServer.str(pl, "CategoryName"),
							BackendServer.obj("CategoryName", BackendServer.str(pl, "CategoryName")));
				if (!BackendServer.str(pl, "Subject").isEmpty())
					subjects.put(BackendServer.str(pl, "Subject"), BackendServer.obj("CategoryName", BackendServer.str(pl, "Subject")));
			}
			return BackendServer.answer("GetEventCategoriesResult",
					BackendServer.text(BackendServer.obj("countries", new ArrayList<Object>(countries.values()), "subcategorys",
							new ArrayList<Object>(categories.values()), "subjects", new ArrayList<Object>(subjects.values()))),
					200);
		});

		/**
		 * GetEventsBasedonFilter (username, password, country = a CountryName, maincategoryid, subcategoryid = a
		 * CategoryName, subjectid = a subject): the events, by start date, matching every criterion that is not empty.
		 */
		s.methods.put("GetEventsBasedonFilter", p -> {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : s.eventsByStart()) {
				Map<String, Object> pl = place(s, e);
				if (matches(pl, "CountryName", BackendServer.str(p, "country"))
						&& matches(pl, "CategoryName", BackendServer.str(p, "subcategoryid"))
						&& matches(pl, "Subject", BackendServer.str(p, "subjectid")))
					found.add(e);
			}
			return BackendServer.answer("GetEventsBasedonFilterResult",
					BackendServer.text(BackendServer.eventList(found, s.auth(p))), 200);
		});
	}

	static boolean matches(Map<String, Object> place, String key, String wanted) {
		return wanted.trim().isEmpty() || BackendServer.str(place, key).equalsIgnoreCase(wanted.trim());
	}
}
