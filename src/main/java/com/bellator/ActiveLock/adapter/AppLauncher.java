package com.bellator.ActiveLock.adapter;

import android.content.Intent;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.Launcher;

/**
 * Starts a list item's intent as its tab's launch, for taps from outside an activity (widgets).
 */
class AppLauncher implements Launcher {
	final FeatureFlag tab;

	AppLauncher(FeatureFlag tab) {
		this.tab = tab;
	}

	@Override
	public void launch(Intent intent) {
		App.launch(tab, intent);
	}
}
