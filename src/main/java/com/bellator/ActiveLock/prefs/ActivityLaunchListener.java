package com.bellator.ActiveLock.prefs;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/**
 * Opens another screen (accounts, widget colour, calendar options) from a Settings entry.
 */
public class ActivityLaunchListener implements Preference.OnPreferenceClickListener {
	final Activity activity;
	final Class<?> target;

	public ActivityLaunchListener(Activity activity, Class<?> target) {
		this.activity = activity;
		this.target = target;
	}

	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, target));
		return true;
	}
}
