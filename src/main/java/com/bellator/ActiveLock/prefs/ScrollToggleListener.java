package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Widget scrolling on or off: the widgets are redrawn. They scroll only in the licensed paid build
 * (App.buildType 8), which the widget update checks.
 */
public class ScrollToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public ScrollToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
