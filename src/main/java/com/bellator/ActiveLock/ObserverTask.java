package com.bellator.ActiveLock;

import java.util.EnumSet;

/**
 * Applies the tab changes the TabObservers collected: a burst of changes gives one update per tab.
 */
class ObserverTask implements Runnable {
	final ActiveLock activity;
	final EnumSet<FeatureFlag> changed = EnumSet.noneOf(FeatureFlag.class);

	ObserverTask(ActiveLock activity) {
		this.activity = activity;
	}

	void add(FeatureFlag f) {
		changed.add(f);
	}

	public void run() {
		FeatureFlag[] tabs = changed.toArray(new FeatureFlag[changed.size()]);
		changed.clear();
		for (FeatureFlag f : tabs) {
			f.content().refresh();
			activity.updateTab(f);
		}
	}
}
