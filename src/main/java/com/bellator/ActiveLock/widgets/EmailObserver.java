package com.bellator.ActiveLock.widgets;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the email popup's list when the email rows change while it is shown.
 */
class EmailObserver extends ContentObserver {
	final WidgetPopup popup;

	EmailObserver(WidgetPopup popup, Handler handler) {
		super(handler);
		this.popup = popup;
	}

	@Override
	public void onChange(boolean selfChange) {
		popup.adapter.refresh();
	}
}
