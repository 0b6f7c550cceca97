/*
 * Re-issues the notification for the FeatureFlag named by the intent's action, passing false to
 * each update call. sms, email and calls also get their own type-specific update.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;

public class RepeatRingtoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The action must be exactly a FeatureFlag constant name.
		FeatureFlag flag = FeatureFlag.valueOf(action);
		DebugLog.log("RepeatRingtoneReceiver: " + flag.toString());		
		// extraId is read as a long that defaults to 0; only the email update uses it.
		long qty = intent.getLongExtra("extraId", 0);
		int count = flag.content().count();

		App.updateNotification(flag, false);

		if(flag == FeatureFlag.sms) {
			App.updateSmsNotification(count, false);
		}
		else if(flag == FeatureFlag.email) {
			App.updateEmailNotification(qty, count, false);
		}
		else if(flag == FeatureFlag.calls) {
			App.updateCallsNotification(false);
		}
	}
}
