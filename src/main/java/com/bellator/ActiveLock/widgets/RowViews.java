package com.bellator.ActiveLock.widgets;

/**
 * The views of one summary row of the widget: icon, text, the row's layout and the divider below
 * it (0 for the last row).
 */
public class RowViews {
	public final int iconId;
	public final int textId;
	public final int layoutId;
	public final int dividerId;

	public RowViews(int iconId, int textId, int layoutId, int dividerId) {
		this.iconId = iconId;
		this.textId = textId;
		this.layoutId = layoutId;
		this.dividerId = dividerId;
	}
}
