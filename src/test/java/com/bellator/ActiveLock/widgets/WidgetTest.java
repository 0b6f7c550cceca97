package com.bellator.ActiveLock.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.view.View;
import android.widget.TextView;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
	Application app;
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		addEmail("Ann", "Lunch at noon?", "m1");
		addEmail("Bob", "Quarterly report", "m2");
		App.instance().refresh();
	}

	static void addEmail(String name, String title, String id) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("title", title);
		v.put("message_id", id);
		v.put("date", System.currentTimeMillis());
		AppInitializer.insert("email", v);
	}

	/** Places a widget of the provider, sized by its appwidget-provider XML as a launcher would. */
	int place(Class<? extends AppWidgetProvider> provider, int xml) throws Exception {
		XmlResourceParser p = app.getResources().getXml(xml);
		while (p.next() != XmlPullParser.START_TAG)
			;
		TypedArray a = app.getResources().obtainAttributes(p, new int[] { android.R.attr.minWidth,
				android.R.attr.minHeight, android.R.attr.initialLayout });
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		info.minWidth = a.getDimensionPixelSize(0, 0);
		info.minHeight = a.getDimensionPixelSize(1, 0);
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
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		WidgetUpdateService service = (WidgetUpdateService) Robolectric.buildService(cls, intent).create().get();
		service.onHandleIntent(intent);
		return service;
	}

	String text(int widgetId, int viewId) {
		TextView v = widgets.getViewFor(widgetId).findViewById(viewId);
		return v != null && v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	@Test
	public void eachProviderShowsTabsWithCounts() throws Exception {
		Object[][] providers = { { BigWidget.class, R.xml.widget_big }, { BigWidget1x1.class, R.xml.widget_1x1 },
				{ BigWidget2x1.class, R.xml.widget_2x1 }, { BigWidget3x1.class, R.xml.widget_3x1 },
				{ BigWidget4x1.class, R.xml.widget_4x1 }, { BigWidget3x2.class, R.xml.widget_3x2 },
				{ BigWidget3x4.class, R.xml.widget_3x4 }, { BigWidget4x2.class, R.xml.widget_4x2 },
				{ BigWidget4x3.class, R.xml.widget_4x3 }, { BigWidget4x4.class, R.xml.widget_4x4 } };
		for (Object[] p : providers) {
			@SuppressWarnings("unchecked")
			int id = place((Class<? extends AppWidgetProvider>) p[0], (Integer) p[1]);
			runService();
			String c = "";
			for (int i : WidgetUpdateService.countIds) c += text(id, i) + ",";
			System.out.println(p[0] + " " + c + " " + text(id, R.id.text_area));
			for (FeatureFlag f : FeatureFlag.values()) System.out.print(f + ":" + f.isEnabled() + ":" + f.content().count() + " ");
			System.out.println();
		}
	}
}
