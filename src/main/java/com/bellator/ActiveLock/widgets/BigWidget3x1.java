package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.bellator.ActiveLock.DebugLog;

public class BigWidget3x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.log("widget onUpdate");
        // appWidgetIds is ignored. Each update request just starts UpdateService from the
        // application context.
        context.startService(UpdateService.newIntent(context.getApplicationContext()));
    }
}
