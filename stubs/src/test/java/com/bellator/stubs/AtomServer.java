/*
 * Stand-in for the gone network services (Google mail, calendar, Reader and Voice, Twitter,
 * Facebook): one HTTP server on 127.0.0.1 that checks HTTP basic auth against the users it was
 * given (401 for an unknown user or a wrong password), serves each user's items for a path as an
 * Atom feed, and stores what is posted to it. Point the app's base-URL settings at url().
 */
package com.bellator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtomServer implements HttpHandler {
	final HttpServer server;
	final Map<String, String> passwords = new HashMap<String, String>();
	/** user -> path -> entries (the XML inside each entry element) */
	final Map<String, Map<String, List<String>>> items = new HashMap<String, Map<String, List<String>>>();
	/** path -> posted bodies, with the poster */
	public final Map<String, List<String>> posted = new HashMap<String, List<String>>();

	public AtomServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addUser(String user, String password) {
		passwords.put(user, password);
	}

	/** Adds an item to the user's feed at path; entryXml is the content of its entry element. */
	public synchronized void addEntry(String user, String path, String entryXml) {
		Map<String, List<String>> byPath = items.get(user);
		if (byPath == null)
			items.put(user, byPath = new HashMap<String, List<String>>());
		List<String> list = byPath.get(path);
		if (list == null)
			byPath.put(path, list = new ArrayList<String>());
		list.add(entryXml);
	}

	public synchronized List<String> posted(String path) {
		List<String> list = posted.get(path);
		return list == null ? new ArrayList<String>() : list;
	}

	public void stop() {
		server.stop(0);
	}

	String user(HttpExchange exchange) {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic "))
			return null;
		String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()));
		int colon = pair.indexOf(':');
		if (colon < 0)
			return null;
		String user = pair.substring(0, colon);
		String password = passwords.get(user);
		return password != null && password.equals(pair.substring(colon + 1)) ? user : null;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String user = user(exchange);
		byte[] body;
		int status;
		if (user == null) {
			status = 401;
			body = "Unauthorized".getBytes("UTF-8");
		} else if ("POST".equals(exchange.getRequestMethod())) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			List<String> list = posted.get(path);
			if (list == null)
				posted.put(path, list = new ArrayList<String>());
			list.add("user=" + user + "&" + buf.toString("UTF-8"));
			status = 200;
			body = "OK".getBytes("UTF-8");
		} else {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gd=\"http://schemas.google.com/g/2005\">"
					+ "<title>" + user + "</title>");
			Map<String, List<String>> byPath = items.get(user);
			List<String> list = byPath == null ? null : byPath.get(path);
			if (list != null)
				for (String entry : list)
					sb.append("<entry>").append(entry).append("</entry>");
			sb.append("</feed>");
			status = 200;
			body = sb.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/atom+xml; charset=UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
