/*
 * Acts as the app widget provider for a scrolling list host that talks over mobi.intuitit hpp
 * broadcast actions. onReceive dispatches each broadcast. A deletion clears the widget's scrolling
 * flag. A READY broadcast checks the host API version, grants it read access to the app's content
 * URIs and triggers onUpdate. A VIEW_CLICK broadcast is routed by its source extra to a popup, an
 * app launch or a per-feature item action. sendScrollWidgetStart builds the
 * ACTION_SCROLL_WIDGET_START broadcast; one put*Extras method adds the row layout, data URI,
 * selection and sort order for the chosen feature. The click PendingIntents in those rows come
 * from viewClickIntent and return here as ACTION_VIEW_CLICK.
 */
package com.bellator.ActiveLock.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.TabPrefs;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskStore;
import com.bellator.ActiveLock.adapter.CallLogAdapter;
import com.bellator.ActiveLock.adapter.EmailAdapter;
import com.bellator.ActiveLock.adapter.EventAdapter;
import com.bellator.ActiveLock.adapter.FeedAdapter;
import com.bellator.ActiveLock.adapter.SmsAdapter;
import com.bellator.ActiveLock.adapter.TabClickListener;
import com.bellator.ActiveLock.sms.SmsHelper;
import com.bellator.ExecAssist.R;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class ScrollableWidget extends AppWidgetProvider {

	/**
	 * Key of an extra that onUpdate tests on the broadcast that led to the update.
	 */
	public static String refreshingExtra = "refreshing";

	/**
	 * Key of the click source extra: "expand", "launch" or a feature's toString value, as set by
	 * viewClickIntent and viewClickIntentFor and read back in onReceive.
	 */
	public static String tabExtra = "tab";
	/**
	 * Key of the extra that onReceive reads as clickData; every put*Extras method passes this key
	 * for the clickable views of its rows.
	 */
	public static String onClickExtra = "OnClickExtra";
	/**
	 * Set at the start of onReceive so onUpdate, which gets no intent, can inspect the triggering
	 * broadcast; onUpdate must therefore only run after onReceive has stored it on this instance.
	 */
	Intent currentIntent;

	/**
	 * Set to true once a READY broadcast reports host API version 2 or higher; it is static, so it
	 * outlives the receiver instance.
	 */
	static boolean scrollApiReady = false;

	/**
	 * Default size in the units the host applies; sendScrollWidgetStart overwrites it from the
	 * widget_text_size preference before any put*Extras reads it, and date-like views use three
	 * quarters of it, e.g. 14 gives 10.5.
	 */
	static float textSize = 14;

	/**
	 * Called both by the framework path and directly from the READY branch of onReceive with null
	 * manager and ids, so only currentIntent can be relied on here.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		DebugLog.log("CLAZZ " + getClass().getSimpleName() + " " + currentIntent.hasExtra(refreshingExtra));
		if (!currentIntent.hasExtra(refreshingExtra)) {
		}

	}

	/**
	 * Removes the per-widget "HaveScrolling" flag written on READY, e.g. widget 7 drops key
	 * "HaveScrolling7"; all removals go out in one commit after the loop.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		SharedPreferences.Editor editor = Prefs.prefs.edit();
		for (int widgetId : appWidgetIds) {
			DebugLog.log("ScrollableWidget.onDeleted " + widgetId);
			editor.remove("HaveScrolling" + widgetId);
		}
		editor.commit();
	}

	/**
	 * Central dispatcher. Deletion is handled here and not passed to super, so onDeleted runs once
	 * per deletion broadcast. Unknown actions fall through to AppWidgetProvider at the end.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		currentIntent = intent;
		String action = intent.getAction();
		DebugLog.logIntent(intent, false);
		
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Bundle extras = intent.getExtras();
			// A missing id yields INVALID_APPWIDGET_ID, and then nothing is deleted.
			int currentWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (currentWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetArray = { currentWidgetId };
				this.onDeleted(context, appWidgetArray);
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_READY")) {
			// The scrolling host is only used before Honeycomb and when the user enabled
			// scroll_if_possible; otherwise READY is ignored.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Prefs.prefs.getBoolean("scroll_if_possible", false)) {
				// A missing version extra defaults to 1, so such hosts are treated as unsupported.
				int version = intent.getExtras().getInt("mobi.intuitit.android.hpp.EXTRA_API_VERSION", 1);
				if (version < 2) {
					Prefs.prefs.edit().putBoolean("HaveScrollingAPI", false).commit();
					Toast.makeText(context, R.string.scrolling_not_supported, Toast.LENGTH_LONG).show();
				} else {
					// The host is ready: give it read access to our content before updating.
					Bundle extras = intent.getExtras();
					int currentWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					DebugLog.log("widget ready " + currentWidgetId);
					// Order matters: the flag is set true first because grantWidgetPermissions
					// sets it back to false when no package is stored for this widget; swapping
					// the two lines would hide that result.
					Prefs.prefs.edit().putBoolean("HaveScrollingAPI", true).commit();
					grantWidgetPermissions(context, currentWidgetId);
					// Per-widget flag, removed again in onDeleted.
					Prefs.prefs.edit().putBoolean("HaveScrolling" + currentWidgetId, true).commit();

					scrollApiReady = true;
					// Null arguments are passed because onUpdate here only reads currentIntent,
					// stored at the top of onReceive.
					this.onUpdate(context, null, null);
				}
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_FINISH")) {
			// nothing
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_ITEM_CLICK")) {
			{
				DebugLog.log("widget item click");
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")) {

			// Both extras are expected to be present, since equals is called on them directly; an
			// empty clickData means there is nothing to open.
			String clickSource = intent.getStringExtra(ScrollableWidget.tabExtra);
			String clickData = intent.getStringExtra(ScrollableWidget.onClickExtra);
			DebugLog.log("widget view click " + clickSource + " " + clickData);
			new ClickCallback(this);

			// For "expand" and "launch", clickData holds a FeatureFlag name; putExpandExtras is
			// where these two sources are set up.
			if (clickSource.equals("expand")) {
				if (!clickData.equals("")) context.startActivity(WidgetUpdateService.createPopupIntent(FeatureFlag.valueOf(clickData)));
			} else if (clickSource.equals("launch")) {
				if (!clickData.equals("")) {
					final FeatureFlag feat = FeatureFlag.valueOf(clickData);
					App.launch(feat, feat.getLaunchIntent());
				}
			} else {

				// Any other source is a feature name; FeatureFlag.valueOf throws
				// IllegalArgumentException for a name it does not know.
				FeatureFlag feat = FeatureFlag.valueOf(clickSource);
				switch (feat) {
				case owner:
					// Section rows either launch the section's app or open its popup, depending on
					// the section_press_launches_app preference.
					if (Prefs.prefs.getBoolean("section_press_launches_app", false)) {
						if (!clickData.equals("")) {
							final FeatureFlag sectionTab = FeatureFlag.valueOf(clickData);
							App.launch(sectionTab, sectionTab.getLaunchIntent());
						}
					} else if (!clickData.equals("")) {
						context.startActivity(WidgetUpdateService.createPopupIntent(FeatureFlag.valueOf(clickData)));
					}
					break;
				case events:
					// clickData is the eventId column chosen in putEventExtras; a null intent is
					// silently ignored.
					Intent eventIntent = EventAdapter.viewEventIntent(clickData);
					DebugLog.log("Event click intent " + eventIntent);
					if (eventIntent != null) {
						context.startActivity(eventIntent);
					}
					break;
				case calls:
					// Started through Prefs.appContext; any failure is caught and reported with a
					// toast, so a bad call entry cannot crash the receiver.
					try {
						Prefs.appContext.startActivity(App.getCallIntent(clickData));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Prefs.appContext, R.string.call_open_failed, Toast.LENGTH_LONG).show();
					}
					break;
				case email:
					App.launch(FeatureFlag.email, EmailAdapter.viewMessageIntent(clickData));
					break;
				case tasks:
					// Falls back to the tasks popup both when there is no clickData and when the
					// task store cannot build an intent for it.
					if (clickData != null) {
						Intent taskIntent = TaskStore.getInstance().viewTaskIntent(clickData);
						DebugLog.log("Task click intent " + clickData);
						if (taskIntent != null) context.startActivity(taskIntent);
						else context.startActivity(WidgetUpdateService.createPopupIntent(feat));
					} else context.startActivity(WidgetUpdateService.createPopupIntent(feat));
					break;
				case fb:
					// clickData is parsed as a numeric _id, and Long.valueOf throws
					// NumberFormatException otherwise. The matching row is loaded from the "feeds"
					// table, opened at position 0 and the cursor closed; the tweets and feeds
					// cases below do the same with their own feature.
					final Cursor fbCursor = AppInitializer.query("feeds", AppInitializer.whereLong("_id", Long.valueOf(clickData).longValue()));
					fbCursor.moveToFirst();
					TabClickListener.open(FeatureFlag.fb, fbCursor, 0, null);
					fbCursor.close();
					break;
				case tweets:
					final Cursor tweetCursor = AppInitializer.query("feeds", AppInitializer.whereLong("_id", Long.valueOf(clickData).longValue()));
					tweetCursor.moveToFirst();
					TabClickListener.open(FeatureFlag.tweets, tweetCursor, 0, null);
					tweetCursor.close();
					break;
				case feeds:
					final Cursor feedCursor = AppInitializer.query("feeds", AppInitializer.whereLong("_id", Long.valueOf(clickData).longValue()));
					feedCursor.moveToFirst();
					TabClickListener.open(FeatureFlag.feeds, feedCursor, 0, null);
					feedCursor.close();
					break;
				case sms:
					// Same id lookup as above, but against the "sms" table, and the row is used to
					// prepare a reply.
					final Cursor smsCursor = AppInitializer.query("sms", AppInitializer.whereLong("_id", Long.valueOf(clickData).longValue()));
					smsCursor.moveToFirst();
					SmsHelper.prepareReply(smsCursor, 0);
					smsCursor.close();
					break;
				}
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ERROR_SCROLL_CURSOR")) {
			try {
				// Errors reported by the host are only logged; any exception while reading the
				// extra is caught.
				String errorMessage = intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ERROR_MESSAGE");
				DebugLog.log(errorMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	/**
	 * Looks up the host package recorded for this widget under TabPrefs.widgetKey. A null package
	 * marks the scrolling API as unavailable. Otherwise read permission is granted on one URI per
	 * feature: calls and tasks use DBProvider URIs, other features use their contentUri, and
	 * features without one are skipped. These are the URIs the put*Extras methods hand to the
	 * host.
	 */
	public static void grantWidgetPermissions(Context context, int currentWidgetId) {
		String packStr = Prefs.prefs.getString(TabPrefs.widgetKey(currentWidgetId), null);

		if (packStr == null) {
			DebugLog.log("widget share permission denied for " + currentWidgetId);
			Prefs.prefs.edit().putBoolean("HaveScrollingAPI", false).commit();
		} else {
			DebugLog.log("widget granting read permission to " + packStr + " for " + currentWidgetId);
			for (FeatureFlag tab : FeatureFlag.values()) {
				Uri uri;
				if (tab == FeatureFlag.calls) uri = DBProvider.callsUri;
				else if (tab == FeatureFlag.tasks) uri = DBProvider.tasksUri;
				else if (tab.contentUri != null) uri = tab.contentUri;
				else uri = null;
				if (uri != null) {
					context.grantUriPermission(packStr, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
		}
	}

	/**
	 * Negative widget ids are ignored. The text size preference is stored as a string and parsed
	 * here, e.g. "18" gives 18.0; a non-numeric value makes Float.valueOf throw.
	 */
	public static void sendScrollWidgetStart(Context context, int currentWidgetId, FeatureFlag feat) {
		if (currentWidgetId < 0) return;
		textSize = Float.valueOf(Prefs.prefs.getString("widget_text_size", "14"));
		DebugLog.log("textSize " + textSize);

		DebugLog.log("creating ACTION_SCROLL_WIDGET_START intent");

		Intent intent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, currentWidgetId);
		// Names the list view inside the container layout sent just below; the host fills that
		// view with one row per item of the data URI.
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", R.id.scroll_list);

		SimpleRemoteViews headerRemoteViews = new SimpleRemoteViews(R.layout.widget_scroll_list);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", headerRemoteViews);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", true);

		// Features missing from this switch get no item layout or data URI, but the broadcast is
		// still sent.
		switch (feat) {
		case owner:
			putExpandExtras(intent, currentWidgetId);
			break;
		case email:
			putEmailExtras(intent, currentWidgetId);
			break;
		case events:
			putEventExtras(intent, currentWidgetId);
			break;
		case calls:
			putCallExtras(intent, currentWidgetId);
			break;
		case tasks:
			putTaskExtras(intent, currentWidgetId);
			break;
		case sms:
			putSmsExtras(intent, currentWidgetId);
			break;
		case feeds:
			putFeedExtras(intent, FeedType.rss, currentWidgetId);
			break;
		case tweets:
			putFeedExtras(intent, FeedType.twitter, currentWidgetId);
			break;

		case fb:
			putFeedExtras(intent, FeedType.fb, currentWidgetId);
			break;
		}

		context.sendBroadcast(intent);
	}

	public static void putFeedExtras(Intent intent, FeedType feedType, int currentWidgetId) {
		// columns and viewIds are parallel arrays: index i pairs a cursor column name with the
		// view that shows it, so both must keep the same length and order.
		String[] columns = new String[] { "source_title", "title", "summary", "formattedDate" };
		int[] viewIds = new int[] { R.id.source_title, R.id.title, R.id.summary, R.id.published };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_feed_row);

		rowRemoteView.a(R.id.row, "setClickable", true);
		// Clicks on a row carry column 0 under onClickExtra; the fb, tweets and feeds branches of
		// onReceive parse that value as a row _id.
		rowRemoteView.a(R.id.row, viewClickIntentFor(currentWidgetId, feedType.feature), onClickExtra, 0);
		rowRemoteView.b(R.id.row, "setBackgroundResource", R.drawable.row_background);

		// The cursor is opened only to look up column positions by name and is closed right after;
		// getColumnIndex gives -1 for a name that is absent.
		Cursor cursor = feedType.feature.content().cursor();

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);

			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}
		cursor.close();

		// viewIds[3] is the published date, shown at three quarters of the normal size.
		rowRemoteView.a(viewIds[3], "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", feedType.feature.contentUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		// The selection depends on the feed type, while the data URI comes from the type's
		// feature.
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", FeedAdapter.selection(feedType));
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", FeedAdapter.sortOrder);
	}

	public static void putEmailExtras(Intent intent, int currentWidgetId) {
		String[] columns = new String[] { "name", "title", "summary", "formattedDate", "account_name" };
		int[] viewIds = new int[] { R.id.name, R.id.title, R.id.summary, R.id.issued, R.id.account };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_email_row);
		Cursor cursor = FeatureFlag.email.content().cursor();
		// Position of message_id, passed for row clicks so onReceive can build the view-message
		// intent from it.
		int emailcol = cursor.getColumnIndex("message_id");
		DebugLog.log("putEmailExtras msgIdCol = " + emailcol);
		rowRemoteView.a(R.id.row, "setClickable", true);
		rowRemoteView.a(R.id.row, viewClickIntentFor(currentWidgetId, FeatureFlag.email), onClickExtra, emailcol);
		rowRemoteView.b(R.id.row, "setBackgroundResource", R.drawable.row_background);

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			DebugLog.log("putEmailExtras column " + columns[i] + " = " + columnIndex);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);
			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}

		// The color_bar line below also takes its position from this cursor, so the cursor is
		// closed only after it.
		rowRemoteView.b(R.id.summary, "setMaxLines", EmailAdapter.summaryMaxLines);
		rowRemoteView.a(R.id.color_bar, "setBackgroundColor", cursor.getColumnIndex("color"));
		cursor.close();
		// Date and account lines are drawn smaller, at 0.75 times the text size.
		rowRemoteView.a(R.id.issued, "setTextSize", textSize * 0.75f);
		rowRemoteView.a(R.id.account, "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", FeatureFlag.email.contentUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", EmailAdapter.selection);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", EmailAdapter.sortOrder);
	}

	public static void putEventExtras(Intent intent, int currentWidgetId) {
		String[] columns = new String[] { "formattedDate", "title" };
		int[] viewIds = new int[] { R.id.time, R.id.title };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_event_row);
		Cursor cursor = FeatureFlag.events.content().cursor();
		rowRemoteView.a(R.id.row, "setClickable", true);
		// The eventId column is passed for row clicks; onReceive hands that value to
		// EventAdapter.viewEventIntent.
		rowRemoteView.a(R.id.row, viewClickIntentFor(currentWidgetId, FeatureFlag.events), onClickExtra, cursor.getColumnIndex("eventId"));

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);
			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}
		rowRemoteView.a(R.id.color_bar, "setBackgroundColor", cursor.getColumnIndex("color"));
		// The daystart column is passed with setVisibility for the color bar, after the color
		// column for its background.
		rowRemoteView.a(R.id.color_bar, "setVisibility", cursor.getColumnIndex("daystart"));
		cursor.close();

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", FeatureFlag.events.contentUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", EventAdapter.sortOrder);
	}

	public static void putCallExtras(Intent intent, int currentWidgetId) {
		String[] columns = CallLogAdapter.columns;
		int[] viewIds = CallLogAdapter.viewIds;

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.call_row);
		rowRemoteView.a(R.id.row, "setClickable", true);
		// Call rows pass the fixed column position 1 for clicks, and the loop below uses i
		// directly as the column position instead of a looked-up index, so CallLogAdapter.columns
		// must follow the column order of DBProvider.callsUri.
		rowRemoteView.a(R.id.row, viewClickIntentFor(currentWidgetId, FeatureFlag.calls), onClickExtra, 1);
		rowRemoteView.b(R.id.row, "setBackgroundResource", R.drawable.row_background);

		for (int i = 0; i < columns.length; i++) {
			rowRemoteView.a(viewIds[i], "setText", i, 0);

			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.callsUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static void putTaskExtras(Intent intent, int currentWidgetId) {
		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_task_row);
		rowRemoteView.a(R.id.row, "setClickable", true);
		// Task rows use fixed column positions: 0 for the title, 1 for the status, 2 for the bar
		// color and 5 for the click value that viewTaskIntent receives.
		rowRemoteView.a(R.id.row, ScrollableWidget.viewClickIntentFor(currentWidgetId, FeatureFlag.tasks), ScrollableWidget.onClickExtra, 5);
		rowRemoteView.b(R.id.row, "setBackgroundResource", R.drawable.row_background);

		rowRemoteView.a(R.id.title, "setText", 0, 0);
		rowRemoteView.b(R.id.title, "setTextColor", App.textColor);
		rowRemoteView.a(R.id.title, "setTextSize", textSize);

		rowRemoteView.a(R.id.status, "setText", 1, 0);
		rowRemoteView.b(R.id.status, "setTextColor", App.textColor);
		rowRemoteView.a(R.id.status, "setTextSize", textSize);
		// hide status
		rowRemoteView.a(R.id.status, "setVisibility", View.INVISIBLE);
		// The GTasks store gets a narrow 3-wide bar; every other store gets a 10-wide bar colored
		// from column 2.
		if (TaskStore.getInstance() == TaskStore.GTasks) rowRemoteView.a(R.id.color_bar, "setWidth", 3);
		else {
			rowRemoteView.b(R.id.color_bar, "setWidth", 10);
			rowRemoteView.a(R.id.color_bar, "setBackgroundColor", 2);
		}

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.tasksUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static void putExpandExtras(Intent intent, int currentWidgetId) {
		// Section summary rows have two click targets. The summary sends source "expand" and the
		// launch icon sends "launch"; both pass column position 2 under onClickExtra, which
		// onReceive reads as a FeatureFlag name. Column 1 supplies the text and column 0 the icon.
		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_section_row);

		rowRemoteView.a(R.id.summary, "setClickable", true);
		rowRemoteView.a(R.id.summary, viewClickIntent(currentWidgetId, "expand"), onClickExtra, 2);
		rowRemoteView.b(R.id.summary, "setBackgroundResource", R.drawable.row_background);

		rowRemoteView.a(R.id.launch_icon, "setClickable", true);
		rowRemoteView.a(R.id.launch_icon, viewClickIntent(currentWidgetId, "launch"), onClickExtra, 2);
		rowRemoteView.b(R.id.launch_icon, "setBackgroundResource", R.drawable.row_background);

		rowRemoteView.a(R.id.summary, "setText", 1, 0);
		rowRemoteView.b(R.id.summary, "setTextColor", App.textColor);
		rowRemoteView.a(R.id.summary, "setTextSize", textSize);

		rowRemoteView.a(R.id.launch_icon, "setImageResource", 0);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.summaryUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static void putSmsExtras(Intent intent, int currentWidgetId) {
		// Parallel arrays as in the other row builders. Two view ids are placeholders instead of
		// data: empty_text gets an empty string and hidden_view is set to GONE.
		String[] columns = SmsAdapter.columns;
		int[] viewIds = SmsAdapter.viewIds;

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(R.layout.widget_sms_row);
		// Used only to resolve column positions by name, then closed after the loop.
		Cursor cursor = App.getSmsSource().cursor();

		rowRemoteView.a(R.id.row, "setClickable", true);
		// Column 0 is passed for clicks; the sms branch of onReceive parses that value as a row
		// _id.
		rowRemoteView.a(R.id.row, viewClickIntentFor(currentWidgetId, FeatureFlag.sms), onClickExtra, 0);
		rowRemoteView.b(R.id.row, "setBackgroundResource", R.drawable.row_background);

		for (int i = 0; i < columns.length; i++) {

			int columnIndex = cursor.getColumnIndex(columns[i]);
			int id = viewIds[i];
			if (id == R.id.empty_text) rowRemoteView.a(R.id.empty_text, "setText", "");
			else if (id == R.id.hidden_view) rowRemoteView.b(R.id.hidden_view, "setVisibility", View.GONE);
			else {
				rowRemoteView.a(id, "setText", columnIndex, 0);
				rowRemoteView.b(id, "setTextColor", App.textColor);
				rowRemoteView.a(id, "setTextSize", textSize);
			}
		}
		cursor.close();
		rowRemoteView.a(R.id.issued, "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.smsUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static PendingIntent viewClickIntentFor(int appWidgetId, FeatureFlag tab) {
		// The feature's toString value becomes the click source, which onReceive turns back into a
		// feature with FeatureFlag.valueOf.
		return viewClickIntent(appWidgetId, tab.toString());
	}

	public static PendingIntent viewClickIntent(int appWidgetId, String clickSource) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Prefs.appContext);
		// Targets the provider component registered for this widget id, so clicks come back to the
		// class that owns the widget. getAppWidgetInfo returns null for an id that is not bound,
		// so the id must belong to a live widget.
		Intent intent = new Intent().setComponent(appWidgetManager.getAppWidgetInfo(appWidgetId).provider).setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")
				.putExtra(tabExtra, clickSource).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Unique data so each widget/source gets its own PendingIntent
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		// With request code 0 and no flags, getBroadcast returns any existing PendingIntent that
		// matches and keeps its old extras; the unique data set above is what keeps widgets and
		// sources apart.
		return PendingIntent.getBroadcast(Prefs.appContext, 0, intent, 0);
	}

}
