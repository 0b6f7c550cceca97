/*
 * Responds to an incoming broadcast only when the wake-on-SMS preference is on, then flags a new
 * SMS and starts the app; any exception is printed and swallowed.
 */
package com.bellator.ActiveLock.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

public class SMSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("SMSReceiver: onReceive()");
        try {
            if (Prefs.shouldWakeOnSms()) {
                DebugLog.log("########### start for SMS ##################");
                // commit writes synchronously, so the flag is saved before App.start runs.
                Prefs.prefs.edit().putBoolean(ActiveLock.newSmsKey, true).commit();
                App.start(context.getApplicationContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }    
}
