/*
 * Runs an in-process HTTP server that answers the app's API calls from JSON state held in memory.
 * That state is seeded from a file and rebuilt on reset. handle() reads the query string and the
 * form or multipart body into the shared map P, then routes by path: PNGs under /img/, control
 * paths under /stub/, a fixed member-rules page, and anything containing /index.php/move/ to
 * api(). api() switches on the rest of the path and wraps each answer in a code/message/data
 * envelope. The tables in t, the SMS codes, the uploads and the counter seq are shared by all
 * requests. Tests call ensureStarted() first; reset(), lastCode() and parkedFor() go over HTTP, so
 * they reach whichever instance owns the port.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the app's own server (http://www.server.example/index.php/move/..., www.api.example, the
 * scan host and the member-rules page of www.app-site.example): answers every endpoint the app calls from
 * state it holds, seeded from stubs/server/seed.json.
 * Start: ensureStarted() from tests, or main(). Bind address -Dstub.addr (default: what the hosts file gives
 * www.server.example, else 127.0.0.1), port -Dstub.port (80),
 * seed -Dstub.seed, log -Dstub.log (default target/stub-server[-addr].log). Control: /stub/reset, /stub/code?tel=.
 */
public class StubServer implements HttpHandler {
	static final String HOST = "http://www.server.example";
	static final String SCAN = "http://www.scan-host.example/index.php/move/Scan/";
	static StubServer live;
	static boolean echo;

	JSONObject db;
	final Map<String, List<JSONObject>> t = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	Map<String, String> P;
	int seq;
	PrintStream log;

	// ---------- start, control ----------

	/** -Dstub.addr, else the address the JVM's hosts file (-Djdk.net.hosts.file) gives www.server.example, else 127.0.0.1. */
	public static String addr() {
		String a = System.getProperty("stub.addr");
		if (a != null) return a;
		if (System.getProperty("jdk.net.hosts.file") != null) {
			try { return InetAddress.getByName("www.server.example").getHostAddress(); } catch (IOException e) { /* not listed */ }
		}
		return "127.0.0.1";
	}
	static int port() { return Integer.getInteger("stub.port", 80); }

