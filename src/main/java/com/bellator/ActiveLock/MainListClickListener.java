package com.bellator.ActiveLock;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a summary row: the alarm row opens the alarm clock, a tab row launches the tab's app.
 */
class MainListClickListener implements AdapterView.OnItemClickListener {
	final ActiveLock activity;

	MainListClickListener(ActiveLock activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = activity.summaryAdapter.getItem(position);
		if (item instanceof NextAlarmItem)
			activity.launchWithConfirmation(((NextAlarmItem) item).getIntent());
		else {
			FeatureFlag tab = activity.summaryAdapter.tabAt(position);
			if (tab != null)
				activity.launchTab(tab);
		}
	}
}
