package com.bellator.ActiveLock.widgets;

import android.content.Context;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/** Agenda rows of a scrolling widget; a tap opens the event. */
class EventViewFactory extends ListViewFactory {
	EventViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId) {
		super(context, tab, widgetId, listViewId, R.layout.widget_event_row,
				HoneycombScrolling.EventService.columns, HoneycombScrolling.EventService.viewIds, "eventId");
	}
}
