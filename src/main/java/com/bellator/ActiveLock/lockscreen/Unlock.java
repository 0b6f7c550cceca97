package com.bellator.ActiveLock.lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellator.ActiveLock.DebugLog;

/**
 * Asks the system to dismiss the keyguard; once it is gone, broadcasts
 * "com.bellator.unlock_finished" so the main screen goes on with its launch.
 */
public class Unlock extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		km.requestDismissKeyguard(this, new DismissCallback(this));
	}

	static class DismissCallback extends KeyguardManager.KeyguardDismissCallback {
		final Unlock activity;

		DismissCallback(Unlock activity) {
			this.activity = activity;
		}

		@Override
		public void onDismissSucceeded() {
			DebugLog.log("keyguard dismissed");
			activity.sendBroadcast(new Intent("com.bellator.unlock_finished"));
			activity.finish();
		}

		@Override
		public void onDismissCancelled() {
			activity.finish();
		}

		@Override
		public void onDismissError() {
			activity.finish();
		}
	}
}
