package com.bellator.ActiveLock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

/**
 * The app's tabs. Each one has its settings key, its label, its icon and its data (content()).
 * owner is the summary tab; gv and text_area are hidden parts of the widget.
 */
public enum FeatureFlag {
	owner("show_summary", false, "Summary", "Summary", R.drawable.summary_icon, null),
	calls("show_dialer_tab", true, "Calls", "Dialer", R.drawable.ic_tab_calls, null),
	sms("show_sms_tab", true, "SMS", "Messaging", R.drawable.ic_tab_sms, null),
	email("show_email_tab", true, "Email", "Email", R.drawable.ic_tab_email, "email_frequency"),
	tasks("show_tasks_tab", false, "Tasks", "Tasks", R.drawable.ic_tab_tasks, null),
	events("show_calendar_tab", true, "Calendar", "Calendar", R.drawable.ic_tab_events, "calendar_frequency"),
	feeds("show_feed_tab", false, "Feeds", "Reader", R.drawable.ic_tab_feeds, "feed_frequency"),
	tweets("show_twitter_tab", false, "Twitter", "Twitter", R.drawable.ic_tab_tweets, "tweet_frequency"),
	fb("show_facebook_tab", false, "Facebook", "Facebook", R.drawable.ic_tab_fb, "fb_frequency"),
	gv("show_gv", false, "Google Voice", "Google Voice", R.drawable.ic_tab_sms, "gv_frequency"),
	text_area(null, true, "Text", "", 0, null);

	static {
		text_area.viewId = R.id.text_area;
	}

	/** Tabs that may be in the summary, as Prefs lists them. */
	public static final FeatureFlag[] summaryTabs = { calls, sms, email, tasks, events };

	/** Packages of the email apps offered by the email tab's launch dialog. */
	public static final String[] emailApps = { "com.fsck.k9", "com.android.email", "com.google.android.gm",
		"com.nitrodesk.droid20.nitroid", "com.nitrodesk.honey.nitroid" };

	public final String enableKey;
	final boolean enabledByDefault;
	public final String label;
	public final String name;
	public final String appName;
	public final int iconRes;
	public int viewId;
	public final boolean hidden;
	public Uri contentUri;
	public Bitmap customIcon;
	public boolean updating;
	public boolean suppressUpdates;
	public final UpdateInterval updateInterval;
	private TabContent content;

	FeatureFlag(String enableKey, boolean enabledByDefault, String label, String appName, int iconRes, String frequencyKey) {
		this.enableKey = enableKey;
		this.enabledByDefault = enabledByDefault;
		this.label = label;
		this.name = label;
		this.appName = appName;
		this.iconRes = iconRes;
		this.hidden = iconRes == 0 || "show_gv".equals(enableKey);
		this.updateInterval = new UpdateInterval(frequencyKey);
	}

	/**
	 * Update frequency of a tab, from its "..._frequency" setting in minutes; 0 means manual.
	 */
	public static class UpdateInterval {
		final String key;

		UpdateInterval(String key) {
			this.key = key;
		}

		public long getMillis() {
			if (key == null || Prefs.prefs == null)
				return 0;
			try {
				return Long.parseLong(Prefs.prefs.getString(key, "60")) * 60000L;
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public boolean isEnabled() {
		if (enableKey == null)
			return true;
		return Prefs.prefs != null && Prefs.prefs.getBoolean(enableKey, enabledByDefault);
	}

	public static String summaryKey(FeatureFlag tab) {
		return "in_summary." + tab.toString();
	}

	public boolean isInSummary() {
		for (FeatureFlag f : summaryTabs)
			if (f == this)
				return Prefs.prefs.getBoolean(summaryKey(this), true);
		return false;
	}

	public synchronized TabContent content() {
		if (content == null)
			content = new TabContent(this);
		return content;
	}

	public Intent getLaunchIntent() {
		return content().getLaunchIntent();
	}

	public boolean isAvailable() {
		return getLaunchIntent() != null;
	}

	/** Reads the tab's data again; the summary tab refreshes every source it shows. */
	public void refresh() {
		if (this == owner)
			AlarmService.refreshAllSources(Prefs.appContext);
		else
			content().refresh();
	}

	public void dismiss() {
		App.clearNotification(this);
	}

	/** Runs the tab's update when its last one is older than its interval. */
	public void updateIfNeeded() {
		content().updateIfNeeded();
	}

	/** Forgets what was read from the settings, after a restore. */
	public void reload() {
		customIcon = null;
		content().refresh();
	}

	static String orderKey(boolean useSummary) {
		return useSummary ? "tab_order_summary" : "tab_order";
	}

	/** Every tab in the order the user chose (Settings, Tab order). */
	public static FeatureFlag[] ordered(boolean useSummary) {
		ArrayList<FeatureFlag> tabs = new ArrayList<FeatureFlag>();
		String saved = Prefs.prefs == null ? null : Prefs.prefs.getString(orderKey(useSummary), null);
		if (saved != null)
			for (String name : saved.split(","))
				try {
					FeatureFlag f = valueOf(name);
					if (!tabs.contains(f))
						tabs.add(f);
				} catch (IllegalArgumentException e) {
					DebugLog.log("unknown tab in order " + name);
				}
		for (FeatureFlag f : values())
			if (!tabs.contains(f))
				tabs.add(f);
		return tabs.toArray(new FeatureFlag[tabs.size()]);
	}

	public static void saveTabs(FeatureFlag[] tabs, boolean useSummary) {
		StringBuilder sb = new StringBuilder();
		for (FeatureFlag f : tabs) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(f.toString());
		}
		Prefs.prefs.edit().putString(orderKey(useSummary), sb.toString()).commit();
	}

	/** The launch intents of the enabled tabs, for the summary tab's launch dialog. */
	public static ArrayList<Intent> launchIntents() {
		ArrayList<Intent> intents = new ArrayList<Intent>();
		for (FeatureFlag f : ordered(false))
			if (f != owner && !f.hidden && f.isEnabled()) {
				Intent intent = f.getLaunchIntent();
				if (intent != null)
					intents.add(intent.putExtra("tab", f.toString()));
			}
		return intents;
	}
}
