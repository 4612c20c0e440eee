/*
 * Stand-in for the app maker's PHP API, which can't be had here: a small HTTP server on this
 * machine, JDK only. Its state lives in memory, seeded from seed.txt beside this folder; every
 * answer is computed from the request and that state. It logs each request and what it stored.
 * The first address (R.string.url) answers with the base URL, under which the endpoints live.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the app's HTTP API from memory on the loopback interface: handle routes each request by
 * the last segment of its path to an endpoint method, which reads the URL-encoded form and returns
 * a map that json turns into the response body. Seed records from readSeed fix the profile,
 * locations, gallery, notifications and starting updates, while logins, favourites, loyalty codes
 * and stored forms build up in the maps below as requests arrive. Endpoint work runs under the
 * instance lock, which the public accessors also take, so addUpdate and the read methods can be
 * called while requests are served. Image paths bypass all of this and return the one placeholder
 * file.
 */
public class ApiServer {

	/**
	 * The port main binds; the constructor accepts any port.
	 */
	public static final int PORT = 8089;
	/**
	 * Updates per page in the paged mode of updates: a last_count of 5 returns entries 5 to 9.
	 */
	static final int PAGE_SIZE = 5;

	private final HttpServer server;
	/**
	 * Server start in Unix seconds; seeded updates and notifications get their timestamps as this
	 * minus 60 times their age field, so age is in minutes.
	 */
	private final long startSeconds = System.currentTimeMillis() / 1000;
	/**
	 * Section name to its records in file order, as readSeed builds it; one takes the first record
	 * of a section.
	 */
	private final Map<String, List<Map<String, String>>> seed = new HashMap<>();
	/**
	 * Published updates, kept newest first by addUpdate.
	 */
	private final List<Map<String, String>> updates = new ArrayList<>();
	private final byte[] placeholderImage;

	/**
	 * Request count per full path, such as /api/getUpdates.php; image requests are not counted.
	 */
	private final Map<String, Integer> requests = new HashMap<>();
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	/**
	 * User id to the access token of its latest login.
	 */
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> loyaltyDevices = new HashMap<>();
	/**
	 * Keys of the form clientId/userId; a key present means that favourite is on.
	 */
	private final Set<String> favourites = new HashSet<>();
	/**
	 * User id to the Unix second of that user's last notifications call.
	 */
	private final Map<String, Long> notificationsSeen = new HashMap<>();

	public ApiServer(File dir, int port) throws IOException {
		// An update section must exist here already, because seed.get gives null for a missing
		// section and the loop then throws.
		readSeed(new File(dir, "seed.txt"));
		for (Map<String, String> update : seed.get("update")) {
			addUpdate(update);
		}
		placeholderImage = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
		// Binds to loopback only; a backlog of 0 leaves the queue length to the system, and the
		// single root context sends every path to handle.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		log("listening on 127.0.0.1:" + port);
	}

	public static void main(String[] args) throws IOException {
		new ApiServer(new File(args.length > 0 ? args[0] : "stubs/backend"), PORT);
	}

	public void stop() {
		server.stop(0);
	}

	/** Publishes an update, as the restaurant does from the maker's panel. */
	public synchronized void addUpdate(Map<String, String> update) {
		Map<String, String> copy = new LinkedHashMap<>(update);
		// A seeded timestamp is kept; otherwise age counts back from start, so age 30 gives
		// startSeconds minus 1800, and no age gives startSeconds.
		copy.putIfAbsent("timestamp", String.valueOf(startSeconds - 60 * Long.parseLong(copy.getOrDefault("age", "0"))));
		updates.add(copy);
		// Sorting after each add keeps the list newest first; List.sort is stable, so equal
		// timestamps stay in the order added.
		updates.sort((a, b) -> Long.compare(Long.parseLong(b.get("timestamp")), Long.parseLong(a.get("timestamp"))));
	}

	/** How many requests reached a path. */
	public synchronized int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	public synchronized boolean isFavourite(String clientId, String userId) {
		return favourites.contains(clientId + "/" + userId);
	}

	/** The forms stored by an endpoint, oldest first. */
	public synchronized List<Map<String, String>> received(String endpoint) {
		// A new list, so callers can't change the stored one; the form maps in it are the stored
		// ones.
		return new ArrayList<>(received.getOrDefault(endpoint, Collections.emptyList()));
	}

