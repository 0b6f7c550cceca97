/*
 * Forwards each received alarm broadcast to AlarmService by starting it with an intent carrying
 * the same action.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class AlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("AlarmReceiver: onReceive()");
        
        context.startService(new Intent(context, AlarmService.class).setAction(intent.getAction()));
    }

}
