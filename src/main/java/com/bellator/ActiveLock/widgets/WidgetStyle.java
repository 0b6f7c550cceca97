package com.bellator.ActiveLock.widgets;

import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ExecAssist.R;

/**
 * A widget theme (Prefs "theme"): its layout, the height in dp its header and tabs take from the
 * summary rows, whether the layout brings its own background, the tab backgrounds and the icons.
 */
public abstract class WidgetStyle {
	public final int layoutId;
	public final int headerHeight;
	public final boolean hasOwnBackground;
	public final int selectedBackgroundRes;
	public final int normalBackgroundRes;

	WidgetStyle(int layoutId, int headerHeight, boolean hasOwnBackground, int selectedBackgroundRes, int normalBackgroundRes) {
		this.layoutId = layoutId;
		this.headerHeight = headerHeight;
		this.hasOwnBackground = hasOwnBackground;
		this.selectedBackgroundRes = selectedBackgroundRes;
		this.normalBackgroundRes = normalBackgroundRes;
	}

	/** Icon of a tab that is selected or has unread items. */
	public int activeIcon(FeatureFlag tab) {
		return tab.iconRes;
	}

	/** Dimmed icon of a tab with nothing new. */
	public int inactiveIcon(FeatureFlag tab) {
		switch (tab) {
		case calls: return R.drawable.ic_tab_calls_off;
		case sms: return R.drawable.ic_tab_sms_off;
		case email: return R.drawable.ic_tab_email_off;
		case tasks: return R.drawable.ic_tab_tasks_off;
		case events: return R.drawable.ic_tab_events_off;
		case feeds: return R.drawable.ic_tab_feeds_off;
		case tweets: return R.drawable.ic_tab_tweets_off;
		case fb: return R.drawable.ic_tab_fb_off;
		default: return tab.iconRes;
		}
	}

	/** Icon of the tab's row in the summary list. */
	public int iconFor(FeatureFlag tab) {
		return activeIcon(tab);
	}
}