	private void readSeed(File file) throws IOException {
		Map<String, String> record = null;
		// A [name] line opens a new record appended to that section, and each key=value line after
		// it goes into the current record, split at the first '=' so values may contain '='. A key
		// line before any header, or one without '=', throws.
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				record = new LinkedHashMap<>();
				seed.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>()).add(record);
			} else {
				int eq = line.indexOf('=');
				record.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
	}

	private Map<String, String> one(String section) {
		return seed.get(section).get(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The Host header the client used becomes the base of every returned URL, so links point
		// back at this server under whatever name reached it.
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
		// Every image path gets the same placeholder bytes; these requests skip form reading and
		// the request counter.
		if (path.startsWith("/api/images/")) {
			log("GET " + path);
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			send(exchange, 200, placeholderImage);
			return;
		}
		// The body is parsed as a form whatever the method, and logged as POST.
		Map<String, String> form = readForm(exchange.getRequestBody());
		log("POST " + path + " " + form);
		Object answer;
		// Counting and answering share the instance lock with the public methods, so endpoint
		// state changes one request at a time.
		synchronized (this) {
			requests.merge(path, 1, Integer::sum);
			answer = path.equals("/") ? baseUrl(base) : answer(path.substring(path.lastIndexOf('/') + 1), form, base);
		}
		// Unknown endpoints get a plain-text 404; endpoint errors such as a wrong client id still
		// come back as 200 with error 1.
		if (answer == null) {
			send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json = json(answer);
		log("  -> " + json);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
	}

	private Map<String, Object> baseUrl(String base) {
		Map<String, Object> answer = ok();
		answer.put("base_url", base);
		// Both values come from the first versions record and are sent as JSON numbers; a value
		// that isn't an integer throws here.
		answer.put("available_version", Integer.parseInt(one("versions").get("available")));
		answer.put("restricted", Integer.parseInt(one("versions").get("restricted")));
		return answer;
	}

	private Object answer(String endpoint, Map<String, String> form, String base) {
		// The first profile record's id is the only client id accepted; the gallery endpoint reads
		// it from custom_app_id, the others from client_id.
		String clientId = one("profile").get("id");
		switch (endpoint) {
		case "getUpdates.php":
			return clientId.equals(form.get("client_id")) ? updates(form, base) : error("Unknown client");
		case "get_client_location_details.php":
			return clientId.equals(form.get("client_id")) ? locations() : error("Unknown client");
		case "image_gallery.php":
			return clientId.equals(form.get("custom_app_id")) ? gallery(base) : error("Unknown client");
		case "favorites.php":
			return favourite(form);
		case "user_registration.php":
			// Each store call lists its required fields and the key its message goes under;
			// reservation alone uses message instead of error_msg.
			return store(endpoint, form, "error_msg", "Name", "Mobile", "Email");
		case "custom_app_feedback.php":
			return store(endpoint, form, "error_msg", "user_name", "location", "client_id", "text");
		case "reservation.php":
			return store(endpoint, form, "message", "name", "client_id");
		case "app_exceptions.php":
			return store(endpoint, form, "error_msg", "cause_of_error", "app_id");
		case "click_log.php":
			return store(endpoint, form, "error_msg", "client_id", "action");
		case "little_italy_loyalty.php":
			return loyalty(form);
		case "login.php":
			return login(form);
		case "logout.php":
			return logout(form);
		case "notifications.php":
			return notifications(form);
		default:
			return null;
		}
	}

	/**
	 * last_count 0 with last_fetch a timestamp: the updates newer than it ("1": the newest page);
	 * last_fetch "1" with last_count n: the page after the first n.
	 */
	private Map<String, Object> updates(Map<String, String> form, String base) {
		// With 12 updates and no fields, last_fetch is 1 and last_count 0, so the paged branch
		// returns entries 0 to 4; last_count 10 gives entries 10 and 11, and last_count 20 an
		// empty page, since both ends are capped at the size.
		String lastFetch = form.getOrDefault("last_fetch", "1");
		int lastCount = Integer.parseInt(form.getOrDefault("last_count", "0"));
		List<Map<String, String>> page = new ArrayList<>();
		// Fetch mode returns every update newer than last_fetch with no page limit; a nonzero
		// last_count always takes the paged branch, even with a timestamp.
		if (lastCount == 0 && !lastFetch.equals("1")) {
			for (Map<String, String> update : updates) {
				if (Long.parseLong(update.get("timestamp")) > Long.parseLong(lastFetch)) {
					page.add(update);
				}
			}
		} else {
			page = updates.subList(Math.min(lastCount, updates.size()), Math.min(lastCount + PAGE_SIZE, updates.size()));
		}
		Map<String, String> profile = one("profile");
		List<Object> data = new ArrayList<>();
		for (Map<String, String> update : page) {
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("update_id", update.get("id"));
			row.put("profile_picture", base + "images/logo/1.png");
			row.put("update_timestamp", update.get("timestamp"));
			row.put("name", profile.get("company"));
			row.put("msg", update.get("msg"));
			row.put("user_id", profile.get("id"));
			// A media value of 3 becomes base plus images/3.png, which the image path serves as
			// the placeholder; no media gives an empty link.
			row.put("media_link", update.containsKey("media") ? base + "images/" + update.get("media") + ".png" : "");
			row.put("media_height", update.getOrDefault("media_height", ""));
			row.put("media_width", update.getOrDefault("media_width", ""));
			row.put("update_link", update.getOrDefault("update_link", ""));
			// Keys of the first app record are added to every row and override row keys of the
			// same name.
			row.putAll(one("app"));
			data.add(row);
		}
		Map<String, Object> answer = ok();
		answer.put("profile_details", Collections.singletonList(profile));
		answer.put("data", data);
		return answer;
	}

	private Map<String, Object> locations() {
		// Cities keep the order in which each first appears in the seed, and each location carries
		// all its seed keys.
		Map<String, List<Object>> byCity = new LinkedHashMap<>();
		for (Map<String, String> location : seed.get("location")) {
			byCity.computeIfAbsent(location.get("city"), k -> new ArrayList<>()).add(location);
		}
		Map<String, Object> answer = ok();
		answer.put("data", byCity);
		return answer;
	}

	/** Each list's images, numbered from 1 and listed last first. */
	private Map<String, Object> gallery(String base) {
		// Unlike the other answers, this one has no error key.
		Map<String, Object> answer = new LinkedHashMap<>();
		for (Map.Entry<String, String> list : one("gallery").entrySet()) {
			List<Object> urls = new ArrayList<>();
			// dishes=3 yields images/dishes/3.png, then 2, then 1; a count of 0 gives an empty
			// list.
			for (int n = Integer.parseInt(list.getValue()); n >= 1; n--) {
				urls.add(base + "images/" + list.getKey() + "/" + n + ".png");
			}
			answer.put(list.getKey(), urls);
		}
		return answer;
	}

	private Map<String, Object> favourite(Map<String, String> form) {
		// This endpoint reads clientId and userId in camel case and checks no login token.
		if (isEmpty(form.get("clientId")) || isEmpty(form.get("userId"))) {
			return error("Please log in to keep favourites");
		}
		String key = form.get("clientId") + "/" + form.get("userId");
		// Each call toggles: a new key is added and answered with ok 1, an existing key is removed
		// and answered with ok 0.
		boolean added = favourites.add(key);
		if (!added) {
			favourites.remove(key);
		}
		log("  stored favourite " + key + " = " + added);
		Map<String, Object> answer = ok();
		answer.put("data", Collections.singletonList(Collections.singletonMap("ok", added ? "1" : "0")));
		return answer;
	}

	/** Stores the form when every required field is there; the message goes under messageKey. */
	private Map<String, Object> store(String endpoint, Map<String, String> form, String messageKey, String... required) {
		for (String field : required) {
			// The first missing or blank field in the listed order is reported.
			if (isEmpty(form.get(field))) {
				Map<String, Object> answer = error("Missing " + field);
				// Moves the message under messageKey, so a reservation without a name answers
				// error 1 with message Missing name.
				answer.put(messageKey, answer.remove("error_msg"));
				return answer;
			}
		}
		// The whole form is kept, extra fields included; login counts these forms by their
		// user_id.
		received.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
		log("  stored " + endpoint + " #" + received.get(endpoint).size());
		Map<String, Object> answer = ok();
		answer.put(messageKey, "Received");
		return answer;
	}

	/** One loyalty code belongs to the first device that sends it. */
	private Map<String, Object> loyalty(Map<String, String> form) {
		String code = form.get("code");
		String device = form.get("mac_id");
		if (isEmpty(code) || isEmpty(device)) {
			return error("Missing code or device");
		}
		// putIfAbsent returns the earlier device, so the same device may resend its code while the
		// code stays bound to the first device.
		String owner = loyaltyDevices.putIfAbsent(code, device);
		if (owner != null && !owner.equals(device)) {
			return error("This loyalty ID is used on another device");
		}
		log("  stored loyalty " + code + " -> " + device);
		return ok();
	}

	private Map<String, Object> login(Map<String, String> form) {
		String userId = form.get("fb_id");
		if (isEmpty(userId) || isEmpty(form.get("fb_access_token"))) {
			return error("Facebook login missing");
		}
		// Each login issues a fresh random token and replaces the user's earlier one, which then
		// stops passing loggedIn.
		String token = UUID.randomUUID().toString();
		tokens.put(userId, token);
		int submitted = 0;
		// The score is 100 for each stored form from any endpoint whose user_id equals the fb_id;
		// two such forms give 200, sent as a string.
		for (List<Map<String, String>> forms : received.values()) {
			for (Map<String, String> stored : forms) {
				submitted += userId.equals(stored.get("user_id")) ? 1 : 0;
			}
		}
		log("  stored session of " + userId);
		Map<String, Object> answer = ok();
		answer.put("user_id", userId);
		answer.put("access_token", token);
		answer.put("score", String.valueOf(100 * submitted));
		return answer;
	}

	private boolean loggedIn(Map<String, String> form) {
		// The user_id and accessToken fields must match the token of that user's latest login; a
		// missing user_id finds no token and fails.
		String token = tokens.get(form.get("user_id"));
		return token != null && token.equals(form.get("accessToken"));
	}

	private Map<String, Object> logout(Map<String, String> form) {
		if (!loggedIn(form)) {
			return error("Not logged in");
		}
		// Removing the token makes later calls with it fail until the next login.
		tokens.remove(form.get("user_id"));
		log("  ended session of " + form.get("user_id"));
		return ok();
	}

	/** All notifications, newest first; count is how many came since the user last asked. */
	private Map<String, Object> notifications(Map<String, String> form) {
		if (!loggedIn(form)) {
			return error("Invalid user");
		}
		// A user who has never asked starts at 0, so the first call counts every notification.
		long seenUntil = notificationsSeen.getOrDefault(form.get("user_id"), 0L);
		List<Map<String, String>> list = new ArrayList<>();
		int count = 0;
		for (Map<String, String> notification : seed.get("notification")) {
			// Recomputed from age on each call, as for seeded updates.
			long timestamp = startSeconds - 60 * Long.parseLong(notification.get("age"));
			Map<String, String> row = new LinkedHashMap<>();
			row.put("id", notification.get("id"));
			row.put("title", notification.get("title"));
			row.put("message", notification.get("message"));
			row.put("timestamp", String.valueOf(timestamp));
			list.add(row);
			// Only notifications newer than the previous call count; with non-negative ages every
			// seeded timestamp lies at or before start, so after a first call the count is 0.
			count += timestamp > seenUntil ? 1 : 0;
		}
		list.sort((a, b) -> Long.compare(Long.parseLong(b.get("timestamp")), Long.parseLong(a.get("timestamp"))));
		// Stored after counting, so each call's count is measured against the previous call.
		notificationsSeen.put(form.get("user_id"), System.currentTimeMillis() / 1000);
		Map<String, Object> answer = ok();
		answer.put("count", count);
		answer.put("data", list);
		return answer;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("error", 0);
		return answer;
	}

	private static Map<String, Object> error(String message) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("error", 1);
		answer.put("error_msg", message);
		return answer;
	}

	private static boolean isEmpty(String value) {
		// Whitespace-only values count as empty.
		return value == null || value.trim().isEmpty();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new LinkedHashMap<>();
		// Pairs without '=' or with an empty name are dropped, so an empty body gives an empty
		// map; a repeated name keeps its last value, and URLDecoder turns + into a space.
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// The exact body length is sent as the content length; closing the body stream completes
		// the exchange.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Maps become objects, lists arrays, numbers bare digits, and anything else the quoted text of
	 * toString, so keys always come out as strings.
	 */
	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				// A length above 1 means something follows the opening brace, so a comma goes
				// before the next entry.
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				// Control characters become six-character escapes, so a tab is written as
				// backslash u0009.
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private static void log(String message) {
		System.out.println("[api stand-in] " + message);
	}
}
