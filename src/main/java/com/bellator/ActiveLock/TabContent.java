package com.bellator.ActiveLock;

import android.content.Intent;
import android.database.Cursor;

import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * The data of one tab: its rows (cursor), their count and the one-line text that the summary and
 * the widget show, and what the tab does on launch, mark-all-read and clear.
 */
public class TabContent {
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
		try {
			return Prefs.appContext.getContentResolver().query(tab.contentUri, null, null, null, null);
		} catch (Exception e) {
			DebugLog.log("TabContent.cursor " + tab + " " + e);
			return null;
		}
	}

	public int count() {
		return count;
	}

	public CharSequence text() {
		return text;
	}

	/** Recounts the rows and rebuilds the text. */
	public void refresh() {
		Cursor c = cursor();
		count = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		text = count + " " + tab.label;
	}

	public Intent getLaunchIntent() {
		return null;
	}

	public void launch() {
		App.launch(tab, getLaunchIntent());
	}

	public void markAllRead() {
		refresh();
	}

	public void clear() {
		if (tab.contentUri != null)
			Prefs.appContext.getContentResolver().delete(tab.contentUri, null, null);
		refresh();
	}

	/** Takes one message off the list (after a reply), by its send mode. */
	public void dismiss(SendMode mode, long id, String extraId) {
		refresh();
	}

	/** Runs the tab's update when the last one is older than the tab's interval. */
	public void updateIfNeeded() {
		lastUpdate = System.currentTimeMillis();
	}
}
