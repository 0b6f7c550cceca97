/*
 * Widget configuration screen that decides whether a newly placed widget may scroll and stores
 * that choice. The result is set to RESULT_CANCELED first, so leaving without a choice reports a
 * cancelled setup to the host. Without the scroll_if_possible preference it saves no scrolling at
 * once; on Honeycomb or later it saves scrolling at once; on older versions a dialog asks the user
 * and its buttons come back to onClick. Each choice ends in saveAndFinish, which stores it and
 * returns RESULT_OK with the widget id.
 */
package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.TabPrefs;
import com.bellator.ActiveLock.prefs.Prefs;

public class Configure extends Activity implements DialogInterface.OnClickListener {

    /**
     * Stays 0 if the intent has no extras, and is INVALID_APPWIDGET_ID if the extras lack the id.
     */
    private int widgetId;
    private String callingPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.log("Configure " + getCallingPackage());
        setResult(RESULT_CANCELED);

        final Intent intent = getIntent();
        final Bundle exts = intent.getExtras();
        if (exts != null) {
            widgetId = exts.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // the host that asked to configure this widget
        callingPackage = getCallingPackage();
        if (!Prefs.prefs.getBoolean("scroll_if_possible", false)) {
            saveAndFinish(false);
        } else if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // on Honeycomb and later no data access has to be granted
            saveAndFinish(true);
        } else {
            String message = "If " + callingPackage + " supports scrollable widgets, then you may enable scrolling"
                    + " for this widget by granting Executive Assistant permission to share your data with " + callingPackage + ".\n\n"
                    + "Press 'Grant' to allow " + callingPackage + " to access all of the data to be displayed on the widget. "
                    + "Press 'No scrolling' to disable scrolling for this widget or if scrolling is not supported.";
            AlertDialog ad = new AlertDialog.Builder(this).setTitle("Optional permission for scrolling")
                    .setMessage(message).setPositiveButton("Grant", this).setNegativeButton("No scrolling", this).create();
            ad.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void saveAndFinish(boolean scroll) {
        // The widget's key holds the host package when scrolling is allowed and null when not.
        Prefs.prefs.edit().putString(TabPrefs.widgetKey(widgetId), scroll ? callingPackage : null).commit();
        // The host expects the widget id back in EXTRA_APPWIDGET_ID together with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DebugLog.log("Granted");
            saveAndFinish(true);
        } else {
            DebugLog.log("Denied");
            saveAndFinish(false);
        }
        finish();
    }
}
