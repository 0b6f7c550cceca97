package com.bellator.ActiveLock;

import android.os.AsyncTask;

/**
 * Recounts the enabled tabs off the main thread on resume, then redraws the shown tab lists and
 * the summary.
 */
class RefreshTask extends AsyncTask<Integer, Void, Void> {
	final ActiveLock activity;

	RefreshTask(ActiveLock activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		for (FeatureFlag f : FeatureFlag.values())
			if (f.isEnabled())
				f.content().refresh();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (activity.isFinishing())
			return;
		for (FeatureFlag f : FeatureFlag.values())
			if (f.isEnabled())
				activity.lockController.updateTab(f);
		activity.initSummary();
	}
}
