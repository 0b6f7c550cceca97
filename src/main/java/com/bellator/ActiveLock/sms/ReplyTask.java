package com.bellator.ActiveLock.sms;

import android.os.AsyncTask;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.data.GoogleVoiceTask;
import com.bellator.ActiveLock.data.SendMode;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * Sends a reply through Google Voice off the main thread, then closes the reply dialog with the
 * result and, unless "keep_after_reply" is set, takes the answered message off the list.
 */
public class ReplyTask extends AsyncTask<Integer, Integer, Boolean> {
	private final SmsHelper.ReplyDialog dialog;
	private final String msg;

	public ReplyTask(SmsHelper.ReplyDialog dialog, String msg) {
		this.dialog = dialog;
		this.msg = msg;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		return GoogleVoiceTask.send(SmsHelper.recipient, msg);
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		if (sent) {
			dialog.finishWithMessage("Message sent");
			if (!Prefs.prefs.getBoolean("keep_after_reply", false))
				App.getSmsSource().dismiss(SendMode.gvText, SmsHelper.messageId, SmsHelper.extraId);
		} else {
			dialog.finishWithMessage("Error: SMS not sent");
		}
	}
}
