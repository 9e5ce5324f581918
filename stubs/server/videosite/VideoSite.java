/*
 * Stand-in for the video site's server, which can't be had here: a small working replacement on
 * 127.0.0.1 port 80 (the app's URLs carry no port; stubs/hosts points their host names here).
 * Every answer is computed from the catalogue (stubs/server/catalog.txt, or the file named by the
 * system property videosite.catalog, read on each request) and from the request: slices, filters,
 * lookups, and the users, logins and comments it stores while it runs.
 */
package videosite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every path the app requests from a plain-text catalogue, and holds no data store of its
 * own beyond memory. Accounts, tokens and comments live in maps that are emptied whenever the JVM
 * exits. Unknown paths get an empty 404. Errors come back as a 500 whose body is the exception
 * text.
 */
public class VideoSite implements HttpHandler {
	static final String IMG = "http://img.videoapp.example/";
	static final String MEDIA = "http://media.videoapp.example/";
	static final String ARTICLE = "http://3g.vendor.example/json/article/";
	static final String SIGN_KEY = "YOUR_SIGN_KEY";

	/** Accounts registered while the server runs: email to {uid, nickname, password}. */
	private final Map<String, String[]> users = new ConcurrentHashMap<>();
	/** The access token of each logged-in uid. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Comments stored for each target "type/id". */
	private final Map<String, List<String>> comments = new ConcurrentHashMap<>();

