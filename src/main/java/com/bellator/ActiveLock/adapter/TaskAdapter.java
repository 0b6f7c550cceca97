package com.bellator.ActiveLock.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * The open tasks of the chosen task store, up to the task limit.
 */
public class TaskAdapter extends TabAdapter {

	public TaskAdapter() {
		super(FeatureFlag.tasks, R.layout.widget_task_row, new String[] { "title" }, new int[] { R.id.title });
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		bindColor(view, cursor);
	}
}
