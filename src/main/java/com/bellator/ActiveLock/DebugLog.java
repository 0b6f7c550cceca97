package com.bellator.ActiveLock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's one log: every line goes to logcat under the tag "ExecAssist".
 */
public class DebugLog {
	static final String TAG = "ExecAssist";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/**
	 * Logs the intent, and with withExtras each of its extras.
	 */
	public static void logIntent(Intent intent, boolean withExtras) {
		log("intent " + intent);
		Bundle extras = intent == null ? null : intent.getExtras();
		if (withExtras && extras != null)
			for (String key : extras.keySet())
				log("  extra " + key + " = " + extras.get(key));
	}
}
