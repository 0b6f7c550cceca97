package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.bellator.ActiveLock.DebugLog;

public class BigWidget4x3 extends ScrollableWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.log("widget onUpdate");
        // appWidgetIds is ignored. Every update only starts UpdateService from the application
        // context.
        context.startService(UpdateService.newIntent(context.getApplicationContext()));
    }
}
