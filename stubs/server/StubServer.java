/*
 * Stand-in for the app's servers: the main REST API (/api/), the data server (/data/), the push
 * server (/push/), the chat shoutbox (/chat/), the bonus-deals partner API (/bonus/), tracking
 * (/tracking/), the web pages (/web/<name>) and redirect links (/goto/<name>), all in one local HTTP server. The real hosts are
 * not reachable from the build and tests, so the app's countries.json points every service at
 * this server (http://127.0.0.1:8089 by default). It keeps its state in memory, seeded from the
 * classpath resource server/seed.json, and computes every answer from the request and that state.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StubServer {

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	private static final Set<String> CREATABLE_TYPES = new TreeSet<>(Arrays.asList("userdeal", "usergadget", "beratung"));

	private final HttpServer http;
	private final String base;
	private final String apiToken = System.getProperty("stub.api.token", "local-api-token");
	private final String pushToken = System.getProperty("stub.push.token", "local-push-token");
	private final String chatKey = System.getProperty("stub.chat.key", "YOUR_CHAT_API_KEY");
	private final String[] chatSalt = System.getProperty("stub.chat.salt", "SALT_PART_1,SALT_PART_2,SALT_PART_3").split(",");
	private final String bonusAppId = System.getProperty("stub.bonus.appid", "YOUR_BONUS_DEALS_APP_ID");
	private final String bonusKey = System.getProperty("stub.bonus.key", "YOUR_API_KEY");
	private final String bonusSalt = System.getProperty("stub.bonus.salt", "YOUR_SIGNING_SALT");
	private final long start = System.currentTimeMillis();
	private final AtomicLong ids = new AtomicLong(100000);
	private final Random random = new Random();
	private final JsonObject seed;

	private final Map<Long, JsonObject> users = new LinkedHashMap<>();
	private final Map<Long, JsonObject> categories = new LinkedHashMap<>();
	private final Map<Long, JsonObject> posts = new LinkedHashMap<>();
	private final Map<Long, JsonObject> comments = new LinkedHashMap<>();
	private final List<JsonObject> shopRatings = new ArrayList<>();
	private final Map<Long, JsonObject> bonusOffers = new LinkedHashMap<>();
	private final List<JsonObject> notifications = new ArrayList<>();
	private final Map<Long, JsonObject> shouts = new LinkedHashMap<>();
	private final Map<Long, Long> deletedShouts = new LinkedHashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<Long, Set<Long>> favorites = new HashMap<>();
	private final Map<String, Integer> votes = new HashMap<>();
	private final Map<String, String> transactions = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, JsonObject> devices = new LinkedHashMap<>();
	private final List<JsonObject> deviceEvents = new ArrayList<>();
	private final Map<String, JsonObject> trackedDevices = new LinkedHashMap<>();
	private final List<JsonObject> passwordResets = new ArrayList<>();
	private final List<JsonObject> bonusClicks = new ArrayList<>();
	private long listsModified;

	private StubServer(int port) throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("/server/seed.json")) {
			seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		load();
		http.createContext("/", this::handle);
	}

	public static StubServer start(int port) throws IOException {
		StubServer server = new StubServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public String getBaseUrl() {
		return base;
	}

	/** Publishes a notice now, as the editors do while the apps run. */
	public synchronized void addNotification(String message) {
		long now = System.currentTimeMillis();
		notifications.add(obj("id", notifications.size() + 1, "message", message, "level", "info", "min_version", 0, "max_version", Long.MAX_VALUE,
				"created", now, "expires_at", now + 86400000L));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(Integer.getInteger("stub.server.port", 8089));
		System.out.println("StubServer listening on " + server.base);
	}

	private static void failIf(boolean condition, int code, String resource, String field, String errorCode, String message) {
		if (condition) {
			throw new ApiError(code, resource, field, errorCode, message);
		}
	}

	/** Builds a JSON object from alternating keys and values. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	private static JsonObject statusJson(long id, String status, String message) {
		return obj("id", id, "status", status, "message", message);
	}

	// ---------------------------------------------------------------- seed

	private long ago(JsonObject o, String key) {
		return start - (o.has(key) ? o.get(key).getAsLong() : 0) * 60000L;
	}

	/** Seed times are relative ("age" in minutes before start, "expires" in minutes after it, "expires_days"). */
	private List<JsonObject> seeded(String key) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			o.addProperty("created", ago(o, "age"));
			o.addProperty("modified", ago(o, "age"));
			if (o.has("expires")) {
				o.addProperty("expires", start + o.get("expires").getAsLong() * 60000L);
			}
			if (o.has("expires_days")) {
				o.addProperty("expires_at", start + o.get("expires_days").getAsLong() * 86400000L);
			}
			list.add(o);
		}
		return list;
	}

	private void load() {
		seeded("users").forEach(u -> users.put(id(u), merge(u, obj("created", start - id(u) * 86400000L * 30))));
		seeded("categories").forEach(c -> categories.put(id(c), c));
		seeded("posts").forEach(p -> posts.put(id(p), p));
		seeded("comments").forEach(c -> comments.put(id(c), c));
		seeded("shop_ratings").forEach(r -> shopRatings.add(merge(r, obj("id", ids.incrementAndGet()))));
		seeded("bonus_offers").forEach(b -> bonusOffers.put(id(b), b));
		notifications.addAll(seeded("notifications"));
		for (JsonObject s : seeded("shouts")) {
			JsonObject shout = obj("i", s.get("id"), "d", ago(s, "age") / 1000, "user_id", s.get("user"), "n", s.get("name"), "m", s.get("message"),
					"a", s.get("user").getAsLong() > 0 ? avatarUrl(s.get("user").getAsLong()) : "", "s", s.get("source"));
			shouts.put(s.get("id").getAsLong(), shout);
			if (s.has("deleted_age")) {
				deletedShouts.put(s.get("id").getAsLong(), ago(s, "deleted_age") / 1000);
			}
		}
		listsModified = start;
	}

	// ---------------------------------------------------------------- http plumbing

	private static final class Req {
		String method;
		String path;
		Map<String, String> query = new HashMap<>();
		Headers headers;
		byte[] body;
		private JsonObject json;

		String q(String key) {
			String v = query.get(key);
			return v == null || v.isEmpty() ? null : v;
		}

		int qi(String key, int def) {
			return (int) ql(key, def);
		}

		long ql(String key, long def) {
			try {
				return q(key) == null ? def : Long.parseLong(q(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		JsonObject json() {
			if (json == null) {
				try {
					JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
					json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
				} catch (RuntimeException e) {
					throw new ApiError(400, "request", "body", "invalid", "Der Inhalt ist kein gueltiges JSON.");
				}
			}
			return json;
		}

		String str(String key) {
			JsonElement e = json().get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}
	}

	private static final class Res {
		final int code;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** An error answered with the body the app's ErrorResponse reads. */
	private static final class ApiError extends RuntimeException {
		final int code;
		final String resource, field, errorCode;

		ApiError(int code, String resource, String field, String errorCode, String message) {
			super(message);
			this.code = code;
			this.resource = resource;
			this.field = field;
			this.errorCode = errorCode;
		}
	}

	private static Res json(int code, Object body) {
		return new Res(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Res html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			r.path = ex.getRequestURI().getRawPath();
			r.headers = ex.getRequestHeaders();
			String rawQuery = ex.getRequestURI().getRawQuery();
			if (rawQuery != null) {
				for (String pair : rawQuery.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						r.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			r.body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				res = route(r);
			}
		} catch (ApiError | NumberFormatException ex2) {
			ApiError e = ex2 instanceof ApiError ? (ApiError) ex2 : new ApiError(400, "request", "parameter", "invalid", "Ungueltige Zahl: " + ex2.getMessage());
			JsonArray errors = new JsonArray();
			errors.add(obj("resource", e.resource, "field", e.field, "code", e.errorCode, "message", e.getMessage()));
			res = json(e.code, obj("message", e.getMessage(), "errors", errors));
		} catch (RuntimeException e) {
			res = json(500, obj("message", String.valueOf(e), "errors", new JsonArray()));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		for (Map.Entry<String, String> h : res.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		boolean noBody = res.code == 204 || res.code == 304 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(res.code, noBody ? -1 : res.body.length);
		if (!noBody) {
			ex.getResponseBody().write(res.body);
		}
		ex.close();
	}

	private Matcher m;

	private boolean is(Req r, String method, String regex) {
		if (!method.equals(r.method) && !("GET".equals(method) && "HEAD".equals(r.method))) {
			return false;
		}
		m = Pattern.compile(regex).matcher(r.path);
		return m.matches();
	}

	private long g(int group) {
		return Long.parseLong(m.group(group));
	}

	private Res route(Req r) {
		String p = r.path;
		String[] prefixes = {"/api", "/data", "/push", "/chat", "/bonus", "/tracking", "/web", "/goto"};
		String service = "/api";
		for (String prefix : prefixes) {
			if (p.equals(prefix) || p.startsWith(prefix + "/")) {
				service = prefix;
				r.path = p.substring(prefix.length());
				break;
			}
		}
		Res res;
		switch (service) {
			case "/data": res = data(r); break;
			case "/push": res = push(r); break;
			case "/chat": res = chat(r); break;
			case "/bonus": res = bonus(r); break;
			case "/tracking": res = tracking(r); break;
			case "/web": res = web(r); break;
			case "/goto": res = goTo(r); break;
			default: res = api(r);
		}
		failIf(res == null, 404, "route", "path", "invalid", "Unbekannter Pfad: " + r.method + " " + p);
		return res;
	}

	// ---------------------------------------------------------------- main API

	private Res api(Req r) {
		failIf(!apiToken.equals(r.headers.getFirst("Authorization")), 401, "authorization", "token", "invalid", "Ungueltiges API-Token.");
		if (is(r, "GET", "/posts/random")) {
			List<JsonObject> list = select(p -> "post".equals(p.get("type").getAsString()) && "publish".equals(status(p)));
			return list.isEmpty() ? null : json(200, deal(list.get(random.nextInt(list.size())), false, 0));
		}
		if (is(r, "GET", "/posts/url")) {
			return json(200, deal(postByUrl(r.q("url")), true, 0));
		}
		if (is(r, "GET", "/posts/(\\d+)")) {
			return json(200, deal(post(g(1)), true, session(r, false)));
		}
		if (is(r, "GET", "/posts/([a-z_]+)")) {
			return json(200, listPosts(r, m.group(1)));
		}
		if (is(r, "GET", "/posts")) {
			Map<Long, Integer> order = new HashMap<>();
			for (String id : csv(r.q("id"))) {
				order.putIfAbsent(Long.valueOf(id), order.size());
			}
			Set<Long> terms = terms(r.q("term"));
			List<JsonObject> list = select(p -> order.containsKey(id(p)) && inTerms(p, terms) && !"pending".equals(status(p)));
			list.sort(Comparator.comparing(p -> order.get(id(p))));
			return json(200, page(list, r, false));
		}
		if (is(r, "POST", "/posts")) {
			return createPost(r);
		}
		if (is(r, "POST", "/posts/(\\d+)/rate")) {
			return rate(r, post(g(1)));
		}
		if (is(r, "GET", "/posts/(\\d+)/comments")) {
			long postId = id(post(g(1)));
			return json(200, comments(r, c -> c.get("post").getAsLong() == postId, false));
		}
		if (is(r, "POST", "/posts/(\\d+)/comments")) {
			return createComment(r, post(g(1)), null);
		}
		if (is(r, "POST", "/posts/(\\d+)/comments/(\\d+)/comments")) {
			return createComment(r, post(g(1)), comment(g(2)));
		}
		if (is(r, "GET", "/comments")) {
			return json(200, comments(r, c -> true, true));
		}
		if (is(r, "GET", "/comments/(\\d+)/comments")) {
			long parent = id(comment(g(1)));
			return json(200, comments(r, c -> c.has("parent") && c.get("parent").getAsLong() == parent, false));
		}
		if (is(r, "POST", "/posts/(\\d+)/thumbnail")) {
			JsonObject post = post(g(1));
			String url = upload(r, "post:" + id(post), "thumbnail");
			post.addProperty("thumb", url);
			post.addProperty("modified", System.currentTimeMillis());
			return uploaded(id(post), url);
		}
		if (is(r, "POST", "/comments/(\\d+)/image")) {
			JsonObject c = comment(g(1));
			String url = upload(r, "comment:" + id(c), "image");
			if (!c.has("images")) {
				c.add("images", new JsonArray());
			}
			c.getAsJsonArray("images").add(url);
			return uploaded(id(c), url);
		}
		if (is(r, "POST", "/sessions")) {
			return login(r);
		}
		if (is(r, "POST", "/users")) {
			return register(r);
		}
		if (is(r, "POST", "/users/lost-password")) {
			String name = r.str("username");
			JsonObject user = name == null ? null : userByName(name);
			failIf(user == null, 422, "user", "username", "invalid", "Kein Konto mit diesem Namen oder dieser E-Mail-Adresse.");
			passwordResets.add(obj("user", id(user), "token", UUID.randomUUID().toString(), "created_at", date(System.currentTimeMillis())));
			return json(200, obj("success", true));
		}
		if (is(r, "GET", "/users/(\\d+)/feed")) {
			return json(200, feed(r));
		}
		if (is(r, "GET", "/users/(\\d+)/profile")) {
			long userId = g(1);
			long viewer = session(r, false);
			failIf(!users.containsKey(userId), 404, "user", "id", "invalid", "Unbekannter Benutzer.");
			Res res = new Res("HEAD".equals(r.method) ? 200 : 302, "text/plain", new byte[0]);
			res.headers.put("Location", base + "/web/profile/" + userId + (viewer == userId ? "?own=1" : ""));
			return res;
		}
		if (is(r, "GET", "/terms/(\\d+)/shop_ratings")) {
			return json(200, shopRatings(r, category(g(1))));
		}
		if (is(r, "GET", "/terms/([a-z_]+)")) {
			return json(200, terms(r, m.group(1)));
		}
		if (is(r, "PUT", "/users/(\\d+)/favorites") || is(r, "POST", "/users/(\\d+)/favorites") || is(r, "DELETE", "/users/(\\d+)/favorites/(\\d+)")) {
			return favorites(r);
		}
		if (is(r, "GET", "/notifications")) {
			return json(200, notifications(r));
		}
		if (is(r, "GET", "/search/posts")) {
			List<String> words = Arrays.stream(String.valueOf(r.q("q")).toLowerCase(Locale.ROOT).split("\\s+"))
					.filter(w -> !w.isEmpty() && !"null".equals(w)).collect(Collectors.toList());
			failIf(words.isEmpty(), 422, "search", "q", "invalid", "Bitte einen Suchbegriff angeben.");
			String status = r.q("status");
			return json(200, page(select(p -> listed(p, status) && words.stream().allMatch(w -> text(p).contains(w))), r, false));
		}
		if (is(r, "GET", "/contents/fixed")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("fixed")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject post = posts.get(f.get("post").getAsLong());
				if (post != null && "publish".equals(status(post))) {
					list.add(obj("id", f.get("id"), "page", f.get("page"), "position", f.get("position"), "priority", f.get("priority"), "content", deal(post, false, 0)));
				}
			}
			return json(200, obj("post", list));
		}
		return null;
	}

	private static List<String> csv(String value) {
		List<String> out = new ArrayList<>();
		if (value != null) {
			for (String s : value.split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}

	private static long id(JsonObject o) {
		return o.get("id").getAsLong();
	}

	private JsonObject post(long id) {
		JsonObject p = posts.get(id);
		failIf(p == null, 404, "post", "id", "invalid", "Beitrag " + id + " gibt es nicht.");
		return p;
	}

	private JsonObject comment(long id) {
		JsonObject c = comments.get(id);
		failIf(c == null, 404, "comment", "id", "invalid", "Kommentar " + id + " gibt es nicht.");
		return c;
	}

	private JsonObject category(long id) {
		JsonObject c = categories.get(id);
		failIf(c == null, 404, "term", "id", "invalid", "Kategorie " + id + " gibt es nicht.");
		return c;
	}

	private JsonObject postByUrl(String url) {
		if (url != null) {
			Matcher mm = Pattern.compile("/posts/(\\d+)").matcher(url);
			if (mm.find() && posts.containsKey(Long.valueOf(mm.group(1)))) {
				return posts.get(Long.valueOf(mm.group(1)));
			}
		}
		throw new ApiError(404, "post", "url", "invalid", "Zu dieser Adresse gibt es keinen Beitrag.");
	}

	/** Session token from body session_id, query session_id or header X-Session-Id; 0 for none. */
	private long session(Req r, boolean required) {
		String token = r.q("session_id");
		if (token == null && r.body.length > 0 && r.headers.getFirst("Content-Type") != null && r.headers.getFirst("Content-Type").contains("json")) {
			token = r.str("session_id");
		}
		if (token == null) {
			token = r.headers.getFirst("X-Session-Id");
		}
		if (token == null || token.isEmpty()) {
			failIf(required, 401, "session", "session_id", "missing", "Bitte melde dich an.");
			return 0;
		}
		Long user = sessions.get(token);
		failIf(user == null, 401, "session", "session_id", "invalid", "Die Sitzung ist abgelaufen.");
		return user;
	}

	private String status(JsonObject p) {
		String s = p.get("status").getAsString();
		if ("publish".equals(s) && p.has("expires") && p.get("expires").getAsLong() < System.currentTimeMillis()) {
			return "expired";
		}
		return s;
	}

	private boolean listed(JsonObject p, String statusFilter) {
		String s = status(p);
		return statusFilter != null ? statusFilter.equals(s) : "publish".equals(s) || "expired".equals(s);
	}

	private List<JsonObject> select(Predicate<JsonObject> filter) {
		List<JsonObject> list = posts.values().stream().filter(filter).collect(Collectors.toList());
		list.sort(Comparator.comparingLong((JsonObject p) -> p.get("created").getAsLong()).reversed());
		return list;
	}

	private Set<Long> terms(String csv) {
		Set<Long> out = new LinkedHashSet<>();
		for (String s : csv(csv)) {
			try {
				long id = Long.parseLong(s); // a negative id excludes its category, as the app's filters send them
				out.add(id);
				categories.values().stream().filter(c -> c.has("parent") && c.get("parent").getAsLong() == Math.abs(id)).forEach(c -> out.add(Long.signum(id) * id(c)));
			} catch (NumberFormatException e) {
				throw new ApiError(422, "post", "term", "invalid", "Ungueltige Kategorie: " + s);
			}
		}
		return out;
	}

	private static boolean inTerms(JsonObject p, Set<Long> terms) {
		boolean in = terms.stream().noneMatch(t -> t > 0);
		for (JsonElement c : p.getAsJsonArray("cats")) {
			if (terms.contains(-c.getAsLong())) {
				return false;
			}
			in |= terms.contains(c.getAsLong());
		}
		return in;
	}

	private static double number(JsonObject meta, String... keys) {
		for (String key : keys) {
			if (meta.has(key) && meta.get(key).isJsonPrimitive()) {
				try {
					return meta.get(key).getAsDouble();
				} catch (NumberFormatException ignored) {
				}
			}
		}
		return Double.NaN;
	}

	private static boolean flag(JsonObject meta, String... keys) {
		for (String key : keys) {
			if (meta.has(key) && meta.get(key).isJsonPrimitive() && ("true".equals(meta.get(key).getAsString()) || "1".equals(meta.get(key).getAsString()))) {
				return true;
			}
		}
		return false;
	}

	private static String text(JsonObject p) {
		JsonObject meta = p.getAsJsonObject("meta");
		return (p.get("title").getAsString() + " " + p.get("excerpt").getAsString() + " " + p.get("content").getAsString().replaceAll("<[^>]*>", " ")
				+ " " + (meta.has("shop_label") ? meta.get("shop_label").getAsString() : "")).toLowerCase(Locale.ROOT);
	}

	private JsonArray listPosts(Req r, String type) {
		Set<String> types = new LinkedHashSet<>(csv(r.q("types")));
		boolean frontpage = r.qi("frontpage", 0) == 1;
		Set<Long> terms = terms(r.q("term"));
		String status = r.q("status");
		return page(select(p -> {
			String t = p.get("type").getAsString();
			JsonObject meta = p.getAsJsonObject("meta");
			boolean typeMatch;
			if ("top".equals(type)) {
				typeMatch = flag(meta, "tmx_top_deal", "coupon_top");
			} else if ("free".equals(type)) {
				typeMatch = "free".equals(t) || "post".equals(t) && number(meta, "deal_price", "price") == 0;
			} else {
				typeMatch = type.equals(t) || types.contains(t);
			}
			if (frontpage && !type.equals(t) && !(p.has("front") && p.get("front").getAsBoolean())) {
				typeMatch = false;
			}
			return typeMatch && listed(p, status) && inTerms(p, terms);
		}), r, false);
	}

	private JsonArray feed(Req r) {
		Set<Long> terms = terms(r.q("term"));
		List<String> keywords = csv(r.q("keyword")).stream().map(k -> k.toLowerCase(Locale.ROOT)).collect(Collectors.toList());
		boolean top = r.qi("top_posts", 0) == 1;
		String status = r.q("status");
		return page(select(p -> {
			JsonObject meta = p.getAsJsonObject("meta");
			boolean match = top && flag(meta, "tmx_top_deal", "coupon_top", "deal_hot")
					|| !terms.isEmpty() && inTerms(p, terms)
					|| keywords.stream().anyMatch(k -> text(p).contains(k));
			return match && !"app_action".equals(p.get("type").getAsString()) && listed(p, status);
		}), r, false);
	}

	private JsonArray page(List<JsonObject> list, Req r, boolean isComments) {
		int perPage = Math.max(1, Math.min(100, r.qi("per_page", 15)));
		int page = Math.max(1, r.qi("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
			out.add(isComments ? list.get(i) : deal(list.get(i), false, 0));
		}
		return out;
	}

	private String date(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		return format.format(new Date(millis));
	}

	private String image(String name, int w, int h) {
		return base + "/data/images/" + name + ".png?w=" + w + "&h=" + h;
	}

	private String avatarUrl(long userId) {
		return image("avatar-" + userId, 96, 96);
	}

	private JsonElement abs(JsonElement e) {
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(web|data|bonus)/.*")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), abs(en.getValue())));
			return o;
		}
		return e;
	}

	private JsonObject userJson(long userId) {
		JsonObject u = users.get(userId);
		if (u == null) {
			return null;
		}
		return obj("id", userId, "created_at", date(u.get("created").getAsLong()), "display_name", u.get("display_name"), "avatar", avatarUrl(userId),
				"meta_fields", obj("wp_role", u.get("role")));
	}

	private JsonObject accountJson(JsonObject u) {
		return obj("id", id(u), "email", u.get("email"), "display_name", u.get("display_name"), "avatar", avatarUrl(id(u)));
	}

	private JsonObject categoryJson(JsonObject c, boolean withChildren) {
		long id = id(c);
		JsonObject o = obj("id", id, "title", c.get("title"), "type", c.get("type"), "parent", c.get("parent"));
		JsonObject meta = c.has("meta") ? abs(c.get("meta")).getAsJsonObject() : new JsonObject();
		if ("shop".equals(c.get("type").getAsString())) {
			List<JsonObject> ratings = shopRatings.stream().filter(s -> s.get("shop").getAsLong() == id).collect(Collectors.toList());
			meta.addProperty("shop_rating_count", ratings.size());
			meta.addProperty("shop_rating_avg", ratings.stream().mapToInt(s -> s.get("rating").getAsInt()).average().orElse(0));
			meta.addProperty("shop_logo", image("shop-" + id, 120, 60));
			meta.addProperty("shop_favicon", image("shop-" + id, 32, 32));
		}
		o.add("meta_fields", meta);
		if (withChildren) {
			JsonArray children = new JsonArray();
			categories.values().stream().filter(k -> k.has("parent") && k.get("parent").getAsLong() == id).forEach(k -> children.add(categoryJson(k, true)));
			o.add("children", children);
		}
		return o;
	}

	private List<JsonObject> visibleComments(Predicate<JsonObject> filter) {
		return comments.values().stream().filter(c -> "1".equals(c.get("status").getAsString()) && filter.test(c)).collect(Collectors.toList());
	}

	private JsonObject deal(JsonObject p, boolean detail, long viewer) {
		long id = id(p);
		String type = p.get("type").getAsString();
		JsonObject o = obj("id", id, "created_at", date(p.get("created").getAsLong()), "modified_at", date(p.get("modified").getAsLong()),
				"title", p.get("title"), "excerpt", p.get("excerpt"), "content", p.get("content"),
				"comment_count", visibleComments(c -> c.get("post").getAsLong() == id).size(), "url", base + "/web/posts/" + id, "type", type, "status", status(p));
		JsonArray cats = new JsonArray();
		for (JsonElement c : p.getAsJsonArray("cats")) {
			if (categories.containsKey(c.getAsLong())) {
				cats.add(categoryJson(categories.get(c.getAsLong()), false));
			}
		}
		o.add("categories", cats);
		JsonObject thumbs = new JsonObject();
		String[][] sizes = {{"small", "80", "80"}, {"medium", "240", "160"}, {"large", "640", "400"}, {"deal_detail", "640", "360"},
				{"deal_list", "320", "200"}, {"magazine_list", "160", "100"}, {"top_deal_slider", "640", "260"}};
		for (String[] s : sizes) {
			thumbs.addProperty(s[0], p.has("thumb") ? p.get("thumb").getAsString() : image(type + "-" + id, Integer.parseInt(s[1]), Integer.parseInt(s[2])));
		}
		o.add("thumbnails", thumbs);
		o.add("user", userJson(p.get("user").getAsLong()));
		JsonObject meta = abs(p.getAsJsonObject("meta")).getAsJsonObject();
		if (p.has("rating")) {
			meta.addProperty("tmx_rating", p.get("rating").getAsInt());
		}
		if (p.has("expires")) {
			meta.addProperty("expiration_date", date(p.get("expires").getAsLong()));
		}
		if ("bonus".equals(type) && viewer == 0) {
			meta.remove("ddb-dealurl");
		}
		if (meta.has("ddb-app-content-pic")) {
			meta.addProperty("ddb-app-content-pic", image(meta.get("ddb-app-content-pic").getAsString(), 640, 300));
		}
		o.add("meta_fields", meta);
		if (detail) {
			JsonArray latest = new JsonArray();
			List<JsonObject> list = visibleComments(c -> c.get("post").getAsLong() == id);
			list.sort(Comparator.comparingLong((JsonObject c) -> c.get("created").getAsLong()).reversed());
			list.stream().limit(3).forEach(c -> latest.add(commentJson(c, false)));
			o.add("comments", latest);
		}
		return o;
	}

	private JsonObject commentJson(JsonObject c, boolean withPost) {
		long userId = c.get("user").getAsLong();
		JsonObject user = users.get(userId);
		JsonArray images = new JsonArray();
		if (c.has("images")) {
			c.getAsJsonArray("images").forEach(e -> images.add(obj("thumbnail", e, "full", e)));
		}
		JsonObject o = obj("id", id(c), "created_at", date(c.get("created").getAsLong()), "content", c.get("content"), "author_id", userId,
				"author", user != null ? user.get("display_name") : c.has("author") ? c.get("author") : "Gast",
				"author_avatar", user != null ? avatarUrl(userId) : image("guest", 96, 96), "status", c.get("status"), "user", userJson(userId), "parent", c.get("parent"),
				"meta_fields", obj("source", c.has("source") ? c.get("source") : "web", "device_os", c.get("device_os"),
						"tmx_helpful_answer", c.has("helpful") && c.get("helpful").getAsBoolean(), "comment_images", images));
		if (withPost) {
			o.add("post", deal(posts.get(c.get("post").getAsLong()), false, 0));
		}
		return o;
	}

	private JsonArray comments(Req r, Predicate<JsonObject> filter, boolean withPost) {
		List<JsonObject> list = visibleComments(filter);
		Comparator<JsonObject> byDate = Comparator.comparingLong(c -> c.get("created").getAsLong());
		list.sort("created_at".equals(r.q("sort")) ? byDate : byDate.reversed());
		List<JsonObject> out = list.stream().map(c -> commentJson(c, withPost)).collect(Collectors.toList());
		return page(out, r, true);
	}

	private Res rate(Req r, JsonObject post) {
		long userId = session(r, false);
		int value = r.json().has("rating") ? r.json().get("rating").getAsInt() : 0;
		failIf(value != 1 && value != -1, 422, "postrating", "rating", "invalid", "Bewertung muss 1 oder -1 sein.");
		String key = userId + ":" + id(post);
		failIf(votes.containsKey(key), 422, "postrating", "rating", "already_exists", "Du hast diesen Beitrag schon bewertet.");
		votes.put(key, value);
		int rating = (post.has("rating") ? post.get("rating").getAsInt() : 0) + value;
		post.addProperty("rating", rating);
		return json(200, obj("rating", rating));
	}

	private JsonObject metaObject(JsonElement list) {
		JsonObject meta = new JsonObject();
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject item = e.getAsJsonObject();
				if (item.has("key") && item.has("value") && !item.get("value").isJsonNull()) {
					String value = item.get("value").getAsString();
					boolean price = value.matches("-?\\d+(\\.\\d+)?") && item.get("key").getAsString().contains("price");
					meta.add(item.get("key").getAsString(), price ? new JsonPrimitive(Double.valueOf(value)) : new JsonPrimitive(value));
				}
			}
		}
		return meta;
	}

	private Res createPost(Req r) {
		long userId = session(r, false);
		String title = r.str("title");
		String content = r.str("content");
		String type = r.str("type");
		failIf(title == null || title.trim().isEmpty(), 422, "post", "title", "missing", "Bitte einen Titel angeben.");
		failIf(content == null || content.trim().isEmpty(), 422, "post", "content", "missing", "Bitte eine Beschreibung angeben.");
		failIf(type == null || !CREATABLE_TYPES.contains(type), 422, "post", "type", "invalid", "Diese Beitragsart kann nicht erstellt werden: " + type);
		JsonObject meta = metaObject(r.json().get("meta_fields"));
		failIf(userId == 0 && (!meta.has("guest_email") || !meta.get("guest_email").getAsString().matches(EMAIL)), 422, "user", "email", "invalid",
				"Ohne Anmeldung wird eine gueltige E-Mail-Adresse gebraucht.");
		JsonArray cats = new JsonArray();
		if (r.json().has("categories") && r.json().get("categories").isJsonArray()) {
			for (JsonElement e : r.json().getAsJsonArray("categories")) {
				cats.add(id(category(e.getAsLong())));
			}
		}
		long now = System.currentTimeMillis();
		String plain = content.replaceAll("<[^>]*>", " ").trim();
		JsonObject p = obj("id", ids.incrementAndGet(), "type", type, "title", title.trim(), "excerpt", plain.length() > 120 ? plain.substring(0, 120) + "..." : plain,
				"content", content.startsWith("<") ? content : "<p>" + esc(content) + "</p>", "user", userId, "cats", cats, "created", now, "modified", now,
				"status", userId != 0 ? "publish" : "pending", "rating", 0, "meta", meta);
		posts.put(id(p), p);
		listsModified = now;
		Res res = json(201, deal(p, true, userId));
		res.headers.put("X-Api-Transaction-Id", transaction("post:" + id(p)));
		return res;
	}

	private String transaction(String key) {
		String id = UUID.randomUUID().toString().replace("-", "");
		transactions.put(key, id);
		return id;
	}

	private Res createComment(Req r, JsonObject post, JsonObject parent) {
		long userId = session(r, false);
		String content = r.str("content");
		failIf(content == null || content.trim().isEmpty(), 422, "comment", "content", "missing", "Der Kommentar ist leer.");
		JsonObject c = new JsonObject();
		if (userId == 0) {
			String name = r.str("username");
			failIf(name == null || name.trim().isEmpty() || userByName(name.trim()) != null, 422, "comment", "username", "invalid", "Dieser Name kann nicht verwendet werden.");
			c.addProperty("author", name.trim());
			if (r.str("email") != null) {
				c.addProperty("email", r.str("email"));
			}
		}
		JsonObject meta = metaObject(r.json().get("meta_fields"));
		merge(c, obj("id", ids.incrementAndGet(), "post", id(post), "parent", parent == null ? null : id(parent), "user", userId, "content", content.trim(),
				"created", System.currentTimeMillis(), "status", userId != 0 ? "1" : "0", "source", meta.get("source"), "device_os", meta.get("device_os")));
		comments.put(id(c), c);
		Res res = json(201, statusJson(id(c), c.get("status").getAsString(), userId != 0 ? "Kommentar veroeffentlicht." : "Kommentar wird geprueft."));
		res.headers.put("X-Api-Transaction-Id", transaction("comment:" + id(c)));
		return res;
	}

	/** Reads a multipart body; returns part name -> {content type, bytes}. */
	private static Map<String, Object[]> multipart(Req r) {
		String type = String.valueOf(r.headers.getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		failIf(!type.startsWith("multipart/") || !bm.find(), 415, "upload", "content_type", "invalid", "Erwartet wird multipart/form-data.");
		byte[] boundary = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = r.body;
		Map<String, Object[]> parts = new HashMap<>();
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int headerStart = pos + boundary.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, boundary, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher tm = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(headers);
			if (nm.find()) {
				parts.put(nm.group(1), new Object[] {tm.find() ? tm.group(1).trim() : "text/plain", Arrays.copyOfRange(body, headerEnd + 4, next - 2)});
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private String upload(Req r, String key, String partName) {
		Map<String, Object[]> parts = multipart(r);
		Object[] tx = parts.get("transaction_id");
		String expected = transactions.get(key);
		failIf(tx == null || expected == null || !expected.equals(new String((byte[]) tx[1], StandardCharsets.UTF_8).trim()),
				403, "upload", "transaction_id", "invalid", "Unbekannte oder falsche Transaktion.");
		Object[] file = parts.get(partName);
		failIf(file == null || ((byte[]) file[1]).length == 0 || !((String) file[0]).startsWith("image/"), 422, "upload", partName, "missing", "Es wurde kein Bild gesendet.");
		String name = key.replace(':', '-') + "-" + ids.incrementAndGet() + (((String) file[0]).contains("png") ? ".png" : ".jpg");
		uploads.put(name, (byte[]) file[1]);
		return base + "/data/uploads/" + name;
	}

	private Res uploaded(long id, String url) {
		return json(200, obj("id", id, "status", "ok", "url", url));
	}

	private JsonObject userByName(String name) {
		for (JsonObject u : users.values()) {
			if (u.get("username").getAsString().equalsIgnoreCase(name) || u.get("email").getAsString().equalsIgnoreCase(name)
					|| u.get("display_name").getAsString().equalsIgnoreCase(name)) {
				return u;
			}
		}
		return null;
	}

	private Res login(Req r) {
		String name = r.str("username");
		String password = r.str("password");
		JsonObject user = null;
		for (JsonObject u : users.values()) {
			if (name != null && (u.get("username").getAsString().equalsIgnoreCase(name) || u.get("email").getAsString().equalsIgnoreCase(name))) {
				user = u;
			}
		}
		failIf(user == null, 422, "session", "username", "invalid", "Benutzername unbekannt.");
		failIf(password == null || !password.equals(user.get("password").getAsString()), 422, "session", "password", "invalid", "Falsches Passwort.");
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, id(user));
		return json(201, obj("id", token, "user", accountJson(user)));
	}

	private Res register(Req r) {
		String name = r.str("username");
		String email = r.str("email");
		String password = r.str("password");
		failIf(name == null || !name.matches("[\\p{L}0-9_.\\-]{3,30}"), 422, "user", "username", "invalid", "Der Benutzername ist ungueltig.");
		failIf(email == null || !email.matches(EMAIL), 422, "user", "email", "invalid", "Die E-Mail-Adresse ist ungueltig.");
		failIf(password == null || password.length() < 6, 422, "user", "password", "invalid", "Das Passwort braucht mindestens 6 Zeichen.");
		for (JsonObject u : users.values()) {
			failIf(u.get("username").getAsString().equalsIgnoreCase(name) || u.get("display_name").getAsString().equalsIgnoreCase(name),
					422, "user", "username", "already_exists", "Der Benutzername ist schon vergeben.");
			failIf(u.get("email").getAsString().equalsIgnoreCase(email), 422, "user", "email", "already_exists", "Die E-Mail-Adresse ist schon registriert.");
		}
		JsonObject u = obj("id", ids.incrementAndGet(), "username", name, "email", email, "password", password, "display_name", name, "role", "subscriber",
				"created", System.currentTimeMillis());
		users.put(id(u), u);
		return json(201, accountJson(u));
	}

	private Res favorites(Req r) {
		long userId = g(1);
		long sessionUser = session(r, true);
		failIf(sessionUser != userId, 403, "user", "id", "invalid", "Das sind nicht deine Favoriten.");
		Set<Long> set = favorites.computeIfAbsent(userId, k -> new TreeSet<>());
		if ("DELETE".equals(r.method)) {
			set.remove(g(2));
		} else if ("POST".equals(r.method)) {
			set.add(id(post(r.json().has("favorite_id") ? r.json().get("favorite_id").getAsLong() : 0)));
		} else if (r.json().has("favorites") && r.json().get("favorites").isJsonArray()) {
			for (JsonElement e : r.json().getAsJsonArray("favorites")) {
				if (posts.containsKey(e.getAsLong())) {
					set.add(e.getAsLong());
				}
			}
		}
		return json("POST".equals(r.method) ? 201 : 200, set);
	}

	private JsonArray terms(Req r, String type) {
		String metaKey = r.q("meta_key");
		String metaValue = r.q("meta_value");
		List<JsonObject> list = categories.values().stream().filter(c -> {
			if (!type.equals(c.get("type").getAsString())) {
				return false;
			}
			if (metaKey == null) {
				return !c.has("parent");
			}
			JsonObject meta = c.has("meta") ? c.getAsJsonObject("meta") : new JsonObject();
			JsonElement v = meta.get(metaKey);
			String s = v == null || !v.isJsonPrimitive() ? null : v.getAsJsonPrimitive().isBoolean() ? (v.getAsBoolean() ? "1" : "0") : v.getAsString();
			return metaValue == null ? s != null : metaValue.equals(s);
		}).sorted(Comparator.comparingInt((JsonObject c) -> c.has("meta") && c.getAsJsonObject("meta").has("_taxonomy_app_category_sort")
				? c.getAsJsonObject("meta").get("_taxonomy_app_category_sort").getAsInt() : 0).thenComparing(c -> c.get("title").getAsString()))
				.collect(Collectors.toList());
		int perPage = Math.max(1, Math.min(500, r.qi("per_page", 500)));
		int page = Math.max(1, r.qi("page", 1));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
			out.add(categoryJson(list.get(i), true));
		}
		return out;
	}

	private JsonArray shopRatings(Req r, JsonObject shop) {
		String sort = r.q("sort") == null ? "-created_at" : r.q("sort");
		String key = sort.replace("-", "");
		failIf(!key.equals("created_at") && !key.equals("rating"), 422, "shop_ratings", "sort", "invalid", "Unbekannte Sortierung: " + sort);
		Comparator<JsonObject> cmp = Comparator.comparingLong(s -> s.get(key.equals("rating") ? "rating" : "created").getAsLong());
		JsonArray out = new JsonArray();
		shopRatings.stream().filter(s -> s.get("shop").getAsLong() == id(shop)).sorted(sort.startsWith("-") ? cmp.reversed() : cmp).forEach(s -> {
			out.add(obj("id", s.get("id"), "created_at", date(s.get("created").getAsLong()), "rating", s.get("rating"), "content", s.get("text"),
					"user", userJson(s.get("user").getAsLong())));
		});
		return out;
	}

	private JsonArray notifications(Req r) {
		long version;
		try {
			version = Long.parseLong(String.valueOf(r.q("app_version")));
		} catch (NumberFormatException e) {
			throw new ApiError(422, "notification", "app_version", "invalid", "app_version fehlt oder ist keine Zahl.");
		}
		String deviceType = r.q("device_type");
		JsonArray out = new JsonArray();
		for (JsonObject n : notifications) {
			boolean typeMatch = !n.has("device_type") || n.get("device_type").getAsString().equals(deviceType);
			if (typeMatch && version >= n.get("min_version").getAsLong() && version <= n.get("max_version").getAsLong()
					&& n.get("expires_at").getAsLong() > System.currentTimeMillis()) {
				out.add(obj("id", n.get("id"), "created_at", date(n.get("created").getAsLong()), "message", n.get("message"), "image", image("notification-" + n.get("id").getAsString(), 320, 160),
						"level", n.get("level"), "expires_at", date(n.get("expires_at").getAsLong())));
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- data server

	private Res data(Req r) {
		if (is(r, "GET", "/meta.json")) {
			return json(200, meta());
		}
		if (is(r, "GET", "/images/([\\w.\\-]+)\\.png")) {
			return new Res(200, "image/png", png(m.group(1), Math.max(1, Math.min(1024, r.qi("w", 64))), Math.max(1, Math.min(1024, r.qi("h", 64)))));
		}
		if (is(r, "GET", "/uploads/([\\w.\\-]+)")) {
			byte[] bytes = uploads.get(m.group(1));
			return bytes == null ? null : new Res(200, m.group(1).endsWith(".png") ? "image/png" : "image/jpeg", bytes);
		}
		if (is(r, "GET", "/(.+)")) {
			JsonObject files = seed.getAsJsonObject("files");
			String path = m.group(1);
			if (!files.has(path)) {
				return null;
			}
			String content = files.get(path).getAsString();
			if (content.startsWith("@asset:")) {
				Path file = Paths.get(System.getProperty("stub.assets.dir", "src/main/assets"), content.substring(7));
				try {
					return new Res(200, path.endsWith(".ttf") ? "font/ttf" : "application/octet-stream", Files.readAllBytes(file));
				} catch (IOException e) {
					throw new ApiError(404, "file", "path", "invalid", "Datei fehlt: " + file);
				}
			}
			String type = path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript" : "text/plain";
			return new Res(200, type + "; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}

	private JsonObject meta() {
		JsonObject app = seed.getAsJsonObject("app");
		JsonObject cats = new JsonObject();
		String[][] kinds = {{"deals", "category"}, {"user_deals", "userdealcat"}, {"consulting", "beratungscat"}, {"shops", "shop"}, {"tags", "post_tag"}};
		for (String[] k : kinds) {
			cats.add(k[0], cacheTimes(start, categories.values().stream().filter(c -> k[1].equals(c.get("type").getAsString())).count() > 0 ? 3600 : 0));
		}
		JsonArray mapping = new JsonArray();
		for (JsonObject c : categories.values()) {
			List<Long> children = categories.values().stream().filter(k -> k.has("parent") && k.get("parent").getAsLong() == id(c))
					.map(StubServer::id).collect(Collectors.toList());
			if (!children.isEmpty()) {
				mapping.add(obj("id", id(c), "categories", GSON.toJsonTree(Arrays.asList(id(c))), "children", GSON.toJsonTree(children), "parent", c.get("parent")));
			}
		}
		return obj("versions", obj("android", Long.getLong("stub.android.version", app.get("android_version").getAsLong()), "android_update_message", app.get("update_message")),
				"cache", obj("lists", cacheTimes(listsModified, 300), "assets", cacheTimes(start, 86400), "categories", cats),
				"html", obj("head", seed.get("head"), "body", seed.get("body")), "feed_categories", obj("modified_at", date(start), "mapping", mapping));
	}

	private JsonObject cacheTimes(long modified, int maxAge) {
		return obj("modified_at", date(modified), "max_age", maxAge);
	}

	/** A solid-colour PNG whose colour is derived from the name. */
	private static byte[] png(String name, int w, int h) {
		int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
		byte[] header = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		int len = data.length;
		out.write(new byte[] {(byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 4);
		out.write(t, 0, 4);
		out.write(data, 0, len);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	// ---------------------------------------------------------------- push server

	private Res push(Req r) {
		failIf(!pushToken.equals(r.headers.getFirst("Authorization")), 401, "authorization", "token", "invalid", "Ungueltiges Push-Token.");
		if (is(r, "POST", "/applications/(\\d+)/variants/(\\d+)/devices")) {
			boolean known = false;
			for (JsonElement e : seed.getAsJsonArray("push_apps")) {
				known |= e.getAsJsonObject().get("application_id").getAsLong() == g(1) && e.getAsJsonObject().get("variant_id").getAsLong() == g(2);
			}
			failIf(!known, 404, "variant", "id", "invalid", "Unbekannte Anwendung oder Variante.");
			JsonObject body = r.json().deepCopy();
			body.remove("id");
			String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
			JsonObject device = token.isEmpty() ? null : devices.values().stream().filter(d -> token.equals(d.get("token").getAsString())).findFirst().orElse(null);
			if (device == null) {
				device = obj("id", UUID.randomUUID().toString(), "token", "", "settings", new JsonArray(), "terms", new JsonArray(), "keywords", new JsonArray());
				devices.put(device.get("id").getAsString(), device);
			}
			merge(device, body).addProperty("variant_id", g(2));
			return json(201, device);
		}
		if (is(r, "PATCH", "/devices/([^/]+)")) {
			JsonObject body = r.json().deepCopy();
			body.remove("id");
			return json(200, merge(device(m.group(1)), body));
		}
		if (is(r, "GET", "/devices/([^/]+)")) {
			return json(200, device(m.group(1)));
		}
		if (is(r, "POST", "/devices/([^/]+)/events")) {
			JsonObject device = device(m.group(1));
			String event = r.str("event");
			failIf(event == null || event.isEmpty(), 422, "event", "event", "missing", "Ereignisname fehlt.");
			deviceEvents.add(obj("device", device.get("id"), "event", event, "value", r.str("value"), "created_at", date(System.currentTimeMillis())));
			return new Res(204, "application/json", new byte[0]);
		}
		return null;
	}

	private JsonObject device(String id) {
		JsonObject d = devices.get(id);
		failIf(d == null, 404, "device", "id", "invalid", "Unbekanntes Geraet: " + id);
		return d;
	}

	private static JsonObject merge(JsonObject device, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			if (!e.getValue().isJsonNull()) {
				device.add(e.getKey(), e.getValue());
			}
		}
		return device;
	}

	// ---------------------------------------------------------------- chat shoutbox

	private static String hex(String algorithm, String input, boolean upper) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format(upper ? "%02X" : "%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private Res chat(Req r) {
		failIf(!chatKey.equals(r.q("key")), 403, "chat", "key", "invalid", "Ungueltiger Chat-Schluessel.");
		if (is(r, "GET", "/post_shout/?")) {
			String name = r.q("username");
			String message = r.q("message");
			String userId = r.q("userid");
			String error = null;
			if (name == null || name.trim().isEmpty()) {
				error = "Bitte einen Namen angeben.";
			} else if (message == null || message.trim().isEmpty() || message.length() > 500) {
				error = "Die Nachricht ist leer oder zu lang.";
			} else if (userId != null) {
				String hash = hex("MD5", chatSalt[0] + userId + chatSalt[1] + userId + chatSalt[2], false);
				if (!hash.equals(r.q("hash")) || !userId.matches("\\d{1,18}") || !users.containsKey(Long.valueOf(userId))) {
					error = "Die Signatur stimmt nicht.";
				}
			} else if (userByName(name.trim()) != null) {
				error = "Dieser Name gehoert einem registrierten Benutzer.";
			}
			if (error != null) {
				return json(200, statusJson(0, "error", error));
			}
			long id = shouts.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
			shouts.put(id, obj("i", id, "d", System.currentTimeMillis() / 1000, "user_id", userId == null ? 0 : Long.parseLong(userId), "n", name.trim(),
					"m", message.trim(), "a", r.q("avatar") == null ? "" : r.q("avatar"), "s", r.qi("source", 0)));
			return json(200, statusJson(id, "ok", "Nachricht gesendet."));
		}
		if (is(r, "GET", "/get_new_shouts/?")) {
			long since = r.ql("timestamp", 0);
			JsonArray out = new JsonArray();
			shouts.values().stream().filter(s -> s.get("d").getAsLong() >= since && !deletedShouts.containsKey(s.get("i").getAsLong()))
					.sorted(Comparator.comparingLong(s -> s.get("i").getAsLong())).forEach(out::add);
			return json(200, out);
		}
		if (is(r, "GET", "/get_deleted_shouts/?")) {
			long since = r.ql("timestamp", 0);
			return json(200, deletedShouts.entrySet().stream().filter(e -> e.getValue() >= since).map(Map.Entry::getKey).collect(Collectors.toList()));
		}
		return null;
	}

	// ---------------------------------------------------------------- bonus-deals partner API

	private void checkBonusToken(Req r) {
		failIf(!bonusAppId.equals(r.q("apikey")), 401, "bonus", "apikey", "invalid", "Unbekannter API-Schluessel.");
		String token = String.valueOf(r.q("token"));
		SimpleDateFormat format = new SimpleDateFormat("ddMMyyyyHHmm", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		for (long t : new long[] {now, now - 60000, now + 60000}) {
			if (token.equalsIgnoreCase(hex("SHA-256", format.format(new Date(t)) + bonusKey + bonusSalt, true))) {
				return;
			}
		}
		throw new ApiError(401, "bonus", "token", "invalid", "Token ungueltig oder abgelaufen.");
	}

	private JsonObject bonusJson(JsonObject b) {
		long id = id(b);
		JsonObject o = obj("id", id, "created_at", date(start), "postImgUrl", image("bonus-post-" + id, 640, 300), "logoUrl", image("bonus-logo-" + id, 120, 60),
				"appImgUrl", image("bonus-app-" + id, 320, 160));
		for (String key : new String[] {"title", "network", "sub_title", "instructions", "conditions", "questions", "max_voucher", "anchor"}) {
			o.add(key, b.get(key));
		}
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		o.addProperty("expires", format.format(new Date(b.get("expires_at").getAsLong())));
		return o;
	}

	private Res bonus(Req r) {
		if (is(r, "GET", "/go/(\\d+)")) {
			JsonObject b = bonusOffers.get(g(1));
			if (b == null) {
				return null;
			}
			bonusClicks.add(obj("offer", g(1), "duser", r.q("duser"), "created_at", date(System.currentTimeMillis())));
			Res res = new Res(302, "text/plain", new byte[0]);
			res.headers.put("Location", b.get("target").getAsString());
			return res;
		}
		checkBonusToken(r);
		if (is(r, "GET", "/users/([\\w\\-]+)/publisherbonusdeals")) {
			String publisher = m.group(1);
			JsonArray out = new JsonArray();
			bonusOffers.values().stream().filter(b -> publisher.equals(b.get("publisher").getAsString()) && b.get("expires_at").getAsLong() > System.currentTimeMillis())
					.forEach(b -> out.add(bonusJson(b)));
			failIf(out.size() == 0 && bonusOffers.values().stream().noneMatch(b -> publisher.equals(b.get("publisher").getAsString())),
					404, "publisher", "id", "invalid", "Unbekannter Publisher: " + publisher);
			return json(200, out);
		}
		if (is(r, "GET", "/users/([\\w\\-]+)/publisherbonusdeals/(\\d+)/userlink")) {
			JsonObject b = bonusOffers.get(g(2));
			failIf(b == null || !m.group(1).equals(b.get("publisher").getAsString()) || b.get("expires_at").getAsLong() <= System.currentTimeMillis(),
					404, "bonus", "id", "invalid", "Diesen Bonus-Deal gibt es nicht (mehr).");
			String user = r.q("duser");
			failIf(user == null || !user.matches(EMAIL), 422, "bonus", "duser", "invalid", "Eine gueltige E-Mail-Adresse wird gebraucht.");
			try {
				return json(200, obj("url", base + "/bonus/go/" + id(b) + "?duser=" + URLEncoder.encode(user, "UTF-8")));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- tracking

	private Res tracking(Req r) {
		if (is(r, "GET", "/register_mcom_device/?")) {
			String deviceId = r.q("device_id");
			if (deviceId == null) {
				return json(422, statusJson(0, "error", "device_id fehlt."));
			}
			JsonObject known = trackedDevices.computeIfAbsent(deviceId, k -> obj("id", trackedDevices.size() + 1));
			known.addProperty("version", r.qi("version", 0));
			return json(200, statusJson(known.get("id").getAsLong(), "ok", "Geraet " + deviceId + " registriert."));
		}
		return null;
	}

	// ---------------------------------------------------------------- redirect links

	/** A /goto/<name> link answers with its target as text, which the app resolves before routing it. */
	private Res goTo(Req r) {
		JsonObject targets = seed.getAsJsonObject("goto");
		if (!is(r, "GET", "/([\\w\\-]+)/?") || !targets.has(m.group(1))) {
			return null;
		}
		return new Res(200, "text/plain; charset=utf-8", abs(targets.get(m.group(1))).getAsString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- web pages

	private Res web(Req r) {
		if (is(r, "GET", "/profile/(\\d+)/?")) {
			long userId = g(1);
			JsonObject u = users.get(userId);
			if (u == null) {
				return html("Profil", "<p>Unbekannter Benutzer.</p>");
			}
			long postCount = posts.values().stream().filter(p -> p.get("user").getAsLong() == userId && !"pending".equals(status(p))).count();
			long commentCount = visibleComments(c -> c.get("user").getAsLong() == userId).size();
			String own = r.qi("own", 0) == 1 ? "<p>E-Mail: " + esc(u.get("email").getAsString()) + "</p><p>Favoriten: "
					+ favorites.getOrDefault(userId, new TreeSet<>()).size() + "</p>" : "";
			String since = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date(u.get("created").getAsLong()));
			return html(u.get("display_name").getAsString(), "<img src=\"" + avatarUrl(userId) + "\" alt=\"\"><p>Mitglied seit " + since
					+ "</p><p>Beitraege: " + postCount + "</p><p>Kommentare: " + commentCount + "</p>" + own);
		}
		if (is(r, "GET", "/bonus-deals/?")) {
			StringBuilder sb = new StringBuilder();
			bonusOffers.values().stream().filter(b -> b.get("expires_at").getAsLong() > System.currentTimeMillis()).forEach(b -> sb.append("<p><a id=\"").append(id(b))
					.append("\" href=\"#").append(id(b)).append("\">").append(esc(b.get("title").getAsString() + " " + b.get("sub_title").getAsString())).append("</a></p>"));
			return html("Bonus-Deals", sb.toString());
		}
		if (is(r, "GET", "/posts/(\\d+)")) {
			JsonObject p = post(g(1));
			return html(p.get("title").getAsString(), p.get("content").getAsString());
		}
		if (is(r, "GET", "/([a-z_]+)/?")) {
			JsonObject pages = seed.getAsJsonObject("pages");
			if (!pages.has(m.group(1))) {
				return null;
			}
			JsonArray page = pages.getAsJsonArray(m.group(1));
			String country = r.q("country") == null ? "" : "<p>Land: " + esc(r.q("country").toUpperCase(Locale.ROOT)) + "</p>";
			return html(page.get(0).getAsString(), page.get(1).getAsString() + country);
		}
		return null;
	}
}
