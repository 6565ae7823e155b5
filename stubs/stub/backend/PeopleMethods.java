// Part of the stand-in for the app's web service: people (GetMoozupDirectory, AddPersonToStared,
// getprofileinfo, the network requests, PostSpeakerFeedBack, ChangePassword, the privacy settings,
// updatepersonprofile, GetAllInterests, updateInterests), sponsors (GetMoozupCompanies, GetCompanyInfo)
// and GetLeaderBoardInfo. Profile changes are made on BackendServer.people, so login sees them.
package stub.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PeopleMethods {

	final BackendServer s;
	/** ConferenceId -> PersonId -> directory group ("Organizers", "Speakers", "Attendees"). */
	final Map<String, Object> participants;
	final List<Object> groups;
	/** ConferenceId -> PersonId -> MoozupPoints. */
	final Map<String, Object> points;
	/** [ConferenceId, PersonId, StarredPersonId]. */
	final List<Object> stars;
	/** {From, To, Accepted}: From asked To to join their network. */
	final List<Map<String, Object>> network;
	final List<Map<String, Object>> feedback;
	final List<Map<String, Object>> interests;
	final List<Object> sponsorLevels;
	final List<Map<String, Object>> companies;

	PeopleMethods(BackendServer s) {
		this.s = s;
		Map<String, Object> seed = s.areaSeed("seed-people.json");
		participants = BackendServer.cast(seed.get("participants"));
		groups = BackendServer.cast(seed.get("groups"));
		points = BackendServer.cast(seed.get("points"));
		stars = BackendServer.cast(seed.get("stars"));
		network = BackendServer.cast(seed.get("network"));
		feedback = BackendServer.cast(seed.get("feedback"));
		interests = BackendServer.cast(seed.get("interests"));
		sponsorLevels = BackendServer.cast(seed.get("sponsorLevels"));
		companies = BackendServer.cast(seed.get("companies"));
		Map<String, Object> profiles = BackendServer.cast(seed.get("profiles"));
		for (Map<String, Object> person : s.people) {
			Map<String, Object> extra = BackendServer.cast(profiles.get(String.valueOf(BackendServer.personId(person))));
			if (extra != null)
				for (Map.Entry<String, Object> e : extra.entrySet())
					person.putIfAbsent(e.getKey(), e.getValue());
		}
		Map<String, Object> files = BackendServer.cast(seed.get("files"));
		for (Map.Entry<String, Object> e : files.entrySet())
			s.files.put(e.getKey(), Base64.getMimeDecoder().decode((String) e.getValue()));
	}

	static void register(final BackendServer s) {
		PeopleMethods m = new PeopleMethods(s);
		s.methods.put("GetMoozupDirectory", m::getMoozupDirectory);
		s.methods.put("AddPersonToStared", m::addPersonToStared);
		s.methods.put("getprofileinfo", m::getprofileinfo);
		s.methods.put("AddToMyNetwork", m::addToMyNetwork);
		s.methods.put("DeleteMyNetworkReq", m::deleteMyNetworkReq);
		s.methods.put("AcceptMyNetworkReq", m::acceptMyNetworkReq);
		s.methods.put("RejectNetworkReq", m::rejectNetworkReq);
		s.methods.put("PostSpeakerFeedBack", m::postSpeakerFeedBack);
		s.methods.put("ChangePassword", m::changePassword);
		s.methods.put("GetPrivacySettings", m::getPrivacySettings);
		s.methods.put("UpdatePrivacySettings", m::updatePrivacySettings);
		s.methods.put("updatepersonprofile", m::updatepersonprofile);
		s.methods.put("GetMoozupCompanies", m::getMoozupCompanies);
		s.methods.put("GetCompanyInfo", m::getCompanyInfo);
		s.methods.put("GetLeaderBoardInfo", m::getLeaderBoardInfo);
		s.methods.put("GetAllInterests", m::getAllInterests);
		s.methods.put("updateInterests", m::updateInterests);
	}

	// ------------------------------------------------------------------ state helpers

	static String str(Map<String, Object> m, String key) {
		return BackendServer.str(m, key).trim();
	}

	/** The person's group in the event, or "" when not taking part. */
	String group(String conferenceId, long personId) {
		Map<String, Object> inEvent = BackendServer.cast(participants.get(conferenceId.trim()));
		return inEvent == null ? "" : BackendServer.str(inEvent, String.valueOf(personId));
	}

	/** The people taking part in the event, by first and last name. */
	List<Map<String, Object>> eventPeople(String conferenceId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.people)
			if (!group(conferenceId, BackendServer.personId(p)).isEmpty())
				list.add(p);
		list.sort(Comparator.comparing((Map<String, Object> p) -> str(p, "FirstName").toLowerCase())
				.thenComparing(p -> str(p, "LastName").toLowerCase()));
		return list;
	}

	int starIndex(String conferenceId, long by, long starred) {
		for (int k = 0; k < stars.size(); k++) {
			List<Object> star = BackendServer.cast(stars.get(k));
			if (String.valueOf(star.get(0)).equals(conferenceId.trim()) && ((Number) star.get(1)).longValue() == by
					&& ((Number) star.get(2)).longValue() == starred)
				return k;
		}
		return -1;
	}

	/** The network entry between the two people, whichever asked, or null. */
	Map<String, Object> link(long a, long b) {
		for (Map<String, Object> n : network) {
			long from = ((Number) n.get("From")).longValue(), to = ((Number) n.get("To")).longValue();
			if (from == a && to == b || from == b && to == a)
				return n;
		}
		return null;
	}

	static long from(Map<String, Object> link) {
		return ((Number) link.get("From")).longValue();
	}

	static boolean accepted(Map<String, Object> link) {
		return Boolean.TRUE.equals(link.get("Accepted"));
	}

	static Map<String, Object> privacy(Map<String, Object> person) {
		if (!(person.get("Privacy") instanceof Map))
			person.put("Privacy", BackendServer.obj("ReceiveMeetingRequests", true, "ReceiveMessages", true,
					"ReceiveMeetingEmails", true, "ReceiveMessageEmails", true));
		return BackendServer.cast(person.get("Privacy"));
	}

	static List<Object> personInterests(Map<String, Object> person) {
		if (!(person.get("Interests") instanceof List))
			person.put("Interests", new ArrayList<Object>());
		return BackendServer.cast(person.get("Interests"));
	}

	/** All interests grouped by rootname, each with IsSet for the person. */
	List<Object> interestGroups(Map<String, Object> person) {
		List<Object> chosen = personInterests(person);
		Map<String, List<Object>> byRoot = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> i : interests) {
			boolean set = false;
			for (Object c : chosen)
				set |= ((Number) c).longValue() == ((Number) i.get("pkmasterid")).longValue();
			byRoot.computeIfAbsent(str(i, "rootname"), k -> new ArrayList<Object>())
					.add(BackendServer.obj("rootname", i.get("rootname"), "pkmasterid", i.get("pkmasterid"),
							"name", i.get("name"), "IsSet", set));
		}
		return new ArrayList<Object>(byRoot.values());
	}

	/** The interest ids of a comma list, or null when one is not a known interest. */
	List<Object> interestIds(String list) {
		List<Object> ids = new ArrayList<Object>();
		for (String part : list.split(",")) {
			if (part.trim().isEmpty())
				continue;
			Long found = null;
			for (Map<String, Object> i : interests)
				if (String.valueOf(i.get("pkmasterid")).equals(part.trim()))
					found = ((Number) i.get("pkmasterid")).longValue();
			if (found == null)
				return null;
			if (!ids.contains(found))
				ids.add(found);
		}
		return ids;
	}

	/** Whether the event lets people request meetings (its "Meetings" feature). */
	boolean meetingsShown(String conferenceId) {
		for (Map<String, Object> e : s.events)
			if (BackendServer.str(e, "ConferenceId").equals(conferenceId.trim())
					&& e.get("EventFeatureSettings") instanceof List)
				for (Object f : (List<?>) e.get("EventFeatureSettings"))
					if (BackendServer.str(BackendServer.cast(f), "FeatureName").equals("Meetings"))
						return Boolean.TRUE.equals(((Map<?, ?>) f).get("IsShow"));
		return false;
	}

	Map<String, Object> company(long id) {
		for (Map<String, Object> c : companies)
			if (((Number) c.get("CompanyId")).longValue() == id)
				return c;
		return null;
	}

	// ------------------------------------------------------------------ directory and profile

	/** GetMoozupDirectory (username, password, conferenceid, sort): the event's people in their groups. */
	Map<String, Object> getMoozupDirectory(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.answer("GetMoozupDirectoryResult", "[]", 401);
		String conf = str(p, "conferenceid");
		Map<String, List<Object>> byGroup = new LinkedHashMap<String, List<Object>>();
		for (Object g : groups)
			byGroup.put((String) g, new ArrayList<Object>());
		for (Map<String, Object> person : eventPeople(conf)) {
			long pid = BackendServer.personId(person);
			byGroup.computeIfAbsent(group(conf, pid), k -> new ArrayList<Object>())
					.add(BackendServer.obj("FilterName", group(conf, pid), "PersonId", pid,
							"FirstName", str(person, "FirstName"), "LastName", str(person, "LastName"),
							"JobTitle", str(person, "Designation"), "CompanyName", str(person, "CompanyName"),
							"PhotoGuid", str(person, "PhotoPath"),
							"IsFavorite", starIndex(conf, BackendServer.personId(me), pid) >= 0));
		}
		List<Object> out = new ArrayList<Object>();
		for (List<Object> members : byGroup.values())
			if (!members.isEmpty())
				out.add(members);
		return BackendServer.answer("GetMoozupDirectoryResult", BackendServer.text(out), 200);
	}

	/** AddPersonToStared (username, password, conferenceid, favoritepersonid): stars or unstars the person. */
	Map<String, Object> addPersonToStared(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.obj("AddPersonToStaredResult", "Invalid username or password", "statuscode", 401);
		long other = BackendServer.number(str(p, "favoritepersonid"), 0);
		if (s.person(other) == null)
			return BackendServer.obj("AddPersonToStaredResult", "No such person", "statuscode", 404);
		if (other == BackendServer.personId(me))
			return BackendServer.obj("AddPersonToStaredResult", "You cannot star yourself", "statuscode", 400);
		String conf = str(p, "conferenceid");
		int k = starIndex(conf, BackendServer.personId(me), other);
		if (k >= 0)
			stars.remove(k);
		else
			stars.add(new ArrayList<Object>(List.of(BackendServer.number(conf, 0), BackendServer.personId(me), other)));
		return BackendServer.obj("AddPersonToStaredResult", k >= 0 ? "Removed from starred" : "Added to starred",
				"statuscode", 200, "isstared", k < 0);
	}

	/**
	 * getprofileinfo (personid; for someone else's profile also conferenceid and loginpersonid, the viewer):
	 * the profile with its interests, the viewer's star, network state and speaker rating, and the
	 * meeting settings.
	 */
	Map<String, Object> getprofileinfo(Map<String, Object> p) {
		Map<String, Object> person = s.person(BackendServer.number(str(p, "personid"), 0));
		if (person == null)
			return BackendServer.answer("GetProfileInfoResult", "", 404);
		long pid = BackendServer.personId(person);
		String conf = str(p, "conferenceid");
		long viewer = str(p, "loginpersonid").isEmpty() ? pid : BackendServer.number(str(p, "loginpersonid"), 0);
		Map<String, Object> link = viewer == pid ? null : link(viewer, pid);
		int rating = 0;
		for (Map<String, Object> f : feedback)
			if (str(f, "ConferenceId").equals(conf) && ((Number) f.get("PersonId")).longValue() == viewer
					&& ((Number) f.get("SpeakerId")).longValue() == pid && ((Number) f.get("Rating")).intValue() > 0)
				rating = ((Number) f.get("Rating")).intValue();
		Map<String, Object> profile = BackendServer.obj("ParticipationName", group(conf, pid), "PersonId", pid,
				"PhotoPath", str(person, "PhotoPath"), "FirstName", str(person, "FirstName"),
				"LastName", str(person, "LastName"), "Email", str(person, "Email"),
				"CompanyName", str(person, "CompanyName"), "JobTitle", str(person, "Designation"),
				"PersonalProfile", str(person, "Profile"), "OneLiner", str(person, "OneLiner"),
				"AddressLine1", str(person, "AddressLine1"), "Phone", str(person, "Phone"),
				"Facebook", str(person, "Facebook"), "LinkedIn", str(person, "LinkedIn"),
				"Twitter", str(person, "Twitter"), "Rating", rating, "lstinterests", interestGroups(person),
				"isstar", starIndex(conf, viewer, pid) >= 0,
				"isinmynetwork", link != null && accepted(link),
				"isrequestsent", link != null && from(link) == viewer,
				"isrequestreceived", link != null && from(link) == pid,
				"confprivacysettings", BackendServer.obj("CanRequestMeeting", meetingsShown(conf)),
				"profprivacysettings", BackendServer.obj("AcceptMeetingRequestFromEveryone",
						Boolean.TRUE.equals(privacy(person).get("ReceiveMeetingRequests"))));
		return BackendServer.answer("GetProfileInfoResult", BackendServer.text(profile), 200);
	}

	// ------------------------------------------------------------------ network

	/** AddToMyNetwork (username, password, conferenceid, friendid): sends the person a network request. */
	Map<String, Object> addToMyNetwork(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.obj("AddToMyNetworkResult", "Invalid username or password", "statuscode", 401);
		long myId = BackendServer.personId(me), friend = BackendServer.number(str(p, "friendid"), 0);
		if (s.person(friend) == null || friend == myId)
			return BackendServer.obj("AddToMyNetworkResult", "No such person", "statuscode", 404);
		Map<String, Object> link = link(myId, friend);
		if (link != null)
			return BackendServer.obj("AddToMyNetworkResult",
					accepted(link) ? "Already in your network" : "A network request is already pending", "statuscode", 409);
		network.add(BackendServer.obj("From", myId, "To", friend, "Accepted", false));
		NotificationMethods.notify(s, friend, 2, myId, BackendServer.number(str(p, "conferenceid"), 0),
				str(me, "FirstName") + " " + str(me, "LastName") + " wants to add you to their network", 0);
		return BackendServer.obj("AddToMyNetworkResult", "Network request sent", "statuscode", 200);
	}

	/** DeleteMyNetworkReq (username, password, conferenceid, friendid): withdraws a request or leaves a connection. */
	Map<String, Object> deleteMyNetworkReq(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.obj("DeleteMyNetworkReqResult", "Invalid username or password", "statuscode", 401);
		long myId = BackendServer.personId(me), friend = BackendServer.number(str(p, "friendid"), 0);
		Map<String, Object> link = link(myId, friend);
		if (link == null)
			return BackendServer.obj("DeleteMyNetworkReqResult", "Not in your network", "statuscode", 404);
		network.remove(link);
		NotificationMethods.read(s, friend, 2, myId);
		return BackendServer.obj("DeleteMyNetworkReqResult",
				accepted(link) ? "Removed from your network" : "Network request withdrawn", "statuscode", 200);
	}

	/** AcceptMyNetworkReq (username, password, conferenceid, requesterid): accepts the person's pending request. */
	Map<String, Object> acceptMyNetworkReq(Map<String, Object> p) {
		return answerRequest(p, "AcceptMyNetworkReqResult", true);
	}

	/** RejectNetworkReq (username, password, conferenceid, requesterid): turns the person's pending request down. */
	Map<String, Object> rejectNetworkReq(Map<String, Object> p) {
		return answerRequest(p, "RejectNetworkReqResult", false);
	}

	Map<String, Object> answerRequest(Map<String, Object> p, String key, boolean accept) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.obj(key, "Invalid username or password", "statuscode", 401);
		long myId = BackendServer.personId(me), requester = BackendServer.number(str(p, "requesterid"), 0);
		Map<String, Object> link = link(myId, requester);
		if (link == null || accepted(link) || from(link) != requester)
			return BackendServer.obj(key, "No pending request from this person", "statuscode", 404);
		if (accept)
			link.put("Accepted", true);
		else
			network.remove(link);
		NotificationMethods.read(s, myId, 2, requester);
		return BackendServer.obj(key, accept ? "Added to your network" : "Network request rejected", "statuscode", 200);
	}

	// ------------------------------------------------------------------ speaker feedback

	/**
	 * PostSpeakerFeedBack (POST personid, conferenceid, speakerid, rating, comment; FeedBackFragment's
	 * PersonId, EventId, Rating, Comment also read): keeps a rating (1-5, 0 for none) and/or a comment.
	 */
	Map<String, Object> postSpeakerFeedBack(Map<String, Object> p) {
		String by = str(p, p.containsKey("personid") ? "personid" : "PersonId");
		String conf = str(p, p.containsKey("conferenceid") ? "conferenceid" : "EventId");
		String ratingText = str(p, p.containsKey("rating") ? "rating" : "Rating");
		String comment = str(p, p.containsKey("comment") ? "comment" : "Comment");
		int rating = ratingText.isEmpty() ? 0 : (int) BackendServer.number(ratingText, 0);
		Map<String, Object> speaker = s.person(BackendServer.number(str(p, "speakerid"), 0));
		String error = null;
		if (s.person(BackendServer.number(by, 0)) == null || speaker == null)
			error = "No such person";
		else if (rating < 0 || rating > 5 || !ratingText.isEmpty() && !ratingText.matches("\\d+"))
			error = "Rating must be 0 to 5";
		else if (rating == 0 && comment.isEmpty())
			error = "Give a rating or a comment";
		if (error != null)
			return BackendServer.obj("PostSpeakerFeedBackResult",
					BackendServer.text(BackendServer.obj("StatusCode", 400, "message", error)));
		feedback.add(BackendServer.obj("ConferenceId", BackendServer.number(conf, 0), "PersonId",
				BackendServer.number(by, 0), "SpeakerId", BackendServer.personId(speaker), "Rating", rating, "Comment", comment));
		return BackendServer.obj("PostSpeakerFeedBackResult",
				BackendServer.text(BackendServer.obj("StatusCode", 200, "message", "Thank you for your feedback")));
	}

	// ------------------------------------------------------------------ own account

	/** ChangePassword (username, password, personid, oldpassword, newpassword). */
	Map<String, Object> changePassword(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null || BackendServer.number(str(p, "personid"), 0) != BackendServer.personId(me))
			return BackendServer.answer("ChangePasswordResult", "Invalid username or password", 401);
		if (!BackendServer.str(p, "oldpassword").trim().equals(BackendServer.str(me, "Password")))
			return BackendServer.answer("ChangePasswordResult", "Invalid current password", 404);
		if (str(p, "newpassword").isEmpty())
			return BackendServer.answer("ChangePasswordResult", "The new password is empty", 400);
		me.put("Password", str(p, "newpassword"));
		return BackendServer.answer("ChangePasswordResult", "Your password has been changed", 200);
	}

	/** GetPrivacySettings (username, password, personid, conferenceid). */
	Map<String, Object> getPrivacySettings(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null || BackendServer.number(str(p, "personid"), 0) != BackendServer.personId(me))
			return BackendServer.obj("GetPrivacySettingsResult", "", "statuscode", 401);
		Map<String, Object> privacy = privacy(me);
		return BackendServer.obj("GetPrivacySettingsResult", BackendServer.text(BackendServer.obj(
				"ReceiveMeetingRequests", privacy.get("ReceiveMeetingRequests"),
				"ReceiveMeetingEmails", privacy.get("ReceiveMeetingEmails"))), "statuscode", 200);
	}

	/** UpdatePrivacySettings (POST username, password, personid, conferenceid and the four "true"/"false" settings). */
	Map<String, Object> updatePrivacySettings(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null || BackendServer.number(str(p, "personid"), 0) != BackendServer.personId(me))
			return BackendServer.obj("UpdatePrivacySettingsResult", BackendServer.text(
					BackendServer.obj("StatusCode", 401, "message", "Invalid username or password")));
		Map<String, Object> privacy = privacy(me);
		for (String key : new String[] { "ReceiveMeetingRequests", "ReceiveMessages", "ReceiveMeetingEmails",
				"ReceiveMessageEmails" })
			if (p.containsKey(key))
				privacy.put(key, Boolean.parseBoolean(str(p, key)));
		return BackendServer.obj("UpdatePrivacySettingsResult", BackendServer.text(
				BackendServer.obj("StatusCode", 200, "message", "Your privacy settings are saved")));
	}

	/**
	 * updatepersonprofile (POST username, password, personid, the profile fields, filename and filestream
	 * (Base64) for a new photo, interestareaids "id,id" for the ticked interests, none when absent).
	 */
	Map<String, Object> updatepersonprofile(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null || BackendServer.number(str(p, "personid"), 0) != BackendServer.personId(me))
			return BackendServer.obj("updatepersonprofileResult", "Invalid username or password", "statuscode", 401);
		long myId = BackendServer.personId(me);
		String email = str(p, "email");
		List<Object> ids = interestIds(str(p, "interestareaids"));
		Map<String, Object> sameEmail = email.isEmpty() ? null : s.personByEmail(email);
		if (str(p, "firstname").isEmpty())
			return BackendServer.obj("updatepersonprofileResult", "First name is required", "statuscode", 400);
		if (sameEmail != null && sameEmail != me)
			return BackendServer.obj("updatepersonprofileResult", "That email belongs to someone else", "statuscode", 409);
		if (ids == null)
			return BackendServer.obj("updatepersonprofileResult", "Unknown interest area", "statuscode", 400);
		String[][] fields = { { "firstname", "FirstName" }, { "lastname", "LastName" }, { "designation", "Designation" },
				{ "description", "Profile" }, { "facebook", "Facebook" }, { "linkedin", "LinkedIn" },
				{ "twitter", "Twitter" }, { "oneliner", "OneLiner" }, { "companyname", "CompanyName" },
				{ "addressline1", "AddressLine1" }, { "phonenumber", "Phone" } };
		for (String[] f : fields)
			if (p.containsKey(f[0]))
				me.put(f[1], str(p, f[0]));
		if (!email.isEmpty())
			me.put("Email", email);
		String photo = str(p, "filestream");
		if (!photo.isEmpty()) {
			int n = 1;
			while (s.files.containsKey("images/p" + myId + "_" + n + "_" + safe(str(p, "filename"))))
				n++;
			String name = "p" + myId + "_" + n + "_" + safe(str(p, "filename"));
			s.files.put("images/" + name, Base64.getMimeDecoder().decode(photo));
			// the feed and the leaderboard's own card show photos from the logo prefix
			s.files.put("logos/" + name, s.files.get("images/" + name));
			me.put("PhotoPath", name);
		}
		personInterests(me).clear();
		personInterests(me).addAll(ids);
		return BackendServer.obj("updatepersonprofileResult", "Profile updated", "statuscode", 200);
	}

	static String safe(String fileName) {
		String name = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		return name.isEmpty() || name.equals(".jpg") ? "photo.jpg" : name;
	}

	/** GetAllInterests (username, password, conferenceid): every interest area, ticked where the person chose it. */
	Map<String, Object> getAllInterests(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.answer("GetAllInterestsResult", "[]", 401);
		return BackendServer.answer("GetAllInterestsResult", BackendServer.text(interestGroups(me)), 200);
	}

	/** updateInterests (username, password, conferenceid, interestids "12,7"): the person's interest areas. */
	Map<String, Object> updateInterests(Map<String, Object> p) {
		Map<String, Object> me = s.auth(p);
		if (me == null)
			return BackendServer.answer("updateInterestsResult", "Invalid username or password", 401);
		List<Object> ids = interestIds(str(p, "interestids"));
		if (ids == null || ids.isEmpty())
			return BackendServer.answer("updateInterestsResult", "Unknown or no interest areas", 400);
		personInterests(me).clear();
		personInterests(me).addAll(ids);
		return BackendServer.answer("updateInterestsResult", "Interest areas saved", 200);
	}

	// ------------------------------------------------------------------ sponsors and leaderboard

	/** GetMoozupCompanies (username, password, conferenceid): the event's sponsors, by sponsor level. */
	Map<String, Object> getMoozupCompanies(Map<String, Object> p) {
		if (s.auth(p) == null)
			return BackendServer.answer("GetMoozupCompaniesResult", "[]", 401);
		String conf = str(p, "conferenceid");
		Map<String, List<Object>> byLevel = new LinkedHashMap<String, List<Object>>();
		for (Object level : sponsorLevels)
			byLevel.put((String) level, new ArrayList<Object>());
		for (Map<String, Object> c : companies) {
			String level = BackendServer.str(BackendServer.cast(c.get("Sponsors")), conf);
			if (!level.isEmpty())
				byLevel.computeIfAbsent(level, k -> new ArrayList<Object>()).add(BackendServer.obj("FilterName", level,
						"CompanyId", c.get("CompanyId"), "CompanyName", c.get("CompanyName"),
						"CompanyLogoGuid", c.get("CompanyLogoGuid")));
		}
		List<Object> out = new ArrayList<Object>();
		for (List<Object> level : byLevel.values())
			if (!level.isEmpty())
				out.add(level);
		return BackendServer.answer("GetMoozupCompaniesResult", BackendServer.text(out), 200);
	}

	/** GetCompanyInfo (companyid, conferenceid, username, password): the company's details, in a one-element array. */
	Map<String, Object> getCompanyInfo(Map<String, Object> p) {
		Map<String, Object> c = company(BackendServer.number(str(p, "companyid"), 0));
		if (c == null)
			return BackendServer.answer("GetCompanyInfoResult", "[]", 404);
		Map<String, Object> info = new LinkedHashMap<String, Object>(c);
		info.remove("Sponsors");
		info.put("CompanuLogoGuid", info.remove("CompanyLogoGuid")); // so the app reads it, from the profile prefix
		return BackendServer.answer("GetCompanyInfoResult", BackendServer.text(List.of(info)), 200);
	}

	/** GetLeaderBoardInfo (username, password, conferenceid): the event's people by MoozupPoints, most first. */
	Map<String, Object> getLeaderBoardInfo(Map<String, Object> p) {
		if (s.auth(p) == null)
			return BackendServer.answer("GetLeaderBoardInfoResult", "[]", 401);
		String conf = str(p, "conferenceid");
		Map<String, Object> eventPoints = BackendServer.cast(points.get(conf));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> person : eventPeople(conf)) {
			Object pts = eventPoints == null ? null : eventPoints.get(String.valueOf(BackendServer.personId(person)));
			rows.add(BackendServer.obj("PersonId", BackendServer.personId(person), "PhotoPath", str(person, "PhotoPath"),
					"FirstName", str(person, "FirstName"), "LastName", str(person, "LastName"),
					"Designation", str(person, "Designation"), "Comanyname", str(person, "CompanyName"),
					"MoozupPoints", pts == null ? 0L : ((Number) pts).longValue()));
		}
		rows.sort(Comparator.comparing((Map<String, Object> r) -> -((Number) r.get("MoozupPoints")).longValue()));
		return BackendServer.answer("GetLeaderBoardInfoResult", BackendServer.text(rows), 200);
	}
}
