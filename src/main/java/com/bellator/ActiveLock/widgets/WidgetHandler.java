package com.bellator.ActiveLock.widgets;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellator.ActiveLock.UiHandler;

/**
 * Runs the licence check the widget service schedules and takes its result as the main screen
 * does; the widgets are then redrawn, so their paid features follow the result.
 */
class WidgetHandler extends Handler {
	final WidgetUpdateService service;

	WidgetHandler(WidgetUpdateService service) {
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		UiHandler.applyLicenseResult(service.appContext, msg.what);
		WidgetUpdateService.requestUpdate(service.appContext);
	}
}
