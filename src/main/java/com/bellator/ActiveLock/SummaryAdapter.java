package com.bellator.ActiveLock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellator.ActiveLock.adapter.TabAdapter;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

/**
 * The summary list of the main screen: the next alarm row, then one row per tab adapter with the
 * tab's icon and text and a clear button.
 */
class SummaryAdapter extends BaseAdapter {
	final ActiveLock activity;
	final SummaryListener listener;
	final ArrayList<Object> items = new ArrayList<Object>();

	SummaryAdapter(ActiveLock activity, SummaryListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	void clearItems() {
		items.clear();
	}

	/** Takes a NextAlarmItem or a tab's adapter; a null adapter (tab without one) adds no row. */
	void addItem(Object item) {
		if (item != null)
			items.add(item);
	}

	/** The tab of the row, null for the alarm row. */
	FeatureFlag tabAt(int position) {
		Object item = items.get(position);
		return item instanceof TabAdapter ? ((TabAdapter) item).tab : null;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = activity.getLayoutInflater().inflate(R.layout.summary_row, parent, false);
		ImageView icon = (ImageView) row.findViewById(R.id.summary_icon);
		TextView text = (TextView) row.findViewById(R.id.summary_text);
		View clear = row.findViewById(R.id.summary_clear);
		text.setTextColor(App.textColor);
		text.setTextSize(App.textSize);

		FeatureFlag tab = tabAt(position);
		if (tab == null) {
			icon.setImageResource(android.R.drawable.ic_lock_idle_alarm);
			text.setText(((NextAlarmItem) items.get(position)).text());
			clear.setVisibility(View.GONE);
		} else {
			if (tab.customIcon != null)
				icon.setImageBitmap(tab.customIcon);
			else
				icon.setImageResource(tab.iconRes);
			text.setText(tab.content().text());
			clear.setVisibility(View.VISIBLE);
			clear.setTag(tab);
			clear.setOnClickListener(listener);
		}
		return row;
	}
}
