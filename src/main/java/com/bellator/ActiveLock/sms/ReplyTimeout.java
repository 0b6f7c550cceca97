package com.bellator.ActiveLock.sms;

import android.os.AsyncTask;

import com.bellator.ActiveLock.DebugLog;

/**
 * Runs 15 s after a Google Voice reply starts: a send still unanswered is cancelled and the
 * dialog closes with the send failure message.
 */
public class ReplyTimeout implements Runnable {
	private final SmsHelper.ReplyDialog dialog;
	private final AsyncTask task;

	public ReplyTimeout(SmsHelper.ReplyDialog dialog, AsyncTask task) {
		this.dialog = dialog;
		this.task = task;
	}

	public void run() {
		if (task.getStatus() != AsyncTask.Status.FINISHED) {
			DebugLog.log("GV reply timed out");
			task.cancel(true);
			dialog.finishWithMessage("Error: SMS not sent");
		}
	}
}
