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
import com.bellator.ActiveLock.PrefKeys;
import com.bellator.ActiveLock.Logger;
import com.bellator.ActiveLock.Drawables;
import com.bellator.ActiveLock.ViewIds;
import com.bellator.ActiveLock.Layouts;
import com.bellator.ActiveLock.ErrorStrings;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.data.Tables;
import com.bellator.ActiveLock.data.FeedSource;
import com.bellator.ActiveLock.FeatureFlags;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.prefs.TaskProvider;
import com.bellator.ActiveLock.sections.CallSection;
import com.bellator.ActiveLock.sections.EmailSection;
import com.bellator.ActiveLock.sections.EventSection;
import com.bellator.ActiveLock.sections.FeedQuery;
import com.bellator.ActiveLock.sections.RssSection;
import com.bellator.ActiveLock.sections.SmsSection;
import com.bellator.ActiveLock.sections.SocialSection;
import com.bellator.ActiveLock.sms.SmsHelper;

import mobi.intuitit.android.widget.BoundRemoteViews;
import mobi.intuitit.android.widget.SimpleRemoteViews;

public class ScrollableWidget extends AppWidgetProvider {

	public static String refreshingExtra = "refreshing";

	public static String tabExtra = "tab";
	public static String onClickExtra = "OnClickExtra";
	Intent currentIntent;

	static boolean scrollApiReady = false;

