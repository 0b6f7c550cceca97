package com.bellator.ActiveLock.prefs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellator.ActiveLock.FeatureFlag;

import java.util.List;

/**
 * Rows of the tab order editor: each tab's label with its icon; the null filler row at the end is
 * blank.
 */
public class TabRowAdapter extends ArrayAdapter<FeatureFlag> {
	final int layout;
	final int textViewId;

	public TabRowAdapter(Reorder reorder, Context context, int layout, int textViewId, List<FeatureFlag> tabs) {
		super(context, layout, textViewId, tabs);
		this.layout = layout;
		this.textViewId = textViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Not ArrayAdapter's own getView, which cannot show the null filler.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		TextView text = (TextView) row.findViewById(textViewId);
		FeatureFlag tab = getItem(position);
		text.setText(tab == null ? "" : tab.label);
		text.setCompoundDrawablePadding(5);
		text.setCompoundDrawablesWithIntrinsicBounds(tab == null ? 0 : tab.iconRes, 0, 0, 0);
		return row;
	}
}
