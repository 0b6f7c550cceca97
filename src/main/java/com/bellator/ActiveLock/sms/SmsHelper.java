/*
 * Lets the user answer a listed message by SMS. prepareReply copies one cursor row into static
 * fields and starts ReplyDialog, which reads them back to build its form and send the text, so
 * prepareReply must run first and a later call replaces the state of any open reply. GV replies
 * run as a ReplyTask with a 15-second ReplyTimeout; local replies go through SmsManager and report
 * to SmsSent, which closes the dialog via finishWithMessage.
 */
package com.bellator.ActiveLock.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

public abstract class SmsHelper {

    /**
     * Spinner shown during a send; finishWithMessage cancels it and sets it back to null.
     */
    public static ProgressDialog progress = null;
    /**
     * Filled by prepareReply and read later by ReplyDialog and its sent intent.
     */
    static long threadId = 0;
    static boolean viaGv = false;
    static String recipient = null;
    static String sendLabel;
    static long messageId = 0;
    static String extraId = null;

    /**
     * pi receives the send status; no delivery report intent is requested.
     */
    public static void sendSms(String recipient, String body, PendingIntent pi) {
        SmsManager sm = SmsManager.getDefault();
        sm.sendTextMessage(recipient, null, body, pi, null);
    }

    /**
     * False whenever the gv flag is off; with it on, a non-local row uses GV and a local row only
     * if always_send_with_gv is set, e.g. flag on, local row, preference unset gives false.
     */
    private static boolean usesGv(Cursor c) {
        boolean ok = FeatureFlag.gv.isEnabled();
        if (ok) {
            boolean isGv = SendMode.fromCursor(c) != SendMode.local;
            if (!isGv) {
                ok = Prefs.prefs.getBoolean("always_send_with_gv", false);
            }
        }
        return ok;
    }

    /**
     * A null cursor is ignored, and getColumnIndexOrThrow throws if a column is missing. A null
     * address shows a toast and opens nothing, though viaGv, sendLabel and recipient have already
     * been overwritten.
     */
    public static void prepareReply(Cursor c, int position) {
        if (c != null) {
            c.moveToPosition(position);
            viaGv = usesGv(c);
            sendLabel = viaGv ? "Send via GV" : "Send";
            recipient = c.getString(c.getColumnIndexOrThrow("address"));
            if (recipient == null) {
                Toast.makeText(Prefs.appContext, "unknown recipient address", Toast.LENGTH_LONG).show();
            } else {
                threadId = c.getLong(c.getColumnIndexOrThrow("thread_id"));
                messageId = c.getLong(c.getColumnIndexOrThrow(BaseColumns._ID));
                extraId = c.getString(c.getColumnIndexOrThrow("extra_id"));
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application
                // context rather than from an activity.
                Prefs.appContext.startActivity(new Intent(Prefs.appContext, ReplyDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public static class ReplyDialog extends Activity implements OnClickListener {

        /**
         * Set on each onCreate so SmsSent, a broadcast receiver, can close the current dialog.
         */
        public static ReplyDialog instance = null;
        private TextView messageField;

        /** Called when the activity is first created. */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            instance = this;
            setContentView(R.layout.reply_sms);
            String pretty;
            try {
                pretty = PhoneNumberUtils.formatNumber(recipient);
            } catch (Exception ex) {
                ex.printStackTrace();
                pretty = recipient;
            }
            setTitle("Reply to " + pretty);
            messageField = (TextView) findViewById(R.id.msg);
            messageField.setText("");
            ((TextView) findViewById(R.id.send)).setText(sendLabel);

            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.send).setOnClickListener(this);
        }

        /**
         * Called from onClick and from SmsSent; msg may be null to close without a toast, and
         * finish is skipped if the activity is already finishing.
         */
        public void finishWithMessage(String msg) {
            if (progress != null) {
                progress.cancel();
            }
            progress = null;
            if (msg != null) {
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
            if (!isFinishing()) {
                finish();
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.send) {
                progress = ProgressDialog.show(this, null, "Sending...", true);
                try {
                    String msg = messageField.getText().toString();
                    if (msg.length() == 0) {
                        finishWithMessage("Message cannot be empty");
                    } else {
                        DebugLog.log("Sending to " + recipient);
                        DebugLog.log("Msg = " + msg);
                        if (viaGv) {
                            AsyncTask rt = new ReplyTask(this, msg).execute((Integer) null);
                            new Handler().postDelayed(new ReplyTimeout(this, rt), 15000);
                        } else {
                            // Row for the sent folder, carried inside the sent intent so SmsSent
                            // inserts it only after a successful send.
                            ContentValues values = new ContentValues();
                            values.put("thread_id", threadId);
                            values.put("address", recipient);
                            values.put("body", msg);
                            values.put("read", 1);
                            values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);

                            Intent sentIntent = new Intent(this, SmsSent.class);
                            sentIntent.putExtra("values", values);
                            sentIntent.putExtra(BaseColumns._ID, messageId);
                            sentIntent.putExtra("extra_id", extraId);
                            // SmsSent rebuilds the SendMode from this name with valueOf when
                            // dismissing the original message.
                            sentIntent.putExtra("type", viaGv ? SendMode.gvText.toString() : SendMode.local.toString());
                            PendingIntent sent = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_ONE_SHOT);
                            sendSms(recipient, msg, sent);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finishWithMessage("Unable to send message");
                }
            } else {
                // Only send and cancel have this listener, so this is cancel: close without
                // sending.
                finish();
            }
        }
    }
}