	static float textSize = 14;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		Logger.log("CLAZZ " + getClass().getSimpleName() + " " + currentIntent.hasExtra(refreshingExtra));
		if (!currentIntent.hasExtra(refreshingExtra)) {
		}

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		SharedPreferences.Editor editor = Prefs.settings.edit();
		for (int widgetId : appWidgetIds) {
			Logger.log("ScrollableWidget.onDeleted " + widgetId);
			editor.remove("HaveScrolling" + widgetId);
		}
		editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		currentIntent = intent;
		String action = intent.getAction();
		Logger.logIntent(intent, false);
		
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Bundle extras = intent.getExtras();
			int currentWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (currentWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				final int[] appWidgetArray = { currentWidgetId };
				this.onDeleted(context, appWidgetArray);
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_READY")) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Prefs.settings.getBoolean("scroll_if_possible", false)) {
				int version = intent.getExtras().getInt("mobi.intuitit.android.hpp.EXTRA_API_VERSION", 1);
				if (version < 2) {
					Prefs.settings.edit().putBoolean("HaveScrollingAPI", false).commit();
					Toast.makeText(context, ErrorStrings.scrollingNotSupported, Toast.LENGTH_LONG).show();
				} else {
					// The host is ready: give it read access to our content before updating.
					Bundle extras = intent.getExtras();
					int currentWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
					Logger.log("widget ready " + currentWidgetId);
					grantWidgetPermissions(context, currentWidgetId);
					Prefs.settings.edit().putBoolean("HaveScrollingAPI", true).commit();
					Prefs.settings.edit().putBoolean("HaveScrolling" + currentWidgetId, true).commit();

					scrollApiReady = true;
					this.onUpdate(context, null, null);
				}
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_FINISH")) {
			// nothing
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_ITEM_CLICK")) {
			{
				Logger.log("widget item click");
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")) {

			String clickSource = intent.getStringExtra(ScrollableWidget.tabExtra);
			String clickData = intent.getStringExtra(ScrollableWidget.onClickExtra);
			Logger.log("widget view click " + clickSource + " " + clickData);
			new ClickCallback(this);

			if (clickSource.equals("expand")) {
				if (!clickData.equals("")) context.startActivity(WidgetUpdateService.expandIntent(FeatureFlags.valueOf(clickData)));
			} else if (clickSource.equals("launch")) {
				if (!clickData.equals("")) {
					final FeatureFlags feat = FeatureFlags.valueOf(clickData);
					App.launch(feat, feat.launchIntent());
				}
			} else {

				FeatureFlags feat = FeatureFlags.valueOf(clickSource);
				switch (feat) {
				case owner:
					if (Prefs.settings.getBoolean("section_press_launches_app", false)) {
						if (!clickData.equals("")) {
							final FeatureFlags feat2 = FeatureFlags.valueOf(clickData);
							App.launch(feat2, feat2.launchIntent());
						}
					} else {
						context.startActivity(WidgetUpdateService.expandIntent(FeatureFlags.valueOf(clickData)));
					}
					break;
				case events:
					Intent eventIntent = EventSection.clickIntent(clickData);
					Logger.log("Event click intent " + eventIntent);
					if (eventIntent != null) {
						context.startActivity(eventIntent);
					}
					break;
				case calls:
					try {
						Prefs.context.startActivity(App.callIntent(clickData));
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Prefs.context, ErrorStrings.callOpenFailed, Toast.LENGTH_LONG).show();
					}
					break;
				case email:
					App.launch(FeatureFlags.email, EmailSection.viewIntent(clickData));
					break;
				case tasks:
					if (clickData != null) {
						Intent taskIntent = TaskProvider.current().clickIntent(clickData);
						Logger.log("Task click intent " + clickData);
						if (taskIntent != null) context.startActivity(taskIntent);
						else context.startActivity(WidgetUpdateService.expandIntent(feat));
					} else context.startActivity(WidgetUpdateService.expandIntent(feat));
					break;
				case fb:
					final Cursor fixture = Tables.query("feeds", Tables.where("_id", Long.valueOf(clickData).longValue()));
					fixture.moveToFirst();
					SocialSection.open(fixture);
					fixture.close();
					break;
				case tweets:
					final Cursor rssFixture = Tables.query("feeds", Tables.where("_id", Long.valueOf(clickData).longValue()));
					rssFixture.moveToFirst();
					SocialSection.open(rssFixture);
					rssFixture.close();
					break;
				case feeds:
					final Cursor tweetFixture = Tables.query("feeds", Tables.where("_id", Long.valueOf(clickData).longValue()));
					tweetFixture.moveToFirst();
					RssSection.open(tweetFixture);
					tweetFixture.close();
					break;
				case sms:
					final Cursor smsfixture = Tables.query("sms", Tables.where("_id", Long.valueOf(clickData).longValue()));
					smsfixture.moveToFirst();
					SmsHelper.open(smsfixture, 0);
					smsfixture.close();
					break;
				}
			}
		} else if (TextUtils.equals(action, "mobi.intuitit.android.hpp.ERROR_SCROLL_CURSOR")) {
			try {
				String errorMessage = intent.getStringExtra("mobi.intuitit.android.hpp.EXTRA_ERROR_MESSAGE");
				Logger.log(errorMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onReceive(context, intent);
		}
	}

	public static void grantWidgetPermissions(Context context, int currentWidgetId) {
		String packStr = Prefs.settings.getString(PrefKeys.widgetHostPackage(currentWidgetId), null);

		if (packStr == null) {
			Logger.log("widget share permission denied for " + currentWidgetId);
			Prefs.settings.edit().putBoolean("HaveScrollingAPI", false).commit();
		} else {
			Logger.log("widget granting read permission to " + packStr + " for " + currentWidgetId);
			for (FeatureFlags ffld : FeatureFlags.values()) {
				Uri uri;
				if (ffld == FeatureFlags.calls) uri = DBProvider.callsUri;
				else if (ffld == FeatureFlags.tasks) uri = DBProvider.tasksUri;
				else if (ffld.uri != null) uri = ffld.uri;
				else uri = null;
				if (uri != null) {
					context.grantUriPermission(packStr, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			}
		}
	}

	public static void sendScrollWidgetStart(Context context, int currentWidgetId, FeatureFlags feat) {
		if (currentWidgetId < 0) return;
		textSize = Float.valueOf(Prefs.settings.getString("widget_text_size", "14"));
		Logger.log("textSize " + textSize);

		Logger.log("creating ACTION_SCROLL_WIDGET_START intent");

		Intent intent = new Intent("mobi.intuitit.android.hpp.ACTION_SCROLL_WIDGET_START");
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, currentWidgetId);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_VIEW_ID", ViewIds.scrollList);

		SimpleRemoteViews headerRemoteViews = new SimpleRemoteViews(Layouts.listLayout);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_LISTVIEW_REMOTEVIEWS", headerRemoteViews);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_PROVIDER_ALLOW_REQUERY", true);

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
			putFeedExtras(intent, FeedSource.rss, currentWidgetId);
			break;
		case tweets:
			putFeedExtras(intent, FeedSource.twitter, currentWidgetId);
			break;

		case fb:
			putFeedExtras(intent, FeedSource.fb, currentWidgetId);
			break;
		}

		context.sendBroadcast(intent);
	}

