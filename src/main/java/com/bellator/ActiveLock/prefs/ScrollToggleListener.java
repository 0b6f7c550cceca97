package com.bellator.ActiveLock.prefs;

import android.preference.Preference;
import android.widget.Toast;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Scrolling widgets are a feature of the licensed paid build; elsewhere the option stays off.
 */
public class ScrollToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public ScrollToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue && App.buildType != 8) {
			Toast.makeText(prefs, "Scrolling widgets need the paid version of Executive Assistant", Toast.LENGTH_LONG).show();
			return false;
		}
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
