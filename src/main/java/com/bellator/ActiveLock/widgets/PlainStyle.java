package com.bellator.ActiveLock.widgets;

import com.bellator.ExecAssist.R;

/**
 * The plain theme: flat tabs on the widget colour, the selected one lightly marked.
 */
public class PlainStyle extends WidgetStyle {
	public PlainStyle() {
		super(R.layout.widget_plain_style, 66, false, R.drawable.plain_selected, R.drawable.plain_normal);
	}
}
