package com.bellator.ActiveLock.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Chooses the task store the Tasks tab reads (setting "task_provider").
 */
public class TaskProviderClickListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	final Prefs prefs;
	final CheckBoxPreference tasksTabPref;
	final TasksTabState state;

	public TaskProviderClickListener(Prefs prefs, CheckBoxPreference tasksTabPref, TasksTabState state) {
		this.prefs = prefs;
		this.tasksTabPref = tasksTabPref;
		this.state = state;
	}

	public boolean onPreferenceClick(Preference preference) {
		TaskStore[] stores = TaskStore.values();
		String[] names = new String[stores.length];
		for (int i = 0; i < stores.length; ++i)
			names[i] = stores[i].displayName;
		new AlertDialog.Builder(prefs).setTitle("Task source")
				.setSingleChoiceItems(names, TaskStore.getInstance().ordinal(), this)
				.setNegativeButton("Cancel", null).create().show();
		return true;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Prefs.prefs.edit().putString("task_provider", TaskStore.values()[which].toString()).commit();
		// A store that can't be used yet leaves the tab as it is and offers the add-on.
		if (tasksTabPref.isChecked())
			state.storeReady();
		state.changed();
	}
}
