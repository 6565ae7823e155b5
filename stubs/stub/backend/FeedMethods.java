// Part of the stand-in for the app's web service (see BackendServer): an event's news feed. Posts with
// their likes, comments, polls and votes, uploaded photos and documents, from seed-feed.json and then
// from what the app sends (newsfeed, statuslike, statusunlike, Submmitpoll, commentonnewsfeed,
// StatusUpdate, uploadphoto, postyoutubevideoonstatus, UploadDocument, InsertPoll, deletestatuscomment,
// deletenewsfeedcomment). Uploaded files go into BackendServer.files under "images/<event>/..." and
// "docs/<event>/...", so they are served at the app's image and document URL prefixes.
package stub.backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FeedMethods {

	/** The post and comment dates FeedAdapter / FeedCommentsAdapter parse ("yyyy-MM-ddTHH:mm:ss.SSS"). */
	static final DateTimeFormatter FEED_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	static final int MAX_DOCUMENT = 2097152;

	final BackendServer s;
	/**
	 * Posts: {statusid, conferenceid, personid, message, Date, and optionally photo (a files key),
	 * document {file (a files key), name}, poll {PollId, Question, options [{Polloptionid, PollOptions,
	 * votes [PersonId]}]}, likes [PersonId], comments [{pkinnerstatusid, personid, message, Date}]}.
	 */
	final List<Map<String, Object>> posts;
	/** What each event lets people post: {"<ConferenceId>": {CanMessage, CanPoll, CanUploadPhoto, ...}}. */
	final Map<String, Object> settings;
	final Map<String, Object> allowAll;

	FeedMethods(BackendServer s) {
		this.s = s;
		Map<String, Object> seed = s.areaSeed("seed-feed.json");
		posts = BackendServer.cast(seed.get("posts"));
		settings = BackendServer.cast(seed.get("ptypesetting"));
		allowAll = BackendServer.cast(settings.remove("default"));
		Map<String, Object> seedFiles = BackendServer.cast(seed.get("files"));
		for (Map.Entry<String, Object> e : seedFiles.entrySet())
			s.files.put(e.getKey(), Base64.getMimeDecoder().decode((String) e.getValue()));
		// Posts and comments show the person's photo from the logo prefix.
		for (Map<String, Object> person : s.people) {
			String photo = BackendServer.str(person, "PhotoPath");
			if (!photo.isEmpty() && s.files.containsKey("images/" + photo))
				s.files.putIfAbsent("logos/" + photo, s.files.get("images/" + photo));
		}
	}

	static void register(final BackendServer s) {
		FeedMethods f = new FeedMethods(s);
		s.methods.put("newsfeed", f::newsfeed);
		s.methods.put("statuslike", f::statuslike);
		s.methods.put("statusunlike", f::statusunlike);
		s.methods.put("Submmitpoll", f::submmitpoll);
		s.methods.put("commentonnewsfeed", f::commentonnewsfeed);
		s.methods.put("deletestatuscomment", f::deletestatuscomment);
		s.methods.put("deletenewsfeedcomment", f::deletenewsfeedcomment);
		s.methods.put("StatusUpdate", f::statusUpdate);
		s.methods.put("postyoutubevideoonstatus", f::postyoutubevideoonstatus);
		s.methods.put("InsertPoll", f::insertPoll);
		s.methods.put("uploadphoto", p -> f.upload(p, "uploadphotoResult", "images"));
		s.methods.put("UploadDocument", p -> f.upload(p, "UploadDocumentResult", "docs"));
	}

	// ------------------------------------------------------------------ state helpers

	static long num(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).longValue();
	}

	Map<String, Object> post(long statusid) {
		for (Map<String, Object> post : posts)
			if (num(post, "statusid") == statusid)
				return post;
		return null;
	}

	long nextId(String listKey, String idKey) {
		long max = 0;
		for (Map<String, Object> post : posts) {
			if (listKey == null)
				max = Math.max(max, num(post, idKey));
			else if (post.get(listKey) instanceof List)
				for (Object o : (List<?>) post.get(listKey))
					max = Math.max(max, num(BackendServer.cast(o), idKey));
		}
		return max + 1;
	}

	long nextPollId() {
		long max = 0;
		for (Map<String, Object> post : posts)
			if (post.get("poll") instanceof Map)
				max = Math.max(max, num(BackendServer.cast(post.get("poll")), "PollId"));
		return max + 1;
	}

	long nextOptionId() {
		long max = 0;
		for (Map<String, Object> post : posts)
			if (post.get("poll") instanceof Map)
				for (Object o : (List<?>) ((Map<?, ?>) post.get("poll")).get("options"))
					max = Math.max(max, num(BackendServer.cast(o), "Polloptionid"));
		return max + 1;
	}

	static List<Object> list(Map<String, Object> m, String key) {
		if (!(m.get(key) instanceof List))
			m.put(key, new ArrayList<Object>());
		return BackendServer.cast(m.get(key));
	}

	static String now() {
		return FEED_DATE.format(LocalDateTime.now());
	}

	/** A new post by the person in the event, newest of all. */
	Map<String, Object> newPost(Map<String, Object> event, Map<String, Object> person, String message) {
		Map<String, Object> post = BackendServer.obj("statusid", nextId(null, "statusid"), "conferenceid",
				num(event, "ConferenceId"), "personid", BackendServer.personId(person), "message", message, "Date",
				now(), "likes", new ArrayList<Object>(), "comments", new ArrayList<Object>());
		posts.add(post);
		return post;
	}

	// ------------------------------------------------------------------ answers

	static String fullName(Map<String, Object> person) {
		return (BackendServer.str(person, "FirstName") + " " + BackendServer.str(person, "LastName")).trim();
	}

	/** A comment as FeedAdapter and FeedCommentsAdapter read it. */
	Map<String, Object> commentJson(Map<String, Object> c) {
		Map<String, Object> author = s.person(num(c, "personid"));
		return BackendServer.obj("pkinnerstatusid", num(c, "pkinnerstatusid"), "personid", num(c, "personid"),
				"personname", author == null ? "" : fullName(author), "personphotoid",
				author == null ? "" : BackendServer.str(author, "PhotoPath"), "message", BackendServer.str(c, "message"),
				"Date", BackendServer.str(c, "Date"));
	}

	List<Object> commentsJson(Map<String, Object> post) {
		List<Object> out = new ArrayList<Object>();
		for (Object c : list(post, "comments"))
			out.add(commentJson(BackendServer.cast(c)));
		return out;
	}

	/** The poll's options as FeedAdapter reads "Polls", with the share of votes and whether the viewer voted. */
	static List<Object> pollJson(Map<String, Object> poll, Map<String, Object> viewer) {
		List<Map<String, Object>> options = BackendServer.cast(poll.get("options"));
		long total = 0;
		boolean voted = false;
		for (Map<String, Object> o : options) {
			total += list(o, "votes").size();
			voted |= viewer != null && list(o, "votes").contains(BackendServer.personId(viewer));
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> o : options)
			out.add(BackendServer.obj("PollId", num(poll, "PollId"), "Question", BackendServer.str(poll, "Question"),
					"Polloptionid", num(o, "Polloptionid"), "PollOptions", BackendServer.str(o, "PollOptions"),
					"Percentage", total == 0 ? 0 : Math.round(list(o, "votes").size() * 100.0 / total), "IsVoted", voted));
		return out;
	}

	/** A post as FeedAdapter reads it, seen by the viewer. */
	Map<String, Object> postJson(Map<String, Object> post, Map<String, Object> viewer) {
		Map<String, Object> author = s.person(num(post, "personid"));
		String photo = BackendServer.str(post, "photo");
		Map<String, Object> doc = BackendServer.cast(post.get("document"));
		Map<String, Object> poll = BackendServer.cast(post.get("poll"));
		List<Object> likes = new ArrayList<Object>();
		for (Object id : list(post, "likes")) {
			Map<String, Object> liker = s.person(((Number) id).longValue());
			if (liker != null)
				likes.add(BackendServer.obj("PersonId", BackendServer.personId(liker), "FirstName",
						BackendServer.str(liker, "FirstName"), "LastName", BackendServer.str(liker, "LastName"),
						"PersonName", BackendServer.str(liker, "UserName"), "CompanyName",
						BackendServer.str(liker, "CompanyName"), "PhotoPath", BackendServer.str(liker, "PhotoPath")));
		}
		return BackendServer.obj("statusid", num(post, "statusid"), "personid", num(post, "personid"),
				"personname", author == null ? "" : fullName(author),
				"jobtitle", author == null ? "" : BackendServer.str(author, "Designation"),
				"personphotoid", author == null ? "" : BackendServer.str(author, "PhotoPath"),
				"message", BackendServer.str(post, "message"),
				// "Uploads/<event>/<name>": the app shows IMAGE_URI + the last two parts, i.e. files "images/<event>/<name>"
				"photourl", photo.isEmpty() ? null : "Uploads" + photo.substring(photo.indexOf('/')),
				"Date", BackendServer.str(post, "Date"),
				"PollId", poll == null ? null : num(poll, "PollId"),
				"Polls", poll == null ? "" : BackendServer.text(pollJson(poll, viewer)),
				"IsDocumentUpdate", doc != null,
				"document", doc == null ? null : BackendServer.obj("path",
						BackendServer.str(doc, "file").substring("docs/".length()), "PDFFileName", BackendServer.str(doc, "name")),
				"lstLikesContacts", likes, "lstInnerComments", commentsJson(post));
	}

	/**
	 * newsfeed (username, password, conferenceid, initialcount, maxcount): the event's posts newest first,
	 * from the first up to position maxcount (1-based). The page a scroll asks for begins at initialcount,
	 * but the answer holds the posts before it as well, because FeedFragment shows each answer as the whole
	 * list (it clears its list first) and caches each answer as the whole feed.
	 */
	Map<String, Object> newsfeed(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		if (person == null || event == null)
			return BackendServer.answer("NewsFeedResult", "[]", person == null ? 401 : 404);
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> post : posts)
			if (num(post, "conferenceid") == num(event, "ConferenceId"))
				mine.add(post);
		mine.sort(Comparator.comparing((Map<String, Object> post) -> BackendServer.str(post, "Date"))
				.thenComparing(post -> num(post, "statusid")).reversed());
		long first = BackendServer.number(BackendServer.str(p, "initialcount"), -1);
		long max = BackendServer.number(BackendServer.str(p, "maxcount"), -1);
		if (first < 1 || max < first)
			return BackendServer.answer("NewsFeedResult", "[]", 400);
		List<Object> page = new ArrayList<Object>();
		for (int k = 0; k < mine.size() && k < max; k++)
			page.add(postJson(mine.get(k), person));
		Object allowed = settings.get(Long.toString(num(event, "ConferenceId")));
		return BackendServer.obj("NewsFeedResult", BackendServer.text(page), "totalcount", mine.size(),
				"ptypesetting", allowed != null ? allowed : allowAll, "statusCode", 200);
	}

	/** The post named by commentid in the event named by conferenceid, or null. */
	Map<String, Object> eventPost(Map<String, Object> p) {
		Map<String, Object> post = post(BackendServer.number(BackendServer.str(p, "commentid"), -1));
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		return post == null || event == null || num(post, "conferenceid") != num(event, "ConferenceId") ? null : post;
	}

	/** statuslike (username, password, commentid = statusid, conferenceid): the person likes the post. */
	Map<String, Object> statuslike(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> post = eventPost(p);
		if (person == null || post == null)
			return BackendServer.answer("statuslikeResult", "", person == null ? 401 : 404);
		if (!list(post, "likes").contains(BackendServer.personId(person)))
			list(post, "likes").add(BackendServer.personId(person));
		return BackendServer.answer("statuslikeResult", BackendServer.text(BackendServer.obj("likes", list(post, "likes").size())), 200);
	}

	/** statusunlike (username, password, commentid = statusid, conferenceid): the person's like is taken back. */
	Map<String, Object> statusunlike(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> post = eventPost(p);
		if (person == null || post == null)
			return BackendServer.answer("statusunlikeResult", "", person == null ? 401 : 404);
		list(post, "likes").remove(Long.valueOf(BackendServer.personId(person)));
		return BackendServer.answer("statusunlikeResult", BackendServer.text(BackendServer.obj("likes", list(post, "likes").size())), 200);
	}

	/** Submmitpoll (username, password, conferenceid, pollid, deviceinfo, polloptionid): one vote per person and poll. */
	Map<String, Object> submmitpoll(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		if (person == null)
			return BackendServer.answer("SubmmitpollResult", "Please sign in", 401);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		for (Map<String, Object> post : posts) {
			Map<String, Object> poll = BackendServer.cast(post.get("poll"));
			if (poll == null || event == null
					|| num(poll, "PollId") != BackendServer.number(BackendServer.str(p, "pollid"), -1)
					|| num(post, "conferenceid") != num(event, "ConferenceId"))
				continue;
			List<Map<String, Object>> options = BackendServer.cast(poll.get("options"));
			for (Map<String, Object> o : options)
				if (list(o, "votes").contains(BackendServer.personId(person)))
					return BackendServer.answer("SubmmitpollResult", "You have already voted", 409);
			for (Map<String, Object> o : options)
				if (num(o, "Polloptionid") == BackendServer.number(BackendServer.str(p, "polloptionid"), -1)) {
					list(o, "votes").add(BackendServer.personId(person));
					return BackendServer.answer("SubmmitpollResult", "Thanks for voting", 200);
				}
		}
		return BackendServer.answer("SubmmitpollResult", "No such poll option", 404);
	}

	/** commentonnewsfeed (POST username, password, conferenceid, newsfeedid, comment): the post's comments after adding it. */
	Map<String, Object> commentonnewsfeed(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> post = post(BackendServer.number(BackendServer.str(p, "newsfeedid"), -1));
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		if (person == null)
			return BackendServer.answer("commentonnewsfeedResult", "[]", 401);
		if (post == null || event == null || num(post, "conferenceid") != num(event, "ConferenceId"))
			return BackendServer.answer("commentonnewsfeedResult", "[]", 404);
		String text = BackendServer.str(p, "comment").trim();
		if (text.isEmpty())
			return BackendServer.answer("commentonnewsfeedResult", BackendServer.text(commentsJson(post)), 400);
		list(post, "comments").add(BackendServer.obj("pkinnerstatusid", nextId("comments", "pkinnerstatusid"),
				"personid", BackendServer.personId(person), "message", text, "Date", now()));
		return BackendServer.answer("commentonnewsfeedResult", BackendServer.text(commentsJson(post)), 200);
	}

	/** deletestatuscomment (username, password, commentid = pkinnerstatusid): by the comment's writer or the post's. */
	Map<String, Object> deletestatuscomment(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		if (person == null)
			return BackendServer.answer("deletestatuscommentResult", "Please sign in", 401);
		for (Map<String, Object> post : posts)
			for (Object o : list(post, "comments")) {
				Map<String, Object> c = BackendServer.cast(o);
				if (num(c, "pkinnerstatusid") != BackendServer.number(BackendServer.str(p, "commentid"), -1))
					continue;
				if (num(c, "personid") != BackendServer.personId(person) && num(post, "personid") != BackendServer.personId(person))
					return BackendServer.answer("deletestatuscommentResult", "Not your comment", 403);
				list(post, "comments").remove(c);
				return BackendServer.answer("deletestatuscommentResult", "Comment deleted", 200);
			}
		return BackendServer.answer("deletestatuscommentResult", "No such comment", 404);
	}

	/** deletenewsfeedcomment (username, password, commentid = statusid): the writer deletes the post, and its files. */
	Map<String, Object> deletenewsfeedcomment(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> post = post(BackendServer.number(BackendServer.str(p, "commentid"), -1));
		if (person == null || post == null)
			return BackendServer.answer("deletenewsfeedcommentResult", person == null ? "Please sign in" : "No such post",
					person == null ? 401 : 404);
		if (num(post, "personid") != BackendServer.personId(person))
			return BackendServer.answer("deletenewsfeedcommentResult", "Not your post", 403);
		posts.remove(post);
		s.files.remove(BackendServer.str(post, "photo"));
		if (post.get("document") instanceof Map)
			s.files.remove(BackendServer.str(BackendServer.cast(post.get("document")), "file"));
		return BackendServer.answer("deletenewsfeedcommentResult", "Post deleted", 200);
	}

	/** Whether the event lets people post this kind of thing. */
	boolean allowed(Map<String, Object> event, String what) {
		Object allowed = settings.get(Long.toString(num(event, "ConferenceId")));
		return Boolean.TRUE.equals(((Map<?, ?>) (allowed != null ? allowed : allowAll)).get(what));
	}

	/** StatusUpdate (POST username, password, conferenceid, comment): a text post. */
	Map<String, Object> statusUpdate(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		String text = BackendServer.str(p, "comment").trim();
		if (person == null || event == null)
			return BackendServer.answer("StatusUpdateResult", "", person == null ? 401 : 404);
		if (text.isEmpty() || !allowed(event, "CanMessage"))
			return BackendServer.answer("StatusUpdateResult", "", text.isEmpty() ? 400 : 403);
		Map<String, Object> post = newPost(event, person, text);
		return BackendServer.answer("StatusUpdateResult", BackendServer.text(BackendServer.obj("statusid", post.get("statusid"))), 200);
	}

	/** postyoutubevideoonstatus (username, password, conferenceid, youtubeurl, description): a post linking a YouTube video. */
	Map<String, Object> postyoutubevideoonstatus(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		String url = BackendServer.str(p, "youtubeurl").trim();
		String host = url.replaceFirst("^(?i)(https?://)?(www\\.|m\\.)?", "").toLowerCase(Locale.ROOT);
		String message = null;
		if (person == null || event == null)
			message = person == null ? "Please sign in" : "No such event";
		else if (!allowed(event, "CanUploadVideo"))
			message = "Videos are not allowed in this event";
		else if (!host.startsWith("youtube.com/") && !host.startsWith("youtu.be/"))
			message = "Only YouTube video links can be posted";
		if (message != null)
			return BackendServer.answer("postyoutubevideoonstatusResult", BackendServer.text(BackendServer.obj("message", message)), 400);
		String link = url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		newPost(event, person, (BackendServer.str(p, "description").trim() + " <a href=\"" + link + "\">" + link + "</a>").trim());
		return BackendServer.answer("postyoutubevideoonstatusResult",
				BackendServer.text(BackendServer.obj("message", "Video posted")), 200);
	}

	/** InsertPoll (username, password, question, personid, conferenceid, options "a,b,c"): a poll post. */
	Map<String, Object> insertPoll(Map<String, Object> p) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		if (person == null || event == null)
			return BackendServer.answer("InsertPollResult", person == null ? "Please sign in" : "No such event", person == null ? 401 : 404);
		String question = BackendServer.str(p, "question").trim();
		List<Object> options = new ArrayList<Object>();
		long optionId = nextOptionId();
		for (String option : BackendServer.str(p, "options").split(","))
			if (!option.trim().isEmpty())
				options.add(BackendServer.obj("Polloptionid", optionId++, "PollOptions", option.trim(), "votes", new ArrayList<Object>()));
		if (question.isEmpty() || options.isEmpty())
			return BackendServer.answer("InsertPollResult", "A poll needs a question and an option", 400);
		if (!allowed(event, "CanPoll"))
			return BackendServer.answer("InsertPollResult", "Polls are not allowed in this event", 403);
		Map<String, Object> post = newPost(event, person, question);
		post.put("poll", BackendServer.obj("PollId", nextPollId(), "Question", question, "options", options));
		return BackendServer.answer("InsertPollResult", "Poll posted successfully", 200);
	}

	/**
	 * uploadphoto / UploadDocument (POST username, password, personid, conferenceid, filename, description,
	 * filestream = base64): stores the file under "<prefix>/<event>/<statusid>_<name>" and posts it.
	 * Their answers carry a lower-case "statuscode", as FeedCommentOrLike reads it.
	 */
	Map<String, Object> upload(Map<String, Object> p, String key, String prefix) {
		Map<String, Object> person = s.auth(p);
		Map<String, Object> event = s.event(BackendServer.str(p, "conferenceid"));
		if (person == null || event == null)
			return BackendServer.obj(key, person == null ? "Please sign in" : "No such event", "statuscode", person == null ? 401 : 404);
		boolean doc = prefix.equals("docs");
		if (!allowed(event, doc ? "CanUploadDocument" : "CanUploadPhoto"))
			return BackendServer.obj(key, "Not allowed in this event", "statuscode", 403);
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(BackendServer.str(p, "filestream"));
		} catch (IllegalArgumentException e) {
			data = new byte[0];
		}
		String name = BackendServer.str(p, "filename").trim();
		String lower = name.toLowerCase(Locale.ROOT);
		if (data.length == 0 || (doc && !(lower.endsWith(".pdf") || lower.endsWith(".ppt") || lower.endsWith(".pptx")))
				|| (doc && data.length > MAX_DOCUMENT))
			return BackendServer.obj(key, "Empty file, or a document that is not a PDF or PPT up to 2 MB", "statuscode", 400);
		Map<String, Object> post = newPost(event, person, BackendServer.str(p, "description").trim());
		String file = prefix + "/" + num(event, "ConferenceId") + "/" + post.get("statusid") + "_"
				+ name.replaceAll("[^A-Za-z0-9._-]", "_");
		s.files.put(file, data);
		if (doc)
			post.put("document", BackendServer.obj("file", file, "name", name));
		else
			post.put("photo", file);
		return BackendServer.obj(key, "Saved", "statuscode", 200);
	}
}
