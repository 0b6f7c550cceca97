package com.bellator.ActiveLock.widgets;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.prefs.Prefs;

/**
 * Made for each click on a scrolling list row: the widgets are redrawn afterwards, so what the
 * click opened or answered shows in their counts.
 */
class ClickCallback {
	ClickCallback(ScrollableWidget widget) {
		DebugLog.log("ClickCallback " + widget.getClass().getSimpleName());
		WidgetUpdateService.requestUpdate(Prefs.appContext);
	}
}
