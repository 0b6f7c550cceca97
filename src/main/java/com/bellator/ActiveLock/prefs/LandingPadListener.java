package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Landing pad and run when locked exclude each other: turning this on turns run when locked off.
 */
public class LandingPadListener implements Preference.OnPreferenceChangeListener {
	final CheckBoxPreference runWhenLocked;

	public LandingPadListener(Prefs prefs, CheckBoxPreference runWhenLocked) {
		this.runWhenLocked = runWhenLocked;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue)
			runWhenLocked.setChecked(false);
		return true;
	}
}
