// Web API stand-in (stubs/web): a small HTTP + HTTPS server standing in for the product's web API
// (server finder, network-id log-in, server list, statuses, remote settings, messages, call-backs,
// CAD incidents, uploads, checkpoints, update files, news, what3words, connectivity page).
// Answers come from the plain files of the data dir and from what the app sends: whatever is posted
// is kept in memory and shows in later answers (GET /_stub/state dumps it all as JSON).
// Run from the repo root:  stubs/web/setup.sh && java stubs/web/WebServer.java stubs/web/data [stub dir]
// Ports: -Dweb.http=80 -Dweb.https=443,8080 (defaults; frameupload1 posts to https://<base>:8080), bind -Dweb.bind=127.0.0.1.
// HTTPS uses <stub dir>/web-keystore.p12 (default /work/main/target/stubs), made by setup.sh.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class WebServer {
	static Path data;
	static List<String[]> handsets, servers, cads, checkpoints, states, settings;
	static List<String> words;
	// Message ref -> {net, text, area}.
	static final Map<String, String[]> messages = new LinkedHashMap<>();
	static final Map<String, Map<String, String>> postedSettings = new HashMap<>();
	static final List<Map<String, String>> events = new ArrayList<>();
	static final Map<String, byte[]> uploads = new LinkedHashMap<>();
	static int nextRef = 1;

	record Reply(int code, String type, byte[] body) {}

	public static void main(String[] args) throws Exception {
		if (Boolean.getBoolean("exit.with.parent"))	// started by a test: end when its JVM's pipe closes
			new Thread(() -> { try { while (System.in.read() != -1) { } } catch (IOException e) { } System.exit(0); }).start();
		if (args.length < 1) { System.err.println("usage: java WebServer.java <data dir> [stub dir]"); System.exit(2); }
		data = Paths.get(args[0]);
		Path stubDir = Paths.get(args.length > 1 ? args[1] : "/work/main/target/stubs");
		handsets = rows("handsets.txt"); servers = rows("servers.txt"); cads = rows("cads.txt");
		checkpoints = rows("checkpoints.txt"); states = rows("states.txt"); settings = rows("settings.txt");
		words = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(Files.readString(data.resolve("words.txt")).trim().split("\\s+"))));
		for (String[] m : rows("messages.txt")) { messages.put(m[0], new String[] {m[1], m[2], ""}); nextRef = Math.max(nextRef, Integer.parseInt(m[0]) + 1); }
		String bind = System.getProperty("web.bind", "127.0.0.1");
		for (String p : System.getProperty("web.http", "80").split(",")) if (!p.isBlank()) start(HttpServer.create(new InetSocketAddress(bind, Integer.parseInt(p.trim())), 50), "http");
		String httpsPorts = System.getProperty("web.https", "443,8080");
		if (!httpsPorts.isBlank()) {
			Path ks = stubDir.resolve("web-keystore.p12");
			if (!Files.exists(ks)) new ProcessBuilder("sh", data.toAbsolutePath().getParent().resolve("setup.sh").toString(), stubDir.toString()).inheritIO().start().waitFor();
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			for (String p : httpsPorts.split(",")) {
				HttpsServer s = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(p.trim())), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				start(s, "https");
			}
		}
		System.out.println("web stand-in ready, data " + data.toAbsolutePath());
	}

	static void start(HttpServer s, String scheme) {
		s.createContext("/", x -> serve(x, scheme));
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		System.out.println("listening " + scheme + " " + s.getAddress());
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(data.resolve(file)))
			if (!l.isBlank() && !l.startsWith("#")) out.add(l.split("\\|", -1));
		return out;
	}

	static void serve(HttpExchange x, String scheme) throws IOException {
		Reply r;
		String method = x.getRequestMethod(), path = x.getRequestURI().getRawPath(), rawQuery = x.getRequestURI().getRawQuery();
		String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		byte[] body = x.getRequestBody().readAllBytes();
		try {
			Map<String, String> q = form(rawQuery);
			if (body.length > 0 && !String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).contains("json"))
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			synchronized (WebServer.class) { r = route(method, host.toLowerCase(), path, q); }
		} catch (Exception e) {
			e.printStackTrace();
			r = text(500, "error: " + e);
		}
		System.out.println(LocalTime.now().withNano(0) + " " + method + " " + scheme + "://" + host + ":" + x.getLocalAddress().getPort() + " " + path
				+ " q=" + (rawQuery == null ? "-" : rawQuery.length() > 200 ? rawQuery.substring(0, 200) + "..." : rawQuery) + " body=" + body.length + " -> " + r.code + " " + r.body.length);
		x.getResponseHeaders().set("Content-Type", r.type);
		x.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) try (OutputStream o = x.getResponseBody()) { o.write(r.body); }
		x.close();
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null) return m;
		for (String part : s.split("&")) {
			int i = part.indexOf('=');
			m.put(dec(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : dec(part.substring(i + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (Exception e) { return s; }
	}

	static Reply route(String m, String host, String path, Map<String, String> q) throws IOException {
		String[] p = path.split("/");
		if (path.equals("/_stub/state")) return json(stateJson());
		if (path.equals("/logon/finder.php")) return finder(q.getOrDefault("desc", ""));
		if (path.equals("/logon/networkid.php")) return networkId(q.getOrDefault("id", ""));
		if (path.equals("/api/getsys/getsys")) {
			for (String[] h : handsets) if (h[1].equals(q.get("number"))) return text(200, h[0] + "\r\n");
			return text(200, "Error: unknown code\r\n");
		}
		if (path.equals("/logon/ofixed.html")) {
			StringBuilder b = new StringBuilder();
			for (String[] s : servers) b.append(s[1]).append("\r\n").append(s[0]).append(s[3].isEmpty() ? "" : " [" + s[3] + "]").append("\r\n");
			return text(200, b + "<!-- " + servers.size() + " servers -->\r\n<!-- end -->\r\n");
		}
		if (p.length == 6 && path.startsWith("/api/v1/handsets/")) return handsetRoute(dec(p[4]), p[5], m, q);
		if (p.length == 6 && path.startsWith("/api/v1/terminals/")) return handsetRoute(dec(p[4]), p[5], m, q);
		if (p.length == 6 && path.startsWith("/api/v1/cads/")) return cadRoute(dec(p[4]), p[5], q);
		if (p.length == 6 && path.startsWith("/api/v1/checkpoints/") && p[5].equals("visited")) {
			String code = dec(p[4]);
			for (String[] c : checkpoints)
				if (c[0].equalsIgnoreCase(code)) {
					if (handset(q.get("net_id")) == null) return text(200, "error: unknown handset\r\n");
					event("checkpoint", handset(q.get("net_id"))[0], "code", c[0], "name", c[1]);
					return text(200, "OK checked in at " + c[1] + "\r\n");
				}
			return text(200, "error: unknown checkpoint\r\n");
		}
		if (path.equals("/api/v1.php")) return cadRoute(q.getOrDefault("id", ""), "getcad", q);
		if (path.startsWith("/api/rmt/") || path.startsWith("/api/message")) return secondary(path.substring(path.lastIndexOf('/') + 1), m, q);
		if (path.endsWith("/testupload.php") || path.equals("/frameupload.php")) return upload(path.equals("/frameupload.php") ? "frame" : "upload", q);
		if (path.equals("/test/disp.php")) {
			String img = q.getOrDefault("img", "");
			if (!uploads.containsKey(img)) return text(404, "error: no such image\r\n");
			return html("<html><body><p>" + esc(img) + " (" + esc(q.getOrDefault("netid", "")) + ")</p><img src=\"/test/" + esc(img) + "\" width=\"100%\"/></body></html>");
		}
		if (path.startsWith("/test/") && p.length == 3) {
			byte[] b = uploads.get(dec(p[2]));
			if (b == null) return text(404, "error: no such file\r\n");
			return new Reply(200, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg", b);
		}
		if (path.endsWith("/plotc.php")) return plot(q);
		if (path.equals("/status.txt")) return text(200, Files.readString(data.resolve("status.txt")));
		if (path.equals("/news.html")) return html(Files.readString(data.resolve("news.html")));
		if (path.endsWith(".apk") && p.length == 2) {
			Path f = data.resolve("apk").resolve(p[1]);
			if (!Files.exists(f)) return text(404, "error: no such file\r\n");
			return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(f));
		}
		if (path.equals("/v3/convert-to-3wa")) return what3words(q);
		if (path.equals("/")) {
			if (host.endsWith("google.com") && q.containsKey("q")) return html("<html><body><h3>Map</h3><p>Position: " + esc(q.get("q")) + "</p></body></html>");
			if (host.endsWith("google.com")) return html(Files.readString(data.resolve("connectivity.html")));
			StringBuilder b = new StringBuilder("<html><body><h3>Portal</h3>");
			for (String[] h : handsets)
				b.append("<p>").append(h[0]).append(" ").append(h[3]).append(": <a href=\"/api/v1/handsets/").append(h[0]).append("/incident_list\">incidents</a> ").append(esc(lastStatus(h[0]))).append("</p>");
			return html(b + "</body></html>");
		}
		return text(404, "error: no such route\r\n");
	}

	static String[] handset(String net) {
		for (String[] h : handsets) if (h[0].equalsIgnoreCase(String.valueOf(net))) return h;
		return null;
	}

	static String[] server(String key) {
		String name = key.replace("Backup", "").replaceAll("\\[.*\\]", "").trim();
		for (String[] s : servers) if (s[0].equalsIgnoreCase(name)) return s;
		return null;
	}

	static Reply finder(String key) {
		String[] s = server(key);
		// no ':' in the "not found" answer: the app takes any short reply with ':' as an address
		if (s == null) return text(200, "NOT FOUND\r\n");
		return text(200, (key.contains("Backup") && !s[2].isEmpty() ? s[2] : s[1]) + "\r\n");
	}

	static Reply networkId(String id) {
		String[] h = handset(id);
		// an unknown id gets an empty body: the app then says "Incorrect NETID"
		if (h == null) return text(200, "");
		StringBuilder b = new StringBuilder(h[2]).append("\r\n");
		String[] ch = h[6].split(",");
		for (int i = 0; i < ch.length && i < 18; i++)
			b.append(i == 0 && !ch[0].contains(":") ? ch[0] + ":" + h[2] : ch[i]).append("\r\n");
		return text(200, b + "un:" + h[3] + "\r\npw:" + h[4] + "\r\n");
	}

	static Reply handsetRoute(String net, String action, String m, Map<String, String> q) {
		String[] h = handset(net);
		if (h == null) return text(200, "error: unknown handset\r\n");
		net = h[0];
		switch (action) {
			case "states": {
				boolean own = states.stream().anyMatch(s -> s[0].equals(h[0]));
				StringJoiner j = new StringJoiner(",", "[", "]");
				for (String[] s : states)
					if (s[0].equals(own ? h[0] : "*")) j.add("{\"name\":" + js(s[3]) + ",\"tla\":" + js(s[2]) + ",\"position\":" + Integer.parseInt(s[1]) + "}");
				return json(j.toString());
			}
			case "settings": {
				if (m.equals("POST")) { postedSettings.computeIfAbsent(net, k -> new LinkedHashMap<>()).putAll(q); event("settings", net, q); }
				Map<String, String> s = new LinkedHashMap<>();
				for (String[] r : settings) if (r[0].equals("*")) s.put(r[1], r[2]);
				for (String[] r : settings) if (r[0].equals(net)) s.put(r[1], r[2]);
				s.putAll(postedSettings.getOrDefault(net, Map.of()));
				StringJoiner j = new StringJoiner(",\r\n", "{", "}");
				s.forEach((k, v) -> j.add(js(k) + ":" + js(v)));
				return json(j.toString());
			}
			case "message": {
				String ref = String.valueOf(nextRef++);
				messages.put(ref, new String[] {net, q.getOrDefault("data", ""), q.getOrDefault("area", "")});
				event("message", net, "ref", ref, "data", q.getOrDefault("data", ""), "area", q.getOrDefault("area", ""));
				return text(200, "OK " + ref + "\r\n");
			}
			case "get_message": {
				String[] msg = messages.get(q.getOrDefault("ref", ""));
				if (msg == null) return text(200, "error: unknown message\r\n");
				return html("<p>" + esc(msg[1]).replace("\r\n", "<br/>").replace("\n", "<br/>") + "</p>");
			}
			case "bnn_lookup": {
				String bnn = q.getOrDefault("bnn", "");
				for (String[] u : handsets)
					if (u[5].equalsIgnoreCase(bnn) || u[3].equalsIgnoreCase(bnn)) return text(200, u[3] + "\r\n");
				return text(200, "none\r\n");
			}
			case "incident_list": {
				StringBuilder b = new StringBuilder("<html><body><h3>Incidents for " + esc(h[3]) + "</h3><p>Status: " + esc(lastStatus(net)) + "</p><table>");
				for (String[] c : cads)
					if (c[1].equalsIgnoreCase(h[3]) || c[1].equalsIgnoreCase("ALL"))
						b.append("<tr><td><a href=\"/api/v1/cads/").append(c[0]).append("/getcad?handset_id=").append(net).append("\">").append(c[0]).append("</a></td><td>")
								.append(esc(c[2])).append("</td><td>").append(esc(c[3])).append("</td><td>").append(response(c[0], net)).append("</td></tr>");
				return html(b + "</table></body></html>");
			}
			case "image": event("image", net, "url", q.getOrDefault("url", ""), "cad", currentCad(h)); return text(200, "OK\r\n");
			case "locations": {	// "<user>,<lat>,<lng>": the last position each handset reported with its status
				StringBuilder b = new StringBuilder();
				for (String[] u : handsets) {
					Map<String, String> last = null;
					for (Map<String, String> e : events) if (e.get("kind").equals("status") && e.get("net").equals(u[0]) && e.containsKey("lat")) last = e;
					if (last != null) b.append(u[3]).append(",").append(last.get("lat")).append(",").append(last.get("lng")).append("\r\n");
				}
				return text(200, b.toString());
			}
			case "message_received": case "ack": case "request_callback": case "nearly_arrived": case "stream_started": case "status":
				event(action, net, q);
				return text(200, "OK " + action + "\r\n");
		}
		return text(404, "error: no such route\r\n");
	}

	static Reply secondary(String page, String m, Map<String, String> q) {
		String net = q.get("netid");
		if (handset(net) == null) for (String[] h : handsets) if (h[3].equalsIgnoreCase(q.getOrDefault("un", ""))) net = h[0];
		String add = q.getOrDefault("addition", "");
		switch (page) {
			case "rcb.php": return handsetRoute(net, "request_callback", m, q);
			case "inc.php": return handsetRoute(net, "incident_list", m, q);
			case "vid.php": return handsetRoute(net, "stream_started", m, q);
			case "messageinc.php": return handsetRoute(net, add.startsWith("http") ? "image" : "message", m, Map.of("data", add, "url", add));
			case "messagevid.php": return handsetRoute(net, "image", m, Map.of("url", add));
			case "messageincrx.php": return handsetRoute(net, "message_received", m, Map.of("msg", add));
			case "messageshow.php": return handsetRoute(net, "get_message", m, Map.of("ref", q.getOrDefault("num", "")));
		}
		return text(404, "error: no such route\r\n");
	}

	static String[] cad(String id) {
		for (String[] c : cads) if (c[0].equals(id.trim())) return c;
		return null;
	}

	// The handset's current incident: the last one it accepted, else the newest one sent to it.
	static String currentCad(String[] h) {
		String id = "";
		for (String[] c : cads) if (c[1].equalsIgnoreCase(h[3]) || c[1].equalsIgnoreCase("ALL")) id = c[0];
		for (Map<String, String> e : events)
			if (e.get("kind").equals("handset_response") && e.get("net").equals(h[0]) && "A".equals(e.get("status"))) id = e.get("cad");
		return id;
	}

	static String response(String cad, String net) {
		String r = "";
		for (Map<String, String> e : events)
			if (e.get("kind").equals("handset_response") && e.get("cad").equals(cad) && (net == null || e.get("net").equals(net))) r = net == null ? r + " " + e.get("net") + "=" + e.get("status") : e.get("status");
		return r.trim();
	}

	static Reply cadRoute(String id, String action, Map<String, String> q) {
		String net = q.getOrDefault("handset_id", "");
		if (id.equals("null") && handset(net) != null) id = currentCad(handset(net));
		String[] c = cad(id);
		if (c == null) return text(200, "error: unknown cad\r\n");
		if (!action.equals("getcad")) {
			if (handset(net) == null) return text(200, "error: unknown handset\r\n");
			net = handset(net)[0];
		}
		switch (action) {
			case "getcad": {
				StringBuilder b = new StringBuilder("CAD # " + c[0] + "\r\n<html><body>\r\n<p>Incident: " + c[0] + "</p>\r\n<p>Type: " + esc(c[2]) + "</p>\r\n<p>Location: " + esc(c[3])
						+ "</p>\r\n<p>To:" + esc(c[1]) + "</p>\r\n<p>latitude: " + c[4] + "</p>\r\n<p>longitude: " + c[5] + "</p>\r\n");
				if (!c[6].isEmpty()) b.append("<table><tr><td>Notify ").append(esc(c[6])).append("</td></tr></table>\r\n");
				b.append("<p>Responses: ").append(response(c[0], null)).append("</p>\r\n");
				for (Map<String, String> e : events)
					if (c[0].equals(e.get("cad")) && e.get("kind").equals("note")) b.append("User ").append(esc(user(e.get("net")))).append(": ").append(esc(e.get("data"))).append("<br/>\r\n");
					else if (c[0].equals(e.get("cad")) && e.get("kind").equals("image")) b.append("<p>Image: <a href=\"").append(esc(e.get("url"))).append("\">").append(esc(e.get("url"))).append("</a></p>\r\n");
				return html(b + "</body></html>\r\n");
			}
			case "handset_response":
				if (!q.getOrDefault("status", "").matches("[A-Z]")) return text(200, "error: bad status\r\n");
				event("handset_response", net, "cad", c[0], "status", q.get("status"));
				return text(200, "OK\r\n");
			case "note":
				event("note", net, "cad", c[0], "data", q.getOrDefault("data", ""));
				return text(200, "OK\r\n");
		}
		return text(404, "error: no such route\r\n");
	}

	static String user(String net) {
		String[] h = handset(net);
		return h == null ? String.valueOf(net) : h[3];
	}

	static Reply upload(String kind, Map<String, String> q) {
		String name = q.getOrDefault("ImageName", ""), b64 = q.getOrDefault("base64", "");
		if (name.isEmpty() || b64.isEmpty() || name.contains("/")) return text(200, "error: missing base64 or ImageName\r\n");
		byte[] b;
		try { b = Base64.getMimeDecoder().decode(b64); } catch (IllegalArgumentException e) { return text(200, "error: bad base64\r\n"); }
		uploads.put(name, b);
		event(kind, q.getOrDefault("netid", ""), "name", name, "bytes", String.valueOf(b.length));
		return text(200, "OK " + name + " " + b.length + "\r\n");
	}

	static Reply plot(Map<String, String> q) {
		StringBuilder b = new StringBuilder("<html><body><h3>Location plot " + esc(q.getOrDefault("c", "")) + " (" + esc(q.getOrDefault("netid", "")) + ")</h3>");
		b.append("<p>Me: ").append(esc(q.getOrDefault("mylat", "") + "," + q.getOrDefault("mylon", ""))).append("</p><p>Target: ")
				.append(esc(q.getOrDefault("ilat", "") + "," + q.getOrDefault("ilon", ""))).append("</p>");
		for (String[] h : handsets) b.append("<p>").append(h[3]).append(": ").append(esc(lastStatus(h[0]))).append("</p>");
		return html(b + "</body></html>");
	}

	static String lastStatus(String net) {
		String s = "";
		for (Map<String, String> e : events) if (e.get("kind").equals("status") && e.get("net").equals(net)) s = e.toString();
		return s;
	}

	// what3words stand-in: a ~3 m grid cell is hashed to three words of words.txt, so one place
	// always gives the same words.
	static Reply what3words(Map<String, String> q) {
		if (q.getOrDefault("key", "").isEmpty()) return new Reply(401, "application/json", "{\"error\":{\"code\":\"MissingKey\",\"message\":\"Authentication failed; missing API key\"}}".getBytes());
		double lat, lng;
		try {
			String[] c = q.getOrDefault("coordinates", "").split(",");
			lat = Double.parseDouble(c[0].trim()); lng = Double.parseDouble(c[1].trim());
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new IllegalArgumentException();
		} catch (Exception e) {
			return new Reply(400, "application/json", "{\"error\":{\"code\":\"BadCoordinates\",\"message\":\"coordinates must be two comma separated lat,lng coordinates\"}}".getBytes());
		}
		double step = 0.000027;
		long ilat = (long) Math.floor((lat + 90) / step), ilng = (long) Math.floor((lng + 180) / step);
		long k = (ilat * 20000000L + ilng) * 0x9E3779B97F4A7C15L;
		k = (k ^ (k >>> 31)) * 0xBF58476D1CE4E5B9L;
		k = (k ^ (k >>> 29)) >>> 1;
		int n = words.size();
		String w = words.get((int) (k % n)) + "." + words.get((int) (k / n % n)) + "." + words.get((int) (k / n / n % n));
		String sw = "{\"lng\":" + (ilng * step - 180) + ",\"lat\":" + (ilat * step - 90) + "}", ne = "{\"lng\":" + ((ilng + 1) * step - 180) + ",\"lat\":" + ((ilat + 1) * step - 90) + "}";
		return json("{\"country\":\"ZZ\",\"square\":{\"southwest\":" + sw + ",\"northeast\":" + ne + "},\"nearestPlace\":\"\",\"coordinates\":{\"lng\":" + lng + ",\"lat\":" + lat
				+ "},\"words\":" + js(w) + ",\"language\":\"en\",\"map\":\"https://w3w.co/" + w + "\"}");
	}

	static void event(String kind, String net, Map<String, String> fields) {
		Map<String, String> e = new LinkedHashMap<>();
		e.put("kind", kind);
		e.put("net", String.valueOf(net));
		e.put("time", LocalTime.now().withNano(0).toString());
		e.putAll(fields);
		events.add(e);
	}

	static void event(String kind, String net, String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		event(kind, net, m);
	}

	static String stateJson() {
		StringJoiner ev = new StringJoiner(",\n", "[", "]");
		for (Map<String, String> e : events) ev.add(obj(e));
		StringJoiner ms = new StringJoiner(",\n", "{", "}");
		messages.forEach((k, v) -> ms.add(js(k) + ":{\"net\":" + js(v[0]) + ",\"text\":" + js(v[1]) + ",\"area\":" + js(v[2]) + "}"));
		StringJoiner up = new StringJoiner(",", "{", "}");
		uploads.forEach((k, v) -> up.add(js(k) + ":" + v.length));
		StringJoiner st = new StringJoiner(",", "{", "}");
		postedSettings.forEach((k, v) -> st.add(js(k) + ":" + obj(v)));
		return "{\"events\":" + ev + ",\n\"messages\":" + ms + ",\n\"uploads\":" + up + ",\n\"settings\":" + st + "}\n";
	}

	static String obj(Map<String, String> m) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		m.forEach((k, v) -> j.add(js(k) + ":" + js(v)));
		return j.toString();
	}

	static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : String.valueOf(s).toCharArray())
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		return b.append('"').toString();
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

	static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

	static Reply json(String s) { return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
}
