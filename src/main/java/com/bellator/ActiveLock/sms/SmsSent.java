/*
 * Handles the send-status broadcast fired by the PendingIntent from SmsHelper's reply dialog. On
 * RESULT_OK it inserts the ContentValues carried in the intent into the sent folder, closes the
 * dialog with a success toast and then, unless keep_after_reply is set, dismisses the original
 * message through the SMS source; any other result closes the dialog with an error.
 */
package com.bellator.ActiveLock.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.BaseColumns;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.Prefs;

public class SmsSent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.log("SmsSent: onReceive()");
        try {
            DebugLog.log("OK code: " + Activity.RESULT_OK);
            DebugLog.log("result code: " + getResultCode());
            // getResultCode is the status SmsManager gave the sent PendingIntent; only RESULT_OK
            // counts as sent.
            if (getResultCode() == Activity.RESULT_OK) {
                ContentValues values = intent.getParcelableExtra("values");
                long threadId = values.getAsLong("thread_id");
                DebugLog.log("threadId = " + threadId);
                DebugLog.log("body=" + values.getAsString("body"));

                // A thread id of 0 or less skips the sent-folder insert, but the dialog still closes.
                if (threadId > 0) {
                    context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                }
                SmsHelper.ReplyDialog.instance.finishWithMessage("Message sent");

                if (!Prefs.prefs.getBoolean("keep_after_reply", false)) {
                    // The id, extra id and mode name are the extras ReplyDialog put on the sent
                    // intent; the id defaults to 0 if absent.
                    long id = intent.getLongExtra(BaseColumns._ID, 0);
                    String extraId = intent.getStringExtra("extra_id");
                    SendMode type = SendMode.valueOf(intent.getStringExtra("type"));
                    App.getSmsSource().dismiss(type, id, extraId);
                }
            } else {
                SmsHelper.ReplyDialog.instance.finishWithMessage("Error: SMS not sent");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
