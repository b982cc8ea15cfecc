// Stand-in replacement of the app's backend for this machine: not the real service. It serves the
// hosts of shared/API.md (pointed at 127.0.0.1 by a JVM hosts file) on ports 80 (http) and 443 (https:
// tvservice.example, api.example, homesys.example, service.example), answering from stubs/server/data.json
// plus the state it keeps in memory while it runs.
package tv.fuso.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FusoServer {
	static final String MEDIA = "http://media.example/", PIC = MEDIA + "pic/";
	static final String LICENCE = "https://tvservice.example/widevine/license?id=";
	static final int TEST_ITEM = 76791568;   // FSVideoPlayer.getTestItem
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	record Session(String user, String device) {}
	record Reply(int code, String type, byte[] body) {}

	static HttpServer http;
	static HttpsServer https;
	static JSONObject data;
	static Map<Integer, JSONObject> items;
	static Map<String, JSONObject> users;
	static Map<String, Session> sessions;
	static Map<String, LinkedHashSet<String>> bookmarks;       // user -> "type:id"
	static Map<String, Integer> positions;                     // "user:type:id" -> seconds
	static Set<String> viewed;
	static Map<String, JSONObject> views;                      // viewId -> {user, type, id}
	static List<JSONObject> reports;                           // FeedView / FeedViewEnd records
	static List<String> cleartext;                             // methods that came over http with a password or session id
	static Map<String, JSONArray> licences;                    // user -> licences a test granted
	static Map<String, byte[]> pictures = new HashMap<>();
	static boolean networkUp;
	/** Requests answered so far (the app's host runs it until this stops growing). */
	public static volatile int requests;
	static int nextViewId;

	// ---- start and test API ----

	public static synchronized void start() {
		if (http != null) return;
		try {
			if (data == null) reset();
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(System.getProperty("fuso.keystore", "target/stubserver.jks"))) { ks.load(in, pw); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("0.0.0.0", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http = HttpServer.create(new InetSocketAddress("0.0.0.0", 80), 50);
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", FusoServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fuso-stubserver"); t.setDaemon(true); return t; }));
				s.start();
			}
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("FusoServer: listening on :80 and :443");
		Thread.currentThread().join();
	}

	/** Restores the initial state from the data file (system property fuso.data, default stubs/server/data.json). */
	public static synchronized void reset() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("fuso.data", "stubs/server/data.json"))), UTF_8));
			load();
		} catch (Exception e) {
			throw new IllegalStateException("stub server data: " + e, e);
		}
	}

	static void load() throws Exception {
		items = new LinkedHashMap<>();
		JSONArray a = data.getJSONArray("items");
		for (int i = 0; i < a.length(); i++) items.put(a.getJSONObject(i).getInt("Id"), a.getJSONObject(i));
		users = new LinkedHashMap<>();
		JSONObject u = data.getJSONObject("users");
		for (Iterator<String> k = u.keys(); k.hasNext();) { String n = k.next(); users.put(n, new JSONObject(u.getJSONObject(n).toString())); }
		sessions = new HashMap<>(); bookmarks = new HashMap<>(); positions = new HashMap<>(); viewed = new HashSet<>();
		views = new HashMap<>(); reports = new ArrayList<>(); cleartext = new ArrayList<>(); licences = new HashMap<>();
		networkUp = true; nextViewId = 0;
	}

	/** Grants a licence as if the user had bought one: vodType "s" (subscription, itemId ignored) or "t" (rental of itemId). */
	public static synchronized void grantLicence(String user, String vodType, int itemId, int days) throws Exception {
		LocalDateTime now = LocalDateTime.now();
		JSONObject it = items.get(itemId), img = new JSONObject().put("Url", PIC + "licence_" + itemId + ".png").put("Width", 320).put("Height", 180);
		JSONObject item = new JSONObject().put("Id", "" + itemId).put("Title", it == null ? "" : it.getString("Title")).put("SiteName", "Fuso").put("Image", img).put("SiteImage", img);
		licences.computeIfAbsent(user, k -> new JSONArray()).put(new JSONObject().put("Id", user + "-" + vodType + "-" + itemId).put("VodType", vodType)
				.put("IsActive", true).put("StartDate", FMT.format(now.minusHours(1))).put("StopDate", FMT.format(now.plusDays(days))).put("Item", item));
	}

	/** The licence server URL GetWidevineLicenseUrl gives for the item of this .wvm media URL (the phone's DRM stand-in takes only it). */
	public static String licenceUrl(String media) { return LICENCE + media.replace(MEDIA + "video/", "").replace(".wvm", ""); }

	/** Sets the user's parental age limit, as SetParental does. */
	public static synchronized void setParentalAge(String user, int age) throws Exception { users.get(user).put("ParentalAge", age); }

	/** false makes the network probe (GET http://service.example/) fail. */
	public static synchronized void setNetwork(boolean up) { networkUp = up; }

	/** Ends every session, as if they had timed out. */
	public static synchronized void expireSessions() { sessions.clear(); }

	/** FeedView and FeedViewEnd records received so far, as JSON texts (tests run in another class loader). */
	public static synchronized List<String> reports() { List<String> l = new ArrayList<>(); for (JSONObject r : reports) l.add(r.toString()); return l; }

	/** The methods received so far over plain http with a password or a session id, in the order received. */
	public static synchronized List<String> cleartext() { return new ArrayList<>(cleartext); }

	/** The user's bookmarks as "type:id", in the order made. */
	public static synchronized List<String> bookmarks(String user) { return new ArrayList<>(bookmarks.getOrDefault(user, new LinkedHashSet<>())); }

	/** The user's record (Password, ParentalAge, Email, ...) as JSON text, or null. */
	public static synchronized String user(String name) { JSONObject u = users.get(name); return u == null ? null : u.toString(); }

	/** Adds an item (JSON text with the fields of data.json's items), as if published meanwhile. */
	public static synchronized void addItem(String json) throws Exception { JSONObject o = new JSONObject(json); items.put(o.getInt("Id"), o); }

	// ---- HTTP ----

	static void handle(HttpExchange x) {
		requests++;
		try {
			Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), ISO_8859_1));
			Reply r;
			synchronized (FusoServer.class) {
				if (!(x instanceof HttpsExchange) && (f.containsKey("password") || f.containsKey("sessionId"))) cleartext.add(f.get("method"));
				r = route(x.getRequestURI().getPath(), f);
			}
			x.getResponseHeaders().set("Content-Type", r.type());
			x.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
			x.getResponseBody().write(r.body());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> m = new HashMap<>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	/** Form values come as UTF-8 or ISO-8859-1: UTF-8 when the bytes are valid UTF-8. */
	static String dec(String s) {
		byte[] b = URLDecoder.decode(s, ISO_8859_1).getBytes(ISO_8859_1);
		try { return UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString(); } catch (CharacterCodingException e) { return new String(b, ISO_8859_1); }
	}

	static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(UTF_8)); }
	static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8)); }
	static Reply notFound() { return new Reply(404, "text/plain", "Not found".getBytes(UTF_8)); }

	static Reply route(String path, Map<String, String> f) throws Exception {
		if (path.equals("/")) return networkUp ? text("OK") : new Reply(503, "text/plain", "Service unavailable".getBytes(UTF_8));
		if (path.endsWith(".php")) return api(f.getOrDefault("method", ""), f);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/pic/")) return new Reply(200, "image/png", picture(name));
		JSONObject it = items.get(intOf(name.replaceAll("\\..*", "")));
		if (it == null || !it.getString("Type").equals("vi")) return notFound();
		if (path.startsWith("/video/")) // a few bytes stand for the media file
			return new Reply(200, name.endsWith(".wvm") ? "video/wvm" : name.endsWith(".ts") ? "video/mp2t" : "video/mp4", ("FUSO media " + name + "\n").getBytes(UTF_8));
		if (path.startsWith("/hls/"))
			return new Reply(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:10,\n" + MEDIA + "video/" + name.replace(".m3u8", ".ts") + "\n").getBytes(UTF_8));
		if (path.startsWith("/relay/"))
			return json(it.optBoolean("Live") ? new JSONObject().put("error", 0).put("msg", "OK").put("stream_url", MEDIA + "hls/" + it.getInt("Id") + ".m3u8").put("drm_authxml", 0)
					: new JSONObject().put("error", 1).put("msg", "No live stream").put("stream_url", "").put("drm_authxml", 0));
		if (path.startsWith("/sub/") && it.has("Subs")) {
			JSONArray out = new JSONArray();
			JSONObject subs = it.getJSONObject("Subs");
			for (Iterator<String> k = subs.keys(); k.hasNext();) {
				String lang = k.next();
				JSONArray lines = subs.getJSONArray(lang), sub = new JSONArray();
				for (int i = 0; i < lines.length(); i++) sub.put(new JSONObject().put("start", 1000 + i * 4000).put("end", 4000 + i * 4000).put("text", lines.getString(i)));
				out.put(new JSONObject().put("lang", lang).put("sub", sub));
			}
			return json(out);
		}
		return notFound();
	}

	static Reply api(String m, Map<String, String> f) throws Exception {
		String sid = f.getOrDefault("sessionId", ""), n = f.getOrDefault("username", ""), p = f.getOrDefault("password", "");
		switch (m) {
			case "UserExists": return text("" + users.containsKey(n));
			case "LoginExists": return text("" + (users.containsKey(n) && users.get(n).getString("Password").equals(p)));
			case "SessionExists": return text("" + sessions.containsKey(sid));
			case "GetGuide": case "SearchGuide": return json(guide(m, f));
			case "InitiateSession": {
				JSONObject reg = data.getJSONObject("regClient");
				boolean client = reg.getString("username").equals(n) && reg.getString("password").equals(p);
				if (!client && !(users.containsKey(n) && users.get(n).getString("Password").equals(p))) return text("Invalid login");
				String id = UUID.randomUUID().toString().replace("-", "");
				sessions.put(id, new Session(client ? null : n, f.get("device[brand]") + "_" + f.get("device[model]") + "_" + f.get("device[serial]")));
				return text(id);
			}
		}
		Session s = sessions.get(sid);
		if (s == null) return text("Invalid sessionId");
		if (m.equals("Register")) {
			if (n.isEmpty() || p.isEmpty() || users.containsKey(n)) return text("User exists");
			users.put(n, new JSONObject().put("Password", p).put("Email", f.getOrDefault("email", "")).put("Guest", "true".equals(f.get("guest")))
					.put("ParentalAge", 0).put("Credit", "0").put("VodDevices", new JSONArray()));
			return text("true");
		}
		String un = s.user();
		JSONObject u = un == null ? null : users.get(un);
		if (u == null) return text("Invalid sessionId");
		int id = intOf(f.getOrDefault("id", f.get("movieId")));   // Movie sends movieId
		String type = f.getOrDefault("type", "");
		JSONObject it = items.get(id);
		switch (m) {
			case "GetUserInfo": {
				JSONObject o = new JSONObject().put("Username", un);
				for (String k : new String[] { "Email", "FirstName", "LastName", "Country", "Address", "PostalCode", "PhoneNumber", "Gender", "ParentalAge" })
					if (u.has(k)) o.put(k, u.get(k));
				return json(o);
			}
			case "SetUserInfo": {
				String[][] keys = { { "password", "Password" }, { "email", "Email" }, { "firstName", "FirstName" }, { "lastName", "LastName" }, { "country", "Country" },
						{ "address", "Address" }, { "postalCode", "PostalCode" }, { "phoneNumber", "PhoneNumber" }, { "gender", "Gender" } };
				for (String[] k : keys) if (!f.getOrDefault(k[0], "").isEmpty()) u.put(k[1], f.get(k[0]));
				return text("true");
			}
			case "SetParental": {
				if (!u.getString("Password").equals(p)) return text("Invalid password");
				int age = intOf(f.get("age"));
				if (age < 0 || age > 18) return text("Invalid age");
				u.put("ParentalAge", age);
				return text("true");
			}
			case "GetFusoCredit": return text(u.optString("Credit", "0"));
			case "gM": return json(data.getJSONArray("menu"));
			case "GetPodcast": {
				List<JSONObject> l = new ArrayList<>();
				for (JSONObject c : items.values()) if (c.optInt("ParentId") == id && c.optInt("ParentId") != 0) l.add(c);
				return json(column(l, it, un, f));
			}
			case "GetBookmark": {
				List<JSONObject> l = new ArrayList<>();
				for (String b : bookmarks.getOrDefault(un, new LinkedHashSet<>())) l.add(items.get(intOf(b.substring(b.indexOf(':') + 1))));
				return json(column(l, null, un, f));
			}
			case "SearchPodcast": {
				String q = unquote(f.getOrDefault("query[text]", f.getOrDefault("query[artist]", f.getOrDefault("query", "")))).toLowerCase();
				List<JSONObject> l = new ArrayList<>();
				for (JSONObject c : items.values())
					if (!q.isEmpty() && c.getString("Type").startsWith(type) && (c.getString("Title") + " " + c.optString("Description")).toLowerCase().contains(q)) l.add(c);
				return json(column(l, null, un, f));
			}
			case "SimilarPodcast": {
				List<JSONObject> l = new ArrayList<>();
				if (it != null) for (JSONObject c : items.values())
					if (c != it && c.getString("Type").equals(it.getString("Type")) && genre(c).equals(genre(it))) l.add(c);
				return json(column(l, null, un, f));
			}
			case "GetPodcastItem": return it == null ? text("Invalid item id") : json(item(it, un));
			case "SearchPorthu": {
				String q = f.getOrDefault("query", "").toLowerCase();
				Set<String> titles = new LinkedHashSet<>();
				for (JSONObject c : items.values()) if (c.getString("Type").startsWith("v") && c.getString("Title").toLowerCase().contains(q)) titles.add(c.getString("Title"));
				for (JSONObject[] cp : layout()) if (cp[1].getString("Title").toLowerCase().contains(q)) titles.add(cp[1].getString("Title"));
				return json(new JSONArray(new ArrayList<>(titles).subList(0, Math.min(10, titles.size()))));
			}
			case "Movie": return json(new JSONObject().put("data", it == null ? new JSONObject() : port(it)));
			case "CreateBookmark": case "DeleteBookmark": {
				if (it == null || !it.getString("Type").equalsIgnoreCase(type)) return text("false");
				LinkedHashSet<String> b = bookmarks.computeIfAbsent(un, k -> new LinkedHashSet<>());
				if (m.equals("CreateBookmark")) b.add(it.getString("Type") + ":" + id); else b.remove(it.getString("Type") + ":" + id);
				return text("true");
			}
			case "FeedView": {
				if (it == null) return text("Invalid item id");
				String v = "" + ++nextViewId;
				views.put(v, new JSONObject().put("user", un).put("type", it.getString("Type")).put("id", id));
				reports.add(new JSONObject(views.get(v).toString()).put("method", m).put("viewId", v).put("duration", intOf(f.get("duration"))));
				return text(v);
			}
			case "FeedViewInProgress": return text("" + views.containsKey(f.getOrDefault("viewId", "")));
			case "FeedViewEnd": {
				JSONObject v = views.get(f.getOrDefault("viewId", ""));
				if (v == null) return text("false");
				String key = un + ":" + v.getString("type") + ":" + v.getInt("id");
				positions.put(key, intOf(f.get("value")));
				if ("5".equals(f.get("code"))) viewed.add(key);
				reports.add(new JSONObject(v.toString()).put("method", m).put("viewId", f.get("viewId")).put("code", f.get("code")).put("value", f.get("value")).put("viewpos", f.get("viewpos")));
				return text("true");
			}
			case "GetPodcastLicenses": return json(licences.getOrDefault(un, new JSONArray()));
			case "IsRegisteredVodDevice": return text(devices(u).contains(s.device()) ? s.device() : "No device");
			case "RegisterVodDevice": {
				if (u.optBoolean("Guest")) return text("No device");
				if (!devices(u).contains(s.device())) {
					if (devices(u).size() >= data.getInt("vodSlots")) return text("Device slots are full");
					u.getJSONArray("VodDevices").put(s.device());
				}
				return text(s.device());
			}
			case "GetWidevineLicenseUrl": {
				if (it == null || !it.getString("Type").equals("vi")) return text("Invalid item id");
				String vod = it.optString("VodType", "f");
				if (!vod.equals("s") && !vod.equals("t")) return text("license_url missing");
				// The settings' premium test item is offered to every user before any purchase; the app checks no licence for it.
				return text(id == TEST_ITEM || licensed(un, vod, id) ? LICENCE + id : "Invalid subscription");
			}
		}
		return text("Unknown method");
	}

	// ---- answers built from the data ----

	static int intOf(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; } }
	static String unquote(String s) { return s.replace("\"", "").trim(); }
	static String genre(JSONObject c) { return c.optString("Genre", "p" + c.optInt("ParentId")); }

	static List<String> devices(JSONObject u) throws Exception {
		List<String> l = new ArrayList<>();
		JSONArray a = u.getJSONArray("VodDevices");
		for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
		return l;
	}

	static boolean licensed(String user, String vod, int id) throws Exception {
		JSONArray a = licences.getOrDefault(user, new JSONArray());
		String now = FMT.format(LocalDateTime.now());
		for (int i = 0; i < a.length(); i++) {
			JSONObject l = a.getJSONObject(i);
			if (l.getString("VodType").equals(vod) && (vod.equals("s") || l.getJSONObject("Item").getString("Id").equals("" + id))
					&& l.getString("StartDate").compareTo(now) <= 0 && now.compareTo(l.getString("StopDate")) <= 0) return true;
		}
		return false;
	}

	static JSONObject image(String name, int w, int h) throws Exception { return new JSONObject().put("Url", PIC + name + ".png").put("Width", w).put("Height", h); }

	/** A column page (page/limit 0-based, MaxPage = number of pages) with the user's bookmarks and view positions. */
	static JSONObject column(List<JSONObject> all, JSONObject folder, String user, Map<String, String> f) throws Exception {
		int limit = Math.max(1, intOf(f.getOrDefault("limit", "100"))), page = Math.max(0, intOf(f.getOrDefault("page", "0")));
		JSONArray out = new JSONArray(), bm = new JSONArray(), vp = new JSONArray();
		for (JSONObject c : all.subList(Math.min(page * limit, all.size()), Math.min((page + 1) * limit, all.size()))) {
			JSONObject o = item(c, user);
			out.put(o);
			JSONObject ref = new JSONObject().put("i", o.getInt("Id")).put("t", o.getString("Type"));
			if (o.getBoolean("Bookmarked")) bm.put(ref);
			if (o.getInt("ViewPos") > 0) vp.put(new JSONObject(ref.toString()).put("v", o.getInt("ViewPos")));
		}
		JSONObject col = new JSONObject().put("MaxPage", Math.max(1, (all.size() + limit - 1) / limit)).put("HasAd", false).put("NewItemCount", 0)
				.put("Item", out).put("u", new JSONObject().put("bm", bm).put("vp", vp));
		if (folder != null) col.put("Title", folder.getString("Title")).put("Description", folder.optString("Description"));
		return col;
	}

	/** The full item object, as item/FSItem.SetFromJSON reads it, with the user's state. */
	static JSONObject item(JSONObject d, String user) throws Exception {
		int id = d.getInt("Id");
		String t = d.getString("Type"), vod = d.optString("VodType", "f"), key = user + ":" + t + ":" + id;
		boolean video = t.equals("vi"), drm = vod.equals("s") || vod.equals("t");
		JSONObject o = new JSONObject().put("ShowTitle", !d.optBoolean("Channel")).put("Type", t).put("Folder", !video && !t.equals("ri")).put("Id", id);
		for (String k : new String[] { "ParentId", "SeriesId", "Title", "Description", "PubDate", "BgColor", "SeasonNumber", "EpisodeNumber", "ParentalAge", "Live", "ViewCount" })
			if (d.has(k)) o.put(k, d.get(k));
		if (items.containsKey(d.optInt("ParentId"))) o.put("ParentType", items.get(d.getInt("ParentId")).getString("Type"));
		o.put("SiteName", "Fuso").put("VodType", vod).put("PremiumStatus", drm ? "premium" : "normal").put("FusoLink", "http://vod-portal.example/item/" + id)
				.put("Image", image(t + "_" + id, 320, 180)).put("CoverImage", image("cover_" + id, 1280, 720))
				.put("Bookmarked", bookmarks.getOrDefault(user, new LinkedHashSet<>()).contains(t + ":" + id))
				.put("ViewPos", positions.getOrDefault(key, 0) * 1000).put("Viewed", viewed.contains(key));   // reported in s, answered in ms like Duration
		if (video) {
			boolean hd = d.optBoolean("HD"), live = d.optBoolean("Live");
			JSONObject media = new JSONObject().put("AudioTrack", "hun").put("Width", hd ? 1280 : 720).put("Height", hd ? 720 : 576)
					.put("Url", live ? "http://via.streamrelay.example/relay/" + id : MEDIA + "video/" + id + (drm ? ".wvm" : ".mp4"))
					.put("ContentType", live ? "application/vnd.apple.mpegurl" : drm ? "video/wvm" : "video/mp4")
					.put("SubUrl", d.has("Subs") ? MEDIA + "sub/" + id + ".json" : "");
			if (d.has("Duration")) media.put("Duration", d.getInt("Duration"));
			o.put("Media", new JSONArray().put(media));
		}
		if (drm) o.put("License", new JSONObject().put("Playable", true).put("StartDate", d.getJSONArray("Window").getString(0)).put("StopDate", d.getJSONArray("Window").getString(1)));
		if (o.getBoolean("Folder")) {
			int total = 0, free = 0;
			for (JSONObject c : items.values()) if (c.optInt("ParentId") == id) { total++; if (c.optString("VodType", "f").equals("f")) free++; }
			o.put("TotalCount", total).put("FreeCount", free).put("NewItemCount", 0);
		}
		return o;
	}

	/** Movie info (type/FSPortData) from the item and its Port data. */
	static JSONObject port(JSONObject it) throws Exception {
		int id = it.getInt("Id");
		JSONObject pd = it.optJSONObject("Port") == null ? new JSONObject() : it.getJSONObject("Port");
		JSONObject o = new JSONObject().put("categoryid", "1").put("itemid", "" + id).put("title", it.getString("Title")).put("title_original", pd.optString("title_original", it.getString("Title")))
				.put("attributes", pd.optString("attributes")).put("length", pd.optInt("length", it.optInt("Duration") / 60000)).put("color", 1).put("language_short", "hu")
				.put("language", "magyar").put("description", "<p>" + it.optString("Description") + "</p>").put("view_count", "" + it.optInt("ViewCount")).put("rating", "" + it.optInt("ParentalAge"));
		JSONArray cr = new JSONArray(), pics = new JSONArray(), pc = pd.optJSONArray("creators") == null ? new JSONArray() : pd.getJSONArray("creators");
		for (int i = 0; i < pc.length(); i++)
			cr.put(new JSONObject(pc.getJSONObject(i).toString()).put("id", "" + (i + 1)).put("itemid", "" + id).put("port_id", "" + id).put("person_id", "" + (id * 10 + i)));
		for (int i = 1; i <= pd.optInt("pictures"); i++)
			pics.put(new JSONObject().put("creation_date", "2024-01-01 00:00:00").put("id", i).put("author", "Fuso").put("last_modify_date", "2024-01-01 00:00:00")
					.put("pic_link", PIC + "port_" + id + "_" + i + ".png").put("port_id", id).put("subtitle", it.getString("Title") + " " + i).put("owner", "Fuso")
					.put("pic_size_h", 360).put("pic_size_w", 640).put("picture_id", id * 10 + i).put("itemid", id));
		return o.put("creators", cr).put("pictures", pics);
	}

	/** Programmes of every guide channel, laid out day by day around today (local time): {channel, program} pairs. */
	static List<JSONObject[]> layout() throws Exception {
		List<JSONObject[]> out = new ArrayList<>();
		JSONObject epg = data.getJSONObject("epg");
		JSONArray chs = epg.getJSONArray("channels");
		ZoneId z = ZoneId.systemDefault();
		for (int c = 0; c < chs.length(); c++) {
			JSONObject ch = chs.getJSONObject(c);
			int cid = ch.getInt("Id");
			JSONArray ps = ch.getJSONArray("Programs");
			JSONObject channel = new JSONObject().put("Id", cid).put("Name", ch.getString("Name")).put("Url", "").put("Logo", PIC + "channel_" + cid).put("Radio", false);
			for (long day = LocalDate.now().toEpochDay() + epg.getInt("fromDay"); day < LocalDate.now().toEpochDay() + epg.getInt("toDay"); day++) {
				LocalDateTime t = LocalDate.ofEpochDay(day).atStartOfDay(), end = t.plusDays(1);
				for (int i = (int) ((day + cid) % ps.length()); t.isBefore(end); i++) {
					JSONObject p = ps.getJSONObject(i % ps.length());
					LocalDateTime stop = t.plusMinutes(p.getInt("Min")).isBefore(end) ? t.plusMinutes(p.getInt("Min")) : end;
					JSONObject prog = new JSONObject().put("Id", cid * 100000000 + (int) (t.atZone(z).toEpochSecond() / 60)).put("StartDate", FMT.format(t)).put("StopDate", FMT.format(stop));
					for (String k : new String[] { "Title", "EpisodeTitle", "Description", "MovieType" }) prog.put(k, p.optString(k));
					for (String k : new String[] { "EpisodeNumber", "EpisodeCount", "IsRepeat", "IsLive", "Rating", "Year" }) prog.put(k, p.optInt(k));
					out.add(new JSONObject[] { channel, prog });
					t = stop;
				}
			}
		}
		return out;
	}

	/** GetGuide: every channel with its current programme. SearchGuide: programmes by start/stop/channel/query. */
	static JSONObject guide(String m, Map<String, String> f) throws Exception {
		String now = FMT.format(LocalDateTime.now()), q = unquote(f.getOrDefault("query", "")).toLowerCase(), ch = f.getOrDefault("channel", "");
		String start = f.getOrDefault("start", "").isEmpty() ? "" : FMT.format(Timestamp.valueOf(f.get("start")).toLocalDateTime());
		String stop = f.getOrDefault("stop", "").isEmpty() ? "" : FMT.format(Timestamp.valueOf(f.get("stop")).toLocalDateTime());
		List<JSONObject> all = new ArrayList<>();
		for (JSONObject[] cp : layout()) {
			JSONObject p = cp[1];
			boolean hit = m.equals("GetGuide") ? p.getString("StartDate").compareTo(now) <= 0 && now.compareTo(p.getString("StopDate")) < 0
					: (ch.isEmpty() || ch.equals("" + cp[0].getInt("Id"))) && (start.isEmpty() || p.getString("StopDate").compareTo(start) > 0)
							&& (stop.isEmpty() || p.getString("StartDate").compareTo(stop) < 0)
							&& (q.isEmpty() || (p.getString("Title") + " " + p.getString("EpisodeTitle")).toLowerCase().contains(q));
			if (hit) all.add(new JSONObject().put("Type", m.equals("GetGuide") ? "channel" : "program").put("Channel", cp[0]).put("Program", p));
		}
		if (m.equals("SearchGuide")) all.sort(Comparator.comparing(o -> o.optJSONObject("Program").optString("StartDate")));
		int limit = Math.max(1, intOf(f.getOrDefault("limit", "100"))), page = Math.max(0, intOf(f.getOrDefault("page", "0")));
		return new JSONObject().put("Page", page).put("MaxPage", Math.max(1, (all.size() + limit - 1) / limit)).put("ChannelImageUrl", PIC + "channel_").put("ProgramImageUrl", PIC + "program_")
				.put("Item", new JSONArray(all.subList(Math.min(page * limit, all.size()), Math.min((page + 1) * limit, all.size()))));
	}

	/** A plain solid-colour PNG; the colour follows from the name, its hash spread over the hues (names one digit apart differ). */
	static byte[] picture(String name) throws Exception {
		byte[] b = pictures.get(name);
		if (b == null) {
			BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB(((name.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.5f, 0.8f);
			for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			pictures.put(name, b = out.toByteArray());
		}
		return b;
	}
}
