/*
 * Handles the feeds tab checkbox. The new state is stored first. On schedules the feeds update
 * alarm; off cancels it and clears its notification. Either way the widgets are asked to redraw.
 */
package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Feeds tab on: its update is scheduled at its frequency; off: its alarm and notification go.
 */
public class FeedTabToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public FeedTabToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean on = (Boolean) newValue;
		// Stored at once rather than left to the framework, which saves only after this returns
		// true, so the code run below reads the new state.
		Prefs.prefs.edit().putBoolean(FeatureFlag.feeds.enableKey, on).commit();
		if (on)
			AlarmService.scheduleIfIntervalSet(Prefs.appContext, AlarmAction.UpdateFeeds);
		else {
			FrequencyChangeListener.cancel(Prefs.appContext, AlarmAction.UpdateFeeds);
			App.clearNotification(FeatureFlag.feeds);
		}
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
