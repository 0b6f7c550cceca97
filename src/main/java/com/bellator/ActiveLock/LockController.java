package com.bellator.ActiveLock;

import android.widget.AdapterView;
import android.widget.ListView;

import com.bellator.ExecAssist.R;

/**
 * The pages of the main screen's animator: the summary (page 0) and the tab lists, which are
 * made when first shown. A new SMS while locked brings up the SMS list.
 */
class LockController {
	/** True from the resume refresh until onPostResume: tab changes seen then are already shown. */
	static boolean resuming = false;

	final ActiveLock activity;
	final TabState[] tabs;

	LockController(ActiveLock activity) {
		this.activity = activity;
		FeatureFlag[] flags = FeatureFlag.values();
		tabs = new TabState[flags.length];
		for (int i = 0; i < flags.length; i++)
			tabs[i] = new TabState(flags[i]);
	}

	/**
	 * Shows the tab list shown before or kept for a new SMS, or else the summary; brings the date
	 * up to date. A kept list is shown this once: the next pause drops it.
	 */
	void refresh() {
		resuming = true;
		TabState shown = null;
		for (TabState ts : tabs)
			if (ts.holder != null && ts.state > 0)
				shown = ts;
		if (shown != null) {
			shown.state = 1;
			activity.animator.setDisplayedChild(activity.animator.indexOfChild(shown.holder.list));
		} else
			activity.animator.setDisplayedChild(0);
		activity.handler.removeCallbacks(activity.resumeTask);
		activity.handler.post(activity.resumeTask);
	}

	void handleNewSms() {
		showTab(FeatureFlag.sms).state = 2;
	}

	TabState showTab(FeatureFlag f) {
		TabState ts = tabs[f.ordinal()];
		if (ts.holder == null) {
			ListView list = new ListView(activity);
			list.setBackgroundDrawable(ActiveLock.roundedBackground(-1));
			list.setCacheColorHint(0);
			if (f == FeatureFlag.sms) {
				list.setId(R.id.sms_list);
				activity.registerForContextMenu(list);
			}
			AdapterView.OnItemClickListener click = f == FeatureFlag.feeds ? activity.feedClickListener
					: activity.tabClickListener;
			list.setOnItemClickListener(click);
			ts.holder = new TabHolder(list, activity.adapterFor(f));
			list.setAdapter(ts.holder.adapter);
			activity.animator.addView(list);
			activity.tabStates.add(ts);
		}
		ts.holder.adapter.refresh();
		ts.state = 1;
		activity.animator.setDisplayedChild(activity.animator.indexOfChild(ts.holder.list));
		return ts;
	}

	void updateTab(FeatureFlag f) {
		TabHolder h = tabs[f.ordinal()].holder;
		if (h != null)
			h.adapter.refresh();
	}
}
