// Stand-in for the app's web service (the "MoozupServiceV1.svc/" and "MoozupService.svc/" methods that
// http/Task calls, plus the "RegisterGcm"/"logout" calls of gcm/ServerUtility), for its file host (the
// image, logo, profile, banner and document URL prefixes) and for the Twitter REST v1.1 API, which
// cannot be had. Plain JDK HTTP server on 127.0.0.1, state in memory, loaded from seed.json.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One handler method per app method, found by name in {@link #methods}. A handler gets the request's
 * parameters (GET query values, merged with the keys of a JSON object body) and returns the answer
 * object, which is sent as JSON with HTTP 200.
 */
public class BackendServer {

	interface Method {
		Map<String, Object> call(Map<String, Object> p) throws Exception;
	}

	static final String[] SERVICE_PATHS = { "/MoozupServiceV1.svc/", "/MoozupService.svc/" };
	static final String[] FILE_PREFIXES = { "images", "logos", "profile", "banners", "docs" };

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM dd", Locale.ENGLISH);
	static final DateTimeFormatter YEAR = DateTimeFormatter.ofPattern("yyyy", Locale.ENGLISH);
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH);

	final Map<String, Method> methods = new HashMap<String, Method>();

	// State, from seed.json. The *Methods classes keep their own lists (sessions, posts, meetings, ...) from their seed files.
	final Map<String, Object> seed;
	final List<Map<String, Object>> people;
	final List<Map<String, Object>> events;
	final Map<String, Object> twitter;
	/** Stored files by "<prefix>/<name>", e.g. "images/person_101.png". */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The area seed files' states by file name (see areaSeed). */
	final Map<String, Map<String, Object>> areaSeeds = new HashMap<String, Map<String, Object>>();

	/** The analytics server the bundled SDK posts to, under /norvonia/. */
	public final AnalyticsMethods analytics = new AnalyticsMethods();

	final HttpServer server;

	private BackendServer(int port) throws IOException {
		seed = cast(Json.parse(readSeed()));
		people = cast(seed.get("people"));
		events = cast(seed.get("events"));
		twitter = cast(seed.get("twitter"));
		Map<String, Object> seedFiles = cast(seed.get("files"));
		for (Map.Entry<String, Object> e : seedFiles.entrySet())
			files.put(e.getKey(), Base64.getMimeDecoder().decode((String) e.getValue()));

		methods.put("login", this::login);
		methods.put("LoginOrRegister", this::loginOrRegister);
		methods.put("RegisterGcm", this::registerGcm);
		methods.put("logout", this::logout);
		methods.put("GetAllEvents", this::getAllEvents);
		methods.put("GetAlleventsbyorganiser", this::getAlleventsbyorganiser);
		methods.put("GetAllOrganiserEvents", this::getAllOrganiserEvents);
		methods.put("GetAllPastEvents", this::getAllPastEvents);
		// The other parts of the app register their methods from their own classes.
		PeopleMethods.register(this);
		EventsMethods.register(this);
		MeetingMethods.register(this);
		FeedMethods.register(this);
		LiveMethods.register(this);
		AgendaMethods.register(this);
		NotificationMethods.register(this);
		ChatMethods.register(this);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port) with the state from seed.json. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub backend on http://127.0.0.1:" + s.port() + "/");
		Thread.currentThread().join();
	}

	static String readSeed() throws IOException {
		return readSeed("seed.json");
	}

	/** A seed file beside this class on the class path, else in -Dstub.seed.dir (default: stubs/stub/backend under the working directory); the *Methods classes keep their own seed files beside seed.json. */
	static String readSeed(String name) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream(name);
		if (in == null)
			in = new FileInputStream(System.getProperty("stub.seed.dir", "stubs/stub/backend") + "/" + name);
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** An area seed file's state on this server: the file as read on the first call, with the changes made since. */
	synchronized Map<String, Object> areaSeed(String name) {
		Map<String, Object> state = areaSeeds.get(name);
		if (state == null) {
			try {
				state = cast(Json.parse(readSeed(name)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			areaSeeds.put(name, state);
		}
		return state;
	}

	// ------------------------------------------------------------------ HTTP

	synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			for (String sp : SERVICE_PATHS) {
				if (path.startsWith(sp)) {
					Method m = methods.get(path.substring(sp.length()));
					if (m == null) {
						send(ex, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
						return;
					}
					Map<String, Object> p = query(ex.getRequestURI().getRawQuery());
					p.putAll(body(ex));
					sendJson(ex, 200, m.call(p));
					return;
				}
			}
			if (path.startsWith("/norvonia/")) {
				analytics.handle(ex, path.substring("/norvonia/".length()));
				return;
			}
			if (path.startsWith("/twitter/")) {
				twitter(ex, path.substring("/twitter/".length()));
				return;
			}
			for (String prefix : FILE_PREFIXES) {
				if (path.startsWith("/" + prefix + "/")) {
					byte[] data = files.get(path.substring(1));
					if (data == null)
						send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
					else
						send(ex, 200, contentType(path), data);
					return;
				}
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static Map<String, Object> query(String raw) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		if (raw == null || raw.isEmpty())
			return p;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}

	/** The keys of a JSON object body (Task's POST methods send the app's request string as the body). */
	static Map<String, Object> body(HttpExchange ex) throws IOException {
		byte[] data = ex.getRequestBody().readAllBytes();
		Charset cs = StandardCharsets.UTF_8;
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase(Locale.ROOT).contains("charset=")) {
			// Apache's StringEntity(String) sends "text/plain; charset=ISO-8859-1"
			cs = Charset.forName(ct.substring(ct.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).split(";")[0].trim());
		}
		String text = new String(data, cs).trim();
		if (text.startsWith("{"))
			return cast(Json.parse(text));
		return new LinkedHashMap<String, Object>();
	}

	static void sendJson(HttpExchange ex, int status, Object answer) throws IOException {
		send(ex, status, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".gif"))
			return "image/gif";
		if (p.endsWith(".pdf"))
			return "application/pdf";
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ answer helpers

	@SuppressWarnings("unchecked")
	static <T> T cast(Object o) {
		return (T) o;
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	/** The whole number in text (trimmed), or otherwise when it holds none. */
	static long number(String text, long otherwise) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < keysAndValues.length; k += 2)
			m.put((String) keysAndValues[k], keysAndValues[k + 1]);
		return m;
	}

	/** {"<key>": <value>, "statusCode": status}; the app reads the outer int statusCode. */
	static Map<String, Object> answer(String key, Object value, int status) {
		return obj(key, value, "statusCode", status);
	}

	/** JSON text of a value, for the "...Result" values the app re-parses from a string. */
	static String text(Object value) {
		return Json.write(value);
	}

	// ------------------------------------------------------------------ people

	Map<String, Object> personByEmail(String email) {
		for (Map<String, Object> p : people)
			if (str(p, "Email").equalsIgnoreCase(email.trim()))
				return p;
		return null;
	}

	/** The person whose Email or UserName is p.username and whose Password is p.password, or null. */
	Map<String, Object> auth(Map<String, Object> p) {
		String user = str(p, "username").trim();
		if (user.isEmpty())
			return null;
		for (Map<String, Object> person : people)
			if ((str(person, "Email").equalsIgnoreCase(user) || str(person, "UserName").equalsIgnoreCase(user))
					&& str(person, "Password").equals(str(p, "password")))
				return person;
		return null;
	}

	static long personId(Map<String, Object> person) {
		return ((Number) person.get("PersonId")).longValue();
	}

	/** The person with that PersonId, or null. */
	Map<String, Object> person(long id) {
		for (Map<String, Object> p : people)
			if (personId(p) == id)
				return p;
		return null;
	}

	long nextPersonId() {
		long max = 0;
		for (Map<String, Object> p : people)
			max = Math.max(max, personId(p));
		return max + 1;
	}

	/** login (GET username=Email or UserName, password): the profile Splash stores after sign-in. */
	Map<String, Object> login(Map<String, Object> p) {
		Map<String, Object> person = auth(p);
		if (person == null)
			return answer("LoginResult", text(obj("Message", "Invalid username or password")), 401);
		Map<String, Object> profile = obj("Salutation", str(person, "Salutation"), "PersonId", personId(person),
				"FirstName", str(person, "FirstName"), "LastName", str(person, "LastName"),
				"Designation", str(person, "Designation"), "Profile", str(person, "Profile"),
				"PhotoPath", str(person, "PhotoPath"), "UserName", str(person, "UserName"),
				"Password", str(person, "Password"), "CompanyName", str(person, "CompanyName"),
				"Email", str(person, "Email"));
		return answer("LoginResult", text(profile), 200);
	}

	/**
	 * LoginOrRegister (POST body isorganizer, firstname, lastname, password, company, email, photostream,
	 * photoname): registers a new email or finds the existing person, stores the photo under images/,
	 * and gives back the credentials Splash then logs in with.
	 */
	Map<String, Object> loginOrRegister(Map<String, Object> p) {
		String email = str(p, "email").trim();
		if (email.isEmpty() || email.equals("null"))
			return obj("LoginOrRegisterResult", text(obj("StatusCode", 400, "Message", "email is required")));
		Map<String, Object> person = personByEmail(email);
		if (person == null) {
			person = obj("PersonId", nextPersonId(), "Salutation", "", "FirstName", str(p, "firstname").trim(),
					"LastName", str(p, "lastname").trim(), "Designation", "", "Profile", "", "PhotoPath", "",
					"UserName", email, "Password", str(p, "password"), "CompanyName", str(p, "company").trim(),
					"Email", email, "IsOrganizer", "true".equalsIgnoreCase(str(p, "isorganizer")));
			people.add(person);
		}
		String photo = str(p, "photostream").trim();
		if (!photo.isEmpty() && !photo.equals("null")) {
			String name = str(p, "photoname").replaceAll("[^A-Za-z0-9._-]", "_");
			if (name.isEmpty() || name.equals("null"))
				name = "photo.jpg";
			name = "p" + personId(person) + "_" + name;
			files.put("images/" + name, Base64.getMimeDecoder().decode(photo));
			person.put("PhotoPath", name);
		}
		return obj("LoginOrRegisterResult", text(obj("StatusCode", 200, "UserName", str(person, "UserName"),
				"Password", str(person, "Password"))));
	}

	/** RegisterGcm (email, gcmcode): adds the device code to the person's list. */
	Map<String, Object> registerGcm(Map<String, Object> p) {
		Map<String, Object> person = personByEmail(str(p, "email"));
		if (person == null)
			return answer("RegisterGcmResult", text(obj("StatusCode", 404, "Message", "unknown email")), 404);
		List<Object> codes = gcmCodes(person);
		String code = str(p, "gcmcode");
		if (!code.isEmpty() && !codes.contains(code))
			codes.add(code);
		return answer("RegisterGcmResult", text(obj("StatusCode", 200, "Message", "registered")), 200);
	}

	/** logout (email, gcmcode): removes the device code from the person's list. */
	Map<String, Object> logout(Map<String, Object> p) {
		Map<String, Object> person = personByEmail(str(p, "email"));
		if (person == null)
			return answer("LogoutResult", text(obj("StatusCode", 404, "Message", "unknown email")), 404);
		gcmCodes(person).remove(str(p, "gcmcode"));
		return answer("LogoutResult", text(obj("StatusCode", 200, "Message", "logged out")), 200);
	}

	static List<Object> gcmCodes(Map<String, Object> person) {
		if (!(person.get("GcmCodes") instanceof List))
			person.put("GcmCodes", new ArrayList<Object>());
		return cast(person.get("GcmCodes"));
	}

	// ------------------------------------------------------------------ events

	static LocalDateTime start(Map<String, Object> event) {
		return LocalDateTime.parse(str(event, "StartDateTime"));
	}

	static LocalDateTime end(Map<String, Object> event) {
		return LocalDateTime.parse(str(event, "EndDateTime"));
	}

	/** The event whose ConferenceId is the (trimmed) text, or null. */
	Map<String, Object> event(String conferenceId) {
		for (Map<String, Object> e : events)
			if (str(e, "ConferenceId").equals(conferenceId.trim()))
				return e;
		return null;
	}

	static boolean isMember(Map<String, Object> event, Map<String, Object> person) {
		if (person == null || !(event.get("Members") instanceof List))
			return false;
		for (Object id : (List<?>) event.get("Members"))
			if (((Number) id).longValue() == personId(person))
				return true;
		return false;
	}

	/** An event as ChooseAnEventAdapter / EventFragment read it (seed keys, plus dates and own-flag). */
	static Map<String, Object> eventJson(Map<String, Object> event, Map<String, Object> person) {
		Map<String, Object> e = new LinkedHashMap<String, Object>(event);
		e.remove("Members");
		e.remove("StartDateTime");
		e.remove("EndDateTime");
		e.put("StartDate", DAY.format(start(event)));
		e.put("EndDate", DAY.format(end(event)));
		e.put("StartYear", YEAR.format(start(event)));
		e.put("EndYear", YEAR.format(end(event)));
		e.put("StartTime", TIME.format(start(event)));
		e.put("EndTime", TIME.format(end(event)));
		e.put("IsMyEventOrCommunity", isMember(event, person));
		return e;
	}

	static List<Object> eventList(List<Map<String, Object>> list, Map<String, Object> person) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> e : list)
			out.add(eventJson(e, person));
		return out;
	}

	List<Map<String, Object>> eventsByStart() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(events);
		list.sort(Comparator.comparing(BackendServer::start));
		return list;
	}

	/** GetAllEvents (visitor: username/password may be empty, startindex, endindex): all events by start date. */
	Map<String, Object> getAllEvents(Map<String, Object> p) {
		List<Map<String, Object>> list = eventsByStart();
		int from = str(p, "startindex").isEmpty() ? 0 : Integer.parseInt(str(p, "startindex"));
		int to = str(p, "endindex").isEmpty() ? list.size() : Integer.parseInt(str(p, "endindex"));
		from = Math.max(0, Math.min(from, list.size()));
		to = Math.max(from, Math.min(to, list.size()));
		return answer("GetAllEventsResult", text(eventList(list.subList(from, to), auth(p))), 200);
	}

	/** GetAlleventsbyorganiser (username, password, appname): the person's own events ("My events"). */
	Map<String, Object> getAlleventsbyorganiser(Map<String, Object> p) {
		Map<String, Object> person = auth(p);
		if (person == null)
			return answer("GetAlleventsbyorganiserResult", "[]", 401);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : eventsByStart())
			if (isMember(e, person))
				list.add(e);
		return answer("GetAlleventsbyorganiserResult", text(eventList(list, person)), 200);
	}

	/** GetAllOrganiserEvents (username, password, appname): events not yet ended, soonest first ("Upcoming"). */
	Map<String, Object> getAllOrganiserEvents(Map<String, Object> p) {
		Map<String, Object> person = auth(p);
		if (person == null)
			return answer("GetAllOrganiserEventsResult", "[]", 401);
		LocalDateTime now = LocalDateTime.now();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : eventsByStart())
			if (!end(e).isBefore(now))
				list.add(e);
		return answer("GetAllOrganiserEventsResult", text(eventList(list, person)), 200);
	}

	/** GetAllPastEvents (username, password, appname): events already ended, latest first ("Past"). */
	Map<String, Object> getAllPastEvents(Map<String, Object> p) {
		Map<String, Object> person = auth(p);
		if (person == null)
			return answer("GetAllPastEventsResult", "[]", 401);
		LocalDateTime now = LocalDateTime.now();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : eventsByStart())
			if (end(e).isBefore(now))
				list.add(0, e);
		return answer("GetAllPastEventsResult", text(eventList(list, person)), 200);
	}

	// ------------------------------------------------------------------ Twitter v1.1

	/** /twitter/statuses/user_timeline.json?screen_name=&count= and /twitter/search/tweets.json?q=&count=, with "Authorization: Bearer <seed twitter.bearerToken>". */
	void twitter(HttpExchange ex, String path) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.equals("Bearer " + str(twitter, "bearerToken"))) {
			sendJson(ex, 401, obj("errors", List.of(obj("code", 89, "message", "Invalid or expired token."))));
			return;
		}
		Map<String, Object> p = query(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
		int count = str(p, "count").isEmpty() ? 20 : Integer.parseInt(str(p, "count"));

		List<Map<String, Object>> tweets = new ArrayList<Map<String, Object>>(cast(twitter.get("tweets")));
		tweets.sort(Comparator.comparing((Map<String, Object> t) -> ((Number) t.get("id")).longValue()).reversed());
		List<Object> found = new ArrayList<Object>();
		if (path.equals("statuses/user_timeline.json")) {
			for (Map<String, Object> t : tweets)
				if (found.size() < count && str(cast(t.get("user")), "screen_name").equalsIgnoreCase(str(p, "screen_name")))
					found.add(tweetJson(t, base));
			sendJson(ex, 200, found);
		} else if (path.equals("search/tweets.json")) {
			String[] terms = str(p, "q").toLowerCase(Locale.ROOT).trim().split("\\s+");
			for (Map<String, Object> t : tweets) {
				boolean all = true;
				for (String term : terms)
					all &= str(t, "text").toLowerCase(Locale.ROOT).contains(term);
				if (all && found.size() < count)
					found.add(tweetJson(t, base));
			}
			sendJson(ex, 200, obj("statuses", found));
		} else {
			sendJson(ex, 404, obj("errors", List.of(obj("code", 34, "message", "Sorry, that page does not exist."))));
		}
	}

	/** A seed tweet with id_str, and the user's profile_image_url made absolute against this server. */
	static Map<String, Object> tweetJson(Map<String, Object> t, String base) {
		Map<String, Object> tweet = new LinkedHashMap<String, Object>(t);
		tweet.put("id_str", str(t, "id"));
		Map<String, Object> user = new LinkedHashMap<String, Object>(cast(t.get("user")));
		String img = str(user, "profile_image_url");
		if (!img.isEmpty() && !img.startsWith("http"))
			user.put("profile_image_url", base + img);
		tweet.put("user", user);
		return tweet;
	}
}