	public static synchronized void ensureStarted() {
		if (live != null) return;
		try {
			HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(addr()), port()), 50);
			StubServer s = new StubServer();
			File lf = new File(System.getProperty("stub.log", addr().equals("127.0.0.1") ? "target/stub-server.log" : "target/stub-server-" + addr() + ".log"));
			if (lf.getParentFile() != null) lf.getParentFile().mkdirs();
			s.log = new PrintStream(new FileOutputStream(lf, true), true, "UTF-8");
			s.load();
			h.createContext("/", s);
			// One daemon worker thread handles requests strictly in order, which the unlocked maps
			// and the per-request P depend on, and it does not keep the JVM alive after the tests
			// end.
			h.setExecutor(Executors.newSingleThreadExecutor(r -> { Thread th = new Thread(r, "stub-server"); th.setDaemon(true); return th; }));
			h.start();
			// live is set only after a successful bind. When another copy already holds the port,
			// live stays null, which is how main() detects an address in use.
			live = s;
			s.out("stub server on " + addr() + ":" + port());
		} catch (BindException e) {
			// already running: started by another class loader of this JVM, or by the start command
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	/** Reloads the seed state (whichever class loader started the server). */
	public static void reset() { ensureStarted(); call("/stub/reset"); }

	/** Moves the start of the parking on space zid back by sec seconds (tests). */
	public static void parkedFor(String zid, long sec) { call("/stub/parked?zid=" + zid + "&s=" + sec); }

	/** The last SMS code issued for tel, or "". */
	public static String lastCode(String tel) { return call("/stub/code?tel=" + tel); }

	static String call(String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + addr() + ":" + port() + path).openConnection();
			try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}

	public static void main(String[] a) {
		echo = true;
		ensureStarted();
		if (live == null) System.out.println("address in use: " + addr() + ":" + port());
	}

	void out(String s) { log.println(s); if (echo) System.out.println(s); }

	/**
	 * Users, orders and reviews come from the seed and the other tables start empty. Seed offsets
	 * become absolute times, so an order with startin 3600 starts an hour after the reset. uploads
	 * is not cleared here, so uploaded images outlive a reset.
	 */
	void load() throws Exception {
		String f = System.getProperty("stub.seed", "stubs/server/seed.json");
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(f)), StandardCharsets.UTF_8));
		t.clear();
		codes.clear();
		for (String k : new String[]{"users", "orders", "reviews"}) t.put(k, L(db.optJSONArray(k)));
		for (String k : new String[]{"tickets", "carts", "favs", "feedback", "messages", "exchanges", "coupons"}) t.put(k, new ArrayList<>());
		long now = now();
		for (JSONObject s : shops())
			for (String k : new String[]{"dishes", "spaces", "tables"}) for (JSONObject d : L(s.optJSONArray(k))) d.put("cid", s.optString("cid"));
		for (JSONObject o : t.get("orders")) {
			o.put("start", now + o.optLong("startin")).put("addtime", now - 3600);
			for (JSONObject it : L(o.optJSONArray("items"))) {
				JSONObject d = dish(it.optString("fid"));
				it.put("fname", d.optString("fname")).put("logo", img("dish-" + d.optString("id"))).put("price", d.optDouble("price"))
						.put("attr", "0").put("userid", o.optString("uid")).put("batch", 1);
			}
		}
		for (JSONObject r : t.get("reviews")) r.put("addtime", now - r.optLong("ago"));
		for (JSONObject u : t.get("users")) newUser(u, false);
		// seq restarts at 100 and is shared by ids, uploads and tickets, so the first newId()
		// after a reset is 10101, or the first upload path is /img/up/101.png.
		seq = 100;
	}

	// ---------- HTTP ----------

	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		byte[] body = x.getRequestBody().readAllBytes();
		String type = "application/json; charset=utf-8", shown;
		byte[] out;
		try {
			P = params(x, body);
			String lp = path.toLowerCase(Locale.ROOT);
			if (lp.startsWith("/img/")) {
				// A path with no upload gets a 16x16 single-colour PNG coloured from the path's
				// hash, so the same URL yields the same image each time.
				out = uploads.containsKey(path) ? uploads.get(path) : png(path.hashCode());
				type = "image/png";
				shown = "[png " + out.length + " bytes]";
			} else if (lp.equals("/stub/reset")) {
				load();
				shown = "reset";
				out = shown.getBytes(StandardCharsets.UTF_8);
			} else if (lp.equals("/stub/parked")) {
				for (JSONObject o : where("orders", o -> eq(o, "kind", "car") && eq(o, "zid", p("zid")) && eq(o, "carisorepast", "2")))
					o.put("carstart", o.optLong("carstart") - Long.parseLong(p("s")));
				shown = "parked";
				out = shown.getBytes(StandardCharsets.UTF_8);
			} else if (lp.equals("/stub/code")) {
				shown = codes.getOrDefault(p("tel"), "");
				out = shown.getBytes(StandardCharsets.UTF_8);
			} else if (lp.equals("/webofficial/index/member")) {
				type = "text/html; charset=utf-8";
				shown = "<html><body><h3>会员规则</h3><p>积分：个人积分与团队积分可在积分商城兑换商品，兑换即扣除相应积分。</p>"
						+ "<p>等级：成长值达到100、500、2000、5000、10000时依次升为2至6级。</p><p>每日签到：每天可签到一次，成长值+5。</p></body></html>";
				out = shown.getBytes(StandardCharsets.UTF_8);
			} else if (lp.contains("/index.php/move/")) {
				JSONObject r;
				try {
					// 16 is the length of "/index.php/move/", leaving a name such as "my/member".
					// Because the path was lower-cased, endpoint names match regardless of case.
					r = api(lp.substring(lp.indexOf("/index.php/move/") + 16));
				} catch (Exception e) {
					e.printStackTrace(log);
					r = env(500, "服务器错误：" + e, null);
				}
				shown = r.toString();
				out = shown.getBytes(StandardCharsets.UTF_8);
			} else {
				type = "text/html; charset=utf-8";
				shown = "<html><body><h3>" + path + "</h3><p>测试页面</p></body></html>";
				out = shown.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			shown = "error " + e;
			out = shown.getBytes(StandardCharsets.UTF_8);
		}
		out(">> " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI() + " " + P + "\n<< " + shown);
		x.getResponseHeaders().set("Content-Type", type);
		// Every response, errors included, is sent with HTTP status 200. Failures show only in the
		// JSON code field or in the body text.
		x.sendResponseHeaders(200, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	Map<String, String> params(HttpExchange x, byte[] body) throws Exception {
		Map<String, String> m = new LinkedHashMap<>();
		form(x.getRequestURI().getRawQuery(), m);
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/")) {
			String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
			// ISO-8859-1 maps each byte to one char, so file bytes survive the string split
			// unchanged. Text fields are re-decoded as UTF-8 below. Each file part is stored under
			// a new /img/up/ path, and its field receives the full URL.
			String s = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : s.split(java.util.regex.Pattern.quote(b))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) continue;
				String head = part.substring(0, h), val = part.substring(h + 4);
				if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
				java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!n.find()) continue;
				byte[] v = val.getBytes(StandardCharsets.ISO_8859_1);
				if (head.contains("filename=")) {
					String u = "/img/up/" + (++seq) + ".png";
					uploads.put(u, v);
					m.put(n.group(1), HOST + u);
				} else m.put(n.group(1), new String(v, StandardCharsets.UTF_8));
			}
		} else form(new String(body, StandardCharsets.UTF_8), m);
		return m;
	}

	static void form(String s, Map<String, String> m) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static byte[] png(int seed) throws IOException {
		// OR with 0x404040 after masking with 0xbfbfbf keeps every channel between 0x40 and 0xff,
		// so no generated image is near black.
		int w = 16, rgb = 0x404040 | (seed & 0xbfbfbf);
		// Each of the 16 scanlines is a filter byte left at 0 (no filter) followed by 16 RGB
		// triples: 49 bytes per row, 784 in all.
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++) for (int i = 0; i < w; i++) {
			int o = y * (1 + w * 3) + 1 + i * 3;
			raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[4096];
		int zl = d.deflate(z);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		// IHDR holds width and height 16 as big-endian ints, then bit depth 8, colour type 2 (RGB)
		// and default compression, filter and no interlace.
		chunk(b, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(b, "IDAT", Arrays.copyOf(z, zl));
		chunk(b, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(ByteArrayOutputStream b, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(data.length);
		byte[] tb = type.getBytes(StandardCharsets.US_ASCII);
		o.write(tb);
		o.write(data);
		CRC32 c = new CRC32();
		c.update(tb);
		c.update(data);
		// As PNG requires, the CRC covers the chunk type and data but not the length.
		o.writeInt((int) c.getValue());
	}

	// ---------- helpers ----------

	String p(String k) { String v = P.get(k); return v == null ? "" : v; }
	/**
	 * A missing or unparsable parameter reads as 0. Fractions are truncated, so "2.9" gives 2.
	 */
	int pi(String k) { try { return (int) Double.parseDouble(p(k)); } catch (Exception e) { return 0; } }
	double pd(String k) { try { return Double.parseDouble(p(k)); } catch (Exception e) { return 0; } }
	int page() { return Math.max(1, pi("page")); }

	static List<JSONObject> L(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	static List<String> S(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	static JSONObject o(Object... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
		return j;
	}

	static JSONObject env(int code, String msg, Object data) throws Exception {
		return o("code", code, "message", msg, "data", data == null ? new JSONObject() : data);
	}

	static JSONObject ok(Object data) throws Exception { return env(200, "成功", data); }

	JSONObject list(List<JSONObject> rows) throws Exception {
		// Pages hold 10 rows, so page 2 of 25 rows gives rows 10 to 19. A page past the end gives
		// an empty list, not an error.
		int from = Math.min(rows.size(), (page() - 1) * 10);
		return o("list", new JSONArray(rows.subList(from, Math.min(rows.size(), from + 10))));
	}

	static JSONArray texts(JSONArray a, String key) throws Exception {
		JSONArray r = new JSONArray();
		for (String s : S(a)) r.put(o(key, s));
		return r;
	}

	List<JSONObject> where(String table, Predicate<JSONObject> f) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject j : t.get(table)) if (f.test(j)) r.add(j);
		return r;
	}

	static <T> T first(List<T> l) { return l.isEmpty() ? null : l.get(0); }
	static boolean eq(JSONObject j, String k, String v) { return j != null && v.equals(j.optString(k)); }
	static String img(String n) { return HOST + "/img/" + n + ".png"; }
	static String url(String u) { return u.startsWith("/") ? HOST + u : u; }
	static long now() { return System.currentTimeMillis() / 1000; }
	static String fmt(long s) { return s <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(s * 1000)); }
	static String day(long s) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(s * 1000)); }
	/**
	 * Whole values become longs so the JSON shows 12 rather than 12.0, while 12.5 stays a double.
	 */
	static Object num(double d) { return d == Math.rint(d) ? (Object) (long) d : (Object) d; }

	static long time(String s) {
		// A run of nine or more digits is taken as epoch seconds. Otherwise the patterns are tried
		// in order in the JVM's default time zone, and the result is 0 when none parses.
		if (s.matches("\\d{9,}")) return Long.parseLong(s);
		for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:s", "yyyy-MM-dd HH:mm", "yyyy-MM-ddHH:mm", "yyyy-MM-dd"}) {
			try { return new SimpleDateFormat(f).parse(s).getTime() / 1000; } catch (Exception e) { /* next */ }
		}
		return 0;
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	static boolean passOk(JSONObject u, String sent) throws Exception {
		String st = u.optString("paypass");
		return !st.isEmpty() && sent.equals(st);
	}

	JSONObject me() {
		if (p("userid").isEmpty()) return null;
		return first(where("users", u -> eq(u, "userid", p("userid")) && eq(u, "token", p("token"))));
	}

	List<JSONObject> shops() { return L(db.optJSONArray("shops")); }
	JSONObject shop(String cid) { for (JSONObject s : shops()) if (eq(s, "cid", cid)) return s; return null; }

	JSONObject dish(String id) {
		for (JSONObject s : shops()) for (JSONObject d : L(s.optJSONArray("dishes"))) if (eq(d, "id", id)) return d;
		return null;
	}

	JSONObject table(String cid, String zid) {
		JSONObject s = shop(cid);
		for (JSONObject z : L(s == null ? null : s.optJSONArray("tables"))) if (eq(z, "zid", zid)) return z;
		return null;
	}

	JSONObject space(String zid) {
		for (JSONObject s : shops()) for (JSONObject z : L(s.optJSONArray("spaces"))) if (eq(z, "zid", zid)) return z;
		return null;
	}

	JSONObject order(String id) { return first(where("orders", o -> eq(o, "orderid", id))); }
	String newId() { return String.valueOf(10000 + (++seq)); }

	int freeSpaces(JSONObject s) {
		int n = 0;
		for (JSONObject z : L(s.optJSONArray("spaces"))) if (z.optString("state").isEmpty()) n++;
		return n;
	}

	boolean busy(JSONObject s, JSONObject z, long at) {
		for (JSONObject o : t.get("orders")) {
			// Car orders and transferred-away orders never block a table. An open sitting
			// (isorepast 1) blocks it unless it is a menu pre-order. A pending booking blocks it
			// when its start is under 7200 s from at, so a 19:00 booking blocks roughly 17:00 to
			// 21:00.
			if (!eq(o, "cid", s.optString("cid")) || !eq(o, "zid", z.optString("zid")) || eq(o, "kind", "car") || eq(o, "isattorn", "1")) continue;
			if (eq(o, "isorepast", "1") && !eq(o, "kind", "menu")) return true;
			if (eq(o, "isorepast", "0") && eq(o, "kind", "book") && Math.abs(o.optLong("start") - at) < 7200) return true;
		}
		return false;
	}

	List<JSONObject> freeTables(JSONObject s, long at, int seats, int box) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject z : L(s.optJSONArray("tables")))
			if (z.optInt("num") >= seats && (box < 0 || z.optInt("box") == box) && !busy(s, z, at)) r.add(z);
		return r;
	}

	int dist(JSONObject s, boolean car) {
		double lat = pd("lat"), lng = pd("lng");
		if (lat == 0 && lng == 0) return 0;
		double la = s.optDouble(car ? "carlat" : "latitude"), ln = s.optDouble(car ? "carlng" : "longitude");
		double dl = Math.toRadians(la - lat), dn = Math.toRadians(ln - lng);
		double h = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(la)) * Math.sin(dn / 2) * Math.sin(dn / 2);
		// Haversine distance in metres, where 12742000 is twice a 6371 km earth radius. Without
		// lat and lng in the request, every shop is 0 away.
		return (int) (12742000 * Math.asin(Math.sqrt(h)));
	}

	List<JSONObject> active(String cid) { return where("tickets", k -> eq(k, "cid", cid) && eq(k, "isuse", "1")); }

	int comments(JSONObject s) { return s.optInt("commentCount") + where("reviews", r -> eq(r, "cid", s.optString("cid"))).size(); }

	double score(JSONObject s) {
		double sum = s.optDouble("score") * s.optInt("commentCount");
		for (JSONObject r : where("reviews", r -> eq(r, "cid", s.optString("cid")))) sum += r.optDouble("star");
		int n = comments(s);
		// The seed average, weighted by the seed's commentCount, is blended with stored reviews
		// and rounded to one decimal. Example: 4.5 over 10 reviews plus one 3-star review gives 48
		// / 11 = 4.36, shown as 4.4.
		return n == 0 ? s.optDouble("score") : Math.round(sum / n * 10) / 10.0;
	}

	JSONObject row(JSONObject s) throws Exception {
		int d = dist(s, false), free = freeTables(s, now(), 0, -1).size(), cars = freeSpaces(s);
		String c = s.optString("cid");
		return o("id", c, "cid", c, "pname", s.optString("pname"), "cname", s.optString("pname"), "comadd", s.optString("comadd"),
				"logo", img("shop-" + c), "image", img("shop-" + c), "dingingtype", s.optString("dingingtype"), "ctype", s.optString("dingingtype"),
				"address", s.optString("address"), "distance", d, "juli", d, "per", s.optInt("per"), "pre", s.optInt("per"), "score", score(s),
				"commentCount", comments(s), "waitTableNum", s.optInt("isstopnum") == 1 ? 0 : free, "waitcarNum", cars, "surplusnum", free,
				"surplusCarNum", L(s.optJSONArray("spaces")).size(), "isstopnum", s.optInt("isstopnum"), "listnum", active(c).size(), "carnum", cars,
				"carcost", s.optInt("carcost"), "list", texts(new JSONArray().put(parkCoupon(s)), "coupon"),
				"latitude", s.optDouble("latitude"), "longitude", s.optDouble("longitude"), "carlat", s.optDouble("carlat"), "carlng", s.optDouble("carlng"));
	}

	static String parkCoupon(JSONObject s) { return s.optInt("carcoupon") > 0 ? "停车立减" + s.optInt("carcoupon") + "元" : "暂无停车优惠"; }

	/** Shops filtered by the request's city, area, district, cuisine and name, sorted by type. */
	List<JSONObject> pick(Predicate<JSONObject> extra) {
		boolean here = p("type1").equals("3");
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject s : shops()) {
			String city = p("city").replaceAll("市+$", "");
			if (!city.isEmpty() && !s.optString("city").startsWith(city)) continue;
			if (!p("area").isEmpty() && !eq(s, "area", p("area"))) continue;
			if (!p("district").isEmpty() && !eq(s, "district", p("district"))) continue;
			if (!p("dingingtype").isEmpty() && !eq(s, "dingingtype", p("dingingtype"))) continue;
			if (!p("name").isEmpty() && !(s.optString("pname") + s.optString("comadd") + s.optString("dingingtype")).contains(p("name"))) continue;
			if (here && dist(s, false) > 20000) continue;
			if (extra == null || extra.test(s)) r.add(s);
		}
		int ty = pi("type");
		if (ty == 2 || here) r.sort(Comparator.comparingInt(s -> dist(s, false)));
		if (ty == 3) r.sort(Comparator.comparingInt(s -> -comments(s)));
		if (ty == 4) r.sort(Comparator.comparingInt(s -> s.optInt("per")));
		return r;
	}

	JSONObject shopList(Predicate<JSONObject> extra) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : pick(extra)) rows.add(row(s));
		return ok(list(rows));
	}

	double total(JSONObject o) {
		double sum = 0;
		for (JSONObject it : L(o.optJSONArray("items"))) sum += it.optInt("dnum") * it.optDouble("price");
		return sum;
	}

	JSONObject orow(JSONObject o) throws Exception {
		boolean car = eq(o, "kind", "car");
		JSONObject s = shop(o.optString("cid"));
		JSONObject z = car ? null : table(o.optString("cid"), o.optString("zid"));
		String zid = o.optString("zid"), isyuz = car ? "0" : eq(o, "kind", "book") ? "1" : eq(o, "kind", "dine") ? "2" : "3";
		double price = total(o);
		long cs = o.optLong("carstart");
		return o("orderid", o.optString("orderid"), "cid", car ? "0" : o.optString("cid"), "carcid", o.optString("cid"), "zid", zid,
				"car_num", car ? zid : o.optString("isyucar", "0"), "cname", car ? zid : "", "carName", zid,
				"addtime", fmt(o.optLong("addtime")), "starttime", fmt(o.optLong("start", o.optLong("addtime"))), "carstarttime", fmt(cs > 0 ? cs : o.optLong("addtime")),
				"carendtime", fmt(o.optLong("carend")), "caraddtime", fmt(o.optLong("addtime")), "carisorepast", o.optString("carisorepast", "0"),
				"status", o.optString("carisorepast", "0"), "isorepast", o.optString("isorepast", "0"), "isyuz", isyuz,
				"paid", o.optString("paid", "0"), "ispay", o.optString("paid", "0"), "istui", o.optString("istui", "0"),
				"isattorn", o.optString("isattorn", "0"), "zname", z == null ? "" : z.optString("zname"), "carprice", num(o.optDouble("carprice", 0)),
				"carcost", o.optInt("carcost"), "saleprice", num(price), "price", num(price), "jsprice", num(o.optDouble("jsprice", 0)),
				"tuiprice", num(o.optDouble("tuiprice", 0)), "pname", s.optString("pname"), "comadd", s.optString("comadd"),
				"logo", img("shop-" + s.optString("cid")), "dingingtype", s.optString("dingingtype"), "address", s.optString("address"),
				"num", o.optInt("nums"), "nums", o.optInt("nums"), "dnum", o.optInt("nums"), "isbrokerage", o.optString("isbrokerage", "0"),
				"longitude", s.optDouble(car ? "carlng" : "longitude"), "latitude", s.optDouble(car ? "carlat" : "latitude"),
				"carlat", s.optDouble("carlat"), "carlng", s.optDouble("carlng"), "ontime", o.optLong("carend") > 0 ? o.optLong("carend") - cs : 0,
				"minnum", o.optInt("nums"), "result", o.optString("result"));
	}

	JSONObject orders(Predicate<JSONObject> f) throws Exception {
		JSONObject u = me();
		if (u == null) return env(401, "请先登录", null);
		List<JSONObject> l = where("orders", o -> eq(o, "uid", u.optString("userid")) && f.test(o));
		Collections.reverse(l);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : l) rows.add(orow(o));
		return ok(list(rows));
	}

	static JSONArray items(JSONObject o, int batch) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject it : L(o.optJSONArray("items")))
			if (batch < 0 || it.optInt("batch") == batch) a.put(o("logo", it.optString("logo"), "icon", it.optString("logo"), "fname", it.optString("fname"),
					"dnum", String.valueOf(it.optInt("dnum")), "num", it.optInt("dnum"), "price", num(it.optDouble("price")),
					"attr", it.optString("attr", "0"), "userid", it.optString("userid"), "fid", it.optString("fid")));
		return a;
	}

	JSONObject pay(String type, String id, double amount) throws Exception {
		String amt = String.format("%.2f", amount);
		if (type.equalsIgnoreCase("Alipay"))
			return o("value", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + id + "&total_amount=" + amt + "&sign=" + md5(id + amt));
		String nonce = md5(id + seq).substring(0, 16), ts = String.valueOf(now());
		return o("appid", "wxstub", "partnerid", "1900000000", "prepayid", "wx" + id, "noncestr", nonce, "timestamp", ts, "sign", md5(id + nonce + ts).toUpperCase());
	}

	void message(JSONObject u, String type, JSONObject o, String text) throws Exception {
		t.get("messages").add(o("id", newId(), "uid", u.optString("userid"), "type", type, "orderid", o.optString("orderid"), "cid", o.optString("cid"),
				"addtime", String.valueOf(now()), "message", text, "read", "0"));
	}

	void newUser(JSONObject u, boolean fresh) throws Exception {
		JSONObject n = db.optJSONObject("newuser");
		for (String k : new String[]{"credit", "individual", "team", "balance"}) if (!u.has(k)) u.put(k, n.opt(k));
		if (!u.has("client")) u.put("client", t.get("users").indexOf(u) + 1);
		for (JSONObject c : L(n.optJSONArray("coupons")))
			t.get("coupons").add(o("uid", u.optString("userid"), "price", c.optInt("price"), "term", c.optInt("term"), "type", c.optString("type"),
					"starttime", now() - 86400L * 30, "endtime", now() + 86400L * c.optInt("days"), "state", c.optInt("state")));
	}

	JSONObject user(String tel) throws Exception {
		JSONObject u = first(where("users", x -> eq(x, "tel", tel)));
		if (u != null) return u.put("old", "1");
		int id = 1;
		for (JSONObject x : t.get("users")) id = Math.max(id, x.optInt("userid") + 1);
		u = o("userid", String.valueOf(id), "token", md5("tok" + tel + now()).substring(0, 20), "tel", tel, "cname", "用户" + tel.substring(Math.max(0, tel.length() - 4)),
				"sex", "2", "birthday", "", "paypass", "", "old", "0");
		t.get("users").add(u);
		newUser(u, true);
		return u;
	}

	JSONObject myTicket(JSONObject u, String cid) {
		return u == null ? null : first(where("tickets", k -> eq(k, "uid", u.optString("userid")) && eq(k, "cid", cid) && eq(k, "isuse", "1")));
	}

	JSONObject ticket(JSONObject k) throws Exception {
		JSONObject s = shop(k.optString("cid"));
		JSONObject ty = s.optJSONArray("types").optJSONObject(k.optInt("type"));
		int ahead = 0;
		if (eq(k, "isuse", "1")) for (JSONObject x : active(k.optString("cid"))) if (x.optInt("type") == k.optInt("type") && x.optInt("tid") < k.optInt("tid")) ahead++;
		JSONObject u = first(where("users", x -> eq(x, "userid", k.optString("uid"))));
		return o("cid", k.optString("cid"), "cname", s.optString("pname"), "pname", s.optString("pname"), "comadd", s.optString("comadd"), "num", ahead,
				"wait_zhuo", ahead, "hao", k.optString("hao"), "tablenum", ty.optInt("penum"), "z_type", ty.optInt("penum"), "str", ty.optString("str"),
				"time", ahead * ty.optInt("wait"), "wait_time", String.valueOf(ahead * ty.optInt("wait")), "addtime", fmt(k.optLong("addtime")),
				"isuse", k.optString("isuse"), "d_num", k.optInt("d_num"), "address", s.optString("address"), "longitude", s.optDouble("longitude"),
				"latitude", s.optDouble("latitude"), "cellphone", s.optString("cellphone"), "isInvalid", "0");
	}

	JSONObject activeCar(JSONObject u) {
		return u == null ? null : first(where("orders", o -> eq(o, "kind", "car") && eq(o, "uid", u.optString("userid"))
				&& (eq(o, "carisorepast", "1") || eq(o, "carisorepast", "2"))));
	}

	void freeSpace(JSONObject o) throws Exception {
		JSONObject z = space(o.optString("zid"));
		if (z != null) z.put("state", "").put("uid", "");
	}

	JSONObject openDine(String cid, String zid) {
		return first(where("orders", o -> eq(o, "cid", cid) && eq(o, "zid", zid) && eq(o, "isorepast", "1") && !eq(o, "kind", "menu") && !eq(o, "kind", "car")));
	}

	/** Cart key: act 1 is the table's shared cart, otherwise the user's own cart at the shop. */
	String cartKey(JSONObject u, String cid) {
		String zid = p("zid");
		if (p("act").equals("1")) {
			// Without a zid, the table comes from an open order at this shop that the user owns or
			// joined through newtest/checktel, so members share the owner's table cart.
			if (zid.isEmpty() && u != null) {
				JSONObject d = first(where("orders", o -> eq(o, "cid", cid) && eq(o, "isorepast", "1") && (eq(o, "uid", u.optString("userid"))
						|| S(o.optJSONArray("members")).contains(u.optString("userid")))));
				if (d != null) zid = d.optString("zid");
			}
			return "t:" + cid + ":" + zid;
		}
		return "u:" + (u == null ? "" : u.optString("userid")) + ":" + cid;
	}

	List<JSONObject> cart(String key) { return where("carts", c -> eq(c, "key", key)); }

	JSONObject cartSum(String key) throws Exception {
		int n = 0;
		double sum = 0;
		for (JSONObject c : cart(key)) { n += c.optInt("dnum"); sum += c.optInt("dnum") * c.optDouble("price"); }
		return o("cart_num", n, "price", num(sum));
	}

	int inCart(String key, String fid) {
		int n = 0;
		for (JSONObject c : cart(key)) if (eq(c, "fid", fid) && eq(c, "userid", p("userid"))) n += c.optInt("dnum");
		return n;
	}

	JSONObject dishRow(JSONObject d, String key) throws Exception {
		return o("id", d.optString("id"), "cid", d.optString("cid"), "fname", d.optString("fname"), "price", num(d.optDouble("price")),
				"logo", img("dish-" + d.optString("id")), "dnum", inCart(key, d.optString("id")), "ttname", d.optString("type"));
	}

	/** Moves the cart of key into a new batch of the order. */
	int place(String key, JSONObject o) throws Exception {
		int batch = 1;
		// The new batch is one past the highest already present, so the first placement is batch 1
		// and the next is batch 2. cartnew and newtest/placepay list batches from 1 upward and
		// stop at the first empty one.
		for (JSONObject it : L(o.optJSONArray("items"))) batch = Math.max(batch, it.optInt("batch") + 1);
		if (!o.has("items")) o.put("items", new JSONArray());
		for (JSONObject c : cart(key)) {
			o.optJSONArray("items").put(o("fid", c.optString("fid"), "fname", c.optString("fname"), "logo", c.optString("logo"), "dnum", c.optInt("dnum"),
					"price", c.optDouble("price"), "attr", c.optString("attr"), "userid", c.optString("userid"), "batch", batch));
			// cart() returns a fresh list, so removing rows from the carts table inside this loop
			// does not disturb the iteration.
			t.get("carts").remove(c);
		}
		return batch;
	}

	JSONObject target(JSONObject u, String cid, String key) throws Exception {
		if (key.startsWith("t:")) return openDine(cid, p("zid").isEmpty() ? key.substring(key.lastIndexOf(':') + 1) : p("zid"));
		JSONObject o = order(p("orderid"));
		if (o != null && eq(o, "uid", u.optString("userid"))) return o;
		o = o("orderid", newId(), "uid", u.optString("userid"), "cid", cid, "kind", "menu", "zid", p("zid"), "start", now(), "addtime", now(),
				"zsname", u.optString("cname"), "phone", u.optString("tel"), "nums", 1, "paid", "0", "isorepast", "0", "items", new JSONArray());
		t.get("orders").add(o);
		return o;
	}

	int rank(double credit) {
		int r = 1;
		// The level starts at 1 and rises by one for each threshold reached. 499 credit gives 2,
		// 500 gives 3, and 10000 or more gives 6.
		for (int th : new int[]{100, 500, 2000, 5000, 10000}) if (credit >= th) r++;
		return r;
	}

	// ---------- endpoints ----------

	JSONObject api(String r) throws Exception {
		JSONObject u = me();
		String cid = p("cid"), uid = u == null ? "" : u.optString("userid");
		JSONObject s = shop(cid);
		if (r.startsWith("scan/")) return scan(r, u);
		switch (r) {
			// ----- Index
			case "index/index": {
				JSONArray lun = new JSONArray(), wen = new JSONArray(), re = new JSONArray(), com = new JSONArray();
				for (JSONObject b : L(db.optJSONArray("banners")))
					lun.put(o("image", url(b.optString("image")), "type", b.optString("type"), "url", url(b.optString("url")), "cid", b.optString("cid")));
				for (String n : S(db.optJSONArray("notices"))) wen.put(o("content", n));
				for (JSONObject c : L(db.optJSONArray("chains")))
					re.put(o("lid", c.optString("lid"), "lname", c.optString("lname"), "pre", c.optString("pre"), "image", url(c.optString("image"))));
				P.put("type", "2");
				for (JSONObject x : pick(null)) com.put(row(x));
				JSONObject car = activeCar(u), cs = shop(car == null ? "" : car.optString("cid"));
				boolean parking = car != null && eq(car, "carisorepast", "2");
				JSONObject cardata = o("isbangding", car != null ? "true" : "false", "cid", car == null ? "" : car.optString("cid"), "zid", car == null ? "" : car.optString("zid"),
						"isnull", !parking, "starttime", parking ? car.optLong("carstart") : null, "carcost", cs == null ? 0 : cs.optInt("carcost"));
				return ok(o("lundata", lun, "wendata", wen, "cardata", cardata, "reupdata", o("image", url(db.optString("topimage"))), "comcount", com.length(),
						"redata", re, "comdata", com, "qnum", u == null ? 0 : where("tickets", k -> eq(k, "uid", uid) && eq(k, "isuse", "1")).size()));
			}
			case "index/shoupai": {
				if (u == null) return env(401, "请先登录", null);
				List<JSONObject> l = where("tickets", k -> eq(k, "uid", uid) && !eq(k, "isuse", "2")), rows = new ArrayList<>();
				Collections.reverse(l);
				for (JSONObject k : l) rows.add(ticket(k));
				P.put("page", p("isuse"));
				return ok(list(rows));
			}
			case "index/help": return ok(o("http", HOST + "/page/help.html"));
			case "index/carnavigation": {
				JSONArray l = new JSONArray();
				List<JSONObject> all = pick(x -> !L(x.optJSONArray("spaces")).isEmpty() && (s == null || eq(x, "city", s.optString("city"))));
				all.sort(Comparator.comparingInt(x -> dist(x, true)));
				for (JSONObject x : all)
					l.put(o("cid", x.optString("cid"), "pname", x.optString("pname"), "logo", img("shop-" + x.optString("cid")), "province", "", "city", x.optString("city"),
							"area", x.optString("area"), "address", x.optString("address"), "distance", String.valueOf(dist(x, true)), "carnum", freeSpaces(x),
							"latitude", x.optDouble("latitude"), "longitude", x.optDouble("longitude"), "carlat", x.optDouble("carlat"), "carlng", x.optDouble("carlng")));
				return ok(o("list", l));
			}
			case "my/cityarea": {
				String c = p("city");
				for (JSONObject x : L(db.optJSONArray("cities")))
					if (eq(x, "city", c)) return ok(o("city", c, "area", x.optJSONArray("districts").optJSONObject(0).optString("Name")));
				return env(201, "暂未开通该城市", o("city", c, "area", ""));
			}
			// ----- Login
			case "login/getcode": {
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				codes.put(p("tel"), code);
				out("[SMS] " + p("tel") + " 验证码 " + code);
				return ok("");
			}
			case "login/zhuce": {
				if (p("tel").isEmpty() || !p("code").equals(codes.get(p("tel")))) return env(201, "验证码错误", null);
				codes.remove(p("tel"));
				JSONObject n = user(p("tel")).put("registrationid", p("registrationid"));
				return ok(o("token", n.optString("token"), "userid", n.optString("userid"), "cname", n.optString("cname"), "client", n.optInt("client"), "old", n.optString("old")));
			}
			case "login/tlogin": {
				String f = p("type") + "id";
				JSONObject n = first(where("users", x -> !p("openid").isEmpty() && eq(x, f.equals("wechaid") ? "wechaid" : f, p("openid"))));
				if (n == null) return env(201, "请绑定手机号", null);
				n.put("registrationid", p("registrationid"));
				return ok(o("token", n.optString("token"), "userid", n.optString("userid"), "tel", n.optString("tel")));
			}
			case "login/bindtel": {
				if (p("tel").isEmpty() || !p("code").equals(codes.get(p("tel")))) return env(201, "验证码错误", null);
				codes.remove(p("tel"));
				JSONObject n = user(p("tel"));
				n.put(p("type").equals("wecha") ? "wechaid" : p("type") + "id", p("openid")).put("registrationid", p("registrationid"));
				if (!p("cname").isEmpty()) n.put("cname", p("cname"));
				if (!p("icon").isEmpty()) n.put("icon", p("icon"));
				return ok(o("client", n.optInt("client"), "old", n.optString("old"), "token", n.optString("token"), "userid", n.optString("userid")));
			}
			case "login/upicon": {
				if (u == null) return env(401, "请先登录", null);
				if (p("file").isEmpty()) return env(201, "请选择图片", null);
				u.put("icon", p("file"));
				return ok(o("icon", p("file")));
			}
			// ----- My
			case "my/my":
				if (u == null) return env(200, "未登录", o("credit", 0, "maxterm", 100, "cname", null, "icon", null, "ranknum", 0, "individual", 0, "team", 0));
				// fall through
			case "my/member": {
				if (u == null) return env(401, "请先登录", null);
				double cr = u.optDouble("credit");
				int rk = rank(cr);
				// th[rk] is the next level's threshold and th[rk - 1] the current one. Level 6
				// repeats 10000, so the gap at the top level is 0.
				int[] th = {0, 100, 500, 2000, 5000, 10000, 10000};
				return ok(o("credit", num(cr), "maxterm", th[rk], "minterm", th[rk - 1], "gap", (int) Math.max(0, th[rk] - cr), "ranknum", rk,
						"cname", u.optString("cname"), "icon", u.optString("icon", "").isEmpty() ? null : u.optString("icon"),
						"individual", u.optInt("individual"), "team", u.optInt("team"), "price", String.format("%.2f", u.optDouble("balance"))));
			}
			case "my/sign": {
				if (u == null) return env(202, "请先登录", null);
				if (day(now()).equals(u.optString("signday"))) return env(201, "今天已经签到过了", null);
				u.put("signday", day(now())).put("credit", u.optDouble("credit") + 5);
				return env(200, "签到成功", o("credit", 5));
			}
			case "my/product":
				if (u == null) return env(401, "请先登录", null);
				return ok(o("individual", u.optInt("individual"), "team", u.optInt("team")));
			case "my/coupon": {
				if (u == null) return env(401, "请先登录", null);
				int ty = pi("type");
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject c : where("coupons", c -> eq(c, "uid", uid))) {
					// An unused coupon past its end time is reported as state 2 without changing
					// its stored state.
					int st = c.optInt("state") == 0 && c.optLong("endtime") < now() ? 2 : c.optInt("state");
					if (st == ty) rows.add(o("price", c.optInt("price"), "term", c.optInt("term"), "type", c.optString("type"),
							"starttime", day(c.optLong("starttime")), "endtime", day(c.optLong("endtime"))));
				}
				return ok(list(rows));
			}
			case "my/invitation":
				if (u == null) return env(401, "请先登录", null);
				return ok(o("title", "邀请好友", "content", u.optString("cname") + "邀请您注册，使用邀请码" + u.optString("tel") + "注册即送优惠券",
						"url", HOST + "/page/invite.html?tel=" + u.optString("tel")));
			case "my/mycollect": {
				if (u == null) return env(401, "请先登录", null);
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject f : where("favs", f -> eq(f, "uid", uid))) {
					JSONObject x = row(shop(f.optString("cid")));
					rows.add(x.put("listnum", active(x.optString("cid")).size()));
				}
				return ok(list(rows));
			}
			case "my/rechargelist": {
				if (u == null) return env(401, "请先登录", null);
				JSONArray l = new JSONArray();
				for (JSONObject f : L(db.optJSONArray("offers"))) l.put(o("id", f.optString("id"), "minprice", f.optInt("minprice"), "donname", f.optString("donname")));
				return env(l.length() == 0 ? 203 : 200, "成功", o("totalprice", (long) u.optDouble("balance"), "ispass", u.optString("paypass").isEmpty() ? "0" : "1", "list", l));
			}
			case "my/recharge": {
				if (u == null) return env(401, "请先登录", null);
				for (JSONObject f : L(db.optJSONArray("offers")))
					if (eq(f, "id", p("id"))) return ok(pay(p("type"), "R" + newId(), f.optDouble("minprice")));
				return env(201, "充值项不存在", null);
			}
			case "my/setpass":
				if (u == null) return env(401, "请先登录", null);
				if (p("pass").isEmpty()) return env(201, "密码不能为空", null);
				if (p("pass").equals(u.optString("paypass"))) return env(204, "新密码不能与原密码相同", null);
				u.put("paypass", p("pass"));
				return env(200, "设置成功", null);
			case "my/updatepass":
				if (u == null) return env(401, "请先登录", null);
				return passOk(u, p("pass")) ? env(200, "密码正确", null) : env(201, "密码不正确", null);
			case "my/telverify":
				if (u == null) return env(204, "请先登录", null);
				if (!eq(u, "tel", p("tel"))) return env(203, "手机号与账号不符", null);
				if (!p("code").equals(codes.get(p("tel")))) return env(202, "验证码错误", null);
				codes.remove(p("tel"));
				return env(200, "验证成功", null);
			case "my/myinfoedit":
				if (u == null) return env(401, "请先登录", null);
				return ok(o("icon", u.optString("icon", "").isEmpty() ? null : u.optString("icon"), "tel", u.optString("tel"), "sex", u.optString("sex"),
						"cname", u.optString("cname"), "wechaid", u.opt("wechaid"), "qqid", u.opt("qqid"), "sinaid", u.opt("sinaid"), "birthday", u.optString("birthday")));
			case "my/myinfosave":
				if (u == null) return env(401, "请先登录", null);
				u.put("sex", p("sex")).put("cname", p("cname")).put("birthday", p("birthday"));
				return env(200, "保存成功", null);
			case "my/carrule":
				if (s == null || L(s.optJSONArray("spaces")).isEmpty()) return env(201, "该店暂无车位", null);
				return ok(o("carcost", s.optInt("carcost"), "list", texts(new JSONArray().put(parkCoupon(s)), "coupon")));
			case "my/carreserve": {
				if (u == null) return env(202, "请先登录", null);
				if (s == null) return env(202, "商家不存在", null);
				if (activeCar(u) != null) return env(201, "您已有预订或使用中的车位", null);
				JSONObject z = first(where2(L(s.optJSONArray("spaces")), x -> x.optString("state").isEmpty()));
				if (z == null) return env(205, "遗憾！手慢了！", null);
				z.put("state", "1").put("uid", uid);
				JSONObject o = o("orderid", newId(), "uid", uid, "cid", cid, "kind", "car", "zid", z.optString("zid"), "addtime", now(), "carisorepast", "1",
						"carcost", s.optInt("carcost"), "coupon", s.optInt("carcoupon"));
				t.get("orders").add(o);
				message(u, "ReserveCarSuccess", o, "您已成功预订" + s.optString("pname") + "车位" + z.optString("zid"));
				return env(200, "预订成功", o("car_num", z.optString("zid"), "orderid", o.optString("orderid")));
			}
			case "my/mycarorder": {
				if (u == null) return env(401, "请先登录", null);
				return orders(o -> eq(o, "kind", "car"));
			}
			case "my/caryu": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject z = space(p("zid"));
				JSONObject o = activeCar(u);
				if (p("type").equals("2")) {
					if (z == null) return env(201, "车位不存在", null);
					if (o == null && z.optString("state").isEmpty()) {
						JSONObject zs = shop(z.optString("cid"));
						o = o("orderid", newId(), "uid", uid, "cid", z.optString("cid"), "kind", "car", "zid", z.optString("zid"), "addtime", now(),
								"carcost", zs.optInt("carcost"), "coupon", zs.optInt("carcoupon"));
						t.get("orders").add(o);
					}
					if (o == null || !eq(o, "zid", z.optString("zid"))) return env(208, "车位占用或预订", null);
					if (!eq(o, "carisorepast", "2")) o.put("carisorepast", "2").put("carstart", now());
					z.put("state", "2").put("uid", uid);
					return env(200, "车位锁已降下", null);
				}
				if (o == null) return env(201, "没有使用中的车位", null);
				if (!eq(o, "carisorepast", "3")) {
					double fee = fee(o);
					if (fee > 0 && !o.optBoolean("carpaid")) return env(205, "请先支付停车费", null);
					o.put("carisorepast", "3").put("carend", now());
				}
				freeSpace(o);
				return env(200, "车位锁已升起", null);
			}
			case "my/jesuan": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject o = activeCar(u);
				if (o == null) return env(201, "没有使用中的车位", null);
				return ok(o("orderid", o.optString("orderid"), "mycouponprice", o.optInt("coupon"), "carcost", o.optInt("carcost"),
						"starttime", o.optLong("carstart") > 0 ? o.optLong("carstart") : now()));
			}
			case "my/carpay": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject o = order(p("orderid"));
				if (o == null || !eq(o, "uid", uid)) o = activeCar(u);
				if (o == null) return env(201, "订单不存在", null);
				double price = p("price").isEmpty() ? fee(o) : pd("price");
				if (!p("type").equals("cardpay")) return ok(pay(p("type"), o.optString("orderid"), price));
				if (!passOk(u, p("pass"))) return env(204, "支付密码错误", null);
				if (u.optDouble("balance") < price) return env(205, "余额不足", null);
				u.put("balance", u.optDouble("balance") - price);
				o.put("carpaid", true).put("carprice", price).put("carisorepast", "3").put("carend", now());
				freeSpace(o);
				return env(200, "支付完成", null);
			}
			case "my/fooddoorder": {
				JSONObject o = openDine(cid, p("zid"));
				return ok(o("orderid", o == null ? "" : o.optString("orderid")));
			}
			case "my/placepay": {
				if (u == null) return env(401, "请先登录", null);
				String key = p("zid").isEmpty() ? "u:" + uid + ":" + cid : "t:" + cid + ":" + p("zid");
				if (cart(key).isEmpty()) return env(202, "购物车为空", null);
				JSONObject o = target(u, cid, key);
				if (o == null) return env(209, "订单生成失败", null);
				place(key, o);
				JSONArray l = new JSONArray();
				for (JSONObject it : L(items(o, -1))) l.put(o("logo", it.optString("logo"), "fname", it.optString("fname"), "price", it.opt("price")));
				return ok(o("orderid", o.optString("orderid"), "isyu", eq(o, "kind", "dine") ? "0" : "1", "addtime", now(), "list", l));
			}
			case "my/foodsearch": {
				JSONArray l = new JSONArray();
				for (JSONObject d : L(s == null ? null : s.optJSONArray("dishes"))) if (d.optString("fname").contains(p("name"))) l.put(o("fname", d.optString("fname")));
				return ok(o("list", l));
			}
			case "my/foodsearchinfo": {
				JSONArray l = new JSONArray();
				for (JSONObject d : L(s == null ? null : s.optJSONArray("dishes")))
					if (d.optString("fname").contains(p("name"))) l.put(dishRow(d, "u:" + uid + ":" + cid));
				return ok(o("list", l));
			}
			case "my/refunding": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(201, "订单不存在", null);
				if (!eq(o, "istui", "0") && o.has("istui")) return env(202, "已申请退款", null);
				if (!eq(o, "paid", "1")) return env(203, "订单未支付", null);
				if (eq(o, "isattorn", "2")) return env(204, "订单转让中，不可退款", null);
				if (!eq(o, "isorepast", "0")) return env(205, "订单已就餐或已取消", null);
				if (o.optLong("start") < now()) return env(206, "预订时间已过", null);
				return ok(o("orderid", o.optString("orderid"), "price", num(total(o))));
			}
			case "my/refund": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(202, "订单不存在", null);
				if (!eq(o, "istui", "0") && o.has("istui")) return env(201, "已申请退款，请勿重新申请", null);
				if (!eq(o, "paid", "1") || !eq(o, "isorepast", "0")) return env(207, "单已打出，不可退款", null);
				double price = Math.min(pd("price"), total(o));
				o.put("istui", "1").put("tuiprice", price).put("isorepast", "3");
				u.put("balance", u.optDouble("balance") + price);
				return env(200, "退款申请已提交，退款" + num(price) + "元将退回余额", null);
			}
			case "my/gopay": case "my/confirmpay": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject o = order(p("orderid"));
				if (o == null || !(eq(o, "uid", uid) || S(o.optJSONArray("members")).contains(uid))) return env(201, "订单不存在", null);
				if (eq(o, "paid", "1")) return env(203, "订单已支付", null);
				double price = total(o);
				if (price <= 0) return env(202, "订单为空", null);
				if (r.equals("my/gopay")) return ok(o("price", num(price)));
				if (!p("type").equals("cardpay")) return ok(pay(p("type"), o.optString("orderid"), price));
				if (!passOk(u, p("pass"))) return env(204, "支付密码错误", null);
				if (u.optDouble("balance") < price) return env(205, "余额不足", null);
				u.put("balance", u.optDouble("balance") - price);
				o.put("paid", "1");
				if (eq(o, "kind", "dine")) o.put("isorepast", "2");
				return env(200, "支付成功", null);
			}
			case "my/payend": {
				JSONObject o = order(p("orderid"));
				if (o == null) return env(201, "订单不存在", null);
				JSONObject os = shop(o.optString("cid")), z = table(o.optString("cid"), o.optString("zid"));
				JSONArray l = new JSONArray();
				for (JSONObject it : L(items(o, -1))) l.put(o("logo", it.optString("logo"), "fname", it.optString("fname"), "num", it.optInt("num"), "price", it.opt("price"), "attr", it.optString("attr")));
				return ok(o("orderinfo", o("phone", o.optString("phone"), "pname", os.optString("pname"), "comadd", os.optString("comadd"), "zsname", o.optString("zsname"),
						"starttime", fmt(o.optLong("start")), "nums", o.optInt("nums"), "isyucar", o.optString("isyucar", "0"), "zname", z == null ? "" : z.optString("zname")),
						"price", num(total(o)), "list", l, "isyu", eq(o, "paid", "1") ? "0" : "1"));
			}
			// ----- Commer
			case "commer/area1": {
				JSONArray l = new JSONArray();
				String c = p("city").replaceAll("市+$", "") + "市";
				for (JSONObject x : L(db.optJSONArray("cities")))
					if (eq(x, "city", c)) for (JSONObject d : L(x.optJSONArray("districts"))) l.put(o("ID", d.optString("ID"), "Name", d.optString("Name"), "name", d.optString("Name")));
				return ok(o("list", l));
			}
			case "commer/shoparea": {
				JSONArray l = new JSONArray();
				for (JSONObject x : L(db.optJSONArray("cities")))
					for (JSONObject d : L(x.optJSONArray("districts"))) if (eq(d, "ID", p("ID"))) for (String n : S(d.optJSONArray("areas"))) l.put(o("Name", n, "name", n));
				return ok(o("list", l));
			}
			case "commer/style": {
				JSONArray l = new JSONArray();
				for (JSONObject c : L(db.optJSONArray("cuisines"))) l.put(o("name", c.optString("name")));
				return ok(o("list", l));
			}
			case "commer/shouliyu": {
				long at = p("time").isEmpty() ? now() : time(p("time"));
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject x : pick(null)) rows.add(row(x).put("surplusnum", freeTables(x, at, Math.max(1, pi("num")), -1).size()));
				return ok(list(rows));
			}
			case "commer/phonegetnum": case "commer/seekcar": case "commer/union": case "commer/nearbytype": case "commer/nearbydistrict": case "commer/nearbysearch":
				return shopList(r.equals("commer/union") ? x -> eq(x, "lid", p("id")) : null);
			case "commer/seekcars":
				return shopList(x -> !L(x.optJSONArray("spaces")).isEmpty());
			case "commer/searchre": case "commer/search": {
				// hot searches: the city's shop names and cuisines, most reviewed first; search: those containing name
				Set<String> names = new LinkedHashSet<>();
				P.put("type", "3");
				for (JSONObject x : pick(null))
					for (String n : new String[]{x.optString("pname"), x.optString("dingingtype")}) if (n.contains(p("name"))) names.add(n);
				JSONArray l = new JSONArray();
				for (String n : names) l.put(o("name", n));
				return ok(o("list", l));
			}
			case "commer/orderattorn": {
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject x : pick(null))
					for (JSONObject o : where("orders", o -> eq(o, "cid", x.optString("cid")) && eq(o, "isattorn", "2") && o.optLong("start") > now())) {
						JSONObject z = table(o.optString("cid"), o.optString("zid"));
						rows.add(row(x).put("orderid", o.optString("orderid")).put("minnum", o.optInt("nums")).put("num", z == null ? o.optInt("nums") : z.optInt("num"))
								.put("starttime", fmt(o.optLong("start"))).put("jsprice", num(o.optDouble("jsprice"))));
					}
				return ok(list(rows));
			}
			case "commer/nearby": {
				JSONArray ty = new JSONArray(), ar = new JSONArray();
				for (JSONObject c : L(db.optJSONArray("cuisines")))
					ty.put(o("name", c.optString("name"), "remark", c.optString("remark"), "image", url(c.optString("image"))));
				Map<String, Integer> n = new LinkedHashMap<>();
				P.put("area", "");
				for (JSONObject x : pick(null)) n.merge(x.optString("district"), 1, Integer::sum);
				for (Map.Entry<String, Integer> e : n.entrySet()) ar.put(o("Name", e.getKey(), "count", e.getValue()));
				return ok(o("nerbytypelist", ty, "shoparealist", ar));
			}
			// ----- Selcommer
			case "selcommer/cinfo": {
				if (s == null) return env(201, "商家不存在", null);
				JSONObject bk = u == null ? null : first(where("orders", o -> eq(o, "uid", uid) && eq(o, "cid", cid) && eq(o, "kind", "book") && eq(o, "isorepast", "0") && !eq(o, "isattorn", "1")));
				JSONArray types = new JSONArray(), imgs = new JSONArray(), sp = new JSONArray();
				List<JSONObject> tl = L(s.optJSONArray("types"));
				for (int i = 0; i < tl.size(); i++) {
					final int ti = i;
					int w = where("tickets", k -> eq(k, "cid", cid) && eq(k, "isuse", "1") && k.optInt("type") == ti).size();
					types.put(o("wait_time", w == 0 ? "0" : String.valueOf(w * tl.get(i).optInt("wait")), "wait_zhuo", w, "minnum", tl.get(i).optInt("minnum"), "penum", tl.get(i).optInt("penum")));
				}
				for (int i = 1; i <= 3; i++) imgs.put(o("cimg", img("shop-" + cid + "-" + i)));
				for (JSONObject d : L(s.optJSONArray("dishes")))
					if (d.optInt("special") == 1) sp.put(o("logo", img("dish-" + d.optString("id")), "fname", d.optString("fname"), "price", num(d.optDouble("price"))));
				int free = freeTables(s, now(), 0, -1).size();
				return ok(o("pname", s.optString("pname"), "logo", img("shop-" + cid), "address", s.optString("address"), "comadd", s.optString("comadd"),
						"cellphone", s.optString("cellphone"), "per", s.optInt("per"), "score", score(s), "ontime", s.optString("ontime"), "dingingtype", s.optString("dingingtype"),
						"reservations", "今日还剩" + free + "桌", "latitude", s.optDouble("latitude"), "longitude", s.optDouble("longitude"), "prompt", s.optInt("prompt"),
						"isshoucang", where("favs", f -> eq(f, "uid", uid) && eq(f, "cid", cid)).isEmpty() ? 0 : 1, "isscan", s.optString("isscan"),
						"isquhao", myTicket(u, cid) == null ? "0" : "1", "book", bk == null ? 0 : 1, "zid", bk == null ? "" : bk.optString("zid"),
						"waitcarNum", String.valueOf(freeSpaces(s)), "isInvalid", "0", "orderid", bk == null ? "" : bk.optString("orderid"),
						"couponarr", texts(s.optJSONArray("couponarr"), "info"), "coun", texts(s.optJSONArray("coun"), "info"), "type", types, "imginfo", imgs, "special", sp,
						"comment", where("reviews", x -> eq(x, "cid", cid) && x.optDouble("star") >= 4).size() + s.optInt("commentCount")));
			}
			case "selcommer/collect":
				if (u == null) return env(401, "请先登录", null);
				if (s != null && where("favs", f -> eq(f, "uid", uid) && eq(f, "cid", cid)).isEmpty()) t.get("favs").add(o("uid", uid, "cid", cid));
				return env(200, "收藏成功", null);
			case "selcommer/nocollect":
				if (u == null) return env(401, "请先登录", null);
				t.get("favs").removeAll(where("favs", f -> eq(f, "uid", uid) && eq(f, "cid", cid)));
				return env(200, "取消收藏成功", null);
			case "selcommer/choosean": {
				if (s == null) return env(201, "商家不存在", new JSONArray());
				String key = cartKey(u, cid);
				Map<String, JSONArray> groups = new LinkedHashMap<>();
				for (JSONObject d : L(s.optJSONArray("dishes"))) groups.computeIfAbsent(d.optString("type"), k -> new JSONArray()).put(dishRow(d, key));
				JSONArray data = new JSONArray();
				for (Map.Entry<String, JSONArray> e : groups.entrySet()) data.put(o("type", e.getKey(), "list", e.getValue()));
				JSONObject sum = cartSum(key);
				JSONObject res = ok(data);
				res.put("commercial_info", o("commercial", o("pname", s.optString("pname"), "comadd", s.optString("comadd"), "logo", img("shop-" + cid), "score", score(s),
						"commentnum", comments(s), "num", sum.optInt("cart_num"), "price", sum.optInt("cart_num") == 0 ? null : sum.opt("price"),
						"couponarr", texts(s.optJSONArray("couponarr"), "info"))));
				return res;
			}
			case "selcommer/isattr": {
				JSONObject d = dish(p("fid"));
				if (d == null) return env(201, "菜品不存在", null);
				JSONObject[] g = new JSONObject[3];
				String[] ks = {"guige", "kouwei", "zuofa"};
				boolean has = false;
				for (int i = 0; i < 3; i++) {
					JSONArray l = new JSONArray();
					for (String v : S(d.optJSONArray(ks[i]))) l.put(o("attr", v));
					has |= l.length() > 0;
					g[i] = o("list", l);
				}
				return ok(o("istan", has ? "1" : "0", "price", num(d.optDouble("price")), "guige", g[0], "kouwei", g[1], "zuofa", g[2]));
			}
			// ----- Comment
			case "comment/advice":
				if (p("content").isEmpty()) return env(201, "请填写内容", null);
				t.get("feedback").add(o("uid", uid, "star", pd("star"), "content", p("content"), "addtime", p("addtime")));
				return env(200, "提交成功", null);
			case "comment/commentlist": {
				List<JSONObject> rows = new ArrayList<>();
				for (JSONObject x : where("reviews", x -> eq(x, "cid", cid))) {
					JSONObject w = first(where("users", y -> eq(y, "userid", x.optString("uid"))));
					rows.add(0, o("cname", w == null || x.optBoolean("anon") ? null : w.optString("cname"), "content", x.optString("content"),
							"addtime", fmt(x.optLong("addtime")), "star", x.optDouble("star")));
				}
				return ok(list(rows));
			}
			// ----- Newtest
			case "newtest/cartnew": {
				if (s == null) return env(201, "商家不存在", null);
				String key = cartKey(u, cid);
				JSONObject o = key.startsWith("t:") ? openDine(cid, key.substring(key.lastIndexOf(':') + 1)) : order(p("orderid"));
				JSONArray already = new JSONArray(), noready = new JSONArray(), flat = new JSONArray();
				for (int b = 1; o != null && items(o, b).length() > 0; b++) already.put(items(o, b));
				JSONArray c = new JSONArray();
				for (JSONObject x : cart(key))
					c.put(o("icon", x.optString("logo"), "logo", x.optString("logo"), "fname", x.optString("fname"), "dnum", String.valueOf(x.optInt("dnum")),
							"price", num(x.optDouble("price")), "attr", x.optString("attr"), "userid", x.optString("userid"), "fid", x.optString("fid")));
				if (c.length() > 0) noready.put(c);
				for (JSONObject x : L(o == null ? new JSONArray() : items(o, -1))) flat.put(x);
				for (int i = 0; i < c.length(); i++) flat.put(c.get(i));
				double sum = cartSum(key).optDouble("price") + (o == null ? 0 : total(o));
				return ok(o("pname", s.optString("pname"), "comadd", s.optString("comadd"), "logo", img("shop-" + cid), "price", num(sum),
						"already", already, "noready", noready, "list", flat));
			}
			case "newtest/plus": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject d = dish(p("fid"));
				if (d == null || !eq(d, "cid", cid)) return env(201, "菜品不存在", null);
				String key = cartKey(u, cid), attr = p("attr").isEmpty() ? "0" : p("attr");
				JSONObject line = first(where("carts", c -> eq(c, "key", key) && eq(c, "fid", p("fid")) && eq(c, "attr", attr) && eq(c, "userid", uid)));
				double price = p("dprice").isEmpty() ? d.optDouble("price") : pd("dprice");
				int n = attr.equals("0") ? pi("num") : (line == null ? 0 : line.optInt("dnum")) + (p("isplus").equals("0") ? -1 : 1);
				if (line == null && n > 0)
					t.get("carts").add(line = o("key", key, "fid", p("fid"), "fname", d.optString("fname"), "logo", img("dish-" + p("fid")), "price", price, "attr", attr, "userid", uid));
				if (line != null) {
					if (n <= 0) t.get("carts").remove(line);
					else line.put("dnum", n);
				}
				// 411: dishes added to an order that already has placed dishes (加菜)
				JSONObject to = key.startsWith("t:") ? openDine(cid, key.substring(key.lastIndexOf(':') + 1)) : order(p("orderid"));
				boolean more = p("isplus").equals("1") && to != null && L(to.optJSONArray("items")).size() > 0 && (key.startsWith("t:") || eq(to, "uid", uid));
				return more ? env(411, "加菜成功", cartSum(key)) : ok(cartSum(key));
			}
			case "newtest/placepay": {
				if (u == null) return env(401, "请先登录", null);
				String key = cartKey(u, cid);
				if (cart(key).isEmpty()) return env(202, "购物车为空", null);
				JSONObject o = target(u, cid, key);
				if (o == null) return env(209, "订单生成失败", null);
				place(key, o);
				JSONArray l = new JSONArray();
				for (int b = 1; items(o, b).length() > 0; b++) l.put(items(o, b));
				return ok(o("list", l, "isyu", eq(o, "kind", "dine") ? "0" : "1", "addtime", now(), "orderid", o.optString("orderid")));
			}
			case "newtest/comment": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject o = order(p("orderid"));
				if (o == null || !eq(o, "uid", uid)) return env(201, "请从订单中评价", null);
				if (o.optBoolean("commented")) return env(202, "该订单已评价", null);
				if (p("content").isEmpty()) return env(203, "请填写评价内容", null);
				o.put("commented", true);
				t.get("reviews").add(o("uid", uid, "cid", o.optString("cid"), "orderid", o.optString("orderid"), "star", pd("star"), "content", p("content"),
						"anon", p("isname").equals("0"), "addtime", now()));
				return env(200, "提交成功", null);
			}
			case "newtest/commentorder":
				return orders(o -> !eq(o, "kind", "car") && eq(o, "paid", "1") && eq(o, "isorepast", "2") && !o.optBoolean("commented"));
			case "newtest/checktel": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject o = openDine(cid, p("zid"));
				JSONObject owner = o == null ? null : first(where("users", x -> eq(x, "userid", o.optString("uid"))));
				if (owner == null || p("tel").isEmpty() || !owner.optString("tel").endsWith(p("tel"))) return env(201, "手机号不正确", null);
				if (!o.has("members")) o.put("members", new JSONArray());
				o.optJSONArray("members").put(uid);
				return env(200, "验证成功", null);
			}
			case "newtest/confirmout": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(201, "订单不存在", null);
				o.put("isbrokerage", "1");
				return env(200, "已确认离店", null);
			}
			// ----- Book
			case "book/book": {
				if (s == null) return env(201, "商家不存在", null);
				// Now is rounded down to a half hour and 90 minutes added: at 18:10 the default
				// time is 19:30, assuming a time zone offset in whole half hours.
				long at = (now() / 1800 + 3) * 1800;
				JSONArray l = new JSONArray();
				for (JSONObject z : freeTables(s, at, 1, 0)) l.put(o("id", z.optString("zid"), "zname", z.optString("zname"), "num", z.optInt("num")));
				return ok(o("pname", s.optString("pname"), "comadd", s.optString("comadd"), "car_str", "车位" + freeSpaces(s) + "个", "default_time", fmt(at),
						"default_z_mum", "2", "logo", img("shop-" + cid), "canbox", freeTables(s, at, 1, 1).isEmpty() ? 0 : 1, "zhuo_list", l));
			}
			case "book/book_plus": {
				if (s == null) return env(203, "商家不存在", null);
				long at = time(p("default_time"));
				if (at < now() - 60) return env(203, "请选择正确的时间", null);
				JSONArray zl = new JSONArray(), bl = new JSONArray();
				for (JSONObject z : freeTables(s, at, pi("num"), 0)) zl.put(o("id", z.optString("zid"), "zname", z.optString("zname"), "num", z.optInt("num")));
				for (JSONObject z : freeTables(s, at, pi("num"), 1)) bl.put(o("id", z.optString("zid"), "zname", z.optString("zname"), "num", z.optInt("num")));
				return ok(o("zhuo_num", zl.length(), "box_num", bl.length(), "zhuo_list", zl, "box_list", bl));
			}
			case "book/lbook": {
				if (u == null) return env(401, "请先登录", null);
				if (s == null) return env(201, "商家不存在", null);
				if (p("zsname").isEmpty() || p("phone").isEmpty()) return env(415, "请填写联系人和电话", null);
				long at = time(p("mrtime"));
				if (at < now()) return env(206, "预订时间已过", null);
				if (!where("orders", o -> eq(o, "uid", uid) && eq(o, "cid", cid) && eq(o, "kind", "book") && eq(o, "isorepast", "0")).isEmpty())
					return env(222, "您已预订该店", null);
				List<JSONObject> free = freeTables(s, at, Math.max(1, pi("num")), p("type").equals("2") ? 1 : 0);
				JSONObject z = p("zhuoid").isEmpty() ? first(free) : first(where2(free, x -> eq(x, "zid", p("zhuoid"))));
				if (z == null) return env(415, "该时间段没有空桌", null);
				JSONObject o = o("orderid", newId(), "uid", uid, "cid", cid, "kind", "book", "zid", z.optString("zid"), "start", at, "addtime", now(),
						"nums", pi("num"), "zsname", p("zsname"), "sex", p("sex"), "phone", p("phone"), "remark", p("remark"), "isyucar", p("isyucar").isEmpty() ? "0" : p("isyucar"),
						"paid", "0", "isorepast", "0", "items", new JSONArray());
				t.get("orders").add(o);
				message(u, "ReserveSuccess", o, "您已成功预订" + s.optString("pname") + " " + fmt(at) + " " + z.optString("zname"));
				return env(200, "预订成功", o("orderid", o.optString("orderid")));
			}
			case "book/lbinfo": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(201, "订单不存在", null);
				JSONObject x = orow(o);
				return ok(o("zid", o.optString("zid"), "pname", x.optString("pname"), "comadd", x.optString("comadd"), "zsname", o.optString("zsname"),
						"starttime", x.optString("starttime"), "phone", o.optString("phone"), "nums", o.optInt("nums"), "zname", x.optString("zname"),
						"isyucar", o.optString("isyucar", "0"), "orderid", o.optString("orderid")));
			}
			case "book/qxbook": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid) || !eq(o, "isorepast", "0") || !eq(o, "kind", "book")) return env(201, "订单不可取消", 0);
				o.put("isorepast", "3");
				if (eq(o, "isattorn", "2")) o.put("isattorn", "0");
				if (eq(o, "paid", "1")) { u.put("balance", u.optDouble("balance") + total(o)); o.put("istui", "2").put("tuiprice", total(o)); }
				return env(200, "订单取消成功", 1);
			}
			// ----- Order
			case "order/myorder":
				return orders(o -> eq(o, "kind", "car") ? eq(o, "carisorepast", "1") || eq(o, "carisorepast", "2")
						: (eq(o, "isorepast", "0") || eq(o, "isorepast", "1")) && !eq(o, "isattorn", "1"));
			case "order/allorder": return orders(o -> true);
			case "order/myorderyz": return orders(o -> eq(o, "kind", "book"));
			case "order/myordera": return orders(o -> (eq(o, "kind", "book") || eq(o, "kind", "menu")) && total(o) > 0);
			case "order/lineorder": return orders(o -> eq(o, "kind", "dine"));
			case "order/myordertui": return orders(o -> !o.optString("istui", "0").equals("0"));
			case "order/myorderzr": return orders(o -> !o.optString("isattorn", "0").equals("0"));
			case "order/order_in": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(405, "订单不存在", null);
				JSONObject x = orow(o);
				return ok(o("zsname", o.optString("zsname"), "starttime", x.optString("starttime"), "phone", o.optString("phone"), "pname", x.optString("pname"),
						"comadd", x.optString("comadd"), "car_num", o.optString("isyucar", "0"), "zname", x.optString("zname"), "isattorn", x.optString("isattorn"),
						"istui", x.optString("istui"), "isorepast", x.optString("isorepast"), "price", num(total(o)), "list", items(o, -1)));
			}
			case "order/order_zinfo": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(201, "订单不存在", null);
				return ok(o("rec_time", o.optLong("start") - now(), "price", total(o) > 0 ? num(total(o)) : null));
			}
			case "order/order_trs": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid)) return env(201, "订单不存在", null);
				if (o.optLong("start") - now() < 1800 || !eq(o, "isorepast", "0")) return env(202, "订单已经开始，不能转让", null);
				if (pd("dazhe") <= 0 || pd("dazhe") > total(o)) return env(203, "转让价格不正确", null);
				o.put("isattorn", "2").put("jsprice", pd("dazhe")).put("result", p("result"));
				return env(200, "发布成功", null);
			}
			case "order/qxzr": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid) || !eq(o, "isattorn", "2")) return env(201, "订单不在转让中", null);
				o.put("isattorn", "0");
				return env(200, "已取消转让", null);
			}
			case "order/order_getinfo": {
				JSONObject o = order(p("orderid"));
				if (o == null) return env(404, "订单不存在", o("z_num", 0, "pname", "", "comadd", "", "price", 0, "saleprice", 0, "starttime", "", "list", new JSONArray()));
				JSONObject x = orow(o), z = table(o.optString("cid"), o.optString("zid"));
				JSONObject d = o("z_num", z == null ? o.optInt("nums") : z.optInt("num"), "pname", x.optString("pname"), "comadd", x.optString("comadd"),
						"price", num(total(o)), "saleprice", num(o.optDouble("jsprice")), "starttime", x.optString("starttime"), "list", items(o, -1));
				if (u == null) return env(401, "请先登录", d);
				if (eq(o, "uid", uid)) return env(403, "不可接手自己转让的订单", d);
				if (!eq(o, "isattorn", "2")) return env(202, "该订单已被接手", d);
				if (!where("orders", y -> eq(y, "uid", uid) && eq(y, "cid", o.optString("cid")) && (eq(y, "isorepast", "0") || eq(y, "isorepast", "1")) && !eq(y, "kind", "car")).isEmpty())
					return env(201, "该店已有订单，不可接手", d);
				return ok(d);
			}
			case "order/getpay": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "isattorn", "2")) return env(201, "订单不可接手", null);
				double price = o.optDouble("jsprice");
				if (!p("type").equals("cardpay")) return ok(pay(p("type"), o.optString("orderid"), price));
				if (!passOk(u, p("pass"))) return env(204, "支付密码错误", null);
				if (u.optDouble("balance") < price) return env(205, "余额不足", null);
				u.put("balance", u.optDouble("balance") - price);
				o.put("taker", uid);
				return env(200, "支付成功", null);
			}
			case "order/order_zr": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "isattorn", "2") || !eq(o, "taker", uid)) return env(201, "接手失败，请先支付", null);
				JSONObject seller = first(where("users", x -> eq(x, "userid", o.optString("uid"))));
				seller.put("balance", seller.optDouble("balance") + o.optDouble("jsprice"));
				// The taker gets a copy built from the order's JSON text, so re-owning its items
				// below leaves the seller's order untouched. The original is then marked isattorn
				// 1.
				JSONObject n = new JSONObject(o.toString());
				n.put("orderid", newId()).put("uid", uid).put("isattorn", "0").put("addtime", now()).put("zsname", p("zsname")).put("sex", p("sex"))
						.put("phone", p("phone")).put("remark", p("remark")).remove("taker");
				for (JSONObject it : L(n.optJSONArray("items"))) it.put("userid", uid);
				t.get("orders").add(n);
				o.put("isattorn", "1");
				return env(200, "接手成功", o("orderid", n.optString("orderid")));
			}
			case "order/getnum": {
				if (u == null) return env(401, "请先登录", null);
				if (s == null) return env(201, "商家不存在", null);
				if (myTicket(u, cid) != null) return env(205, "您已取号", "1");
				if (s.optInt("isstopnum") == 1) return env(210, "商家暂停取号", null);
				List<JSONObject> tl = L(s.optJSONArray("types"));
				int ti = tl.size() - 1, dn = pi("d_num");
				// This picks the lowest-index type whose penum is at least d_num, falling back to
				// the last type. With penum 2, 4, 8, a party of 3 gets type 1 and a party of 10
				// gets type 2. The number counts every ticket of that type at the shop, cancelled
				// ones included, giving a number like B003.
				for (int i = tl.size() - 1; i >= 0; i--) if (dn <= tl.get(i).optInt("penum")) ti = i;
				final int tt = ti;
				int n = where("tickets", k -> eq(k, "cid", cid) && k.optInt("type") == tt).size() + 1;
				t.get("tickets").add(o("tid", ++seq, "cid", cid, "uid", uid, "d_num", dn, "type", ti, "hao", (char) ('A' + ti) + String.format("%03d", n), "addtime", now(), "isuse", "1"));
				return env(200, "取号成功", "1");
			}
			case "order/getd": {
				JSONObject k = myTicket(u, cid);
				if (k == null) k = u == null ? null : first(where("tickets", x -> eq(x, "uid", uid) && eq(x, "cid", cid)));
				if (k == null) return env(201, "没有排号", null);
				return ok(ticket(k).put("cname", u.optString("cname")));
			}
			case "order/qxnum": {
				JSONObject k = myTicket(u, cid);
				if (k == null) return env(201, "没有排号", "0");
				k.put("isuse", "2");
				return env(200, "取消成功", "1");
			}
			case "order/cancelcar": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid) || !eq(o, "carisorepast", "1")) return env(201, "该订单不可取消", null);
				o.put("carisorepast", "4");
				freeSpace(o);
				return env(200, "取消成功", null);
			}
			// ----- messages
			case "jpushmessage/messagelist": {
				if (u == null) return env(401, "请先登录", null);
				List<JSONObject> l = where("messages", m -> eq(m, "uid", uid));
				Collections.reverse(l);
				return ok(list(l));
			}
			case "jpushmessage/readafter":
				for (JSONObject m : where("messages", m -> eq(m, "uid", uid) && eq(m, "id", p("jpushid")))) m.put("read", "1");
				return env(200, "成功", null);
			case "jpushmessage/noread":
				if (u == null) return env(401, "请先登录", 0);
				return ok(where("messages", m -> eq(m, "uid", uid) && eq(m, "read", "0")).size());
			case "jpushmessage/jupushdel":
				t.get("messages").removeAll(where("messages", m -> eq(m, "uid", uid) && eq(m, "id", p("jpushid"))));
				return env(200, "删除成功", null);
			// ----- Orange
			case "orange/mall": {
				if (u == null) return env(401, "请先登录", null);
				JSONArray per = new JSONArray(), team = new JSONArray();
				for (JSONObject g : L(db.optJSONArray("goods"))) {
					JSONObject x = o("id", g.optString("id"), "gname", g.optString("gname"), "gprice", g.optInt("gprice"), "glogo", img("goods-" + g.optString("id")),
							"gcount", g.optInt("gcount"), "remark", g.optString("remark"));
					(eq(g, "kind", "team") ? team : per).put(x);
				}
				JSONObject last = first(where("exchanges", e -> true));
				return ok(o("tupian", img("mall"), "personal", per, "team", team, "iswanshan", u.optString("birthday").isEmpty() ? "0" : "1",
						"tel", u.optString("tel").length() < 3 ? "0" : u.optString("tel"), "gname", last == null ? "" : last.optString("gname"), "num", last == null ? 0 : last.optInt("excount")));
			}
			case "orange/gooddetail": {
				JSONObject g = first(where2(L(db.optJSONArray("goods")), x -> eq(x, "id", p("gid"))));
				if (g == null) return env(201, "商品不存在", null);
				return ok(o("gname", g.optString("gname"), "glogo", img("goods-" + g.optString("id")), "starttime", g.optString("starttime"), "endtime", g.optString("endtime"),
						"gprice", g.optInt("gprice"), "gprices", g.optInt("gprices"), "remark", g.optString("remark"), "addrname", u == null ? "" : u.optString("addrname"), "addrtel", u == null ? "" : u.optString("addrtel"),
						"addrdetail", u == null ? "" : u.optString("addrdetail"), "provincenum", "", "citynum", "", "districtnum", "", "gcontent", g.optString("gcontent"), "canyu", g.optInt("canyu")));
			}
			case "orange/conversion": {
				if (u == null) return env(401, "请先登录", null);
				JSONObject g = first(where2(L(db.optJSONArray("goods")), x -> eq(x, "id", p("gid"))));
				if (g == null) return env(201, "商品不存在", null);
				String pk = eq(g, "kind", "team") ? "team" : "individual";
				if (g.optInt("gcount") <= 0) return env(203, "已售罄", null);
				if (u.optInt(pk) < g.optInt("gprice") || u.optInt(pk) < g.optInt("canyu")) return env(202, "积分不足", null);
				u.put(pk, u.optInt(pk) - g.optInt("gprice"));
				g.put("gcount", g.optInt("gcount") - 1);
				t.get("exchanges").add(0, o("uid", uid, "gname", g.optString("gname"), "glogo", img("goods-" + g.optString("id")), "addtime", now(), "excount", 1, "gprice", g.optInt("gprice")));
				return env(200, "兑换成功", null);
			}
			case "orange/receiver":
				if (u == null) return env(401, "请先登录", null);
				return ok(o("addrname", u.has("addrname") ? u.optString("addrname") : null, "addrtel", u.optString("addrtel"), "addrdetail", u.optString("addrdetail")));
			case "orange/saveaddr":
				if (u == null) return env(401, "请先登录", null);
				if (p("addrname").isEmpty() || p("addrtel").isEmpty() || p("addrdetail").isEmpty()) return env(201, "请填写完整的收货信息", null);
				u.put("addrname", p("addrname")).put("addrtel", p("addrtel")).put("addrdetail", p("addrdetail"));
				return env(200, "保存成功", null);
			case "orange/convert":
				if (u == null) return env(401, "请先登录", null);
				return ok(list(where("exchanges", e -> eq(e, "uid", uid))));
			case "upcar/carordeinifo": {
				JSONObject o = order(p("orderid"));
				if (u == null || o == null || !eq(o, "uid", uid) || !eq(o, "kind", "car")) return env(201, "订单不存在", null);
				JSONObject x = orow(o);
				long ontime = o.optLong("carstart") == 0 ? 0 : (o.optLong("carend") > 0 ? o.optLong("carend") : now()) - o.optLong("carstart");
				return ok(o("address", s == null ? x.optString("address") : s.optString("address"), "carlat", x.optDouble("carlat"), "carlng", x.optDouble("carlng"),
						"addtime", x.optString("addtime"), "carstarttime", o.optLong("carstart") > 0 ? fmt(o.optLong("carstart")) : "", "carisorepast", x.optString("carisorepast"),
						"pname", x.optString("pname"), "comadd", x.optString("comadd"), "carprice", x.opt("carprice"), "ontime", ontime, "cid", o.optString("cid"), "zid", o.optString("zid")));
			}
			default:
				return env(404, "接口不存在：" + r, null);
		}
	}

	static List<JSONObject> where2(List<JSONObject> l, Predicate<JSONObject> f) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject j : l) if (f.test(j)) r.add(j);
		return r;
	}

	/** Parking fee as the settlement quote computes it: carcost per started minute, less the coupon. */
	static double fee(JSONObject o) {
		long sec = now() - o.optLong("carstart", now());
		// Started minutes round up: 61 s at carcost 2 with coupon 1 gives 2 × 2 − 1 = 3. An order
		// with no carstart counts as 0 s, and the result is never below 0.
		return Math.max(0, o.optInt("carcost") * ((sec + 59) / 60) - o.optInt("coupon"));
	}

	/** The scanned QR codes: Scan/table?cid=&zid= and Scan/car?zid= (query string from the code itself). */
	JSONObject scan(String r, JSONObject u) throws Exception {
		if (u == null) return env(207, "请先登录", null);
		String uid = u.optString("userid"), cid = p("cid"), zid = p("zid");
		if (r.equals("scan/car")) {
			JSONObject z = space(zid);
			if (z == null) return env(207, "无效的二维码", null);
			JSONObject s = shop(z.optString("cid")), car = activeCar(u);
			if (car != null && !eq(car, "zid", zid)) return env(213, "你已有车位，请寻找对应车位", null);
			if (car != null && eq(car, "carisorepast", "2")) return env(209, "车位使用中", o("carcost", s.optInt("carcost"), "zid", zid, "cid", z.optString("cid")));
			if (!z.optString("state").isEmpty() && !eq(z, "uid", uid)) return env(208, "车位占用或预订，请扫码其他车位", null);
			return env(206, "该车位正常使用，请停车", o("carcost", s.optInt("carcost"), "zid", zid, "cid", z.optString("cid")));
		}
		JSONObject s = shop(cid), z = table(cid, zid);
		if (z == null) return env(207, "无效的二维码", null);
		JSONObject open = openDine(cid, zid);
		if (open != null) {
			if (eq(open, "uid", uid) || S(open.optJSONArray("members")).contains(uid)) return env(210, "继续点餐", o("cid", cid, "zid", zid));
			return env(201, "该桌已开台，请输入开台人手机号", o("cid", cid, "zid", zid));
		}
		JSONObject pre = first(where("orders", o -> eq(o, "uid", uid) && eq(o, "cid", cid) && eq(o, "kind", "menu") && eq(o, "isorepast", "0") && total(o) > 0));
		if (pre != null && !eq(pre, "paid", "1")) return env(202, "请先支付预点的菜品", o("orderid", pre.optString("orderid")));
		if (pre != null) return env(211, "你已有订单", o("orderid", pre.optString("orderid"), "cid", cid));
		if (!where("orders", o -> eq(o, "uid", uid) && eq(o, "isorepast", "1") && !eq(o, "kind", "car") && !eq(o, "kind", "menu")).isEmpty())
			return env(222, "你已开桌", null);
		JSONObject bk = first(where("orders", o -> eq(o, "uid", uid) && eq(o, "cid", cid) && eq(o, "kind", "book") && eq(o, "isorepast", "0") && !eq(o, "isattorn", "1")));
		if (bk == null && busy(s, z, now())) return env(205, "该时间内已有订单", null);
		// A pending booking at this shop is seated at the scanned table, even when it named
		// another one. Only when there is no booking can a clash with another order block the
		// opening.
		if (bk != null) bk.put("zid", zid).put("isorepast", "1");
		else t.get("orders").add(o("orderid", newId(), "uid", uid, "cid", cid, "kind", "dine", "zid", zid, "start", now(), "addtime", now(), "nums", z.optInt("num"),
				"zsname", u.optString("cname"), "phone", u.optString("tel"), "paid", "0", "isorepast", "1", "items", new JSONArray()));
		return env(204, "开台成功", o("cid", cid, "zid", zid));
	}

	/** QR code texts of the seed's tables and spaces, for tests. */
	public static String tableQr(String cid, String zid) { return SCAN + "table?cid=" + cid + "&zid=" + zid; }
	public static String spaceQr(String zid) { return SCAN + "car?zid=" + zid; }
}
