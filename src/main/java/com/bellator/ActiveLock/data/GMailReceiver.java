/*
 * On any broadcast, starts AlarmService with UpdatePhoneDBMsgs when MailSource.gmail.count is
 * positive, and schedules UpdateEmail when get_from_google.count is positive. The two checks are
 * independent, so both can fire.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class GMailReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("GMailReceiver onReceive " + intent.getAction());

		if(MailSource.gmail.count > 0) {
			Intent serviceIntent = new Intent(context, AlarmService.class);
			serviceIntent.setAction(AlarmAction.UpdatePhoneDBMsgs.toString());			
			context.startService(serviceIntent);
		}

		if(MailSource.get_from_google.count > 0)
			AlarmService.scheduleAction(context, AlarmAction.UpdateEmail);
	}
}
