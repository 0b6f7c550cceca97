package com.bellator.ActiveLock;

import android.appwidget.AppWidgetHost;
import android.content.Context;

/**
 * Hosts the app widgets the user added to the main screen.
 */
class WidgetHost extends AppWidgetHost {
	WidgetHost(Context context, int hostId) {
		super(context, hostId);
	}
}
