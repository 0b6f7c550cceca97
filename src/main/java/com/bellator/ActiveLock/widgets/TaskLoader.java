package com.bellator.ActiveLock.widgets;

import android.os.AsyncTask;

import com.bellator.ActiveLock.FeatureFlag;

/**
 * Reads the tasks off the UI thread, then shows them in the popup's list.
 */
class TaskLoader extends AsyncTask<Integer, Void, Void> {
	final WidgetPopup popup;

	TaskLoader(WidgetPopup popup) {
		this.popup = popup;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		FeatureFlag.tasks.content().refresh();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!popup.isFinishing())
			popup.adapter.refresh();
	}
}
