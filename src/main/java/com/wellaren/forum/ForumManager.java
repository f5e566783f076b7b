/*
 * Every call goes through request, which sends the last Set-Cookie value back and returns the body
 * only on HTTP 200. loadConfig and loadUser write into the module's cached Account, and login
 * stores the session id. The url and session fields are shared by all modules, and every call
 * blocks on the network.
 */
package com.wellaren.forum;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellaren.entity.forum.Account;
import com.wellaren.entity.forum.Config;
import com.wellaren.entity.forum.User;
import com.wellaren.helper.ErrorLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forum server (HTTP, JSON) and keeps one Account per module. A refused request
 * leaves the account as it is; network failures throw.
 */
public class ForumManager {
	public String url;
	public String sessionId;
	public String sessionCookies;
	/**
	 * Reached only through the synchronized getAccount, so every thread gets the same Account for
	 * a given module id.
	 */
	private final Map<Long, Account> accounts = new HashMap<Long, Account>();
	private final Gson gson = new Gson();

	public ForumManager(String url) {
		this.url = url;
	}

	public synchronized Account getAccount(long moduleId) {
		Account account = accounts.get(moduleId);
		if (account == null) {
			account = new Account(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public boolean hasSession() {
		return sessionId != null;
	}

	public void loadConfig(long moduleId) throws IOException {
		// A refused reply returns null and keeps the old config instead of clearing it.
		String json = request("config", null);
		if (json != null) {
			getAccount(moduleId).config = gson.fromJson(json, Config.class);
		}
	}

	public boolean login(String username, String password) throws IOException {
		// Without stored credentials no request is sent, and the account stays a guest.
		if (username == null || password == null) {
			return false;
		}
		String json = request("login", "username=" + URLEncoder.encode(username, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8"));
		if (json == null) {
			return false;
		}
		// The body must be a JSON object holding a string sessionId, or this line throws.
		sessionId = gson.fromJson(json, JsonObject.class).get("sessionId").getAsString();
		return true;
	}

	public void loadUser(long moduleId) throws IOException {
		String json = request("user", null);
		// Unlike loadConfig, a refused reply sets user to null, which signs the account out
		// locally.
		getAccount(moduleId).user = json == null ? null : gson.fromJson(json, User.class);
	}

	public boolean signOut(long moduleId) {
		try {
			// The empty string still makes this a POST, only with an empty body.
			return request("logout", "") != null;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	// Returns the body of an OK answer, or null when the server refuses. A form makes it a POST.
	private String request(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
		if (sessionCookies != null) {
			connection.setRequestProperty("Cookie", sessionCookies);
		}
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		// A Set-Cookie on any OK reply replaces the stored cookies, and a reply without one keeps
		// the old cookies.
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			sessionCookies = cookie;
		}
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body. An empty body gives "", which is not null and so still counts as OK.
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}
}
