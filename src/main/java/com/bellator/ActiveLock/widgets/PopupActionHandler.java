package com.bellator.ActiveLock.widgets;

import android.content.Intent;
import android.view.View;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * The popup's buttons: open the tab's app, refresh the list, mark all read (asks first) and
 * close.
 */
class PopupActionHandler {
	static final int[] buttonIds = { R.id.launch, R.id.refresh, R.id.mark_read, R.id.close };

	final WidgetPopup activity;
	final FeatureFlag tab;

	PopupActionHandler(WidgetPopup activity, FeatureFlag tab, View.OnClickListener listener) {
		this.activity = activity;
		this.tab = tab;
		for (int id : buttonIds)
			activity.findViewById(id).setOnClickListener(listener);
	}

	/** Returns true when the popup should close. */
	boolean handleClick(int viewId) {
		switch (viewId) {
		case R.id.launch:
			tab.content().launch();
			return true;
		case R.id.refresh:
			tab.refresh();
			activity.adapter.refresh();
			WidgetUpdateService.requestUpdate(activity);
			return false;
		case R.id.mark_read:
			activity.startActivity(new Intent(activity, WidgetUpdateService.ConfirmClear.class).setAction(tab.toString()));
			return true;
		case R.id.close:
			return true;
		}
		return false;
	}
}
