/*
 * Keeps the screen and tab chosen when the confirmation was built; pressing the button hands that
 * tab to the screen's clearTab.
 */
package com.bellator.ActiveLock;

import android.content.DialogInterface;

/**
 * "Clear the list?" OK: clears the tab.
 */
class ConfirmClearListener implements DialogInterface.OnClickListener {
	final ActiveLock activity;
	final FeatureFlag tab;

	ConfirmClearListener(ActiveLock activity, FeatureFlag tab) {
		this.activity = activity;
		this.tab = tab;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.clearTab(tab);
	}
}
