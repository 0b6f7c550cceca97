package com.bellator.ActiveLock;

import java.util.Date;

/**
 * Keeps the date line current while the main screen is shown: runs on resume, then each minute
 * until onPause removes it.
 */
class ResumeTask implements Runnable {
	final ActiveLock activity;

	ResumeTask(ActiveLock activity) {
		this.activity = activity;
	}

	public void run() {
		activity.dateView.setText(android.text.format.DateFormat.format("EEEE", new Date()) + ", "
				+ activity.dateFormat.format(new Date()));
		activity.handler.postDelayed(this, 60000);
	}
}
