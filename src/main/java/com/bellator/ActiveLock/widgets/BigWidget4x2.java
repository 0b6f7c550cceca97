/*
 * Scrollable app widget that logs when its first instance is added and its last removed, and whose
 * onUpdate ignores the given ids and starts its nested UpdateService with no extras.
 */
package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bellator.ActiveLock.DebugLog;

public class BigWidget4x2 extends ScrollableWidget {

    @Override
    public void onDisabled(Context context) {
        // super runs first so whatever ScrollableWidget does for this event happens before the log
        // line.
        super.onDisabled(context);
        DebugLog.log("onDisable " + getClass().getCanonicalName());
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLog.log("onEnable " + getClass().getCanonicalName());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DebugLog.log("widget onUpdate");
        context.startService(UpdateService.newIntent(context.getApplicationContext()));
    }

    /** Updates the BigWidget4x2 widgets. */
    public static class UpdateService extends WidgetUpdateService {
        static Intent newIntent(Context context) {
            return new Intent(context, UpdateService.class);
        }

        @Override
        ComponentName getWidgetComponent() {
            // Tells the shared WidgetUpdateService code that BigWidget4x2 is the provider it works
            // for.
            return new ComponentName(this, BigWidget4x2.class);
        }

        @Override
        Intent createClickIntent() {
            // Clicks use the same extra-free service intent as updates, so a click runs this
            // service again.
            return newIntent(this);
        }
    }
}
