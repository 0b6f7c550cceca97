/*
 * Builds the scrolling list part of a widget's RemoteViews on Honeycomb and later. update lazily
 * makes one shared instance and calls populate, which maps the tab to a RemoteViewsService
 * subclass and list view, shows only that list and binds it to an intent carrying the widget id
 * and tab. Each nested service reads those extras in onGetViewFactory and returns a factory for
 * its feature; FeedService also derives the feed type and list from the tab.
 */
package com.bellator.ActiveLock.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.data.FeedType;
import com.bellator.ExecAssist.R;

class HoneycombScrolling {
    
    static float textSize = 14f;
    /**
     * Created by the first update call on Honeycomb or later; until then hideAllLists leaves views
     * untouched.
     */
    static HoneycombScrolling instance = null;

    public static class EmailService extends RemoteViewsService {
        /**
         * Five column names in the same order as the five view ids below, name through
         * account_name.
         */
        final static String[] columns = {"name", "title", "summary", "formattedDate", "account_name"};
        final static int[] viewIds = {R.id.name, R.id.title, R.id.summary, R.id.issued, R.id.account};
        
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent i) {
            // -1 if the extra is absent; populate puts the widget id on every intent it builds.
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return new EmailViewFactory(this, FeatureFlag.email, id, R.id.email_list);
        }
    }

    public static class EventService extends RemoteViewsService {
        final static String[] columns = {"formattedDate", "title"};
        final static int[] viewIds = {R.id.time, R.id.title};
        
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent i) {
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return new EventViewFactory(this, FeatureFlag.events, id, R.id.event_list);
        }
    }

    public static class TaskService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent i) {
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return new TaskViewFactory(this, FeatureFlag.tasks, id, R.id.task_list);
        }
    }

    public static class FeedService extends RemoteViewsService {
        final static String[] columns = {"source_title", "title", "summary", "formattedDate"};
        final static int[] viewIds = {R.id.source_title, R.id.title, R.id.summary, R.id.published};
        
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent i) {
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            // FeatureFlag.valueOf throws if the "tab" extra is missing or unknown. populate always sets
            // it.
            FeatureFlag tab = FeatureFlag.valueOf(i.getStringExtra("tab"));
            FeedType ft;
            int listId;
            // feeds uses FeedType.rss and fb uses FeedType.fb; any other tab, tweets included,
            // gets FeedType.twitter and the twitter list.
            if (tab == FeatureFlag.feeds) {
                ft = FeedType.rss;
                listId = R.id.rss_list;
            } else if (tab == FeatureFlag.fb) {
                ft = FeedType.fb;
                listId = R.id.fb_list;
            } else {
                ft = FeedType.twitter;
                listId = R.id.twitter_list;
            }
            return new FeedViewFactory(this, tab, id, listId, ft);
        }
    }

    public static class SMSService extends RemoteViewsService {
        @Override
        public RemoteViewsFactory onGetViewFactory(Intent i) {
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return new SmsViewFactory(this, FeatureFlag.sms, id, R.id.sms_list);
        }
    }

    /**
     * Written by selectService and read right after in populate; as fields of the shared instance
     * they hold the last tab's choice.
     */
    int listId = 0;
    Class serviceClass = null;

    /**
     * Every list the layout holds; hideLists sets all seven to GONE before one is shown.
     */
    public static final int[] listIds = new int[]{R.id.email_list, R.id.event_list, R.id.fb_list, R.id.twitter_list, R.id.rss_list, R.id.sms_list, R.id.task_list};
    
    /**
     * On SDKs below Honeycomb nothing happens and no instance is made, since RemoteViews list
     * adapters need API 11.
     */
    public static void update(Context context, RemoteViews v, int id, FeatureFlag tab) {
        if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            if (instance == null) {
                instance = new HoneycombScrolling();
            }
            instance.populate(context, v, id, tab);
        }
    }

    /**
     * fb, tweets and feeds share FeedService and differ only in list id, which FeedService works
     * out again from the tab extra.
     */
    private void selectService(FeatureFlag tab) {
        switch (tab) {
            case email:
                serviceClass = EmailService.class;
                listId = R.id.email_list;
                break;
            case events:
                serviceClass = EventService.class;
                listId = R.id.event_list;
                break;
            case fb:
                serviceClass = FeedService.class;
                listId = R.id.fb_list;
                break;
            case tweets:
                serviceClass = FeedService.class;
                listId = R.id.twitter_list;
                break;
            case feeds:
                serviceClass = FeedService.class;
                listId = R.id.rss_list;
                break;
            case sms:
                serviceClass = SMSService.class;
                listId = R.id.sms_list;
                break;
            case tasks:
                serviceClass = TaskService.class;
                listId = R.id.task_list;
                break;
        }
    }

    public void hideLists(RemoteViews v) {
        for (int i = 0; i < listIds.length; ++i) {
            v.setViewVisibility(listIds[i], View.GONE);
        }
    }

    /**
     * Picks the service and list for tab, shows only that list, and binds it to a service intent
     * keyed by widget id and tab; if no service was chosen the views are left as they were.
     */
    public void populate(Context context, RemoteViews v, int id, FeatureFlag tab) {
            DebugLog.log("HoneycombScrolling update");

        selectService(tab);
        
        if (serviceClass != null) {
            hideLists(v);
            v.setViewVisibility(listId, View.VISIBLE);

            Intent i = new Intent(context, serviceClass);
            i.putExtra("tab", tab.toString());
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // put the extras into the data URI so intents for different widgets stay distinct
            i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));

            // Binds the list view to the service for this widget id; the host asks the service for
            // its rows.
            v.setRemoteAdapter(id, listId, i);
            // Row clicks are filled into this template PendingIntent, built per widget id and tab
            // by ScrollableWidget.viewClickIntentFor.
            v.setPendingIntentTemplate(listId, ScrollableWidget.viewClickIntentFor(id, tab));
        }
    }

    /**
     * With no instance yet, v is left unchanged.
     */
    public static void hideAllLists(RemoteViews v) {
        if (instance != null) {
            instance.hideLists(v);
        }
    }
}
