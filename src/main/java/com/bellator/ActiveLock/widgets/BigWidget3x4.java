/*
 * Scrollable app widget whose onUpdate ignores the given ids and starts its nested UpdateService
 * with no extras.
 */
package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class BigWidget3x4 extends ScrollableWidget {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.log("widget onUpdate");
        context.startService(UpdateService.newIntent(context.getApplicationContext()));
    }

    /** Updates the BigWidget3x4 widgets. */
    public static class UpdateService extends WidgetUpdateService {
        static Intent newIntent(Context context) {
            return new Intent(context, UpdateService.class);
        }

        @Override
        ComponentName getWidgetComponent() {
            // Tells the shared WidgetUpdateService code that BigWidget3x4 is the provider it works
            // for.
            return new ComponentName(this, BigWidget3x4.class);
        }

        @Override
        Intent createClickIntent() {
            // Clicks use the same extra-free service intent as updates, so a click runs this
            // service again.
            return newIntent(this);
        }
    }
}
