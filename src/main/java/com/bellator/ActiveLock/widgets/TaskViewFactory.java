package com.bellator.ActiveLock.widgets;

import android.content.Context;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/** Task rows of a scrolling widget; a tap opens the task. */
class TaskViewFactory extends ListViewFactory {
	TaskViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId) {
		super(context, tab, widgetId, listViewId, R.layout.widget_task_row,
				new String[] { "title" }, new int[] { R.id.title }, "taskId");
	}
}