	public static void putFeedExtras(Intent intent, FeedSource subpro, int currentWidgetId) {
		String[] columns = new String[] { "source_title", "title", "summary", "formattedDate" };
		int[] viewIds = new int[] { ViewIds.sourceTitle, ViewIds.title, ViewIds.summary, ViewIds.feedDate };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.feedRow);

		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, viewClickIntentFor(currentWidgetId, subpro.feature), onClickExtra, 0);
		rowRemoteView.b(ViewIds.row, "setBackgroundResource", Drawables.rowBackground);

		Cursor cursor = subpro.feature.source().query();

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);

			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}
		cursor.close();

		rowRemoteView.a(viewIds[3], "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", subpro.feature.uri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", FeedQuery.selection(subpro));
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", FeedQuery.sortOrder());
	}

	public static void putEmailExtras(Intent intent, int currentWidgetId) {
		String[] columns = new String[] { "name", "title", "summary", "formattedDate", "account_name" };
		int[] viewIds = new int[] { ViewIds.name, ViewIds.title, ViewIds.summary, ViewIds.emailDate, ViewIds.accountName };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.emailRow);
		Cursor cursor = FeatureFlags.email.source().query();
		int emailcol = cursor.getColumnIndex("message_id");
		Logger.log("putEmailExtras msgIdCol = " + emailcol);
		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, viewClickIntentFor(currentWidgetId, FeatureFlags.email), onClickExtra, emailcol);
		rowRemoteView.b(ViewIds.row, "setBackgroundResource", Drawables.rowBackground);

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			Logger.log("putEmailExtras column " + columns[i] + " = " + columnIndex);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);
			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}
		cursor.close();

		rowRemoteView.b(ViewIds.summary, "setMaxLines", EmailSection.summaryMaxLines);
		rowRemoteView.a(ViewIds.colorBar, "setBackgroundColor", cursor.getColumnIndex("color"));
		rowRemoteView.a(ViewIds.emailDate, "setTextSize", textSize * 0.75f);
		rowRemoteView.a(ViewIds.accountName, "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", FeatureFlags.email.uri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", EmailSection.selection());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", EmailSection.sortOrder());
	}

	public static void putEventExtras(Intent intent, int currentWidgetId) {
		String[] columns = new String[] { "formattedDate", "title" };
		int[] viewIds = new int[] { ViewIds.eventDate, ViewIds.title };

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.eventRow);
		Cursor cursor = FeatureFlags.events.source().query();
		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, viewClickIntentFor(currentWidgetId, FeatureFlags.events), onClickExtra, cursor.getColumnIndex("eventId"));

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = cursor.getColumnIndex(columns[i]);
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);
			rowRemoteView.b(viewIds[i], "setTextColor", App.textColor);
			rowRemoteView.a(viewIds[i], "setTextSize", textSize);
		}
		cursor.close();
		rowRemoteView.a(ViewIds.colorBar, "setBackgroundColor", cursor.getColumnIndex("color"));
		rowRemoteView.a(ViewIds.colorBar, "setVisibility", cursor.getColumnIndex("daystart"));

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", FeatureFlags.events.uri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", EventSection.sortOrder());
	}

	public static void putCallExtras(Intent intent, int currentWidgetId) {
		String[] columns = CallSection.columns;
		int[] viewIds = CallSection.viewIds;

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.callRow);
		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, viewClickIntentFor(currentWidgetId, FeatureFlags.calls), onClickExtra, 1);
		rowRemoteView.b(ViewIds.row, "setBackgroundResource", Drawables.rowBackground);

		for (int i = 0; i < columns.length; i++) {
			int columnIndex = i;
			rowRemoteView.a(viewIds[i], "setText", columnIndex, 0);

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
		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.taskRow);
		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, ScrollableWidget.viewClickIntentFor(currentWidgetId, FeatureFlags.tasks), ScrollableWidget.onClickExtra, 5);
		rowRemoteView.b(ViewIds.row, "setBackgroundResource", Drawables.rowBackground);

		rowRemoteView.a(ViewIds.title, "setText", 0, 0);
		rowRemoteView.b(ViewIds.title, "setTextColor", App.textColor);
		rowRemoteView.a(ViewIds.title, "setTextSize", textSize);

		rowRemoteView.a(ViewIds.status, "setText", 1, 0);
		rowRemoteView.b(ViewIds.status, "setTextColor", App.textColor);
		rowRemoteView.a(ViewIds.status, "setTextSize", textSize);
		// hide status
		rowRemoteView.a(ViewIds.status, "setVisibility", View.INVISIBLE);
		if (TaskProvider.current() == TaskProvider.GTasks) rowRemoteView.a(ViewIds.colorBar, "setWidth", 3);
		else {
			rowRemoteView.b(ViewIds.colorBar, "setWidth", 10);
			rowRemoteView.a(ViewIds.colorBar, "setBackgroundColor", 2);
		}

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.tasksUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static void putExpandExtras(Intent intent, int currentWidgetId) {
		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.sectionRow);

		rowRemoteView.a(ViewIds.summary, "setClickable", true);
		rowRemoteView.a(ViewIds.summary, viewClickIntent(currentWidgetId, "expand"), onClickExtra, 2);
		rowRemoteView.b(ViewIds.summary, "setBackgroundResource", Drawables.rowBackground);

		rowRemoteView.a(ViewIds.launchIcon, "setClickable", true);
		rowRemoteView.a(ViewIds.launchIcon, viewClickIntent(currentWidgetId, "launch"), onClickExtra, 2);
		rowRemoteView.b(ViewIds.launchIcon, "setBackgroundResource", Drawables.rowBackground);

		rowRemoteView.a(ViewIds.summary, "setText", 1, 0);
		rowRemoteView.b(ViewIds.summary, "setTextColor", App.textColor);
		rowRemoteView.a(ViewIds.summary, "setTextSize", textSize);

		rowRemoteView.a(ViewIds.launchIcon, "setImageResource", 0);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.sectionsUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static void putSmsExtras(Intent intent, int currentWidgetId) {
		String[] columns = SmsSection.columns;
		int[] viewIds = SmsSection.viewIds;

		BoundRemoteViews rowRemoteView = new BoundRemoteViews(Layouts.smsRow);
		Cursor cursor = App.smsSource().query();

		rowRemoteView.a(ViewIds.row, "setClickable", true);
		rowRemoteView.a(ViewIds.row, viewClickIntentFor(currentWidgetId, FeatureFlags.sms), onClickExtra, 0);
		rowRemoteView.b(ViewIds.row, "setBackgroundResource", Drawables.rowBackground);

		for (int i = 0; i < columns.length; i++) {

			int columnIndex = cursor.getColumnIndex(columns[i]);
			int id = viewIds[i];
			if (id == ViewIds.emptyText) rowRemoteView.a(ViewIds.emptyText, "setText", "");
			else if (id == ViewIds.hiddenView) rowRemoteView.b(ViewIds.hiddenView, "setVisibility", View.GONE);
			else {
				rowRemoteView.a(id, "setText", columnIndex, 0);
				rowRemoteView.b(id, "setTextColor", App.textColor);
				rowRemoteView.a(id, "setTextSize", textSize);
			}
		}
		cursor.close();
		rowRemoteView.a(ViewIds.smsDate, "setTextSize", textSize * 0.75f);

		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS", rowRemoteView);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI", DBProvider.smsUri.toString());
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_PROJECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SELECTION_ARGUMENTS", (String) null);
		intent.putExtra("mobi.intuitit.android.hpp.EXTRA_SORT_ORDER", (String) null);
	}

	public static PendingIntent viewClickIntentFor(int appWidgetId, FeatureFlags ffld) {
		return viewClickIntent(appWidgetId, ffld.toString());
	}

	public static PendingIntent viewClickIntent(int appWidgetId, String clickSource) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(Prefs.context);
		Intent intent = new Intent().setComponent(appWidgetManager.getAppWidgetInfo(appWidgetId).provider).setAction("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")
				.putExtra(tabExtra, clickSource).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Unique data so each widget/source gets its own PendingIntent
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		return PendingIntent.getBroadcast(Prefs.context, 0, intent, 0);
	}

}
