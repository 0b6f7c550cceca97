package com.bellator.ActiveLock;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches a tab's content URI while the main screen is resumed; changes are applied half a
 * second after the last one by the activity's ObserverTask.
 */
class TabObserver extends ContentObserver {
	final ActiveLock activity;
	final FeatureFlag tab;
	final Handler handler;

	TabObserver(ActiveLock activity, FeatureFlag tab, Handler handler) {
		super(handler);
		this.activity = activity;
		this.tab = tab;
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		DebugLog.log("tab changed " + tab);
		if (LockController.resuming)
			return;
		((ObserverTask) activity.observerTask).add(tab);
		handler.removeCallbacks(activity.observerTask);
		handler.postDelayed(activity.observerTask, 500);
	}
}
