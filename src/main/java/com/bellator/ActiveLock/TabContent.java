package com.bellator.ActiveLock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;

import com.bellator.ActiveLock.adapter.CallLogAdapter;
import com.bellator.ActiveLock.adapter.EmailAdapter;
import com.bellator.ActiveLock.adapter.EventAdapter;
import com.bellator.ActiveLock.adapter.FeedAdapter;
import com.bellator.ActiveLock.adapter.SmsAdapter;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.AppChoice;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;

import java.text.DateFormat;

/**
 * The data of one tab: its rows (cursor), their count and the one-line-per-item text that the
 * summary and the widget show, and what the tab does on launch, mark-all-read and clear.
 */
public class TabContent {
	/** The phone's SMS inbox. */
	static final Uri smsInboxUri = Uri.parse("content://sms/inbox");

	public final FeatureFlag tab;
	int count;
	CharSequence text = "";
	long lastUpdate;

	public TabContent(FeatureFlag tab) {
		this.tab = tab;
	}

	/** The tab's rows, or null when it has no data or its source can't be read. */
	public Cursor cursor() {
		if (tab.contentUri == null || Prefs.appContext == null)
			return null;
		ContentResolver resolver = Prefs.appContext.getContentResolver();
		try {
			switch (tab) {
			case calls:
				return resolver.query(tab.contentUri, CallLogAdapter.columns, "type=? AND date>?", new String[] {
					String.valueOf(CallLog.Calls.MISSED_TYPE), String.valueOf(Prefs.getMissedCleared()) }, "date DESC");
			case email:
				return resolver.query(tab.contentUri, null, EmailAdapter.selection, null, EmailAdapter.sortOrder);
			case events:
				return resolver.query(tab.contentUri, null, null, null, EventAdapter.sortOrder);
			case sms:
				return resolver.query(tab.contentUri, null, null, null, SmsAdapter.sortOrder);
			case feeds:
			case tweets:
			case fb:
				return resolver.query(tab.contentUri, null, FeedAdapter.selection(feedType()), null, FeedAdapter.sortOrder);
			default:
				return resolver.query(tab.contentUri, null, null, null, null);
			}
		} catch (Exception e) {
			DebugLog.log("TabContent.cursor " + tab + " " + e);
			return null;
		}
	}

	FeedType feedType() {
		for (FeedType type : FeedType.values())
			if (type.feature == tab)
				return type;
		return null;
	}

	public int count() {
		return count;
	}

	public CharSequence text() {
		return text;
	}

