/*
 * Handles mail-provider broadcasts. An error action sets lastStatus to error. A goodAccount action
 * turns on use_mail_protocol and, if the accounts table has no row for the named account, creates
 * a mail_provider account. Any other action resets lastStatus to ok and starts AlarmService to
 * fetch mail from the provider.
 */
package com.bellator.ActiveLock.data;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

public class EMailReceiver extends BroadcastReceiver {
	/**
	 * Static, so the value outlives the receiver instance, which the platform creates anew for
	 * each broadcast.
	 */
	public static MailStatus lastStatus = MailStatus.ok;

	static final String usernameProjection[] = new String[]{ "username" };

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("EMailReceiver onReceive " + intent.getAction());
		String action = intent.getAction();

		if ("com.bellator.mailprovider.error".equals(action)) {
			DebugLog.log("************** EMAIL ERROR ****************");
			lastStatus = MailStatus.error;
		} else if ("com.bellator.mailprovider.goodAccount".equals(action)) {
			DebugLog.log("************** GOOD ACCOUNT ****************");
			String account = intent.getStringExtra("account");
			Prefs.prefs.edit().putBoolean("use_mail_protocol", true).commit();

			ContentResolver cr = context.getContentResolver();
        	// A null or empty result means no account with this username exists yet.
        	Cursor cursor = cr.query(DBProvider.accountsUri, usernameProjection, AppInitializer.whereText("username", account), null, null);

        	if(cursor == null || cursor.getCount() == 0) {
    			// Create account
        		int color = Accounts.colorFor(MailSource.mail_provider.count + 2 + MailSource.k9.count + MailSource.gmail.count + MailSource.get_from_google.count);
        		ContentValues values = new ContentValues();
    			values.put("account_type", MailSource.mail_provider.toString());
    	        values.put("username", account);
    	        values.put("password", "");
    	        values.put("color", color);
    	        Uri uri = cr.insert(DBProvider.accountsUri, values);

    	    	try {
    	    		// The id comes from the string Uri that DBProvider.insert returns. Any
    	    		// exception here, such as a null uri, is printed and skipped, and notifyChange
    	    		// and onAccountsChanged still run.
    	    		Accounts.instance.adapter.add(
    	    				new Account2(Long.valueOf(uri.toString()), MailSource.mail_provider, color, account, "", true));
    	        } catch (Exception e) {
    	        	e.printStackTrace();
    	        }

    	    	cr.notifyChange(DBProvider.accountsUri, null);
    			App.onAccountsChanged();
        	}

        	if(cursor != null)
        		cursor.close();
		} else {
			DebugLog.log("************** NEW EMAIL ****************");
			// Any action not matched above lands here, including a missing one.
			lastStatus = MailStatus.ok;

			Intent serviceIntent = new Intent(context, AlarmService.class);
			serviceIntent.setAction(AlarmAction.GetEMailFromProvider.toString());			
			context.startService(serviceIntent);
		}
	}
}
