/*
 * Stand-in for the ride-share server, which can't be had here: a small working
 * replacement of the five PHP endpoints that the app calls, on 127.0.0.1:80.
 * It keeps the accounts (ids from 1 up), each driver's status and last position
 * in memory, and prints one line a request with what it stored and answered.
 * Start it with: java stubs/rideshare/RideServer.java
 */
package rideshare;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RideServer {

	/** One account: acc, pass, mail, sex, car, people; its id is its place in the list plus one. */
	public final List<Map<String, String>> accounts = new CopyOnWriteArrayList<>();
	/** Each driver's last status ("1" sharing, "0" ended), by id. */
	public final Map<String, String> status = new ConcurrentHashMap<>();
	/** Each driver's last position {time, lat, lng}, by id. */
	public final Map<String, String[]> position = new ConcurrentHashMap<>();

	private final HttpServer server;

	public RideServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery()
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String answer;
		switch (path) {
		case "/ride/ac_check.php":
			answer = String.valueOf(find(p.get("acc"), p.get("pass")));
			break;
		case "/ride/ac_regist.php":
			String acc = p.getOrDefault("acc", "");
			if (acc.isEmpty() || find(acc, null) > 0) {
				answer = "\n0";
			} else {
				accounts.add(fields(p));
				answer = "\n" + accounts.size();
			}
			break;
		case "/ride/ac_update.php":
			int id = parse(p.get("id"));
			if (id >= 1 && id <= accounts.size()) {
				accounts.set(id - 1, fields(p));
				answer = "1";
			} else {
				answer = "0";
			}
			break;
		case "/event/cfn/ride/status.php":
			status.put(p.getOrDefault("id", ""), p.getOrDefault("status", ""));
			answer = "1";
			break;
		case "/event/cfn/ride/urlget.php":
			String data = p.getOrDefault("data", "");
			if (data.length() < 23) {
				answer = "0";
			} else {
				position.put(p.getOrDefault("id", ""), new String[] { data.substring(0, 6), data.substring(6, 14), data.substring(14, 23) });
				answer = "1";
			}
			break;
		default:
			ex.sendResponseHeaders(404, -1);
			ex.close();
			System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> 404");
			return;
		}
		System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> " + answer.trim());
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The id of the account named acc (with that password, unless pass is null), else 0. */
	private int find(String acc, String pass) {
		for (int i = 0; i < accounts.size(); i++) {
			Map<String, String> a = accounts.get(i);
			if (a.get("acc").equals(acc) && (pass == null || a.get("pass").equals(pass))) {
				return i + 1;
			}
		}
		return 0;
	}

	private static Map<String, String> fields(Map<String, String> p) {
		Map<String, String> a = new HashMap<>();
		for (String k : new String[] { "acc", "pass", "mail", "sex", "car", "people" }) {
			a.put(k, p.getOrDefault(k, ""));
		}
		return a;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void main(String[] args) throws IOException {
		new RideServer();
		System.out.println("ride-share stand-in on 127.0.0.1:80");
	}
}
