package com.bellator.ActiveLock.adapter;

import android.text.Html;
import android.widget.TextView;

import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ExecAssist.R;

/**
 * The unread items of one feed type (Reader, Twitter or Facebook): source, title, summary, date.
 */
public class FeedAdapter extends TabAdapter {
	public static final String sortOrder = "date DESC";

	public FeedAdapter(FeedType type) {
		super(type.feature, R.layout.widget_feed_row,
				new String[] { "source_title", "title", "summary", "formattedDate" },
				new int[] { R.id.source_title, R.id.title, R.id.summary, R.id.published });
	}

	@Override
	public void setViewText(TextView v, String text) {
		if (v.getId() == R.id.title)
			v.setText(formatTitle(text));
		else if (v.getId() == R.id.summary)
			v.setText(Html.fromHtml(text == null ? "" : text));
		else
			super.setViewText(v, text);
	}

	/** The unread items of the type. */
	public static String selection(FeedType type) {
		return AppInitializer.whereText("feed_type", type.toString()) + " AND unread=1";
	}

	/** A feed title as text: its HTML entities and tags resolved. */
	public static String formatTitle(String title) {
		return title == null ? "" : Html.fromHtml(title).toString().trim();
	}
}
