package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * The widgets' summary tab and theme: the widgets are redrawn with the new value.
 */
public class SummaryWidgetListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public SummaryWidgetListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The update runs after this returns, when the new value is stored.
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
