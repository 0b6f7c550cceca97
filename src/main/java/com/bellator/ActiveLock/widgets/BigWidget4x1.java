/*
 * Plain AppWidgetProvider, not a ScrollableWidget, whose onUpdate ignores the given ids and starts
 * its nested UpdateService with half_height set and max_tabs 8.
 */
package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class BigWidget4x1 extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.log("widget onUpdate");
        context.startService(UpdateService.newIntent(context.getApplicationContext()));
    }

    /** Updates the BigWidget4x1 widgets: half height, eight tabs. */
    public static class UpdateService extends WidgetUpdateService {
        static Intent newIntent(Context context) {
            // createClickIntent reuses this builder, so clicks restart the service with the same
            // half_height and max_tabs extras.
            return new Intent(context, UpdateService.class).putExtra("half_height", true).putExtra("max_tabs", 8);
        }

        @Override
        ComponentName getWidgetComponent() {
            // Identifies BigWidget4x1 as the component this service works for.
            return new ComponentName(this, BigWidget4x1.class);
        }

        @Override
        Intent createClickIntent() {
            return newIntent(this);
        }
    }
}
