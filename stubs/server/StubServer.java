/*
 * Stand-in for the app's servers: the main REST API (/api/), the data server (/data/), the push
 * server (/push/), the chat shoutbox (/chat/), the bonus-deals partner API (/bonus/), tracking
 * (/tracking/) and the web pages (/web/<name>), all in one local HTTP server. The real hosts are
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
			seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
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

	public static void main(String[] args) throws IOException {
		StubServer server = start(Integer.getInteger("stub.server.port", 8089));
		System.out.println("StubServer listening on " + server.base);
	}

	// ---------------------------------------------------------------- seed

	private long ago(JsonObject o, String key) {
		return start - (o.has(key) ? o.get(key).getAsLong() : 0) * 60000L;
	}

	private void load() {
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			u.addProperty("created", start - u.get("id").getAsLong() * 86400000L * 30);
			users.put(u.get("id").getAsLong(), u);
		}
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			categories.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject p = e.getAsJsonObject();
			p.addProperty("created", ago(p, "age"));
			p.addProperty("modified", ago(p, "age"));
			if (p.has("expires")) {
				p.addProperty("expires", start + p.get("expires").getAsLong() * 60000L);
			}
			posts.put(p.get("id").getAsLong(), p);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			c.addProperty("created", ago(c, "age"));
			comments.put(c.get("id").getAsLong(), c);
		}
		for (JsonElement e : seed.getAsJsonArray("shop_ratings")) {
			JsonObject r = e.getAsJsonObject();
			r.addProperty("id", ids.incrementAndGet());
			r.addProperty("created", ago(r, "age"));
			shopRatings.add(r);
		}
		for (JsonElement e : seed.getAsJsonArray("bonus_offers")) {
			JsonObject b = e.getAsJsonObject();
			b.addProperty("expires_at", start + b.get("expires_days").getAsLong() * 86400000L);
			bonusOffers.put(b.get("id").getAsLong(), b);
		}
		for (JsonElement e : seed.getAsJsonArray("notifications")) {
			JsonObject n = e.getAsJsonObject();
			n.addProperty("expires_at", start + n.get("expires_days").getAsLong() * 86400000L);
			notifications.add(n);
		}
		for (JsonElement e : seed.getAsJsonArray("shouts")) {
			JsonObject s = e.getAsJsonObject();
			JsonObject shout = new JsonObject();
			shout.addProperty("i", s.get("id").getAsLong());
			shout.addProperty("d", ago(s, "age") / 1000);
			shout.addProperty("user_id", s.get("user").getAsLong());
			shout.addProperty("n", s.get("name").getAsString());
			shout.addProperty("m", s.get("message").getAsString());
			shout.addProperty("a", s.get("user").getAsLong() > 0 ? avatarUrl(s.get("user").getAsLong()) : "");
			shout.addProperty("s", s.get("source").getAsInt());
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
					JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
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
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body = new byte[0];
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
			r.body = readAll(ex.getRequestBody());
			synchronized (this) {
				res = route(r);
			}
		} catch (ApiError e) {
			JsonObject err = new JsonObject();
			err.addProperty("resource", e.resource);
			err.addProperty("field", e.field);
			err.addProperty("code", e.errorCode);
			err.addProperty("message", e.getMessage());
			JsonObject body = new JsonObject();
			body.addProperty("message", e.getMessage());
			JsonArray errors = new JsonArray();
			errors.add(err);
			body.add("errors", errors);
			res = json(e.code, body);
		} catch (RuntimeException e) {
			JsonObject body = new JsonObject();
			body.addProperty("message", String.valueOf(e));
			body.add("errors", new JsonArray());
			res = json(500, body);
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

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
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
		String[] prefixes = {"/api", "/data", "/push", "/chat", "/bonus", "/tracking", "/web"};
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
			default: res = api(r);
		}
		if (res == null) {
			throw new ApiError(404, "route", "path", "invalid", "Unbekannter Pfad: " + r.method + " " + p);
		}
		return res;
	}

	// ---------------------------------------------------------------- main API

	private Res api(Req r) {
		if (!apiToken.equals(r.headers.getFirst("Authorization"))) {
			throw new ApiError(401, "authorization", "token", "invalid", "Ungueltiges API-Token.");
		}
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
			return json(200, comments(r, c -> c.get("post").getAsLong() == postId && !c.has("parent"), false));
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
			if (user == null) {
				throw new ApiError(422, "user", "username", "invalid", "Kein Konto mit diesem Namen oder dieser E-Mail-Adresse.");
			}
			JsonObject reset = new JsonObject();
			reset.addProperty("user", id(user));
			reset.addProperty("token", UUID.randomUUID().toString());
			passwordResets.add(reset);
			JsonObject body = new JsonObject();
			body.addProperty("success", true);
			return json(200, body);
		}
		if (is(r, "GET", "/users/(\\d+)/feed")) {
			return json(200, feed(r));
		}
		if (is(r, "GET", "/users/(\\d+)/profile")) {
			long userId = g(1);
			long viewer = session(r, true);
			if (!users.containsKey(userId)) {
				throw new ApiError(404, "user", "id", "invalid", "Unbekannter Benutzer.");
			}
			Res res = new Res("HEAD".equals(r.method) ? 200 : 302, "text/plain", new byte[0]);
			res.headers.put("Location", base + "/web/profile?user=" + userId + (viewer == userId ? "&own=1" : ""));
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
			List<String> words = Arrays.stream(String.valueOf(r.q("q")).toLowerCase(Locale.ROOT).split("\\s+")).filter(w -> !w.isEmpty() && !"null".equals(w)).collect(Collectors.toList());
			if (words.isEmpty()) {
				throw new ApiError(422, "search", "q", "invalid", "Bitte einen Suchbegriff angeben.");
			}
			String status = r.q("status");
			return json(200, page(select(p -> listed(p, status) && words.stream().allMatch(w -> text(p).contains(w))), r, false));
		}
		if (is(r, "GET", "/contents/fixed")) {
			JsonArray list = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("fixed")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject post = posts.get(f.get("post").getAsLong());
				if (post != null && "publish".equals(status(post))) {
					JsonObject item = new JsonObject();
					for (String key : new String[] {"id", "page", "position", "priority"}) {
						item.add(key, f.get(key));
					}
					item.add("content", deal(post, false, 0));
					list.add(item);
				}
			}
			JsonObject body = new JsonObject();
			body.add("post", list);
			return json(200, body);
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
		if (p == null) {
			throw new ApiError(404, "post", "id", "invalid", "Beitrag " + id + " gibt es nicht.");
		}
		return p;
	}

	private JsonObject comment(long id) {
		JsonObject c = comments.get(id);
		if (c == null) {
			throw new ApiError(404, "comment", "id", "invalid", "Kommentar " + id + " gibt es nicht.");
		}
		return c;
	}

	private JsonObject category(long id) {
		JsonObject c = categories.get(id);
		if (c == null) {
			throw new ApiError(404, "term", "id", "invalid", "Kategorie " + id + " gibt es nicht.");
		}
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
			if (required) {
				throw new ApiError(401, "session", "session_id", "missing", "Bitte melde dich an.");
			}
			return 0;
		}
		Long user = sessions.get(token);
		if (user == null) {
			throw new ApiError(401, "session", "session_id", "invalid", "Die Sitzung ist abgelaufen.");
		}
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
				long id = Long.parseLong(s);
				out.add(id);
				categories.values().stream().filter(c -> c.has("parent") && c.get("parent").getAsLong() == id).forEach(c -> out.add(id(c)));
			} catch (NumberFormatException e) {
				throw new ApiError(422, "post", "term", "invalid", "Ungueltige Kategorie: " + s);
			}
		}
		return out;
	}

	private static boolean inTerms(JsonObject p, Set<Long> terms) {
		if (terms.isEmpty()) {
			return true;
		}
		for (JsonElement c : p.getAsJsonArray("cats")) {
			if (terms.contains(c.getAsLong())) {
				return true;
			}
		}
		return false;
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
			boolean match = terms.isEmpty() && keywords.isEmpty()
					|| !terms.isEmpty() && inTerms(p, terms)
					|| keywords.stream().anyMatch(k -> text(p).contains(k));
			return match && !"app_action".equals(p.get("type").getAsString()) && listed(p, status)
					&& (!top || flag(meta, "tmx_top_deal", "coupon_top", "deal_hot"));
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
		JsonObject o = new JsonObject();
		o.addProperty("id", userId);
		o.addProperty("created_at", date(u.get("created").getAsLong()));
		o.addProperty("display_name", u.get("display_name").getAsString());
		o.addProperty("avatar", avatarUrl(userId));
		JsonObject role = new JsonObject();
		role.addProperty("wp_role", u.get("role").getAsString());
		o.add("meta_fields", role);
		return o;
	}

	private JsonObject accountJson(JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id(u));
		o.addProperty("email", u.get("email").getAsString());
		o.addProperty("display_name", u.get("display_name").getAsString());
		o.addProperty("avatar", avatarUrl(id(u)));
		return o;
	}

	private JsonObject categoryJson(JsonObject c, boolean withChildren) {
		JsonObject o = new JsonObject();
		long id = id(c);
		o.addProperty("id", id);
		o.addProperty("title", c.get("title").getAsString());
		o.addProperty("type", c.get("type").getAsString());
		o.add("parent", c.has("parent") ? c.get("parent") : JsonNull.INSTANCE);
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
		JsonObject o = new JsonObject();
		long id = id(p);
		String type = p.get("type").getAsString();
		o.addProperty("id", id);
		o.addProperty("created_at", date(p.get("created").getAsLong()));
		o.addProperty("modified_at", date(p.get("modified").getAsLong()));
		o.addProperty("title", p.get("title").getAsString());
		o.addProperty("excerpt", p.get("excerpt").getAsString());
		o.addProperty("content", p.get("content").getAsString());
		o.addProperty("comment_count", visibleComments(c -> c.get("post").getAsLong() == id).size());
		o.addProperty("url", base + "/web/posts/" + id);
		o.addProperty("type", type);
		o.addProperty("status", status(p));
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
			List<JsonObject> list = visibleComments(c -> c.get("post").getAsLong() == id && !c.has("parent"));
			list.sort(Comparator.comparingLong((JsonObject c) -> c.get("created").getAsLong()).reversed());
			list.stream().limit(3).forEach(c -> latest.add(commentJson(c, false)));
			o.add("comments", latest);
		}
		return o;
	}

	private JsonObject commentJson(JsonObject c, boolean withPost) {
		JsonObject o = new JsonObject();
		long userId = c.get("user").getAsLong();
		JsonObject user = users.get(userId);
		o.addProperty("id", id(c));
		o.addProperty("created_at", date(c.get("created").getAsLong()));
		o.addProperty("content", c.get("content").getAsString());
		o.addProperty("author_id", userId);
		o.addProperty("author", user != null ? user.get("display_name").getAsString() : c.has("author") ? c.get("author").getAsString() : "Gast");
		o.addProperty("author_avatar", user != null ? avatarUrl(userId) : image("guest", 96, 96));
		o.addProperty("status", c.get("status").getAsString());
		o.add("user", userJson(userId));
		if (c.has("parent")) {
			o.add("parent", c.get("parent"));
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("source", c.has("source") ? c.get("source").getAsString() : "web");
		meta.addProperty("device_os", c.has("device_os") ? c.get("device_os").getAsString() : null);
		meta.addProperty("tmx_helpful_answer", c.has("helpful") && c.get("helpful").getAsBoolean());
		JsonArray images = new JsonArray();
		if (c.has("images")) {
			for (JsonElement e : c.getAsJsonArray("images")) {
				JsonObject img = new JsonObject();
				img.add("thumbnail", e);
				img.add("full", e);
				images.add(img);
			}
		}
		meta.add("comment_images", images);
		o.add("meta_fields", meta);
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
		long userId = session(r, true);
		int value = r.json().has("rating") ? r.json().get("rating").getAsInt() : 0;
		if (value != 1 && value != -1) {
			throw new ApiError(422, "postrating", "rating", "invalid", "Bewertung muss 1 oder -1 sein.");
		}
		String key = userId + ":" + id(post);
		if (votes.containsKey(key)) {
			throw new ApiError(422, "postrating", "rating", "already_exists", "Du hast diesen Beitrag schon bewertet.");
		}
		votes.put(key, value);
		int rating = (post.has("rating") ? post.get("rating").getAsInt() : 0) + value;
		post.addProperty("rating", rating);
		JsonObject body = new JsonObject();
		body.addProperty("rating", rating);
		return json(200, body);
	}

	private JsonObject metaObject(JsonElement list) {
		JsonObject meta = new JsonObject();
		if (list != null && list.isJsonArray()) {
			for (JsonElement e : list.getAsJsonArray()) {
				JsonObject item = e.getAsJsonObject();
				if (item.has("key") && item.has("value") && !item.get("value").isJsonNull()) {
					String value = item.get("value").getAsString();
					meta.add(item.get("key").getAsString(), value.matches("-?\\d+(\\.\\d+)?") && item.get("key").getAsString().contains("price") ? new JsonPrimitive(Double.valueOf(value)) : new JsonPrimitive(value));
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
		if (title == null || title.trim().isEmpty()) {
			throw new ApiError(422, "post", "title", "missing", "Bitte einen Titel angeben.");
		}
		if (content == null || content.trim().isEmpty()) {
			throw new ApiError(422, "post", "content", "missing", "Bitte eine Beschreibung angeben.");
		}
		if (type == null || !CREATABLE_TYPES.contains(type)) {
			throw new ApiError(422, "post", "type", "invalid", "Diese Beitragsart kann nicht erstellt werden: " + type);
		}
		JsonObject meta = metaObject(r.json().get("meta_fields"));
		if (userId == 0 && (!meta.has("guest_email") || !meta.get("guest_email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
			throw new ApiError(422, "post", "guest_email", "invalid", "Ohne Anmeldung wird eine gueltige E-Mail-Adresse gebraucht.");
		}
		JsonArray cats = new JsonArray();
		if (r.json().has("categories") && r.json().get("categories").isJsonArray()) {
			for (JsonElement e : r.json().getAsJsonArray("categories")) {
				cats.add(id(category(e.getAsLong())));
			}
		}
		long now = System.currentTimeMillis();
		JsonObject p = new JsonObject();
		p.addProperty("id", ids.incrementAndGet());
		p.addProperty("type", type);
		p.addProperty("title", title.trim());
		String plain = content.replaceAll("<[^>]*>", " ").trim();
		p.addProperty("excerpt", plain.length() > 120 ? plain.substring(0, 120) + "..." : plain);
		p.addProperty("content", content.startsWith("<") ? content : "<p>" + esc(content) + "</p>");
		p.addProperty("user", userId);
		p.add("cats", cats);
		p.addProperty("created", now);
		p.addProperty("modified", now);
		p.addProperty("status", userId != 0 ? "publish" : "pending");
		p.addProperty("rating", 0);
		p.add("meta", meta);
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
		if (content == null || content.trim().isEmpty()) {
			throw new ApiError(422, "comment", "content", "missing", "Der Kommentar ist leer.");
		}
		JsonObject c = new JsonObject();
		if (userId == 0) {
			String name = r.str("username");
			if (name == null || name.trim().isEmpty() || userByName(name.trim()) != null) {
				throw new ApiError(422, "comment", "username", "invalid", "Dieser Name kann nicht verwendet werden.");
			}
			c.addProperty("author", name.trim());
			if (r.str("email") != null) {
				c.addProperty("email", r.str("email"));
			}
		}
		JsonObject meta = metaObject(r.json().get("meta_fields"));
		c.addProperty("id", ids.incrementAndGet());
		c.addProperty("post", id(post));
		if (parent != null) {
			c.addProperty("parent", id(parent));
		}
		c.addProperty("user", userId);
		c.addProperty("content", content.trim());
		c.addProperty("created", System.currentTimeMillis());
		c.addProperty("status", userId != 0 ? "1" : "0");
		if (meta.has("source")) {
			c.add("source", meta.get("source"));
		}
		if (meta.has("device_os")) {
			c.add("device_os", meta.get("device_os"));
		}
		comments.put(id(c), c);
		JsonObject body = new JsonObject();
		body.addProperty("id", id(c));
		body.addProperty("status", c.get("status").getAsString());
		body.addProperty("message", userId != 0 ? "Kommentar veroeffentlicht." : "Kommentar wird geprueft.");
		Res res = json(201, body);
		res.headers.put("X-Api-Transaction-Id", transaction("comment:" + id(c)));
		return res;
	}

	/** Reads a multipart body; returns part name -> {content type, bytes}. */
	private static Map<String, Object[]> multipart(Req r) {
		String type = String.valueOf(r.headers.getFirst("Content-Type"));
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!type.startsWith("multipart/") || !bm.find()) {
			throw new ApiError(415, "upload", "content_type", "invalid", "Erwartet wird multipart/form-data.");
		}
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
		if (tx == null || expected == null || !expected.equals(new String((byte[]) tx[1], StandardCharsets.UTF_8).trim())) {
			throw new ApiError(403, "upload", "transaction_id", "invalid", "Unbekannte oder falsche Transaktion.");
		}
		Object[] file = parts.get(partName);
		if (file == null || ((byte[]) file[1]).length == 0 || !((String) file[0]).startsWith("image/")) {
			throw new ApiError(422, "upload", partName, "missing", "Es wurde kein Bild gesendet.");
		}
		String name = key.replace(':', '-') + "-" + ids.incrementAndGet() + (((String) file[0]).contains("png") ? ".png" : ".jpg");
		uploads.put(name, (byte[]) file[1]);
		return base + "/data/uploads/" + name;
	}

	private Res uploaded(long id, String url) {
		JsonObject body = new JsonObject();
		body.addProperty("id", id);
		body.addProperty("status", "ok");
		body.addProperty("url", url);
		return json(200, body);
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
		if (user == null) {
			throw new ApiError(422, "session", "username", "invalid", "Benutzername unbekannt.");
		}
		if (password == null || !password.equals(user.get("password").getAsString())) {
			throw new ApiError(422, "session", "password", "invalid", "Falsches Passwort.");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, id(user));
		JsonObject body = new JsonObject();
		body.addProperty("id", token);
		body.add("user", accountJson(user));
		return json(201, body);
	}

	private Res register(Req r) {
		String name = r.str("username");
		String email = r.str("email");
		String password = r.str("password");
		if (name == null || !name.matches("[\\p{L}0-9_.\\-]{3,30}")) {
			throw new ApiError(422, "user", "username", "invalid", "Der Benutzername ist ungueltig.");
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new ApiError(422, "user", "email", "invalid", "Die E-Mail-Adresse ist ungueltig.");
		}
		if (password == null || password.length() < 6) {
			throw new ApiError(422, "user", "password", "invalid", "Das Passwort braucht mindestens 6 Zeichen.");
		}
		for (JsonObject u : users.values()) {
			if (u.get("username").getAsString().equalsIgnoreCase(name) || u.get("display_name").getAsString().equalsIgnoreCase(name)) {
				throw new ApiError(422, "user", "username", "already_exists", "Der Benutzername ist schon vergeben.");
			}
			if (u.get("email").getAsString().equalsIgnoreCase(email)) {
				throw new ApiError(422, "user", "email", "already_exists", "Die E-Mail-Adresse ist schon registriert.");
			}
		}
		JsonObject u = new JsonObject();
		u.addProperty("id", ids.incrementAndGet());
		u.addProperty("username", name);
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("display_name", name);
		u.addProperty("role", "subscriber");
		u.addProperty("created", System.currentTimeMillis());
		users.put(id(u), u);
		return json(201, accountJson(u));
	}

	private Res favorites(Req r) {
		long userId = g(1);
		long sessionUser = session(r, true);
		if (sessionUser != userId) {
			throw new ApiError(403, "user", "id", "invalid", "Das sind nicht deine Favoriten.");
		}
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
		if (!key.equals("created_at") && !key.equals("rating")) {
			throw new ApiError(422, "shop_ratings", "sort", "invalid", "Unbekannte Sortierung: " + sort);
		}
		Comparator<JsonObject> cmp = Comparator.comparingLong(s -> s.get(key.equals("rating") ? "rating" : "created").getAsLong());
		JsonArray out = new JsonArray();
		shopRatings.stream().filter(s -> s.get("shop").getAsLong() == id(shop)).sorted(sort.startsWith("-") ? cmp.reversed() : cmp).forEach(s -> {
			JsonObject o = new JsonObject();
			o.add("id", s.get("id"));
			o.addProperty("created_at", date(s.get("created").getAsLong()));
			o.add("rating", s.get("rating"));
			o.add("content", s.get("text"));
			o.add("user", userJson(s.get("user").getAsLong()));
			out.add(o);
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
				JsonObject o = new JsonObject();
				o.add("id", n.get("id"));
				o.addProperty("created_at", date(start));
				o.add("message", n.get("message"));
				o.addProperty("image", image("notification-" + n.get("id").getAsString(), 320, 160));
				o.add("level", n.get("level"));
				o.addProperty("expires_at", date(n.get("expires_at").getAsLong()));
				out.add(o);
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
		JsonObject versions = new JsonObject();
		versions.add("android", app.get("android_version"));
		versions.add("android_update_message", app.get("update_message"));
		JsonObject cache = new JsonObject();
		cache.add("lists", cacheTimes(listsModified, 300));
		cache.add("assets", cacheTimes(start, 86400));
		JsonObject cats = new JsonObject();
		String[][] kinds = {{"deals", "category"}, {"user_deals", "userdealcat"}, {"consulting", "beratungscat"}, {"shops", "shop"}, {"tags", "post_tag"}};
		for (String[] k : kinds) {
			cats.add(k[0], cacheTimes(start, categories.values().stream().filter(c -> k[1].equals(c.get("type").getAsString())).count() > 0 ? 3600 : 0));
		}
		cache.add("categories", cats);
		JsonObject html = new JsonObject();
		html.add("head", seed.get("head"));
		html.add("body", seed.get("body"));
		JsonArray mapping = new JsonArray();
		for (JsonObject c : categories.values()) {
			List<Long> children = categories.values().stream().filter(k -> k.has("parent") && k.get("parent").getAsLong() == id(c)).map(StubServer::id).collect(Collectors.toList());
			if (!children.isEmpty()) {
				JsonObject entry = new JsonObject();
				entry.addProperty("id", id(c));
				JsonArray own = new JsonArray();
				own.add(id(c));
				entry.add("categories", own);
				entry.add("children", GSON.toJsonTree(children));
				entry.add("parent", c.has("parent") ? c.get("parent") : JsonNull.INSTANCE);
				mapping.add(entry);
			}
		}
		JsonObject feedCategories = new JsonObject();
		feedCategories.addProperty("modified_at", date(start));
		feedCategories.add("mapping", mapping);
		JsonObject body = new JsonObject();
		body.add("versions", versions);
		body.add("cache", cache);
		body.add("html", html);
		body.add("feed_categories", feedCategories);
		return body;
	}

	private JsonObject cacheTimes(long modified, int maxAge) {
		JsonObject o = new JsonObject();
		o.addProperty("modified_at", date(modified));
		o.addProperty("max_age", maxAge);
		return o;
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
		if (!pushToken.equals(r.headers.getFirst("Authorization"))) {
			throw new ApiError(401, "authorization", "token", "invalid", "Ungueltiges Push-Token.");
		}
		if (is(r, "POST", "/applications/(\\d+)/variants/(\\d+)/devices")) {
			boolean known = false;
			for (JsonElement e : seed.getAsJsonArray("push_apps")) {
				known |= e.getAsJsonObject().get("application_id").getAsLong() == g(1) && e.getAsJsonObject().get("variant_id").getAsLong() == g(2);
			}
			if (!known) {
				throw new ApiError(404, "variant", "id", "invalid", "Unbekannte Anwendung oder Variante.");
			}
			JsonObject body = r.json();
			String token = body.has("token") && !body.get("token").isJsonNull() ? body.get("token").getAsString() : "";
			if (token.isEmpty()) {
				throw new ApiError(422, "device", "token", "missing", "Das Geraet braucht ein Push-Token.");
			}
			JsonObject device = devices.values().stream().filter(d -> token.equals(d.get("token").getAsString())).findFirst().orElse(null);
			if (device == null) {
				device = new JsonObject();
				device.addProperty("id", UUID.randomUUID().toString());
				device.add("settings", new JsonArray());
				device.add("terms", new JsonArray());
				device.add("keywords", new JsonArray());
				devices.put(device.get("id").getAsString(), device);
			}
			merge(device, body);
			device.addProperty("variant_id", g(2));
			return json(201, device);
		}
		if (is(r, "PATCH", "/devices/([^/]+)")) {
			return json(200, merge(device(m.group(1)), r.json()));
		}
		if (is(r, "GET", "/devices/([^/]+)")) {
			return json(200, device(m.group(1)));
		}
		if (is(r, "POST", "/devices/([^/]+)/events")) {
			JsonObject device = device(m.group(1));
			String event = r.str("event");
			if (event == null || event.isEmpty()) {
				throw new ApiError(422, "event", "event", "missing", "Ereignisname fehlt.");
			}
			JsonObject e = new JsonObject();
			e.add("device", device.get("id"));
			e.addProperty("event", event);
			e.addProperty("value", r.str("value"));
			e.addProperty("created_at", date(System.currentTimeMillis()));
			deviceEvents.add(e);
			return new Res(204, "application/json", new byte[0]);
		}
		return null;
	}

	private JsonObject device(String id) {
		JsonObject d = devices.get(id);
		if (d == null) {
			throw new ApiError(404, "device", "id", "invalid", "Unbekanntes Geraet: " + id);
		}
		return d;
	}

	private static JsonObject merge(JsonObject device, JsonObject body) {
		for (Map.Entry<String, JsonElement> e : body.entrySet()) {
			if (!e.getValue().isJsonNull() && !"id".equals(e.getKey())) {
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
		if (!chatKey.equals(r.q("key"))) {
			throw new ApiError(403, "chat", "key", "invalid", "Ungueltiger Chat-Schluessel.");
		}
		if (is(r, "GET", "/post_shout/?")) {
			JsonObject status = new JsonObject();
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
				status.addProperty("id", 0);
				status.addProperty("status", "error");
				status.addProperty("message", error);
				return json(200, status);
			}
			JsonObject shout = new JsonObject();
			long id = shouts.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
			shout.addProperty("i", id);
			shout.addProperty("d", System.currentTimeMillis() / 1000);
			shout.addProperty("user_id", userId == null ? 0 : Long.parseLong(userId));
			shout.addProperty("n", name.trim());
			shout.addProperty("m", message.trim());
			shout.addProperty("a", r.q("avatar") == null ? "" : r.q("avatar"));
			shout.addProperty("s", r.qi("source", 0));
			shouts.put(id, shout);
			status.addProperty("id", id);
			status.addProperty("status", "ok");
			status.addProperty("message", "Nachricht gesendet.");
			return json(200, status);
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
		if (!bonusAppId.equals(r.q("apikey"))) {
			throw new ApiError(401, "bonus", "apikey", "invalid", "Unbekannter API-Schluessel.");
		}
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
		JsonObject o = new JsonObject();
		long id = id(b);
		o.addProperty("id", id);
		o.addProperty("created_at", date(start));
		o.addProperty("postImgUrl", image("bonus-post-" + id, 640, 300));
		o.addProperty("logoUrl", image("bonus-logo-" + id, 120, 60));
		o.addProperty("appImgUrl", image("bonus-app-" + id, 320, 160));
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
			JsonObject click = new JsonObject();
			click.addProperty("offer", g(1));
			click.addProperty("duser", r.q("duser"));
			bonusClicks.add(click);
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
			if (out.size() == 0 && bonusOffers.values().stream().noneMatch(b -> publisher.equals(b.get("publisher").getAsString()))) {
				throw new ApiError(404, "publisher", "id", "invalid", "Unbekannter Publisher: " + publisher);
			}
			return json(200, out);
		}
		if (is(r, "GET", "/users/([\\w\\-]+)/publisherbonusdeals/(\\d+)/userlink")) {
			JsonObject b = bonusOffers.get(g(2));
			if (b == null || !m.group(1).equals(b.get("publisher").getAsString()) || b.get("expires_at").getAsLong() <= System.currentTimeMillis()) {
				throw new ApiError(404, "bonus", "id", "invalid", "Diesen Bonus-Deal gibt es nicht (mehr).");
			}
			String user = r.q("duser");
			if (user == null || !user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new ApiError(422, "bonus", "duser", "invalid", "Eine gueltige E-Mail-Adresse wird gebraucht.");
			}
			JsonObject body = new JsonObject();
			try {
				body.addProperty("url", base + "/bonus/go/" + id(b) + "?duser=" + URLEncoder.encode(user, "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			return json(200, body);
		}
		return null;
	}

	// ---------------------------------------------------------------- tracking

	private Res tracking(Req r) {
		if (is(r, "GET", "/register_mcom_device/?")) {
			JsonObject status = new JsonObject();
			String deviceId = r.q("device_id");
			if (deviceId == null) {
				status.addProperty("id", 0);
				status.addProperty("status", "error");
				status.addProperty("message", "device_id fehlt.");
				return json(422, status);
			}
			JsonObject known = trackedDevices.get(deviceId);
			if (known == null) {
				known = new JsonObject();
				known.addProperty("id", trackedDevices.size() + 1);
				trackedDevices.put(deviceId, known);
			}
			known.addProperty("version", r.qi("version", 0));
			status.add("id", known.get("id"));
			status.addProperty("status", "ok");
			status.addProperty("message", "Geraet " + deviceId + " registriert.");
			return json(200, status);
		}
		return null;
	}

	// ---------------------------------------------------------------- web pages

	private Res web(Req r) {
		if (is(r, "GET", "/profile/?")) {
			long userId = r.qi("user", 0);
			JsonObject u = users.get(userId);
			if (u == null) {
				return html("Profil", "<p>Unbekannter Benutzer.</p>");
			}
			long postCount = posts.values().stream().filter(p -> p.get("user").getAsLong() == userId && !"pending".equals(status(p))).count();
			long commentCount = visibleComments(c -> c.get("user").getAsLong() == userId).size();
			String own = r.qi("own", 0) == 1 ? "<p>E-Mail: " + esc(u.get("email").getAsString()) + "</p><p>Favoriten: " + favorites.getOrDefault(userId, new TreeSet<>()).size() + "</p>" : "";
			return html(u.get("display_name").getAsString(), "<img src=\"" + avatarUrl(userId) + "\" alt=\"\"><p>Mitglied seit " + new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date(u.get("created").getAsLong()))
					+ "</p><p>Beitraege: " + postCount + "</p><p>Kommentare: " + commentCount + "</p>" + own);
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
