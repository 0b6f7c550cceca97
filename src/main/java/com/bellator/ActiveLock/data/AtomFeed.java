/*
 * Reads Atom XML over HTTP with a basic Authorization header and flattens each entry into a map
 * keyed by element path. fetch opens the connection through open and reads the status. Only on a
 * 200 does it stream the body into parse, which fills entries. Callers then read fields with text
 * and millis. post sends a form body with the same header and returns only the status. url takes
 * the base address from Prefs.prefs, so a setting can redirect a service.
 */
package com.bellator.ActiveLock.data;

import android.text.format.Time;
import android.util.Base64;
import android.util.Xml;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Atom feed fetched with HTTP basic auth, as the online update tasks read their services. Each
 * entry maps the paths of its elements (e.g. "title", "author/name", "link@href") to their text.
 * The service's base address is a setting (key, default), so it can point at another server.
 */
class AtomFeed {
	/**
	 * HTTP status of the fetch; entries stays empty unless it is 200.
	 */
	int status;
	final ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();

	static String url(String key, String defaultBase, String path) {
		return Prefs.prefs.getString(key, defaultBase) + path;
	}

	static boolean hasCredentials(UsernamePasswordCredentials credentials) {
		// Only the user name is checked, so an empty password still counts as having credentials.
		return credentials.getUserName() != null && credentials.getUserName().length() > 0;
	}

	static HttpURLConnection open(String url, UsernamePasswordCredentials credentials) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String auth = credentials.getUserName() + ":" + credentials.getPassword();
		// NO_WRAP keeps the Base64 text on one line, since a line break would split the header.
		c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));
		// Both timeouts are 30 s; a stalled server surfaces as a SocketTimeoutException to the
		// caller.
		c.setConnectTimeout(30000);
		c.setReadTimeout(30000);
		return c;
	}

	/** GETs the feed; entries are read only on a 200. */
	static AtomFeed fetch(String url, UsernamePasswordCredentials credentials) throws Exception {
		DebugLog.log("fetch " + url);
		AtomFeed feed = new AtomFeed();
		HttpURLConnection c = open(url, credentials);
		try {
			// getResponseCode sends the request; a 4xx or 5xx returns a code here without
			// throwing.
			feed.status = c.getResponseCode();
			DebugLog.log("status " + feed.status);
			if (feed.status == HttpURLConnection.HTTP_OK) {
				InputStream in = c.getInputStream();
				feed.parse(in);
				in.close();
			}
		} finally {
			// disconnect runs even when parse throws, and the exception still reaches the caller.
			c.disconnect();
		}
		return feed;
	}

	/** POSTs a form; returns the HTTP status. */
	static int post(String url, UsernamePasswordCredentials credentials, String form) throws IOException {
		HttpURLConnection c = open(url, credentials);
		try {
			// Output must be enabled before getOutputStream, which makes the request carry a body.
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// The response body is never read; only the status reaches the caller.
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	void parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, "UTF-8");
		HashMap<String, String> entry = null;
		ArrayList<String> path = new ArrayList<String>();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// Elements outside an entry, such as the feed's own title, are skipped until an
				// entry start tag appears.
				if (entry == null) {
					if ("entry".equals(parser.getName())) {
						entry = new HashMap<String, String>();
						// path holds only names below the entry element, so keys start at the
						// entry's children.
						path.clear();
					}
					continue;
				}
				path.add(parser.getName());
				// E.g. <author><name> inside an entry gives path [author, name] and key
				// "author/name".
				String key = join(path);
				for (int i = 0; i < parser.getAttributeCount(); ++i)
					if (!entry.containsKey(key + "@" + parser.getAttributeName(i)))
						entry.put(key + "@" + parser.getAttributeName(i), parser.getAttributeValue(i));
			} else if (event == XmlPullParser.TEXT && entry != null && !path.isEmpty()) {
				String key = join(path);
				// Same first-wins rule for text: whitespace between child tags also arrives as
				// TEXT, so it is stored trimmed as "" when it comes before any real text of that
				// path.
				if (!entry.containsKey(key))
					entry.put(key, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG && entry != null) {
				// An end tag with an empty path is the entry's own end tag, which completes the
				// entry.
				if (path.isEmpty()) {
					entries.add(entry);
					entry = null;
				} else
					path.remove(path.size() - 1);
			}
		}
	}

	static String join(ArrayList<String> path) {
		StringBuilder sb = new StringBuilder();
		for (String p : path) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(p);
		}
		return sb.toString();
	}

	/** An RFC 3339 time in ms, 0 when missing or unreadable. */
	static long millis(String rfc3339) {
		if (rfc3339 == null)
			return 0;
		try {
			Time t = new Time();
			t.parse3339(rfc3339);
			// toMillis(false) uses the parsed time's own zone and DST fields.
			return t.toMillis(false);
		} catch (Exception e) {
			// parse3339 throws on malformed text, which is mapped to 0 like a missing value.
			return 0;
		}
	}

	static String text(HashMap<String, String> entry, String key) {
		String s = entry.get(key);
		// A missing key reads as "" so callers can put it straight into ContentValues.
		return s == null ? "" : s;
	}
}
