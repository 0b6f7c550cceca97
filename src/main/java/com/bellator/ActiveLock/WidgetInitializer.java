package com.bellator.ActiveLock;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Puts hosted app widgets on the main screen. Their ids are kept, comma-separated, under
 * "hosted_widgets" so the next start restores them; ids whose widget is gone are dropped.
 */
class WidgetInitializer {
	static final String key = "hosted_widgets";
	final ActiveLock activity;

	WidgetInitializer(ActiveLock activity) {
		this.activity = activity;
	}

	static ArrayList<String> saved() {
		String s = Prefs.prefs.getString(key, "");
		ArrayList<String> ids = new ArrayList<String>();
		if (s.length() > 0)
			ids.addAll(Arrays.asList(s.split(",")));
		return ids;
	}

	static void save(ArrayList<String> ids) {
		Prefs.prefs.edit().putString(key, TextUtils.join(",", ids)).commit();
	}

	void restore() {
		ArrayList<String> ids = saved();
		ArrayList<String> kept = new ArrayList<String>();
		for (String id : ids) {
			int appWidgetId = Integer.parseInt(id);
			if (show(appWidgetId))
				kept.add(id);
			else
				activity.widgetHost.deleteAppWidgetId(appWidgetId);
		}
		if (kept.size() != ids.size())
			save(kept);
	}

	void add(int appWidgetId) {
		DebugLog.log("add widget " + appWidgetId);
		if (!show(appWidgetId))
			return;
		ArrayList<String> ids = saved();
		ids.add(String.valueOf(appWidgetId));
		save(ids);
	}

	boolean show(int appWidgetId) {
		AppWidgetProviderInfo info = activity.widgetManager.getAppWidgetInfo(appWidgetId);
		if (info == null)
			return false;
		AppWidgetHostView view = activity.widgetHost.createView(activity, appWidgetId, info);
		((ViewGroup) activity.findViewById(R.id.widgets)).addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return true;
	}
}
