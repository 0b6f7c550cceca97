package com.bellator.ActiveLock.lockscreen;

import android.content.Context;
import android.content.IntentFilter;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.pausemediator.Mediator;

/**
 * The lock screen's side of the pause handshake: a granted app's pause closes the main screen
 * and keeps the lock screen from starting at screen off until the app sends resume.
 */
public class PauseMediator extends Mediator {
	static PauseMediator registered;
	static boolean paused = false;
	static String pausedBy;

	/** Listens for pause requests from the first main screen on, for the life of the process. */
	public static void register(ActiveLock activity) {
		if (registered != null)
			return;
		registered = new PauseMediator();
		IntentFilter filter = new IntentFilter("com.bellator.pausemediator.pause_request");
		filter.addAction("com.bellator.pausemediator.pause");
		filter.addAction("com.bellator.pausemediator.resume");
		activity.getApplicationContext().registerReceiver(registered, filter);
	}

	@Override
	public void pauseApp(Context context, String packageName, String appLabel) {
		paused = true;
		pausedBy = appLabel;
		if (ActiveLock.instance != null)
			ActiveLock.instance.finish();
	}

	@Override
	public void resumeApp(Context context) {
		paused = false;
		pausedBy = null;
	}
}
