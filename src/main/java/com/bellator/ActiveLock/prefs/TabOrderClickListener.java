/*
 * Opens the Reorder activity when the preference is clicked; returning true marks the click as
 * handled.
 */
package com.bellator.ActiveLock.prefs;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the tab order editor.
 */
public class TabOrderClickListener implements Preference.OnPreferenceClickListener {
	final Prefs prefs;

	public TabOrderClickListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceClick(Preference preference) {
		prefs.startActivity(new Intent(prefs, Reorder.class));
		return true;
	}
}
