package com.bellator.ActiveLock.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.GettingStartedDialog;

/**
 * Runs the licence check the widget service schedules and gets its result: the licence notice
 * is posted or taken down and the widgets are redrawn, so paid features follow the result.
 */
class WidgetHandler extends Handler {
	final WidgetUpdateService service;

	WidgetHandler(WidgetUpdateService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		DebugLog.log("WidgetHandler licence result " + msg.what);
		GettingStartedDialog.refreshLicenseNotice(service.appContext);
		WidgetUpdateService.requestUpdate(service.appContext);
	}
}
