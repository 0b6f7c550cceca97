package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Run when locked and landing pad exclude each other: turning this on turns the landing pad off.
 */
public class RunWhenLockedListener implements Preference.OnPreferenceChangeListener {
	final CheckBoxPreference landingPad;

	public RunWhenLockedListener(Prefs prefs, CheckBoxPreference landingPad) {
		this.landingPad = landingPad;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue)
			landingPad.setChecked(false);
		return true;
	}
}
