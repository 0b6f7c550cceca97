package com.bellator.ActiveLock;

/**
 * The unlock slider reached its end: unlock.
 */
class SliderListener {
	final ActiveLock activity;

	SliderListener(ActiveLock activity) {
		this.activity = activity;
	}

	void onSlideComplete(MySlider slider) {
		activity.unlock();
	}
}
