package com.bellator.ActiveLock.widgets;

import android.content.Context;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/** Email rows of a scrolling widget; a tap opens the message. */
class EmailViewFactory extends ListViewFactory {
	EmailViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId) {
		super(context, tab, widgetId, listViewId, R.layout.widget_email_row,
				HoneycombScrolling.EmailService.columns, HoneycombScrolling.EmailService.viewIds, "message_id");
	}
}
