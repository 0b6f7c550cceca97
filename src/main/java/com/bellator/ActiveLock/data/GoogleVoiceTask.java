/*
 * Fetches the Google Voice unread-text feed and replaces every gvText row of the sms table with
 * one row per feed entry. Afterwards it notifies observers of the sms table, refreshes the SMS
 * feature and asks for a widget update. The static statusCode is shared with other code as the
 * result of the last fetch. send posts a form-encoded reply to the service and needs no earlier
 * run.
 */
package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateUtils;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

import org.apache.http.auth.UsernamePasswordCredentials;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.HashMap;

/**
 * The Google Voice update: with the GV tab on, fetches the unread GV texts with the GV
 * credentials into the sms table (send mode gvText), where they join the SMS tab. send() sends a
 * reply through GV.
 */
public class GoogleVoiceTask implements Runnable {
	/**
	 * HTTP status of the last feed fetch, or -1 when the update threw; it keeps its old value when
	 * the run returns before fetching.
	 */
	public static int statusCode;

	final Context context;

	public GoogleVoiceTask(Context context) {
		this.context = context;
	}

	public void run() {
		UsernamePasswordCredentials credentials = Prefs.getGvCredentials();
		// Without the flag or credentials nothing is fetched and updating is never set.
		if (!FeatureFlag.gv.isEnabled() || !AtomFeed.hasCredentials(credentials))
			return;
		// Cleared in finally, so it drops back to false on the non-200 return and on any
		// exception.
		FeatureFlag.gv.updating = true;
		try {
			AtomFeed feed = AtomFeed.fetch(AtomFeed.url("gv_url", "https://www.google.com", "/voice/inbox/recent/sms/"),
					credentials);
			statusCode = feed.status;
			// On a failed fetch the earlier GV rows stay in place.
			if (feed.status != 200)
				return;
			// Only gvText rows are deleted, so local SMS rows are kept; deleting before inserting
			// keeps the table from holding two copies of the same texts.
			AppInitializer.delete("sms", AppInitializer.whereText("send_mode", SendMode.gvText.toString()));
			long now = System.currentTimeMillis();
			for (HashMap<String, String> e : feed.entries) {
				ContentValues values = new ContentValues();
				String address = e.get("author/uri");
				// "tel:+15551234567" is stored as "+15551234567"; any other URI or null is stored
				// as given.
				values.put("address", address != null && address.startsWith("tel:") ? address.substring(4) : address);
				values.put("name", AtomFeed.text(e, "author/name"));
				String body = e.get("content");
				// An entry with no content uses its title as the body.
				values.put("body", body != null ? body : AtomFeed.text(e, "title"));
				long date = AtomFeed.millis(e.get("updated"));
				values.put("date", date);
				// Texts from today show only the time; older ones show the date.
				values.put("formattedDate", DateUtils.formatSameDayTime(date, now, DateFormat.MEDIUM, DateFormat.SHORT).toString());
				values.put("send_mode", SendMode.gvText.toString());
				values.put("extra_id", AtomFeed.text(e, "id"));
				AppInitializer.insert("sms", values);
			}
			if (DBProvider.smsUri != null)
				context.getContentResolver().notifyChange(DBProvider.smsUri, null);
			FeatureFlag.sms.refresh();
			WidgetUpdateService.requestUpdate(context);
		} catch (Exception e) {
			DebugLog.log("GV update " + e);
			statusCode = -1;
		} finally {
			FeatureFlag.gv.updating = false;
		}
	}

	/** Sends a text to number through GV with the GV credentials; true when the service took it. */
	public static boolean send(String number, String text) {
		try {
			// Both fields are URL-encoded, so "+1 555" becomes "%2B1+555".
			String form = "phoneNumber=" + URLEncoder.encode(number, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8");
			int status = AtomFeed.post(AtomFeed.url("gv_url", "https://www.google.com", "/voice/sms/send/"),
					Prefs.getGvCredentials(), form);
			DebugLog.log("GV send " + status);
			// Any other status, or an exception, reports failure.
			return status == 200;
		} catch (Exception e) {
			DebugLog.log("GV send " + e);
			return false;
		}
	}
}
