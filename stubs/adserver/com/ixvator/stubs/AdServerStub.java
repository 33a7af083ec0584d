/*
 * Stand-in for the SDK's ad server, which is not rebuilt here. It runs on com.sun.net.httpserver,
 * on 127.0.0.1 and the port it is given (0 for any). All of the SDK's hidden addresses collapse to
 * this server's root, so a request is told apart by its parameters, as the SDK sends them, and is
 * answered in the form the SDK parses. The ads come from ads.tsv beside this stand-in's images.
 * It keeps what it was sent (counts by kind, points per device) for a test or a run to read.
 */
package com.ixvator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServerStub {
	/** One line of ads.tsv. */
	public static final class Ad {
		public int adType;
		public String aid, title, image, imageSize, gameId, token, packageName;
		public int points, wall;
	}

	private final HttpServer server;
	private final List<Ad> ads = new ArrayList<Ad>();
	private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<String, Map<String, String>>();
	private final Map<String, Integer> points = new HashMap<String, Integer>();
	private final Set<String> credited = new HashSet<String>();
	private final Map<Integer, String> listAnswers = new ConcurrentHashMap<Integer, String>();
	private final Map<String, byte[]> fileAnswers = new ConcurrentHashMap<String, byte[]>();
	private volatile int csnt = 0;
	private volatile long delayMillis = 0;

	public AdServerStub(int port) throws IOException {
		loadAds();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The address to give the SDK's "ixvator.server" setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** How many requests of a kind arrived: "init" (init report and CSNT check), "key", "list:3",
	 * "show:301", "click:301", "points", "stat:download", "stat:activate", "wall:1", "img:x.png",
	 * "apk:pkg". */
	public int count(String kind) {
		AtomicInteger n = counts.get(kind);
		return n == null ? 0 : n.get();
	}

	/** The parameters of the last request of a kind. */
	public Map<String, String> lastParams(String kind) {
		return lastParams.get(kind);
	}

	public synchronized int points(String deviceId) {
		Integer n = points.get(deviceId);
		return n == null ? 0 : n;
	}

	/** The not-show-network flag that the CSNT check answers. */
	public void setCsnt(int flag) {
		csnt = flag;
	}

	/** Answers every request this much later. */
	public void setDelay(long millis) {
		delayMillis = millis;
	}

	/** Answers the ad list of a type with this body instead of the ads it holds. */
	public void setListAnswer(int adType, String body) {
		listAnswers.put(adType, body);
	}

	/** Serves these bytes for an image or .apk path ("img/x.png", "apk/pkg.apk"). */
	public void setFile(String path, byte[] body) {
		fileAnswers.put(path, body);
	}

	public List<Ad> ads(int adType) {
		List<Ad> list = new ArrayList<Ad>();
		for (Ad ad : ads) {
			if (ad.adType == adType) {
				list.add(ad);
			}
		}
		return list;
	}

	private void loadAds() throws IOException {
		String text = new String(resource("ads.tsv"), StandardCharsets.UTF_8);
		for (String line : text.split("\n")) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			Ad ad = new Ad();
			ad.adType = Integer.parseInt(f[0]);
			ad.aid = f[1];
			ad.title = f[2];
			ad.image = f[3];
			ad.imageSize = f[4];
			ad.gameId = f[5];
			ad.token = f[6];
			ad.packageName = f[7];
			ad.points = Integer.parseInt(f[8]);
			ad.wall = Integer.parseInt(f[9].trim());
			ads.add(ad);
		}
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = AdServerStub.class.getResourceAsStream("/adserver/" + name);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private void record(String kind, Map<String, String> params) {
		lastParams.put(kind, params);
		counts.computeIfAbsent(kind, k -> new AtomicInteger()).incrementAndGet();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (delayMillis > 0) {
				Thread.sleep(delayMillis);
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if (path.endsWith("/s.php") || path.endsWith("/c.php")) {
				String aid = path.split("/")[2];
				record((path.endsWith("/s.php") ? "show:" : "click:") + aid, params);
				send(exchange, 200, "text/plain", "1".getBytes());
			} else if (path.startsWith("/img/")) {
				String name = path.substring(5);
				record("img:" + name, params);
				sendFile(exchange, "img/" + name, resource(name), name.endsWith(".gif") ? "image/gif" : "image/png");
			} else if (path.startsWith("/apk/")) {
				String name = path.substring(5);
				record("apk:" + name.replace(".apk", ""), params);
				sendFile(exchange, "apk/" + name, apkBody(name), "application/vnd.android.package-archive");
			} else {
				answerApi(exchange, params);
			}
		} catch (InterruptedException e) {
			send(exchange, 500, "text/plain", new byte[0]);
		} finally {
			exchange.close();
		}
	}

	private void answerApi(HttpExchange exchange, Map<String, String> p) throws IOException {
		String json;
		if (p.containsKey("delta_point")) {
			record("points", p);
			json = changePoints(p.get("did"), Integer.parseInt(p.get("delta_point")));
		} else if (p.containsKey("adType") && p.containsKey("orientation")) {
			int adType = Integer.parseInt(p.get("adType"));
			record("list:" + adType, p);
			json = listAnswers.containsKey(adType) ? listAnswers.get(adType) : adList(adType);
		} else if (p.containsKey("adsize")) {
			record("init", p);
			json = "{\"code\":200,\"CSNT\":" + csnt + "}";
		} else if (p.containsKey("gid") && p.containsKey("cid") && p.containsKey("device_id")) {
			record("stat:download", p);
			json = credit(p.get("device_id"), find("gameId", p.get("gid")));
		} else if (p.containsKey("aid") && p.containsKey("gameid") && p.containsKey("token")) {
			record("stat:activate", p);
			json = credit(p.get("did"), find("aid", p.get("aid")));
		} else if (p.containsKey("idKey") && p.containsKey("title") && p.containsKey("type")) {
			record("wall:" + p.get("type"), p);
			send(exchange, 200, "text/html; charset=utf-8", wallPage(Integer.parseInt(p.get("type"))));
			return;
		} else if (p.containsKey("appkey") && p.containsKey("time") && p.containsKey("sign") && p.size() == 3) {
			record("key", p);
			String key = p.get("appkey");
			json = key.trim().length() == 0 ? "{\"code\":-2,\"appkey\":\"\"}"
					: "{\"code\":1,\"appkey\":\"" + (Math.abs(key.hashCode()) % 900000 + 100000) + "\"}";
		} else {
			record("unknown", p);
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private String adList(int adType) {
		StringBuilder sb = new StringBuilder("{\"code\":200,\"msg\":\"ok\",\"content\":[");
		boolean first = true;
		for (Ad ad : ads(adType)) {
			sb.append(first ? "" : ",");
			first = false;
			sb.append("{\"aid\":\"").append(ad.aid)
					.append("\",\"curl\":\"").append(url()).append("count/").append(ad.aid)
					.append("\",\"title\":\"").append(ad.title)
					.append("\",\"img_url\":\"").append(url()).append("img/").append(ad.image)
					.append("\",\"img_size\":\"").append(ad.imageSize)
					.append("\",\"img_modified\":1700000000")
					.append(",\"download_url\":\"").append(url()).append("apk/").append(ad.packageName).append(".apk")
					.append("\",\"token\":\"").append(ad.token)
					.append("\",\"gameid\":\"").append(ad.gameId)
					.append("\",\"pkname\":\"").append(ad.packageName).append("\"}");
		}
		return sb.append("]}").toString();
	}

	private Ad find(String field, String value) {
		for (Ad ad : ads) {
			if (ad.adType == 0 && value != null
					&& value.equals("aid".equals(field) ? ad.aid : ad.gameId)) {
				return ad;
			}
		}
		return null;
	}

	private synchronized String changePoints(String did, int delta) {
		int balance = points(did);
		if (balance + delta < 0) {
			return "{\"error\":4}";
		}
		points.put(did, balance + delta);
		return pointsAnswer(delta, balance + delta);
	}

	private synchronized String credit(String did, Ad offer) {
		if (offer == null) {
			return "{\"error\":2}";
		}
		int delta = credited.add(did + ":" + offer.aid) ? offer.points : 0;
		points.put(did, points(did) + delta);
		return pointsAnswer(delta, points(did));
	}

	private static String pointsAnswer(int delta, int remain) {
		return "{\"error\":0,\"delta_points\":" + delta + ",\"remain_points\":" + remain + "}";
	}

	private byte[] wallPage(int type) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder("<html><body><h1>")
				.append(type == 2 ? "Recommended games" : "Offers").append("</h1><ul>\n");
		for (Ad ad : ads(0)) {
			if (ad.wall != type) {
				continue;
			}
			sb.append("<li><a href=\"").append(url()).append("apk/").append(ad.packageName).append(".apk")
					.append("?gameid=").append(ad.gameId)
					.append("&name=").append(URLEncoder.encode(ad.title, "UTF-8"))
					.append("&aid=").append(ad.aid)
					.append("&adType=0&token=").append(ad.token)
					.append("&packagename=").append(ad.packageName)
					.append("\">").append(ad.title).append(" (").append(ad.points).append(")</a></li>\n");
		}
		return sb.append("</ul><a href=\"ssjjsy://close\">close</a></body></html>").toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] apkBody(String name) {
		byte[] seed = name.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[48 * 1024];
		for (int i = 0; i < body.length; i++) {
			body[i] = seed[i % seed.length];
		}
		return body;
	}

	private void sendFile(HttpExchange exchange, String path, byte[] body, String type) throws IOException {
		if (fileAnswers.containsKey(path)) {
			body = fileAnswers.get(path);
		}
		if (body == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-");
			int from = Integer.parseInt(bounds[0]);
			int to = bounds.length > 1 && bounds[1].length() > 0
					? Math.min(Integer.parseInt(bounds[1]), body.length - 1) : body.length - 1;
			byte[] part = new byte[Math.max(0, to - from + 1)];
			System.arraycopy(body, from, part, 0, part.length);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			send(exchange, 206, type, part);
		} else {
			send(exchange, 200, type, body);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** Runs the stand-in on its own: java ... com.ixvator.stubs.AdServerStub [port]. */
	public static void main(String[] args) throws Exception {
		AdServerStub stub = new AdServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("ad server stand-in on " + stub.url());
		Thread.currentThread().join();
	}
}
