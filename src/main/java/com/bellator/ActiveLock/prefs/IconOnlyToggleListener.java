package com.bellator.ActiveLock.prefs;

import android.preference.Preference;
import android.widget.Toast;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * Launching apps from an icons-only widget is a feature of the licensed paid build; elsewhere the
 * option stays off.
 */
public class IconOnlyToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public IconOnlyToggleListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue && App.buildType != 8) {
			Toast.makeText(prefs, "Icon-only launches need the paid version of Executive Assistant", Toast.LENGTH_LONG).show();
			return false;
		}
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
