package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Icon-only launches on or off: the widgets are redrawn. Launches from the icons work only in the
 * licensed paid build (App.buildType 8), which the widget update checks.
 */
public class IconOnlyToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public IconOnlyToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
