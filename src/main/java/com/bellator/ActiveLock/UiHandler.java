package com.bellator.ActiveLock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * The main screen's handler: takes the licence check results (LicenseConfig codes).
 */
public class UiHandler extends Handler {
	final ActiveLock activity;

	UiHandler(ActiveLock activity) {
		this.activity = activity;
	}

	/**
	 * Applies a licence result app-wide: a refusal sets licenseFailed, turns the paid features off
	 * and posts the licence notice; a pass turns them on; no answer asks for another check later.
	 */
	public static void applyLicenseResult(Context context, int result) {
		DebugLog.log("licence result " + result);
		ActiveLock.reinitialize = result == LicenseConfig.RETRY;
		if (result == LicenseConfig.RETRY)
			return;
		ActiveLock.licenseFailed = result == LicenseConfig.NOT_LICENSED;
		if (ActiveLock.licenseFailed) {
			App.licenseStatus = 0;
			App.buildType = 0;
		} else
			App.buildType = 8;
		GettingStartedDialog.refreshLicenseNotice(context);
	}

	@Override
	public void handleMessage(Message msg) {
		applyLicenseResult(activity.getApplicationContext(), msg.what);
		if (msg.what != LicenseConfig.RETRY)
			activity.pendingStart = false;
		if (ActiveLock.licenseFailed && !activity.isFinishing())
			activity.showDialog(activity.unlicensedDialogId);
	}
}
