package com.bellator.ActiveLock.security;

import android.content.SharedPreferences;

/**
 * The licence store: preferences whose values are obfuscated with LicenseParams.
 */
public class LicenseChecker {
	final SharedPreferences prefs;
	final LicenseParams params;

	public LicenseChecker(SharedPreferences prefs, LicenseParams params) {
		this.prefs = prefs;
		this.params = params;
	}

	/** The stored value; defValue when absent or not readable by this install. */
	public String getString(String key, String defValue) {
		String stored = prefs.getString(key, null);
		if (stored == null)
			return defValue;
		String value = params.unobfuscate(stored, key);
		return value == null ? defValue : value;
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, params.obfuscate(value, key)).commit();
	}

	public String deviceId() {
		return params.deviceId;
	}
}