	/** Starts the server once per JVM. */
	public static synchronized void start() throws IOException {
		if (System.getProperty("videosite.started") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", new VideoSite());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("videosite.started", "true");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String path = ex.getRequestURI().getPath();
			// Every .png address and the live snapshot get a freshly drawn solid-colour picture
			// rather than a stored image. Thumbnails therefore differ only in colour, and the same
			// address always yields the same colour.
			if (path.endsWith(".png") || path.equals("/liveimg.php")) {
				send(ex, 200, "image/png", png(ex.getRequestHeaders().getFirst("Host") + path));
			} else {
				answer(ex, path, q, new Catalog());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answer(HttpExchange ex, String path, Map<String, String> q, Catalog c) throws Exception {
		if (path.equals("/app/api_v4.php")) {
			json(ex, api(c, q));
		} else if (path.equals("/json/program")) {
			json(ex, programs(c));
		} else if (path.equals("/search_key.php")) {
			json(ex, new JSONArray(c.all("keyword").stream().map(k -> k[1]).collect(Collectors.toList())));
		} else if (path.equals("/app/game/gameupdate.php")) {
			int newest = c.all("game").stream().mapToInt(g -> Integer.parseInt(g[1])).max().orElse(0);
			json(ex, new JSONObject().put("update", newest));
		} else if (path.equals("/app/game/game.php")) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>游戏列表</title></head><body><ul>");
			for (String[] g : c.all("game")) {
				html.append("<li>").append(g[2]).append("</li>");
			}
			send(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/3/reg/doreg")) {
			json(ex, register(c, q));
		} else if (path.equals("/3/login/dologin")) {
			json(ex, login(c, q));
		} else if (path.equals("/3/login/logout")) {
			boolean ok = q.get("access_token") != null && q.get("access_token").equals(tokens.get(q.get("uid")));
			if (ok) {
				tokens.remove(q.get("uid"));
			}
			json(ex, ok ? new JSONObject().put("ret", "0") : new JSONObject().put("ret", "1").put("msg", "登录状态无效"));
		} else if (path.equals("/version.xml")) {
			String[] app = c.first("app");
			xml(ex, "<version>" + app[1] + "</version><url>" + app[2] + "</url>");
		} else if (path.equals("/xml/pushinfo")) {
			String[] a = c.all("article").stream().max(Comparator.comparing(r -> r[4])).get();
			xml(ex, "<content>" + a[2] + "</content><link>" + ARTICLE + a[1] + "</link>");
		} else if (path.equals("/liveaddress.xml")) {
			xml(ex, "<common>" + c.first("live")[1] + "</common>");
		} else if (path.startsWith("/json/article/")) {
			String[] a = c.find("article", path.substring("/json/article/".length()));
			json(ex, a == null ? JSONObject.NULL : article(a));
		} else if (path.startsWith("/mobilecomment/comment_page/")) {
			String[] p = path.substring("/mobilecomment/comment_page/".length()).split("/");
			send(ex, 200, "text/html; charset=utf-8", commentPage(p[0], p[1], Integer.parseInt(p[2])).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/mobilecomment/reply/")) {
			String target = path.substring("/mobilecomment/reply/".length());
			String words = q.getOrDefault("words", "").trim();
			boolean ok = !words.isEmpty() && c.isCommentTarget(target);
			if (ok) {
				comments.computeIfAbsent(target, t -> new ArrayList<>()).add(words);
			}
			json(ex, new JSONObject().put("status", ok ? "1" : "-1"));
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private Object api(Catalog c, Map<String, String> q) throws JSONException {
		String act = q.getOrDefault("act", "");
		int start = Integer.parseInt(q.getOrDefault("start", "0"));
		int num = Integer.parseInt(q.getOrDefault("num", "10"));
		List<String[]> videos = c.all("video");
		switch (act) {
		case "ad":
			JSONArray ads = new JSONArray();
			for (String[] v : filter(videos, 8, "1")) {
				ads.put(new JSONObject().put("vid", v[1]).put("image", IMG + v[9] + ".png"));
			}
			return ads;
		case "indexvideo":
			JSONArray index = new JSONArray();
			for (String[] cat : c.all("category")) {
				JSONArray vlist = new JSONArray();
				for (String[] v : slice(newest(filter(videos, 2, cat[1])), 0, 4)) {
					vlist.put(new JSONObject().put("id", v[1]).put("title", v[4]).put("image", IMG + v[9] + ".png"));
				}
				index.put(new JSONObject().put("cid", cat[1]).put("cname", cat[2]).put("vlist", vlist));
			}
			return index;
		case "videoalbum":
			JSONArray albums = new JSONArray();
			for (String[] a : slice(c.all("album"), start, num)) {
				albums.put(new JSONObject().put("id", a[1]).put("albumname", a[2]).put("note", a[3])
						.put("time", a[4]).put("image", IMG + a[5] + ".png"));
			}
			return albums;
		case "videos":
			String type = q.getOrDefault("type", "");
			List<String[]> list = type.equals("recommend") ? filter(videos, 8, "1")
					: type.equals("new") ? newest(videos) : type.equals("hot") ? hottest(videos) : new ArrayList<>();
			return rows(slice(list, start, num));
		case "videolist":
			return rows(slice(filter(videos, 2, q.get("id")), start, num));
		case "albumvideos":
			return rows(slice(filter(videos, 3, q.get("id")), start, num));
		case "search":
			String kw = q.getOrDefault("keyword", "");
			List<String[]> found = videos.stream().filter(v -> !kw.isEmpty() && v[4].contains(kw)).collect(Collectors.toList());
			return new JSONObject().put("video", rows(slice(found, start, num)));
		case "videodetail":
			String[] v = c.find("video", q.getOrDefault("id", ""));
			if (v == null) {
				return JSONObject.NULL;
			}
			return new JSONObject().put("title", v[4]).put("len", v[5]).put("vdesc", v[10])
					.put("vurl", MEDIA + "video/" + v[1] + ".mp4").put("weburl", "http://www.videoapp.example/video/" + v[1] + ".html")
					.put("image", IMG + v[9] + ".png").put("commentid", v[1]).put("commenttype", "video")
					.put("relate", rows(filter(videos, 2, v[2]).stream().filter(r -> r != v).collect(Collectors.toList())));
		case "program":
			return programs(c);
		default:
			return JSONObject.NULL;
		}
	}

	/** Today's programmes; the one airing now (started, and the last or the next not started) is live. */
	static JSONArray programs(Catalog c) throws JSONException {
		List<String[]> p = c.all("program");
		LocalTime now = LocalTime.now().withSecond(0).withNano(0);
		JSONArray arr = new JSONArray();
		for (int i = 0; i < p.size(); i++) {
			boolean live = !LocalTime.parse(p.get(i)[1]).isAfter(now)
					&& (i == p.size() - 1 || LocalTime.parse(p.get(i + 1)[1]).isAfter(now));
			arr.put(new JSONObject().put("time", p.get(i)[1]).put("content", p.get(i)[2]).put("live", live ? "1" : "0"));
		}
		return arr;
	}

	private JSONObject register(Catalog c, Map<String, String> q) throws Exception {
		String email = q.getOrDefault("email", "");
		String sign = md5("10001" + q.get("username") + email + SIGN_KEY);
		if (!sign.equals(q.get("sign"))) {
			return new JSONObject().put("ret", "1").put("msg", "签名错误");
		}
		if (users.containsKey(email) || c.find("user", email) != null) {
			return new JSONObject().put("ret", "1").put("msg", "该邮箱已被注册");
		}
		users.put(email, new String[] {String.valueOf(1000 + users.size()), q.get("username"), q.get("passwd")});
		return new JSONObject().put("ret", "0");
	}

	private JSONObject login(Catalog c, Map<String, String> q) throws JSONException {
		String account = q.getOrDefault("account", "");
		String[] u = users.get(account);
		String[] known = c.find("user", account);
		if (u == null && known != null) {
			// a catalogue account's uid is its line number among the users, from 1
			u = new String[] {String.valueOf(c.all("user").indexOf(known) + 1), known[2], known[3]};
		}
		if (u == null || !u[2].equals(q.get("passwd"))) {
			return new JSONObject().put("ret", "1").put("msg", "用户名或密码错误");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(u[0], token);
		return new JSONObject().put("ret", "0").put("uid", Integer.parseInt(u[0])).put("access_token", token)
				.put("username", account).put("nickname", u[1]);
	}

	private static JSONObject article(String[] a) throws JSONException {
		JSONObject o = new JSONObject().put("id", a[1]).put("cmsid", a[1]).put("commenttype", "news").put("subject", a[2])
				.put("author", a[3]).put("dateline", a[4]).put("content", a[5]);
		if (a[6].isEmpty()) {
			return o.put("pic_thum", "null").put("pic_image", "null");
		}
		JSONArray thum = new JSONArray();
		JSONArray image = new JSONArray();
		for (String pic : a[6].split(",")) {
			thum.put(IMG + pic + "_s.png");
			image.put(IMG + pic + ".png");
		}
		return o.put("pic_thum", thum).put("pic_image", image);
	}

	/** Ten comments a page, newest first; page 0 and 1 are both the first page. */
	private String commentPage(String type, String id, int page) {
		List<String> all = new ArrayList<>(comments.getOrDefault(type + "/" + id, new ArrayList<>()));
		java.util.Collections.reverse(all);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>\n"
				+ "function replyComment(text) {\n"
				+ "  var x = new XMLHttpRequest();\n"
				+ "  x.open('POST', '/mobilecomment/reply/" + type + "/" + id + "', false);\n"
				+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "  x.send('words=' + encodeURIComponent(text));\n"
				+ "  if (JSON.parse(x.responseText).status == '1') { gamefymobile.subOK(); location.reload(); }\n"
				+ "}\n</script></head><body><ul>");
		for (String words : slice(all, (Math.max(page, 1) - 1) * 10, 10)) {
			html.append("<li>").append(words.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
		}
		return html.append("</ul>").append(all.isEmpty() ? "<p>暂无评论</p>" : "").append("</body></html>").toString();
	}

	private static List<String[]> filter(List<String[]> rows, int field, String value) {
		return rows.stream().filter(r -> r[field].equals(value)).collect(Collectors.toList());
	}

	private static List<String[]> newest(List<String[]> videos) {
		return videos.stream().sorted(Comparator.comparing((String[] v) -> v[6]).reversed()).collect(Collectors.toList());
	}

	private static List<String[]> hottest(List<String[]> videos) {
		return videos.stream().sorted(Comparator.comparing((String[] v) -> Integer.parseInt(v[7])).reversed()).collect(Collectors.toList());
	}

	private static <T> List<T> slice(List<T> list, int start, int num) {
		return list.subList(Math.min(start, list.size()), Math.min(start + num, list.size()));
	}

	private static JSONArray rows(List<String[]> videos) throws JSONException {
		JSONArray arr = new JSONArray();
		for (String[] v : videos) {
			arr.put(new JSONObject().put("id", v[1]).put("title", v[4]).put("len", v[5]).put("image", IMG + v[9] + ".png"));
		}
		return arr;
	}

	/** A PNG filled with a colour computed from the image's address. */
	private static byte[] png(String address) throws IOException {
		BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		// The mask keeps each channel's low six bits and then forces 0x40, so every channel lands
		// between 0x40 and 0x7F and no picture is bright. For example, a hash of 0 gives 0x404040.
		Color color = new Color(address.hashCode() & 0x7F7F7F | 0x404040);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void json(HttpExchange ex, Object body) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><info>" + body + "</info>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The catalogue: records of "kind|field|field...", comments (#) and blank lines left out. */
	static class Catalog {
		final List<String[]> records = new ArrayList<>();

		Catalog() throws IOException {
			String file = System.getProperty("videosite.catalog", "stubs/server/catalog.txt");
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				if (!line.isBlank() && !line.startsWith("#")) {
					records.add(line.split("\\|", -1));
				}
			}
		}

		List<String[]> all(String kind) {
			return records.stream().filter(r -> r[0].equals(kind)).collect(Collectors.toList());
		}

		String[] first(String kind) {
			return all(kind).get(0);
		}

		String[] find(String kind, String key) {
			return all(kind).stream().filter(r -> r[1].equals(key)).findFirst().orElse(null);
		}

		boolean isCommentTarget(String target) {
			String[] t = target.split("/");
			return t.length == 2 && (t[0].equals("video") && find("video", t[1]) != null
					|| t[0].equals("news") && find("article", t[1]) != null);
		}
	}
}
