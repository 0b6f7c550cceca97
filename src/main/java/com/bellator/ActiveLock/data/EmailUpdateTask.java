package com.bellator.ActiveLock.data;

import android.content.ContentValues;
import android.content.Context;
import android.text.format.DateUtils;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

import org.apache.http.auth.UsernamePasswordCredentials;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The network email update: for each "Get from Google" account, fetches its unread mail (an Atom
 * feed, with the account's username and password) into the email table. statusCode and accountId
 * tell of the last account the service refused (401/403).
 */
public class EmailUpdateTask implements Runnable {
	public static int statusCode;
	public static long accountId;
	/** Failed updates in a row. */
	public static int errorCount;

	final Context context;

	public EmailUpdateTask(Context context) {
		this.context = context;
	}

	public void run() {
		FeatureFlag.email.updating = true;
		int status = 200;
		try {
			for (Account2 a : new ArrayList<Account2>(App.accounts.values())) {
				if (a.type != MailSource.get_from_google)
					continue;
				try {
					AtomFeed feed = AtomFeed.fetch(AtomFeed.url("mail_url", "https://mail.google.com", "/mail/feed/atom"),
							new UsernamePasswordCredentials(a.username, a.password));
					if (feed.status != 200) {
						status = feed.status;
						accountId = a.id;
						continue;
					}
					ArrayList<ContentValues> messages = new ArrayList<ContentValues>();
					for (HashMap<String, String> e : feed.entries) {
						ContentValues values = new ContentValues();
						values.put("message_id", AtomFeed.text(e, "id"));
						String name = AtomFeed.text(e, "author/name");
						values.put("name", name.length() > 0 ? name : AtomFeed.text(e, "author/email"));
						values.put("title", AtomFeed.text(e, "title"));
						values.put("summary", AtomFeed.text(e, "summary"));
						String date = e.get("issued");
						values.put("date", AtomFeed.millis(date != null ? date : e.get("updated")));
						messages.add(values);
					}
					saveMessages(a, messages);
				} catch (Exception ex) {
					DebugLog.log("email update " + a.username + " " + ex);
					status = -1;
				}
			}
		} finally {
			FeatureFlag.email.updating = false;
		}
		statusCode = status;
		errorCount = status == 200 ? 0 : errorCount + 1;
		emailChanged(context);
	}

	/** Replaces the account's rows of the email table with its unread messages. */
	static void saveMessages(Account2 account, ArrayList<ContentValues> messages) {
		AppInitializer.delete("email", AppInitializer.whereLong("account_id", account.id));
		long now = System.currentTimeMillis();
		for (ContentValues values : messages) {
			values.put("account_id", account.id);
			values.put("account_name", account.username);
			values.put("account_type", account.type.toString());
			values.put("color", account.color);
			Long date = values.getAsLong("date");
			if (date != null && date > 0)
				values.put("formattedDate", DateUtils.formatSameDayTime(date, now, DateFormat.SHORT, DateFormat.SHORT).toString());
			AppInitializer.insert("email", values);
		}
	}

	/** The email table changed: recount the tab and tell its views and the widgets. */
	static void emailChanged(Context context) {
		if (DBProvider.emailUri != null)
			context.getContentResolver().notifyChange(DBProvider.emailUri, null);
		FeatureFlag.email.refresh();
		WidgetUpdateService.requestUpdate(context);
	}

	/** The saved accounts of a source. */
	static ArrayList<Account2> accountsOf(MailSource type) {
		ArrayList<Account2> list = new ArrayList<Account2>();
		for (Account2 a : App.accounts.values())
			if (a.type == type)
				list.add(a);
		return list;
	}
}