	/** Reads the rows again (for SMS first from the phone's inbox), recounts and rebuilds the text. */
	public void refresh() {
		if (tab == FeatureFlag.sms)
			loadSms();
		if (tab == FeatureFlag.tasks)
			TaskStore.refresh();
		Cursor c = cursor();
		int n = 0;
		StringBuilder sb = new StringBuilder();
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				String line = line(c);
				if (line == null)
					continue;
				if (n++ > 0)
					sb.append('\n');
				sb.append(line);
			}
			c.close();
		}
		int old = count;
		count = n;
		text = n > 0 ? sb.toString() : emptyText();
		// New email, SMS or missed calls: their notification.
		if (n > old)
			switch (tab) {
			case sms: App.updateSmsNotification(n, true); break;
			case calls: App.updateCallsNotification(true); break;
			case email: App.updateEmailNotification(n - old, n, true); break;
			default: break;
			}
	}

	static String column(Cursor c, String name) {
		int col = c.getColumnIndex(name);
		String s = col < 0 ? null : c.getString(col);
		return s == null ? "" : s;
	}

	/** The row's line of the text; null for a row that is no item (an agenda day's header). */
	String line(Cursor c) {
		switch (tab) {
		case calls:
			return CallLogAdapter.displayName(column(c, "name")) + " " + PhoneNumberUtils.formatNumber(column(c, "number"));
		case sms:
			return column(c, "name") + ": " + column(c, "body");
		case email:
			return column(c, "name") + ": " + column(c, "title");
		case events:
			if ("8".equals(column(c, "daystart")))
				return null;
			return column(c, "formattedDate") + " " + column(c, "title");
		case feeds:
		case tweets:
		case fb:
			return FeedAdapter.formatTitle(column(c, "title"));
		default:
			return column(c, "title");
		}
	}

	String emptyText() {
		switch (tab) {
		case calls:
			return "No missed calls";
		case sms:
			return "No unread messages";
		case email:
			return "No unread email";
		case events:
			return "Nothing on your agenda";
		case tasks:
			return "No open tasks";
		default:
			return "No new items";
		}
	}

	/** Puts the phone's unread SMS in place of the sms table's earlier local rows. */
	void loadSms() {
		ContentResolver resolver = Prefs.appContext.getContentResolver();
		Cursor inbox = null;
		try {
			inbox = resolver.query(smsInboxUri, new String[] { "_id", "address", "body", "date", "thread_id" },
					"read=0", null, "date DESC");
		} catch (Exception e) {
			DebugLog.log("loadSms " + e);
		}
		AppInitializer.delete("sms", AppInitializer.whereText("send_mode", SendMode.local.toString()));
		if (inbox == null)
			return;
		long now = System.currentTimeMillis();
		for (inbox.moveToFirst(); !inbox.isAfterLast(); inbox.moveToNext()) {
			String address = inbox.getString(inbox.getColumnIndex("address"));
			long date = inbox.getLong(inbox.getColumnIndex("date"));
			String name = address == null ? null : PhoneNumberUtils.formatNumber(address);
			ContentValues values = new ContentValues();
			values.put("address", address);
			values.put("name", name == null ? address : name);
			values.put("body", column(inbox, "body"));
			values.put("date", date);
			values.put("formattedDate", DateUtils.formatSameDayTime(date, now, DateFormat.MEDIUM, DateFormat.SHORT).toString());
			values.put("thread_id", inbox.getLong(inbox.getColumnIndex("thread_id")));
			values.put("send_mode", SendMode.local.toString());
			values.put("extra_id", column(inbox, "_id"));
			AppInitializer.insert("sms", values);
		}
		inbox.close();
	}

	public Intent getLaunchIntent() {
		switch (tab) {
		case calls:
			return new Intent(Intent.ACTION_VIEW).setType(CallLog.Calls.CONTENT_TYPE);
		case sms:
			return new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms");
		case email:
			for (String pkg : FeatureFlag.emailApps) {
				Intent intent = Prefs.appContext.getPackageManager().getLaunchIntentForPackage(pkg);
				if (intent != null)
					return intent;
			}
			return null;
		case tasks:
			return Prefs.appContext.getPackageManager().getLaunchIntentForPackage(TaskStore.getInstance().packageName);
		case events:
			Intent calendar = AppChoice.calendar_app.getLaunchIntent();
			return calendar != null ? calendar : new Intent(Intent.ACTION_VIEW,
					Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
		case feeds:
			return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/reader/m/"));
		case tweets:
			return new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/"));
		case fb:
			return new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.facebook.com/"));
		case gv:
			return Prefs.appContext.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.googlevoice");
		default:
			return null;
		}
	}

	public void launch() {
		App.launch(tab, getLaunchIntent());
	}

	/** Marks every item read: mail and feed items stay stored as read, the rest as clear(). */
	public void markAllRead() {
		switch (tab) {
		case email:
		case feeds:
		case tweets:
		case fb:
			ContentValues values = new ContentValues();
			values.put("unread", 0);
			Prefs.appContext.getContentResolver().update(tab.contentUri, values, null, null);
			changed();
			break;
		default:
			clear();
		}
	}

	/** Empties the tab: missed calls up to now, SMS marked read, stored rows deleted. Tasks stay. */
	public void clear() {
		switch (tab) {
		case calls:
			Prefs.setMissedCleared(System.currentTimeMillis());
			break;
		case sms:
			Cursor c = cursor();
			if (c != null) {
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
					markSmsRead(SendMode.fromCursor(c), column(c, "extra_id"));
				c.close();
			}
			AppInitializer.delete("sms", null);
			break;
		case email:
		case events:
		case feeds:
		case tweets:
		case fb:
			Prefs.appContext.getContentResolver().delete(tab.contentUri, null, null);
			break;
		default:
			break;
		}
		changed();
	}

	/** Takes one message off the SMS list (after a reply): the sms row id, and the phone's SMS id. */
	public void dismiss(SendMode mode, long id, String extraId) {
		markSmsRead(mode, extraId);
		AppInitializer.delete("sms", AppInitializer.whereLong("_id", id));
		changed();
	}

	void markSmsRead(SendMode mode, String smsId) {
		if (mode != SendMode.local || smsId == null)
			return;
		ContentValues values = new ContentValues();
		values.put("read", 1);
		try {
			Prefs.appContext.getContentResolver().update(smsInboxUri, values, "_id=?", new String[] { smsId });
		} catch (Exception e) {
			DebugLog.log("markSmsRead " + e);
		}
	}

	/** Tells the tab's observers and recounts. */
	void changed() {
		if (tab.contentUri != null)
			Prefs.appContext.getContentResolver().notifyChange(tab.contentUri, null);
		refresh();
	}

	/** Runs the tab's update when the last one is older than the tab's interval. */
	public void updateIfNeeded() {
		AlarmAction action;
		switch (tab) {
		case email: action = AlarmAction.UpdateEmail; break;
		case events: action = AlarmAction.UpdateCalendar; break;
		case feeds: action = AlarmAction.UpdateFeeds; break;
		case tweets: action = AlarmAction.UpdateTweets; break;
		case fb: action = AlarmAction.UpdateFB; break;
		case gv: action = AlarmAction.UpdateGV; break;
		default: return;
		}
		long interval = tab.updateInterval.getMillis();
		long now = System.currentTimeMillis();
		if (!tab.isEnabled() || tab.suppressUpdates || interval <= 0 || now - lastUpdate < interval)
			return;
		lastUpdate = now;
		DebugLog.log("updateIfNeeded " + tab);
		Prefs.appContext.startService(new Intent(Prefs.appContext, AlarmService.class).setAction(action.toString()));
	}
}
