/*
 * Stand-in for the forum server (a host the app talks to, not rebuilt here). JDK only:
 *   java stubs/server/forumstub/ForumServer.java PORT [DATA]
 * Serves the config and users of a data file (stubs/forum.properties) as JSON, with real sessions:
 * POST /login checks the password and sets a session cookie; GET /user and POST /logout need it.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
	public final Properties data = new Properties();
	// session id -> user name
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private HttpServer server;

	public ForumServer(String dataFile) throws IOException {
		try (Reader reader = new FileReader(dataFile)) {
			data.load(reader);
		}
	}

	// Port 0 takes a free one; returns the port.
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null ? null : cookie.replaceFirst("^session=", "");
		String user = session == null ? null : sessions.get(session);
		String body = null;
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			StringBuilder json = new StringBuilder();
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith("config.")) {
					json.append(json.length() == 0 ? "{" : ",").append(quote(key.substring(7))).append(':')
							.append(quote(data.getProperty(key)));
				}
			}
			body = json.length() == 0 ? "{}" : json + "}";
			break;
		case "/login":
			Map<String, String> form = form(exchange);
			String[] record = record(form.get("username"));
			if (record != null && record[0].equals(form.get("password"))) {
				session = UUID.randomUUID().toString();
				sessions.put(session, form.get("username"));
				exchange.getResponseHeaders().add("Set-Cookie", "session=" + session);
				body = "{\"sessionId\":" + quote(session) + "}";
			}
			break;
		case "/user":
			if (user != null) {
				String[] fields = record(user);
				body = "{\"userId\":" + quote(fields[1]) + ",\"userName\":" + quote(user) + ",\"avatarUrl\":"
						+ quote(fields[2]) + ",\"canMessage\":" + fields[3] + ",\"canConversation\":" + fields[4] + "}";
			}
			break;
		case "/logout":
			if (user != null) {
				sessions.remove(session);
				body = "{\"result\":true}";
			}
			break;
		}
		byte[] bytes = (body == null ? "{\"error\":\"refused\"}" : body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(body == null ? 401 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// password, id, avatar URL, may message, may converse; null for no such user
	private String[] record(String user) {
		String value = user == null ? null : data.getProperty("user." + user);
		return value == null ? null : value.split(",", -1);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("&");
		while (scanner.hasNext()) {
			String[] pair = scanner.next().split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
		}
		return form;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		int port = new ForumServer(args.length > 1 ? args[1] : "stubs/forum.properties").start(Integer.parseInt(args[0]));
		System.out.println("Forum stand-in on http://localhost:" + port + "/");
	}
}
