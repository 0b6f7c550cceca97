package com.bellator.ActiveLock.prefs;

import android.preference.Preference;
import android.widget.Toast;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * The most tasks the Tasks tab shows: a whole number above 0; the tab and widgets are redrawn.
 */
public class TaskLimitListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;

	public TaskLimitListener(Prefs prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = ((String) newValue).trim();
		try {
			if (Integer.parseInt(value) < 1)
				throw new NumberFormatException(value);
		} catch (NumberFormatException e) {
			Toast.makeText(prefs, "Please enter a number above 0", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Stored now so the refresh reads it.
		Prefs.prefs.edit().putString("task_limit", value).commit();
		FeatureFlag.tasks.refresh();
		WidgetUpdateService.requestUpdate(prefs);
		return true;
	}
}
