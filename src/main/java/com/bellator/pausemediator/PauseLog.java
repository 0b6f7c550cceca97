package com.bellator.pausemediator;

import android.util.Log;

/**
 * The pause mediator's log, under the tag "PauseMediator".
 */
public class PauseLog {
	public static void log(String msg) {
		Log.d("PauseMediator", msg);
	}
}
