/*
 * Fetches an Atom feed and rewrites the feeds table rows of one FeedType. run supplies the rss
 * type, URL and credentials, and update is shared with the other feed tasks, which pass their own
 * type. update marks the type's tab as updating, saves items only on a 200, and in finally clears
 * the flag and asks the widgets to redraw. saveItems deletes the type's old rows before inserting
 * the new ones, then notifies the tab's content URI and refreshes its count.
 */
package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

import org.apache.http.auth.UsernamePasswordCredentials;

import java.text.DateFormat;
import java.util.HashMap;

/**
 * The Reader update: fetches the unread items of the reading list with the Reader credentials
 * into the feeds table (feed type rss). authFailed() tells of a 401/403 from the last update.
 */
public class FeedUpdateTask implements Runnable {
	/**
	 * 0 when no credentials are set, -1 after an exception, otherwise the last HTTP status.
	 */
	static int statusCode;

	final Context context;

	public FeedUpdateTask(Context context) {
		this.context = context;
	}

	public static boolean authFailed() {
		return statusCode == 401 || statusCode == 403;
	}

	public void run() {
		UsernamePasswordCredentials credentials = Prefs.getReaderCredentials();
		if (!AtomFeed.hasCredentials(credentials)) {
			// Resetting to 0 keeps an earlier 401 from still reading as an auth failure once the
			// credentials are removed.
			statusCode = 0;
			return;
		}
		statusCode = update(context, FeedType.rss, AtomFeed.url("reader_url", "https://www.google.com",
				"/reader/atom/user/-/state/com.google/reading-list?xt=user/-/state/com.google/read"), credentials);
	}

	/**
	 * Fetches the feed; on a 200 its items replace the type's rows. The widgets redraw whatever the
	 * outcome. Returns the HTTP status, -1 on a failure.
	 */
	static int update(Context context, FeedType type, String url, UsernamePasswordCredentials credentials) {
		type.feature.updating = true;
		try {
			AtomFeed feed = AtomFeed.fetch(url, credentials);
			if (feed.status == 200)
				saveItems(context, type, feed);
			return feed.status;
		} catch (Exception e) {
			DebugLog.log("feed update " + type + " " + e);
			return -1;
		} finally {
			type.feature.updating = false;
			WidgetUpdateService.requestUpdate(context);
		}
	}

	static void saveItems(Context context, FeedType type, AtomFeed feed) {
		// The placeholder binds the enum name, e.g. "rss", so rows of other feed types stay.
		AppInitializer.delete("feeds", "feed_type = ?", new String[] { type.toString() });
		long now = System.currentTimeMillis();
		for (HashMap<String, String> e : feed.entries) {
			ContentValues values = new ContentValues();
			values.put("feed_type", type.toString());
			values.put("itemId", AtomFeed.text(e, "id"));
			String source = e.get("source/title");
			// Items without source/title fall back to the author's name.
			values.put("source_title", source != null ? source : AtomFeed.text(e, "author/name"));
			values.put("title", AtomFeed.text(e, "title"));
			values.put("author", AtomFeed.text(e, "author/name"));
			String summary = e.get("summary");
			values.put("summary", summary != null ? summary : AtomFeed.text(e, "content"));
			values.put("url", AtomFeed.text(e, "link@href"));
			String published = e.get("published");
			// published, else updated; millis gives 0 when both are missing, and then
			// formattedDate is not set.
			long date = AtomFeed.millis(published != null ? published : e.get("updated"));
			values.put("date", date);
			if (date > 0)
				values.put("formattedDate", DateUtils.formatSameDayTime(date, now, DateFormat.SHORT, DateFormat.SHORT).toString());
			AppInitializer.insert("feeds", values);
		}
		// Without a content URI only the notification is skipped; the count refresh still runs.
		Uri uri = type.feature.contentUri;
		if (uri != null)
			context.getContentResolver().notifyChange(uri, null);
		type.feature.refresh();
	}
}
