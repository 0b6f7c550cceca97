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
		v.setText(format(v.getId(), text));
	}

	/** A column's text as the row's view shows it: the title and the summary's HTML as text. */
	public static CharSequence format(int viewId, String text) {
		if (viewId == R.id.title)
			return formatTitle(text);
		else if (viewId == R.id.summary)
			return Html.fromHtml(text == null ? "" : text);
		else
			return text;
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
