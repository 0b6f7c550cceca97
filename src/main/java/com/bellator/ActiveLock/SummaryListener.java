package com.bellator.ActiveLock;

import android.view.View;

/**
 * The clear button of a summary row (its tag is the row's tab): asks to clear the tab's list.
 */
class SummaryListener implements View.OnClickListener {
	final ActiveLock activity;

	SummaryListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.confirmClearTab((FeatureFlag) v.getTag());
	}
}
