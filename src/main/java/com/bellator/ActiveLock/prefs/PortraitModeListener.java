package com.bellator.ActiveLock.prefs;

import android.preference.Preference;

/**
 * The main screen reads force_portrait_mode when it is created; the flag makes it restart on its
 * next resume so the change shows.
 */
public class PortraitModeListener implements Preference.OnPreferenceChangeListener {
	public PortraitModeListener(Prefs prefs) {
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		IconPreference.changed = true;
		return true;
	}
}
