package com.bellator.ActiveLock.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.DebugLog;

/**
 * Runs while "run when locked" or the landing pad is on: when the screen turns off it starts the
 * main screen in lock mode, unless another app has paused the lock screen (PauseMediator).
 */
public class ActiveLockService extends Service {
	final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("ActiveLockService started");
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenOffReceiver);
		DebugLog.log("ActiveLockService stopped");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PauseMediator.paused) {
				DebugLog.log("screen off: lock screen paused by " + PauseMediator.pausedBy);
				return;
			}
			ActiveLock.startIfLocked(context, false);
		}
	}
}
