/*
 * Builds an in-memory cursor from the current task store's provider, skipping completed tasks and
 * ordering by due. It copies rows until the task_limit setting is reached. When the query throws
 * or returns null, the cursor stays empty.
 */
package com.bellator.ActiveLock.data;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;

/**
 * The open tasks of the chosen task store, in due order, up to the task limit (setting
 * "task_limit"). Columns 0 title, 1 status, 2 color, 5 taskId (what a tap opens).
 */
public class TaskCursor extends MatrixCursor {
	public static final String[] columns = { "title", "status", "color", "due", "_id", "taskId" };

	public TaskCursor() {
		super(columns);
		TaskStore store = TaskStore.getInstance();
		Cursor tasks = null;
		try {
			// A failing provider is logged rather than thrown, leaving an empty cursor.
			tasks = Prefs.appContext.getContentResolver().query(store.tasksUri, null, "status<>?",
					new String[] { "completed" }, "due");
		} catch (Exception e) {
			DebugLog.log("TaskCursor " + store + " " + e);
		}
		if (tasks == null)
			return;
		// The limit is stored as text and defaults to "20"; a non-numeric value makes parseInt
		// throw.
		int limit = Integer.parseInt(Prefs.prefs.getString("task_limit", "20"));
		int colorCol = tasks.getColumnIndex("color");
		// With limit 20 and 35 open tasks, 20 rows are kept; with limit 0 none are. Values are
		// added in the order of columns, and a store without a color column gives 0.
		for (tasks.moveToFirst(); !tasks.isAfterLast() && getCount() < limit; tasks.moveToNext())
			newRow().add(tasks.getString(tasks.getColumnIndex("title")))
					.add(tasks.getString(tasks.getColumnIndex("status")))
					.add(colorCol < 0 ? 0 : tasks.getInt(colorCol))
					.add(tasks.getString(tasks.getColumnIndex("due")))
					.add(tasks.getLong(tasks.getColumnIndex("_id")))
					.add(tasks.getString(tasks.getColumnIndex("taskId")));
		tasks.close();
	}
}
