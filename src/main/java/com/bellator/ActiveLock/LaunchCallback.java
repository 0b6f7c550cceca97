package com.bellator.ActiveLock;

/**
 * Runs when a tab's app launch goes ahead: the tab's clear-on-launch and notification.
 */
class LaunchCallback implements Runnable {
	final ActiveLock activity;
	final FeatureFlag tab;

	LaunchCallback(ActiveLock activity, FeatureFlag tab) {
		this.activity = activity;
		this.tab = tab;
	}

	public void run() {
		activity.onLaunchSuccess(tab);
	}
}
