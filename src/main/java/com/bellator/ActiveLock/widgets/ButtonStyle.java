package com.bellator.ActiveLock.widgets;

import com.bellator.ExecAssist.R;

/**
 * Themes with raised tab buttons on their own panel; the selected tab's button has the theme's
 * colour (button_on_1_green, button_on_1_blue).
 */
public class ButtonStyle extends WidgetStyle {
	public ButtonStyle(int drawableRes) {
		super(R.layout.widget_buttons_style, 74, true, drawableRes, R.drawable.button_off);
	}
}
