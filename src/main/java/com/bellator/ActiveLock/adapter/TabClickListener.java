package com.bellator.ActiveLock.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.Launcher;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ActiveLock.sms.SmsHelper;

/**
 * Opens the item tapped in a tab's list, by the tab: calls dial, SMS opens the reply, feed items
 * their summary, the rest their item in its app. The launcher starts the intents.
 */
public class TabClickListener implements AdapterView.OnItemClickListener {
	Activity activity;
	Launcher launcher;

	public TabClickListener(Activity activity, Launcher launcher) {
		this.activity = activity;
		this.launcher = launcher;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		TabAdapter adapter = (TabAdapter) adapterView.getAdapter();
		Cursor cursor = (Cursor) adapter.getItem(position);
		open(adapter.tab, cursor, position, launcher);
	}

	/** Opens the item in the cursor's row position; a null launcher starts it as the tab's launch. */
	public static void open(FeatureFlag tab, Cursor cursor, int position, Launcher launcher) {
		if (launcher == null)
			launcher = new AppLauncher(tab);
		cursor.moveToPosition(position);
		Intent intent = null;
		switch (tab) {
		case calls:
			intent = App.getCallIntent(text(cursor, "number"));
			break;
		case sms:
			SmsHelper.prepareReply(cursor, position);
			break;
		case email:
			intent = EmailAdapter.viewMessageIntent(text(cursor, "message_id"));
			break;
		case events:
			intent = EventAdapter.viewEventIntent(text(cursor, "eventId"));
			break;
		case tasks:
			intent = TaskStore.getInstance().viewTaskIntent(text(cursor, "taskId"));
			break;
		case feeds:
			FeedClickListener.showSummary(cursor, launcher);
			break;
		case tweets:
		case fb:
			String url = text(cursor, "url");
			if (url != null)
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			break;
		default:
			break;
		}
		if (intent != null)
			launcher.launch(intent);
	}

	static String text(Cursor cursor, String column) {
		int col = cursor.getColumnIndex(column);
		return col < 0 ? null : cursor.getString(col);
	}
}
