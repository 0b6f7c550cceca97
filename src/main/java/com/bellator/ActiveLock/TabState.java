package com.bellator.ActiveLock;

/**
 * What the main screen shows of one tab. state: 0 hidden, 1 shown, 2 shown for a new SMS while
 * locked (kept when the screen pauses); holder is null until the tab's list is first shown.
 */
class TabState {
	final FeatureFlag tab;
	int state = 0;
	TabHolder holder;

	TabState(FeatureFlag tab) {
		this.tab = tab;
	}
}
