/*
 * Supplies the colour picker grid with one view per position, coloured from App.colors at that
 * same position, and reuses recycled views.
 */
package com.bellator.ActiveLock.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bellator.ActiveLock.App;
import com.bellator.ExecAssist.R;

/** The colour picker's cells: one swatch per entry of App.colors, by position. */
public class ColorAdapter extends ArrayAdapter<Integer> {
	final Activity activity;
	final int layout;

	public ColorAdapter(Context context, int layout, Integer[] values, Activity activity) {
		super(context, layout, values);
		this.layout = layout;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled view when given; otherwise inflates the layout without attaching it,
		// as an AdapterView requires.
		View v = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
		v.findViewById(R.id.checked).setVisibility(View.GONE);
		v.findViewById(R.id.name).setVisibility(View.GONE);
		View swatch = v.findViewById(R.id.color);
		// The colour is read from App.colors rather than the adapter's values, so every position
		// must be a valid index into App.colors.
		swatch.setBackgroundColor(App.colors[position]);
		// the grid handles the tap
		swatch.setClickable(false);
		return v;
	}
}
