// Part of the stand-in for the app's web service: meetings between the people of an event (Getmeetings,
// getPersonsByConference, requestmeeting, GetMeetingInfo, RescheduleMeeting, DeclineMeeting, AcceptMeeting,
// ConfirmAcceptMeeting). Each meeting keeps its inviter, invitee, date, times, place, subject and state,
// starting from seed-meetings.json; every change is also kept as a meeting notification (FeatureId 5) for
// the other party through NotificationMethods.
package stub.backend;

import static stub.backend.BackendServer.answer;
import static stub.backend.BackendServer.number;
import static stub.backend.BackendServer.obj;
import static stub.backend.BackendServer.personId;
import static stub.backend.BackendServer.str;
import static stub.backend.BackendServer.text;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MeetingMethods {

	static final String AWAITING = "AwaitingConfirmation";
	static final String RESCHEDULED = "AwaitingConfirmation - Rescheduled";
	static final String CONFIRMED = "Confirmed";
	static final String DECLINED = "Declined";
	static final String CANCELLED = "Cancelled";

	/** The form's date and time texts (SetDateCustom, SetTimeCustom; "a.m." styles lose their dots). */
	static final DateTimeFormatter FORM_DATE = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);
	static final DateTimeFormatter FORM_TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
			.appendPattern("hh:mm a").toFormatter(Locale.ENGLISH);
	/** MeetingDate as MeetRequest parses it. */
	static final DateTimeFormatter INFO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	final BackendServer s;
	/** Stored as in seed-meetings.json: Date yyyy-MM-dd, Start/End HH:mm; later ones are appended. */
	final List<Map<String, Object>> meetings;

	MeetingMethods(BackendServer s) {
		this.s = s;
		meetings = BackendServer.cast(s.areaSeed("seed-meetings.json").get("meetings"));
	}

	static void register(final BackendServer s) {
		MeetingMethods m = new MeetingMethods(s);
		s.methods.put("Getmeetings", m::getmeetings);
		s.methods.put("getPersonsByConference", m::getPersonsByConference);
		s.methods.put("requestmeeting", m::requestmeeting);
		s.methods.put("GetMeetingInfo", m::getMeetingInfo);
		s.methods.put("RescheduleMeeting", m::rescheduleMeeting);
		s.methods.put("DeclineMeeting", m::declineMeeting);
		s.methods.put("AcceptMeeting", p -> m.accept(p, "AcceptMeetingResult", "true".equals(str(p, "isfreeslots"))));
		s.methods.put("ConfirmAcceptMeeting", p -> m.accept(p, "ConfirmAcceptMeetingResult", false));
	}

	// ------------------------------------------------------------------ helpers

	static long id(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).longValue();
	}

	/** The JSON string {"message": ...} that the app reads from a refused (and from requestmeeting's) answer. */
	static String message(String text) {
		return text(obj("message", text));
	}

	static String name(Map<String, Object> person) {
		return (str(person, "FirstName") + " " + str(person, "LastName")).trim();
	}

	static boolean isParty(Map<String, Object> m, Map<String, Object> person) {
		return id(m, "InvitedById") == personId(person) || id(m, "InviteeId") == personId(person);
	}

	static long other(Map<String, Object> m, Map<String, Object> person) {
		return id(m, "InvitedById") == personId(person) ? id(m, "InviteeId") : id(m, "InvitedById");
	}

	static boolean closed(Map<String, Object> m) {
		return str(m, "Status").equals(DECLINED) || str(m, "Status").equals(CANCELLED);
	}

	static String slot(Map<String, Object> m) {
		return FORM_TIME.format(LocalTime.parse(str(m, "Start"))) + " - " + FORM_TIME.format(LocalTime.parse(str(m, "End")));
	}

	static LocalTime time(String text) {
		return LocalTime.parse(text.replace(".", "").trim(), FORM_TIME);
	}

	/** Why a date and times cannot be a meeting, or null when they can. */
	static String wrongTime(LocalDate date, LocalTime start, LocalTime end) {
		if (!end.isAfter(start))
			return "The meeting must end after it starts";
		if (LocalDateTime.of(date, start).isBefore(LocalDateTime.now()))
			return "The meeting time has already passed";
		return null;
	}

	/** A meeting as MeetRequest (GetMeetingInfo) and MeetingListFragment (Getmeetings) read it. */
	Map<String, Object> json(Map<String, Object> m) {
		Map<String, Object> inviter = s.person(id(m, "InvitedById"));
		Map<String, Object> invitee = s.person(id(m, "InviteeId"));
		return obj("MeetingId", id(m, "MeetingId"), "ConferenceId", id(m, "ConferenceId"),
				"InvitedById", id(m, "InvitedById"), "InvitedByName", name(inviter),
				"InviteeId", id(m, "InviteeId"), "InviteeName", name(invitee), "designation", str(invitee, "Designation"),
				"MeetingSubject", str(m, "MeetingSubject"), "MeetingPoint", str(m, "MeetingPoint"),
				"MeetingDate", INFO_DATE.format(LocalDate.parse(str(m, "Date")).atStartOfDay()),
				"SlotTime", slot(m), "MeetingOverview", str(m, "MeetingOverview"), "Status", str(m, "Status"));
	}

	/** The meeting p.meetingid at event p.conferenceid between the person and p.personid, or null. */
	Map<String, Object> between(Map<String, Object> p, Map<String, Object> person) {
		for (Map<String, Object> m : meetings)
			if (str(m, "MeetingId").equals(str(p, "meetingid").trim()) && str(m, "ConferenceId").equals(str(p, "conferenceid").trim())
					&& isParty(m, person) && String.valueOf(other(m, person)).equals(str(p, "personid").trim()))
				return m;
		return null;
	}

	/** The meeting's new state reaches the other party, and the older notifications of it show that state. */
	void changed(Map<String, Object> m, Map<String, Object> by) {
		NotificationMethods.meetingStatus(s, id(m, "MeetingId"), str(m, "Status"));
		NotificationMethods.notify(s, other(m, by), 5, personId(by), id(m, "ConferenceId"), str(m, "Status"), id(m, "MeetingId"));
	}

	// ------------------------------------------------------------------ methods

	/** Getmeetings (username, password, conferenceid, personid, meetingtype "All"): the person's meetings at the event, by time. */
	Map<String, Object> getmeetings(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer("GetmeetingsResult", "[]", 401);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : meetings)
			if (str(m, "ConferenceId").equals(str(p, "conferenceid").trim()) && isParty(m, me))
				mine.add(m);
		mine.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "Date") + str(m, "Start")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : mine)
			out.add(json(m));
		return answer("GetmeetingsResult", text(out), 200);
	}

	/** getPersonsByConference (username, password, conferenceid, searchname): the event's people; the app reads "StatusCode". */
	Map<String, Object> getPersonsByConference(Map<String, Object> p) {
		if (s.auth(p) == null)
			return obj("getPersonsByConferenceResult", "[]", "StatusCode", 401);
		Map<String, Object> event = s.event(str(p, "conferenceid"));
		if (event == null)
			return obj("getPersonsByConferenceResult", "[]", "StatusCode", 404);
		String q = str(p, "searchname").trim().toLowerCase(Locale.ROOT);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> person : s.people)
			if (BackendServer.isMember(event, person) && name(person).toLowerCase(Locale.ROOT).contains(q))
				out.add(obj("PersonId", personId(person), "firstname", str(person, "FirstName"),
						"lastname", str(person, "LastName"), "image", str(person, "PhotoPath")));
		return obj("getPersonsByConferenceResult", text(out), "StatusCode", 200);
	}

	/**
	 * requestmeeting (username, password, conferenceid, inviteeid, meetingdate dd-MMM-yyyy, meetingtime
	 * "hh:mm a-hh:mm a", location, subject, description): a new meeting awaiting the invitee's answer.
	 */
	Map<String, Object> requestmeeting(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer("requestmeetingResult", message("Please sign in again"), 401);
		Map<String, Object> event = s.event(str(p, "conferenceid"));
		Map<String, Object> invitee = s.person(number(str(p, "inviteeid"), -1));
		if (event == null || invitee == null || invitee == me || !BackendServer.isMember(event, invitee))
			return answer("requestmeetingResult", message("That person is not at this event"), 404);
		LocalDate date;
		LocalTime start, end;
		try {
			String[] times = str(p, "meetingtime").split("-");
			date = LocalDate.parse(str(p, "meetingdate").trim(), FORM_DATE);
			start = time(times[0]);
			end = time(times[1]);
		} catch (DateTimeParseException | ArrayIndexOutOfBoundsException e) {
			return answer("requestmeetingResult", message("Please give a date and a start and end time"), 400);
		}
		String wrong = wrongTime(date, start, end);
		if (wrong != null)
			return answer("requestmeetingResult", message(wrong), 400);
		long next = 0;
		for (Map<String, Object> m : meetings)
			next = Math.max(next, id(m, "MeetingId"));
		Map<String, Object> m = obj("MeetingId", next + 1, "ConferenceId", id(event, "ConferenceId"),
				"InvitedById", personId(me), "InviteeId", personId(invitee), "MeetingSubject", str(p, "subject").trim(),
				"MeetingPoint", str(p, "location").trim(), "MeetingOverview", str(p, "description").trim(),
				"Date", date.toString(), "Start", start.toString(), "End", end.toString(), "Status", AWAITING);
		meetings.add(m);
		changed(m, me);
		return answer("requestmeetingResult", message("Your meeting request was sent to " + name(invitee)), 200);
	}

	/**
	 * GetMeetingInfo (username, password, conferenceid, meetingid or inviteeid): the meeting with that id
	 * when the person is in it; or the latest meeting the person asked that invitee for at the event, or
	 * "null" when there is none (then the form is empty for a new request).
	 */
	Map<String, Object> getMeetingInfo(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer("GetMeetingInfoResult", "null", 401);
		Map<String, Object> found = null;
		for (Map<String, Object> m : meetings) {
			if (!str(m, "ConferenceId").equals(str(p, "conferenceid").trim()))
				continue;
			if (!str(p, "meetingid").trim().isEmpty() ? str(m, "MeetingId").equals(str(p, "meetingid").trim()) && isParty(m, me)
					: id(m, "InvitedById") == personId(me) && str(m, "InviteeId").equals(str(p, "inviteeid").trim()))
				found = m;
		}
		if (found == null && !str(p, "meetingid").trim().isEmpty())
			return answer("GetMeetingInfoResult", "null", 404);
		return answer("GetMeetingInfoResult", found == null ? "null" : text(json(found)), 200);
	}

	/**
	 * RescheduleMeeting (username, password, conferenceid, personid = the other party, meetingid, meetingdate,
	 * starttime, endtime, location, comments, isfreeslots): the person proposes another time and place; the
	 * other party is now the one asked to accept it. (isfreeslots: the old slot is freed in any case.)
	 */
	Map<String, Object> rescheduleMeeting(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer("RescheduleMeetingResult", message("Please sign in again"), 401);
		Map<String, Object> m = between(p, me);
		if (m == null)
			return answer("RescheduleMeetingResult", message("There is no such meeting"), 404);
		if (closed(m))
			return answer("RescheduleMeetingResult", message("This meeting was " + str(m, "Status").toLowerCase(Locale.ROOT)
					+ "; please send a new request"), 404);
		LocalDate date;
		LocalTime start, end;
		try {
			date = LocalDate.parse(str(p, "meetingdate").trim(), FORM_DATE);
			start = time(str(p, "starttime"));
			end = time(str(p, "endtime"));
		} catch (DateTimeParseException e) {
			return answer("RescheduleMeetingResult", message("Please give a date and a start and end time"), 404);
		}
		String wrong = wrongTime(date, start, end);
		if (wrong != null)
			return answer("RescheduleMeetingResult", message(wrong), 404);
		long otherId = other(m, me);
		m.put("Date", date.toString());
		m.put("Start", start.toString());
		m.put("End", end.toString());
		m.put("MeetingPoint", str(p, "location").trim());
		if (!str(p, "comments").trim().isEmpty())
			m.put("MeetingOverview", str(p, "comments").trim());
		m.put("InvitedById", personId(me));
		m.put("InviteeId", otherId);
		m.put("Status", RESCHEDULED);
		changed(m, me);
		return answer("RescheduleMeetingResult", "The new time was sent to " + name(s.person(otherId)), 200);
	}

	/**
	 * DeclineMeeting (username, password, conferenceid, personid = the other party, meetingid, comments,
	 * isfreeslots): the invitee declines, or the one who asked cancels.
	 */
	Map<String, Object> declineMeeting(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer("DeclineMeetingResult", message("Please sign in again"), 401);
		Map<String, Object> m = between(p, me);
		if (m == null)
			return answer("DeclineMeetingResult", message("There is no such meeting"), 404);
		if (closed(m))
			return answer("DeclineMeetingResult", message("This meeting was already " + str(m, "Status").toLowerCase(Locale.ROOT)), 404);
		m.put("Status", id(m, "InviteeId") == personId(me) ? DECLINED : CANCELLED);
		changed(m, me);
		return answer("DeclineMeetingResult", "Meeting " + str(m, "Status").toLowerCase(Locale.ROOT), 200);
	}

	/**
	 * AcceptMeeting (isfreeslots "true": only into a free slot) and ConfirmAcceptMeeting (accepts anyway)
	 * (username, password, conferenceid, personid = the one who asked, meetingid, comments): the invitee
	 * confirms. A clash with another confirmed meeting of the invitee answers 404 with a message, which
	 * MeetRequest asks about before it sends ConfirmAcceptMeeting; other refusals are 403.
	 */
	Map<String, Object> accept(Map<String, Object> p, String key, boolean freeSlotOnly) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return answer(key, message("Please sign in again"), 401);
		Map<String, Object> m = between(p, me);
		if (m == null || id(m, "InviteeId") != personId(me))
			return answer(key, message("Only the invitee can accept this meeting"), 403);
		if (!str(m, "Status").startsWith(AWAITING))
			return answer(key, message("This meeting is " + str(m, "Status")), 403);
		if (freeSlotOnly) {
			for (Map<String, Object> n : meetings)
				if (n != m && isParty(n, me) && str(n, "Status").equals(CONFIRMED) && str(n, "Date").equals(str(m, "Date"))
						&& LocalTime.parse(str(n, "Start")).isBefore(LocalTime.parse(str(m, "End")))
						&& LocalTime.parse(str(m, "Start")).isBefore(LocalTime.parse(str(n, "End"))))
					return answer(key, message("You already meet " + name(s.person(other(n, me))) + " at "
							+ slot(n) + " that day (" + str(n, "MeetingSubject") + "). Accept this meeting too"), 404);
		}
		m.put("Status", CONFIRMED);
		changed(m, me);
		return answer(key, "Meeting confirmed with " + name(s.person(id(m, "InvitedById"))), 200);
	}
}
