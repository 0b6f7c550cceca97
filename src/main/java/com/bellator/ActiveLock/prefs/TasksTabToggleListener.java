package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.bellator.ActiveLock.FeatureFlag;

/**
 * Tasks tab on only when its task store can be used; otherwise the add-on update dialog opens and
 * the tab is turned on once the add-on is installed.
 */
public class TasksTabToggleListener implements Preference.OnPreferenceChangeListener {
	final Prefs prefs;
	final CheckBoxPreference tasksTabPref;
	final TasksTabState state;

	public TasksTabToggleListener(Prefs prefs, CheckBoxPreference tasksTabPref, TasksTabState state) {
		this.prefs = prefs;
		this.tasksTabPref = tasksTabPref;
		this.state = state;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean on = (Boolean) newValue;
		if (on && !state.storeReady())
			return false;
		Prefs.prefs.edit().putBoolean(FeatureFlag.tasks.enableKey, on).commit();
		state.changed();
		return true;
	}
}
