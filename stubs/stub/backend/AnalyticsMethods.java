// Part of the stand-in for the app's web service (see BackendServer): the analytics server that the bundled
// SDK (com.norvonia.android.sdk, CommsManager.sendQueue) posts its event batches to, at
// <NORVONIA_SERVER_URL>events, which cannot be had. Accounts, their tokens, per-session in-app limit and the
// in-app messages each holds come from seed-analytics.json; state in memory.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * POST /norvonia/events: a JSON array of queued events. Every event must carry a known account "id" and
 * its token "tk" (else 403, nothing stored). The events are stored per account with the time received,
 * and the answer holds the account's in-app messages not yet delivered to the batch's device ("g"),
 * {"inapp_notifs": [...], "imc": n}, the shape InAppManager.processResponse reads.
 */
public class AnalyticsMethods {

	/** Per account id: {"token", "imc" (optional), "inapps": [messages]}. */
	final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
	/** Per account id: {"received": epoch ms, "event": event as sent}, in order received. */
	final Map<String, List<Map<String, Object>>> stored = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Per held message (by identity): the devices it has been delivered to. */
	final Map<Map<String, Object>, Set<String>> deliveredTo = new IdentityHashMap<Map<String, Object>, Set<String>>();

	AnalyticsMethods() throws IOException {
		Map<String, Object> seed = BackendServer.cast(Json.parse(BackendServer.readSeed("seed-analytics.json")));
		List<Map<String, Object>> list = BackendServer.cast(seed.get("accounts"));
		for (Map<String, Object> a : list) {
			Map<String, Object> account = BackendServer.obj("token", BackendServer.str(a, "token"), "imc", a.get("imc"),
					"inapps", new ArrayList<Object>());
			accounts.put(BackendServer.str(a, "id"), account);
			stored.put(BackendServer.str(a, "id"), new ArrayList<Map<String, Object>>());
			List<Map<String, Object>> inapps = BackendServer.cast(a.get("inapps"));
			for (Map<String, Object> m : inapps)
				hold(BackendServer.str(a, "id"), m);
		}
	}

	/** Holds an in-app message (JSON object text) for the account, to go to each of its devices once. */
	public void hold(String accountId, String messageJson) {
		hold(accountId, BackendServer.<Map<String, Object>>cast(Json.parse(messageJson)));
	}

	/** Checks the message as the device will (types exact, no key twice once flattened) and holds it. */
	synchronized void hold(String accountId, Map<String, Object> message) {
		Map<String, Object> account = accounts.get(accountId);
		if (account == null)
			throw new IllegalArgumentException("unknown account " + accountId);
		if (!(message.get("wzrk_id") instanceof String))
			throw new IllegalArgumentException("wzrk_id must be a string");
		if (!(message.get("w") instanceof Map))
			throw new IllegalArgumentException("w must be an object");
		Map<String, Object> flat = new LinkedHashMap<String, Object>();
		flatten(message, flat);
		if (flat.containsKey("mdc") && !(flat.get("mdc") instanceof Long))
			throw new IllegalArgumentException("mdc must be an integer");
		if (!(flat.get("html") instanceof String))
			throw new IllegalArgumentException("html must be a string");
		Object pos = flat.get("pos");
		if (!(pos instanceof String) || ((String) pos).isEmpty() || "btlrc".indexOf(((String) pos).charAt(0)) < 0)
			throw new IllegalArgumentException("pos must start with b, t, l, r or c");
		if (!(flat.get("xdp") instanceof Long || flat.get("xp") instanceof Long)
				|| !(flat.get("ydp") instanceof Long || flat.get("yp") instanceof Long))
			throw new IllegalArgumentException("width (xdp or xp) and height (ydp or yp) must be integers");
		if (!(flat.get("dk") instanceof Boolean) || !(flat.get("sc") instanceof Boolean))
			throw new IllegalArgumentException("dk and sc must be booleans");
		List<Object> inapps = BackendServer.cast(account.get("inapps"));
		inapps.add(message);
		deliveredTo.put(message, new HashSet<String>());
	}

	private static void flatten(Map<String, Object> m, Map<String, Object> flat) {
		for (Map.Entry<String, Object> e : m.entrySet()) {
			if (flat.containsKey(e.getKey()))
				throw new IllegalArgumentException("key " + e.getKey() + " appears twice");
			flat.put(e.getKey(), e.getValue());
			if (e.getValue() instanceof Map)
				flatten(BackendServer.<Map<String, Object>>cast(e.getValue()), flat);
		}
	}

	/** The events stored for the account, oldest first, as the device sent them. */
	public synchronized List<Map<String, Object>> events(String accountId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : stored.get(accountId))
			out.add(BackendServer.<Map<String, Object>>cast(r.get("event")));
		return out;
	}

	synchronized void handle(HttpExchange ex, String path) throws IOException {
		if (!path.equals("events")) {
			BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!ex.getRequestMethod().equals("POST")) {
			BackendServer.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object body;
		try {
			body = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			body = null;
		}
		if (!(body instanceof List) || ((List<?>) body).isEmpty()) {
			BackendServer.sendJson(ex, 400, BackendServer.obj("error", "body must be a JSON array of events"));
			return;
		}
		List<Object> batch = BackendServer.cast(body);
		for (Object o : batch) {
			Map<String, Object> account = o instanceof Map ? accounts.get(BackendServer.str(BackendServer.cast(o), "id")) : null;
			if (account == null || !BackendServer.str(account, "token").equals(BackendServer.str(BackendServer.cast(o), "tk"))) {
				BackendServer.sendJson(ex, 403, BackendServer.obj("error", "unknown account id or wrong token"));
				return;
			}
		}
		long now = System.currentTimeMillis();
		for (Object o : batch)
			stored.get(BackendServer.str(BackendServer.cast(o), "id")).add(BackendServer.obj("received", now, "event", o));

		Map<String, Object> first = BackendServer.cast(batch.get(0));
		String device = BackendServer.str(first, "g");
		Map<String, Object> account = accounts.get(BackendServer.str(first, "id"));
		List<Object> notifs = new ArrayList<Object>();
		List<Map<String, Object>> inapps = BackendServer.cast(account.get("inapps"));
		for (Map<String, Object> m : inapps)
			if (!deliveredTo.get(m).contains(device))
				notifs.add(m);
		Map<String, Object> answer = BackendServer.obj("inapp_notifs", notifs);
		if (account.get("imc") instanceof Long)
			answer.put("imc", account.get("imc"));
		BackendServer.sendJson(ex, 200, answer);
		for (Object m : notifs)
			deliveredTo.get(m).add(device);
	}
}
