// Stand-in for the CRM's server: a small HTTP program (JDK HttpServer, Gson) answering the app's
// *.php requests from in-memory state loaded from /stub-seed.json. Run: main [port] (8080 default).
package com.ralrebex.mikecrm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
	/** One endpoint: gets the request, returns a JsonObject reply or a Page. */
	interface Endpoint {
		Object handle(Req r) throws Exception;
	}

	/** A non-JSON answer (HTML page, image, package). */
	static class Page {
		final int code;
		final String type;
		final byte[] body;

		Page(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Page html(int code, String html) {
			return new Page(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The request as endpoints see it. */
	static class Req {
		JsonObject body = new JsonObject();
		Map<String, String> query = new HashMap<String, String>();
		String baseUrl;
		boolean loggedIn;
		String setCookie;

		/** A body field as text ("" when missing or null; numbers and booleans as text). */
		String s(String key) {
			return str(body.get(key));
		}
	}

	/** The last server started (TestSupport watches its activity). */
	private static volatile StubServer current;

	private final HttpServer http;
	private final Store store;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	/** Reachable without a session. */
	private final Set<String> open = new HashSet<String>(java.util.Arrays.asList("handleLoginN.php",
			"handleCheckAndroidUpdate.php", "forgetUID.php", "forgetPassword.php", "f.php"));
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicInteger inFlight = new AtomicInteger();
	private volatile long lastActivity = System.currentTimeMillis();
	private final AtomicInteger served = new AtomicInteger();

	private StubServer(int port) throws Exception {
		store = Store.load();
		AccountEndpoints.register(routes, store);
		HomeEndpoints.register(routes, store);
		FormEndpoints.register(routes, store);
		ContactEndpoints.register(routes, store);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread t = new Thread(runnable, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public static StubServer start(int port) {
		try {
			current = new StubServer(port);
			return current;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start on port " + port, e);
		}
	}

	public String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The server started last in this JVM, or null. */
	public static StubServer current() {
		return current;
	}

	public Store store() {
		return store;
	}

	/** Requests being answered now. */
	public int inFlight() {
		return inFlight.get();
	}

	/** Milliseconds since the last request arrived or was answered. */
	public long quietMillis() {
		return System.currentTimeMillis() - lastActivity;
	}

	/** Requests answered so far. */
	public int served() {
		return served.get();
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Store.Account a = server.store.account;
		System.out.println("Stand-in server on " + server.baseUrl() + " (account " + a.email + " / " + a.password + ")");
	}

	private void serve(HttpExchange ex) {
		inFlight.incrementAndGet();
		lastActivity = System.currentTimeMillis();
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Req r = new Req();
			r.baseUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					String[] kv = pair.split("=", 2);
					r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
			boolean badBody = false;
			try {
				r.body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : r.body;
			} catch (RuntimeException e) {
				badBody = true;
			}
			String sid = cookie(ex.getRequestHeaders().get("Cookie"), "PHPSESSID");
			r.loggedIn = sid != null && sessions.contains(sid);
			Object reply;
			synchronized (store) {
				byte[] file = store.files.get(path);
				Endpoint e = routes.get(path);
				if (file != null) {
					reply = new Page(200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
				} else if (e == null) {
					reply = path.endsWith(".php") ? fail() : Page.html(404, "<html><body>Not found</body></html>");
				} else if (badBody || !r.loggedIn && !open.contains(path) && path.endsWith(".php") && !path.equals("vf.php")) {
					reply = fail();
				} else {
					reply = e.handle(r);
				}
			}
			if (r.setCookie != null) {
				sessions.add(r.setCookie);
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.setCookie + "; path=/");
			}
			Page page = reply instanceof Page ? (Page) reply
					: new Page(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", page.type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			ex.sendResponseHeaders(page.code, page.body.length == 0 ? -1 : page.body.length);
			ex.getResponseBody().write(page.body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
			served.incrementAndGet();
			lastActivity = System.currentTimeMillis();
			inFlight.decrementAndGet();
		}
	}

	static String newSessionId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String cookie(List<String> headers, String name) {
		if (headers != null) {
			for (String h : headers) {
				for (String part : h.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
		}
		return null;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// JSON helpers shared by the endpoint files.

	static JsonObject ok(Object data) {
		JsonObject o = obj("flag", true);
		if (data != null) {
			o.add("data", json(data));
		}
		return o;
	}

	static JsonObject fail() {
		return obj("flag", false);
	}

	/** An object from key, value pairs. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], json(kv[i + 1]));
		}
		return o;
	}

	/** An object keyed "0".."n" (the shape the app's list parsers read). */
	static JsonObject keyed(List<? extends JsonElement> items) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < items.size(); i++) {
			o.add(String.valueOf(i), items.get(i));
		}
		return o;
	}

	static JsonElement json(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		} else if (v instanceof JsonElement) {
			return (JsonElement) v;
		} else if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		} else if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		} else if (v instanceof List) {
			JsonArray a = new JsonArray();
			for (Object x : (List<?>) v) {
				a.add(json(x));
			}
			return a;
		}
		return new JsonPrimitive(v.toString());
	}

	static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
