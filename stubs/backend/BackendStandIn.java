package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, which cannot be had here. JDK classes only; it serves the two
 * addresses that com.example.utils.IpConfig builds on loopback:
 * /api/change_sex stores a user's sex, /web/feedback shows a feedback page.
 * It prints one line for each request: the path, the query and the Cookie header.
 *
 * Start: java stubs/backend/BackendStandIn.java [port]   (default 8080, IpConfig's default)
 */
public class BackendStandIn {
	private final HttpServer server;
	private final Map<String, String> sexByUser = new ConcurrentHashMap<>();
	private final List<String> requests = new ArrayList<>();

	public BackendStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/change_sex", exchange -> {
			Map<String, String> query = log(exchange);
			String user = query.get("user_id"), token = query.get("token"), sex = query.get("sex");
			String reply;
			if (!given(user) || !given(token)) {
				reply = answer("1", "not logged in");
			} else if (!"01".equals(sex) && !"02".equals(sex)) {
				reply = answer("2", "unknown sex code");
			} else {
				sexByUser.put(user, sex);
				reply = answer("0", sex);
			}
			send(exchange, "application/json", reply);
		});
		server.createContext("/web/feedback", exchange -> {
			Map<String, String> query = log(exchange);
			send(exchange, "text/html", "<html><body><h1>意见反馈</h1><p>user " + query.get("user_id")
					+ "</p><form><textarea name=\"text\"></textarea><button>提交</button></form></body></html>");
		});
	}

	public BackendStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The sex code stored for user, or null. */
	public String sexOf(String user) {
		return sexByUser.get(user);
	}

	/** The lines printed so far, one a request. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	private synchronized Map<String, String> log(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		String line = exchange.getRequestURI().getPath() + " ?" + query + " Cookie: "
				+ exchange.getRequestHeaders().getFirst("Cookie");
		requests.add(line);
		System.out.println(line);
		Map<String, String> values = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static boolean given(String value) {
		return value != null && !value.isEmpty() && !value.equals("none");
	}

	private static String answer(String errcode, String data) {
		return "{\"errcode\":\"" + errcode + "\",\"data\":\"" + data + "\"}";
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("backend stand-in on http://127.0.0.1:" + backend.port());
	}
}
