/*
 * Schedules an UpdateK9Msgs run on AlarmService for every broadcast received, whatever its action
 * or extras.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class K9Listener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("K9Listener.onReceive");
		AlarmService.scheduleAction(context, AlarmAction.UpdateK9Msgs);
	}
}
