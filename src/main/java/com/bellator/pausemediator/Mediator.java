/*
 * Runs the receiving side of a pause handshake between apps. A pause request naming another
 * package gets a fresh random secret, which is stored in the static pauseSecret and sent back to
 * that package in a grant broadcast. A later pause broadcast must carry the same secret, be
 * addressed to this package and hold a calling package and label before the subclass's pauseApp
 * runs. Resume broadcasts go straight to resumeApp without the secret handshake. Subclasses may
 * narrow isEnabled and hasPermission, which both accept everything by default.
 */
package com.bellator.pausemediator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.security.SecureRandom;

public abstract class Mediator extends BroadcastReceiver 
{
	// Secret handed out with the last pause grant, -1 when none is pending
	static int pauseSecret = -1;
		
	public int generateSecret()
	{
		// nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE - 1, so a generated secret never
		// equals the -1 that marks no pending grant.
		return new SecureRandom().nextInt(Integer.MAX_VALUE);
	}
	
	public boolean isEnabled(Context context)
	{
		return true;
	}
	
	public boolean hasPermission(Context context, String packageName)
	{
		return true;
	}
	
	public abstract void pauseApp(Context context, String packageName, String appLabel);
	public abstract void resumeApp(Context context);
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (!isEnabled(context))
		{
			return;
		}				
		
		// Build.VERSION.SDK is the API level as a string; anything below DONUT (API 4) is turned
		// away before any action is handled.
		if (Integer.valueOf(Build.VERSION.SDK)<Build.VERSION_CODES.DONUT)
		{
			PauseLog.log("Pause mediator does not support Android 1.5");
			return;
		}
		
		String action = intent.getAction();
		
		if (action!=null)
		{
			PauseLog.log("Mediator " + action);
			String packageName;
			
			if (action.equals("com.bellator.pausemediator.pause_request"))
			{
				packageName = intent.getStringExtra("PackageExtra");

				PauseLog.log("pause request from " + packageName);							
				
				boolean empty = false;
				
				if (packageName==null)
				{
					empty = true;
				}
				else
				{
					// Surrounding whitespace is dropped, so "  " counts as empty and " x " is
					// treated as "x".
					packageName = packageName.trim();
					
					if (packageName.length()==0)
					{
						empty = true;
					}
				}
				
				if (empty)
				{
					PauseLog.log("Mediator EMPTY PACKAGE");					
					return;
				}				

				if (!hasPermission(context, packageName))
				{
					PauseLog.log("Mediator PACKAGE DOES NOT HAVE PERMISSION: " + packageName);					
					return;
				}
				
				// A new grant overwrites any earlier pending secret, so only the package granted
				// most recently can complete a pause.
				pauseSecret = generateSecret();
				
				// The grant carries this app's package name so the requester knows whom to answer;
				// PauseIntentHelper addresses it to the requesting package.
				Intent pauseGranted = new Intent("com.bellator.pausemediator.pause_granted").putExtra("PackageExtra",context.getPackageName()).putExtra("SecretExtra", pauseSecret);
				new PauseIntentHelper().setTargetPackage(pauseGranted, packageName);
				context.sendBroadcast(pauseGranted);
			}
			else if (action.equals("com.bellator.pausemediator.pause"))
			{
				int currentSecret = intent.getIntExtra("SecretExtra", 0);

				// On a mismatch the pending secret is kept, so the granted package can still
				// answer.
				if (pauseSecret!=currentSecret)
				{
					PauseLog.log("Mediator BAD SECRET");						
					return;
				}	
				
				// A secret can only be used once
				pauseSecret = -1;
				
				// The secret is already spent here, so a pause that fails the package, caller or
				// label checks below uses it up; the caller must request a new grant.
				PauseIntentHelper helper = new PauseIntentHelper();				
				String targetPackage = helper.getTargetPackage(intent);
				
				if (targetPackage==null || !targetPackage.equals(context.getPackageName()))
				{
					PauseLog.log("Mediator BAD PACKAGE");						
					return;
				}
				
				String callingPackage = intent.getStringExtra("PackageExtra");

				if (callingPackage==null)
				{
					PauseLog.log("Mediator BAD CALLING PACKAGE");						
					return;
				}
				
				String appLabel = intent.getStringExtra("LabelExtra");

				if (appLabel==null)
				{
					PauseLog.log("Mediator BAD CALLING LABEL");						
					return;
				}							
				
				PauseLog.log("Mediator PAUSING");
				
				pauseApp(context, callingPackage, appLabel);				
			}
			else if (action.equals("com.bellator.pausemediator.resume"))
			{
				resumeApp(context);
			}			
		}			
	}	
}
