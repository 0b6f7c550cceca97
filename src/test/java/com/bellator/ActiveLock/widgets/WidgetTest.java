/*
 * Robolectric tests for the home-screen widgets and the activities and services behind them. place
 * registers a widget with ShadowAppWidgetManager, sized from its appwidget-provider XML.
 * runService then runs, on the test thread, the update service that the provider or a tap last
 * started, and text reads the resulting views. setUp adds two emails, Ann's older one and Bob's
 * newer one, and refreshes App, so every test starts with an email count of 2 and no SMS or
 * events. Further tests cover WidgetPopup, WidgetOptions, Configure, LaunchDialog, ConfirmClear,
 * UpdateWidgets, the row factories and the older launcher broadcast protocol. App.buildType is
 * static, so tearDown resets it.
 */
package com.bellator.ActiveLock.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellator.ActiveLock.AccountRecord;
import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.TabPrefs;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;
import com.bellator.stubs.StandInProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	Application app;
	/**
	 * place, text and tap all reach the rendered widgets through this shadow.
	 */
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The dates 1000 and 2000 make Bob's message the newer one, and the list checks below
		// expect it first.
		addEmail("Ann", "Lunch at noon?", "http://mail.example/m1", 1000);
		addEmail("Bob", "Quarterly report", "http://mail.example/m2", 2000);
		// Without this refresh the new rows would not show in the tab counts.
		App.instance().refresh();
	}

	static void addEmail(String name, String title, String id, long date) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("title", title);
		v.put("message_id", id);
		v.put("date", date);
		AppInitializer.insert("email", v);
	}

	/** Places a widget of the provider, sized by its appwidget-provider XML as a launcher would. */
	int place(Class<? extends AppWidgetProvider> provider, int xml) throws Exception {
		XmlResourceParser p = app.getResources().getXml(xml);
		// Skips to the first start tag, the appwidget-provider root, so the attributes below are
		// read from it.
		while (p.next() != XmlPullParser.START_TAG)
			;
		TypedArray a = app.getResources().obtainAttributes(p, new int[] { android.R.attr.minWidth,
				android.R.attr.minHeight, android.R.attr.initialLayout });
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		// The indices follow the attribute array above: 0 is minWidth, 1 is minHeight, 2 is
		// initialLayout, and each defaults to 0 when absent.
		info.minWidth = a.getDimensionPixelSize(0, 0);
		info.minHeight = a.getDimensionPixelSize(1, 0);
		// createWidget only inflates the initial layout, so the entry it made is given the sized
		// provider info through the shadow's private widgetInfos map. Code that asks
		// AppWidgetManager for this widget's info then sees the XML's minimum size.
		int id = widgets.createWidget(provider, a.getResourceId(2, 0));
		Map<Integer, Object> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
		ReflectionHelpers.setField(infos.get(id), "info", info);
		return id;
	}

	/** Runs the update service the widget (its provider or a tap) last started. */
	@SuppressWarnings("unchecked")
	WidgetUpdateService runService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		// The service class is read from the intent so that subclasses such as
		// BigWidget4x2.UpdateService are built; each one must extend WidgetUpdateService or the
		// cast fails.
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		WidgetUpdateService service = (WidgetUpdateService) Robolectric.buildService(cls, intent).create().get();
		// onHandleIntent is called directly, so the update finishes before this method returns and
		// needs no worker thread.
		service.onHandleIntent(intent);
		return service;
	}

	String text(int widgetId, int viewId) {
		TextView v = widgets.getViewFor(widgetId).findViewById(viewId);
		// A view that is missing from the layout and one that is hidden both give null, so a null
		// check covers layouts that lack the view and layouts that hide it.
		return v != null && v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@After
	public void tearDown() {
		// scrollingListsArePaidFeature sets this static to 8; resetting it keeps that value out of
		// later tests.
		App.buildType = 0;
	}

	void tap(int widgetId, int viewId) {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		// Idling delivers the click's pending intent, so the service or activity it starts is
		// queued before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachProviderShowsTabsWithCounts() throws Exception {
		// Each pair is a provider and the XML it is placed from.
		Object[][] providers = { { BigWidget.class, R.xml.widget_big }, { BigWidget1x1.class, R.xml.widget_1x1 },
				{ BigWidget2x1.class, R.xml.widget_2x1 }, { BigWidget3x1.class, R.xml.widget_3x1 },
				{ BigWidget4x1.class, R.xml.widget_4x1 }, { BigWidget3x2.class, R.xml.widget_3x2 },
				{ BigWidget3x4.class, R.xml.widget_3x4 }, { BigWidget4x2.class, R.xml.widget_4x2 },
				{ BigWidget4x3.class, R.xml.widget_4x3 }, { BigWidget4x4.class, R.xml.widget_4x4 } };
		for (Object[] p : providers) {
			@SuppressWarnings("unchecked")
			int id = place((Class<? extends AppWidgetProvider>) p[0], (Integer) p[1]);
			runService();
			// tabs sms, email, events; the 1x1 shows two icons only, the 2x1 icons only
			assertEquals("0", text(id, R.id.cnt_0));
			assertEquals("2", text(id, R.id.cnt_1));
			// Tabs 0, 1 and 2 are sms, email and events, so the counts expected are 0, 2 and 0.
			assertEquals(p[0] == BigWidget1x1.class ? null : "0", text(id, R.id.cnt_2));
			boolean iconsOnly = p[0] == BigWidget1x1.class || p[0] == BigWidget2x1.class;
			assertEquals(iconsOnly ? null : "No unread messages", text(id, R.id.text_area));
		}
	}

	@Test
	public void themesColoursAndSummary() throws Exception {
		Prefs.prefs.edit().putString("theme", "3").putInt("text_color", 0xffffff00).commit();
		// The colours are reloaded before the widget is placed, so the first update already draws
		// with the new text colour.
		App.reloadWidgetColors();
		int id = place(BigWidget4x2.class, R.xml.widget_4x2);
		runService();
		TextView text = widgets.getViewFor(id).findViewById(R.id.text_area);
		assertEquals(0xffffff00, text.getCurrentTextColor());
		// the themed layouts carry the refresh / mark read commands
		tap(id, R.id.mark_read);
		runService();
		Intent confirm = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetUpdateService.ConfirmClear.class.getName(), confirm.getComponent().getClassName());
		// The action is "sms", the first tab, which stays selected while no tab has been tapped.
		assertEquals("sms", confirm.getAction());

		// with the summary on, its rows show the in-summary tabs, bottom up
		Prefs.prefs.edit().putString("theme", "0").putBoolean("show_summary", true).commit();
		int big = place(BigWidget.class, R.xml.widget_big);
		runService();
		// The placed widget is a new BigWidget under theme "0" with the summary on.
		assertEquals(View.GONE, widgets.getViewFor(big).findViewById(R.id.row2_lo).getVisibility());
		assertTrue(text(big, R.id.row4_summary).contains("Ann: Lunch at noon?"));
	}

	@Test
	public void tapSelectsThenLaunchesAndTextOpensPopup() throws Exception {
		int id = place(BigWidget4x2.class, R.xml.widget_4x2);
		runService();
		tap(id, R.id.tabLo_1);
		runService();
		// After one tap, tab 1 shows the email tab, starting with Bob's newer message.
		assertTrue(text(id, R.id.text_area).startsWith("Bob: Quarterly report"));
		// The tap also stored the selection in the mywidgets row named after the provider, in its
		// button column.
		Cursor c = AppInitializer.query("mywidgets", AppInitializer.whereText("name", "BigWidget4x2"));
		c.moveToFirst();
		assertEquals("email", c.getString(c.getColumnIndex("button")));
		c.close();

		tap(id, R.id.text_area);
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals("email", popup.getAction());

		// the selection is kept: a tap on sms selects it, a second tap launches the SMS app
		tap(id, R.id.tabLo_0);
		runService();
		assertEquals("No unread messages", text(id, R.id.text_area));
		tap(id, R.id.tabLo_0);
		runService();
		// The launch shows up only as the started intent's MIME type.
		assertEquals("vnd.android-dir/mms-sms", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void updateWidgetsResendsAndForgetsRemoved() throws Exception {
		int id = place(BigWidget4x4.class, R.xml.widget_4x4);
		runService();
		ContentValues stale = new ContentValues();
		stale.put("name", "BigWidget3x2");
		stale.put("component", new ComponentName(app, BigWidget3x2.class).flattenToString());
		// A mywidgets row for a provider with no placed widget.
		AppInitializer.insert("mywidgets", stale);

		WidgetUpdateService.requestUpdate(app);
		Intent start = shadowOf(app).getNextStartedService();
		// UpdateWidgets is built from the intent requestUpdate started and run at once.
		Robolectric.buildService(UpdateWidgets.class, start).create().get().onHandleIntent(start);

		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
		assertEquals(BigWidget4x4.class.getName(), update.getComponent().getClassName());
		// The test expects one update broadcast, sent to the placed BigWidget4x4 with its id, and
		// the stale BigWidget3x2 row removed, leaving one row.
		assertEquals(id, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
		Cursor c = AppInitializer.query("mywidgets", null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void popupListsOpensAndCloses() {
		WidgetPopup popup = Robolectric.buildActivity(WidgetPopup.class, new Intent("email")).setup().get();
		ListView list = popup.findViewById(R.id.default_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is Ann's older message, since rows are listed newest first; the click opens
		// her message_id and closes the popup.
		list.performItemClick(null, 1, 1);
		assertEquals("http://mail.example/m1", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());

		ActivityController<WidgetPopup> kept = Robolectric.buildActivity(WidgetPopup.class, new Intent("email")).setup();
		// This is a static flag. The test expects it to spare the popup on the first pause only,
		// so the pause after resuming finishes it.
		AccountRecord.keepPopupOpen = true;
		kept.pause();
		assertFalse(kept.get().isFinishing());
		kept.resume().pause();
		assertTrue(kept.get().isFinishing());

		WidgetPopup other = Robolectric.buildActivity(WidgetPopup.class, new Intent("email")).setup().get();
		// mark_read in the popup starts an activity whose action names the tab, and then finishes
		// the popup.
		other.findViewById(R.id.mark_read).performClick();
		assertEquals("email", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(other.isFinishing());
	}

	@Test
	public void popupCallRowDials() {
		// Registers StandInProvider for the call-log authority so that the "calls" popup can query
		// the inserted missed call.
		Robolectric.setupContentProvider(StandInProvider.class, CallLog.AUTHORITY);
		ContentValues call = new ContentValues();
		call.put("number", "5551234");
		call.put("name", "Ann");
		call.put("type", CallLog.Calls.MISSED_TYPE);
		call.put("date", System.currentTimeMillis() + 1);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		WidgetPopup popup = Robolectric.buildActivity(WidgetPopup.class, new Intent("calls")).setup().get();
		((ListView) popup.findViewById(R.id.default_list)).performItemClick(null, 0, 0);
		// The dialled number is expected in its formatted form.
		assertEquals("tel:555-1234", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void scrollingListsArePaidFeature() throws Exception {
		Prefs.prefs.edit().putBoolean("scroll_if_possible", true).commit();
		int id = place(BigWidget4x2.class, R.xml.widget_4x2);
		runService();
		tap(id, R.id.tabLo_1);
		runService();
		// With buildType 0 the scroll preference is not taken up, so the plain text area still
		// shows.
		assertNotNull(text(id, R.id.text_area));

		App.buildType = 8;
		// Starting the provider's own service directly stands in for the next periodic update.
		app.startService(BigWidget4x2.UpdateService.newIntent(app));
		runService();
		// With buildType 8 the same preference hides the text area and shows the email list
		// instead.
		assertEquals(null, text(id, R.id.text_area));
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.email_list).getVisibility());

		// The factory is driven by hand in RemoteViewsFactory order: create, load the data, then
		// count, build a row and destroy.
		EmailViewFactory rows = new EmailViewFactory(app, FeatureFlag.email, id, R.id.email_list);
		rows.onCreate();
		rows.onDataSetChanged();
		assertEquals(2, rows.getCount());
		View row = rows.getViewAt(0).apply(app, null);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.name)).getText().toString());
		rows.onDestroy();

		// The fill-in intent carries the row's value under onClickExtra; for the events tab, "42"
		// is expected to open that calendar event.
		ScrollableWidget.viewClickIntentFor(id, FeatureFlag.events).send(app, 0, new Intent().putExtra(ScrollableWidget.onClickExtra, "42"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("content://com.android.calendar/events/42", shadowOf(app).getNextStartedActivity().getDataString());

		ContentValues v = new ContentValues();
		v.put("feed_type", "rss");
		// The title carries an HTML entity and the summary a tag, so the row checks below see
		// decoded text.
		v.put("title", "Big &amp; news");
		v.put("summary", "<p>Story A</p>");
		AppInitializer.insert("feeds", v);
		FeedViewFactory feeds = new FeedViewFactory(app, FeatureFlag.feeds, id, R.id.rss_list, FeedType.rss);
		feeds.onDataSetChanged();
		row = feeds.getViewAt(0).apply(app, null);
		assertEquals("Big & news", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// trim absorbs any whitespace that the HTML conversion leaves around the paragraph.
		assertEquals("Story A", ((TextView) row.findViewById(R.id.summary)).getText().toString().trim());
	}

	@Test
	public void widgetColoursSaveOnDoneOnly() {
		ActivityController<WidgetOptions> c = Robolectric.buildActivity(WidgetOptions.class).setup();
		WidgetOptions options = c.get();
		((SeekBar) options.findViewById(R.id.opacity)).setProgress(255);
		((SeekBar) options.findViewById(R.id.red)).setProgress(255);
		options.findViewById(R.id.cancel).performClick();
		// Cancel must not save: bg_color keeps its default of 0.
		assertEquals(0, Prefs.prefs.getInt("bg_color", 0));

		options = Robolectric.buildActivity(WidgetOptions.class).setup().get();
		((SeekBar) options.findViewById(R.id.opacity)).setProgress(255);
		((SeekBar) options.findViewById(R.id.red)).setProgress(255);
		((RadioGroup) options.findViewById(R.id.radio_buttons)).check(R.id.text_color);
		((SeekBar) options.findViewById(R.id.blue)).setProgress(0);
		options.findViewById(R.id.done).performClick();
		assertEquals(0xffff0000, App.backgroundColor);
		assertEquals(0xffffff00, App.textColor);
		// Done puts both colours in App's statics and starts UpdateWidgets so that placed widgets
		// redraw.
		assertEquals(UpdateWidgets.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void configureLaunchDialogAndConfirmClear() {
		Prefs.prefs.edit().putBoolean("scroll_if_possible", true).commit();
		ActivityController<Configure> c = Robolectric.buildActivity(Configure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// The calling package is set before setup because Configure reads it while it is being
		// created.
		shadowOf(c.get()).setCallingPackage("org.example.home");
		Configure configure = c.setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Configure returns RESULT_OK with the widget id echoed and records the host package under
		// TabPrefs.widgetKey(7).
		assertEquals("org.example.home", Prefs.prefs.getString(TabPrefs.widgetKey(7), null));

		LaunchDialog dialog = Robolectric.buildActivity(LaunchDialog.class, new Intent("owner")).setup().get();
		LinearLayout rows = dialog.findViewById(R.id.layout);
		// The last row of the dialog is expected to open ActiveLock and close the dialog.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		assertEquals(ActiveLock.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());

		WidgetUpdateService.ConfirmClear clear = Robolectric.buildActivity(WidgetUpdateService.ConfirmClear.class,
				new Intent("email")).setup().get();
		clear.findViewById(R.id.ok).performClick();
		// Confirming clears the email tab named by the intent's action.
		assertEquals(0, FeatureFlag.email.content().count());
	}

	@Test
	public void oldLauncherScrollingProtocol() throws Exception {
		int id = place(BigWidget4x3.class, R.xml.widget_4x3);
		new BigWidget4x3().onReceive(app, new Intent("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")
				.putExtra(ScrollableWidget.tabExtra, "expand").putExtra(ScrollableWidget.onClickExtra, "email"));
		assertEquals("email", shadowOf(app).getNextStartedActivity().getAction());
		new BigWidget4x3().onReceive(app, new Intent("mobi.intuitit.android.hpp.ACTION_VIEW_CLICK")
				.putExtra(ScrollableWidget.tabExtra, "owner").putExtra(ScrollableWidget.onClickExtra, ""));
		// An "owner" click with an empty value starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		ScrollableWidget.sendScrollWidgetStart(app, id, FeatureFlag.email);
		Intent start = shadowOf(app).getBroadcastIntents().get(0);
		// The start broadcast points the launcher at the email tab's content URI and carries the
		// row layout as a parcelable.
		assertEquals(FeatureFlag.email.contentUri.toString(), start.getStringExtra("mobi.intuitit.android.hpp.EXTRA_DATA_URI"));
		assertNotNull(start.getParcelableExtra("mobi.intuitit.android.hpp.EXTRA_ITEM_LAYOUT_REMOTEVIEWS"));
	}
}
