package com.bellator.ActiveLock;

/**
 * Preference keys that belong to one tab or one widget.
 */
public class TabPrefs {
	public static String clearOnLaunchKey(FeatureFlag tab) {
		return "clear_on_launch." + tab.toString();
	}

	public static String widgetKey(int widgetId) {
		return "widget." + widgetId;
	}
}
