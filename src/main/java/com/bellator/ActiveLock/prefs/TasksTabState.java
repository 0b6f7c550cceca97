package com.bellator.ActiveLock.prefs;

import android.preference.CheckBoxPreference;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

/**
 * The Tasks tab's setup, shared by its toggle and its task source choice: which store is used and
 * whether it can be.
 */
public class TasksTabState {
	final Prefs prefs;
	final CheckBoxPreference tasksTabPref;

	public TasksTabState(Prefs prefs, CheckBoxPreference tasksTabPref) {
		this.prefs = prefs;
		this.tasksTabPref = tasksTabPref;
	}

	/**
	 * Shows the chosen store. False when it can't be used yet; the add-on update dialog is then
	 * shown.
	 */
	boolean storeReady() {
		TaskStore.refresh();
		tasksTabPref.setSummary("Using: " + TaskStore.getInstance().displayName);
		return !prefs.ensureTasksAddon(tasksTabPref);
	}

	/** The Tasks tab and the widgets show the new setup. */
	void changed() {
		FeatureFlag.tasks.refresh();
		WidgetUpdateService.requestUpdate(prefs);
	}
}
