package com.bellator.ActiveLock.data;

/** Told the colour picked in the colour picker. */
public interface OnColorSelectedListener {
	void onColorSelected(int color);
}
