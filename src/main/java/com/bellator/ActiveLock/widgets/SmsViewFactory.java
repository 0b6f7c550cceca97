package com.bellator.ActiveLock.widgets;

import android.content.Context;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/** SMS rows of a scrolling widget; a tap opens the reply. */
class SmsViewFactory extends ListViewFactory {
	SmsViewFactory(Context context, FeatureFlag tab, int widgetId, int listViewId) {
		super(context, tab, widgetId, listViewId, R.layout.widget_sms_row,
				new String[] { "name", "body", "formattedDate" }, new int[] { R.id.name, R.id.summary, R.id.issued }, "_id");
	}
}
