/*
 * Refreshes home-screen widgets from the "mywidgets" records returned by AppInitializer. For each
 * record it turns the stored component string into a ComponentName, asks AppWidgetManager which
 * widget ids exist for it, and broadcasts ACTION_APPWIDGET_UPDATE with those ids to the provider
 * class. Records whose provider has no widget ids are deleted. The work runs on the IntentService
 * worker thread.
 */
package com.bellator.ActiveLock.widgets;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.data.AppInitializer;

public class UpdateWidgets extends IntentService
{
    public UpdateWidgets() {
        super("UpdateWidgets");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        
        // A null cursor means there is nothing to refresh, and the service does nothing.
        Cursor cursor = AppInitializer.query("mywidgets", null);
        if (cursor != null) {
            int component = cursor.getColumnIndex("component");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Components are stored in flattened form; any failure while handling one record
                // is caught below, so the loop moves on to the next record.
                ComponentName componentName = ComponentName.unflattenFromString(cursor.getString(component));
                DebugLog.log("component " +componentName);

                try {
                    int[] ids = widgetManager.getAppWidgetIds(componentName);
                    DebugLog.log("ids.length " +ids.length);
                    // Column 0 of the cursor is read as the row's _id when the stale record is
                    // deleted.
                    if (ids.length == 0) {
                        // db entry is stale. delete from DB
                        AppInitializer.delete("mywidgets", AppInitializer.whereLong("_id", cursor.getLong(0)));
                    }
                    else {
                        // The provider class is loaded by name so that the broadcast is an
                        // explicit intent aimed at that provider alone.
                        Class<?> cls = Class.forName(componentName.getClassName());
                        sendBroadcast(new Intent(this, cls)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }
}
