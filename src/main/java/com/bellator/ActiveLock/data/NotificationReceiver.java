/*
 * Handles notification actions. launchIntent encodes a FeatureFlag into the action as "Launch"
 * plus the flag name, and onReceive strips the prefix, dismisses that flag and launches it.
 * clearIntent's action "Clear" clears all notifications, and other actions are ignored.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;

public class NotificationReceiver extends BroadcastReceiver {
	public static String launchPrefix = "Launch";
	public static String clearAction = "Clear";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if(action != null) {
			DebugLog.log("NotificationReceiver " + action);			

			try {
				if(action.startsWith(launchPrefix)) {
					// For example, "Launchsms" gives FeatureFlag.sms. An unknown name makes
					// valueOf throw, which is caught and printed below.
					FeatureFlag flag = FeatureFlag.valueOf(action.substring(launchPrefix.length()));

					flag.dismiss();
					App.launch(flag);
				}
				else if(clearAction.equals(action)) {
					App.clearNotifications();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Intent launchIntent(FeatureFlag flag) {
		return new Intent(Prefs.appContext, NotificationReceiver.class).setAction(
				launchPrefix + flag.toString());
	}

	public static Intent clearIntent() {
		return new Intent(Prefs.appContext, NotificationReceiver.class).setAction(clearAction);
	}
}
