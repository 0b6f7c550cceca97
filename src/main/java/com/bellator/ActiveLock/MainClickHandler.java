package com.bellator.ActiveLock;

import android.content.Intent;

/**
 * Item launches from the main screen's tab lists: they go through the confirmation and unlock.
 */
class MainClickHandler implements ClickHandler {
	final ActiveLock activity;

	MainClickHandler(ActiveLock activity) {
		this.activity = activity;
	}

	public void launch(Intent intent) {
		activity.launchWithConfirmation(intent);
	}
}
