package com.bellator.ActiveLock.prefs;

import android.content.Intent;
import android.net.Uri;

import com.bellator.ActiveLock.DebugLog;

/**
 * Where the tasks tab's tasks come from (setting "task_provider"): the app that keeps them, its
 * content provider and whether it can be used (installed and recent enough).
 */
public enum TaskStore {
	GTasks("Google Tasks", "com.bellator.tasksaddon");

	public final String displayName;
	public final String packageName;
	/** The store's tasks: columns _id, taskId, title, status ("completed" when done), due. */
	public final Uri tasksUri;
	public boolean enabled;

	TaskStore(String displayName, String packageName) {
		this.displayName = displayName;
		this.packageName = packageName;
		this.tasksUri = Uri.parse("content://" + packageName + "/tasks");
	}

	/** The chosen store. */
	public static TaskStore getInstance() {
		try {
			return valueOf(Prefs.prefs.getString("task_provider", GTasks.toString()));
		} catch (IllegalArgumentException e) {
			DebugLog.log("unknown task store " + e);
			return GTasks;
		}
	}

	/** Checks again which stores can be used. */
	public static void refresh() {
		GTasks.enabled = Prefs.isTasksAddonUpdated();
	}

	/** Opens the task in the store's app; null while the store can't be used. */
	public Intent viewTaskIntent(String taskId) {
		if (!enabled || taskId == null)
			return null;
		return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(tasksUri, taskId)).setPackage(packageName)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
