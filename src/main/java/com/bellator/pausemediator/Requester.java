/*
 * Answers a pause grant from a mediator by broadcasting a pause intent to the granting package.
 * The intent carries the secret from the grant together with this app's label and package name.
 * The reply is only sent if the grant arrives within timeoutMillis of pauseRequestedAt.
 */
package com.bellator.pausemediator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public final class Requester extends BroadcastReceiver 
{
	/**
	 * Time in epoch milliseconds that incoming grants are measured against; shared by all
	 * instances.
	 */
	static long pauseRequestedAt;
	static long timeoutMillis = 5000;		
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if (action!=null)
		{
			PauseLog.log("onReceive " + action);
			
			if (Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.DONUT)
			{
				PauseLog.log("Pause mediator does not support Android 1.5");
				return;
			}

			if (action.equals("com.bellator.pausemediator.pause_granted"))
			{
				// With the 5000 ms timeout, a grant arriving at pauseRequestedAt + 5000 is
				// answered, but one at pauseRequestedAt + 5001 is dropped.
				if (System.currentTimeMillis() > pauseRequestedAt + timeoutMillis)
				{
					PauseLog.log("not paused (timeout)");
					return;
				}
				
				String otherPackage = intent.getStringExtra("PackageExtra");
				
				if (otherPackage==null)
				{
					PauseLog.log("not paused (null package)");
					return;
				}
				
				// The secret is passed back unchanged; it defaults to 0 if the extra is absent.
				int secret = intent.getIntExtra("SecretExtra", 0);
				
				PauseIntentHelper helper = new PauseIntentHelper();
				
				ApplicationInfo appInfo = helper.getOwnApplicationInfo(context);		
				// The label is required, because the mediator rejects pause intents without
				// LabelExtra.
				String appLabel = (String)context.getPackageManager().getApplicationLabel(appInfo);
				
				// Answer the grant with the secret, addressed to the granting package
				Intent pauseIntent = new Intent("com.bellator.pausemediator.pause").putExtra("LabelExtra", appLabel).putExtra("PackageExtra", context.getPackageName()).putExtra("SecretExtra", secret);
				
				helper.setTargetPackage(pauseIntent, otherPackage);
				
				context.sendBroadcast(pauseIntent);				
			}				
		}			
	}
}
