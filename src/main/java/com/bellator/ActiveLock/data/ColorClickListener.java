package com.bellator.ActiveLock.data;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.bellator.ActiveLock.App;

/** A tap on a colour of the picker: passes the colour on and closes the picker. */
public class ColorClickListener implements AdapterView.OnItemClickListener {
	final OnColorSelectedListener listener;
	final AlertDialog dialog;

	public ColorClickListener(OnColorSelectedListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listener.onColorSelected(App.colors[position]);
		dialog.dismiss();
	}
}
