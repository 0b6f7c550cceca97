/*
 * Schedules and runs background refresh jobs, each identified by an AlarmAction. The static
 * helpers look up an action's repeat interval from its FeatureFlag settings and register the
 * action's PendingIntent with AlarmManager on the elapsed-realtime clock. The first run is
 * immediate, and it repeats only when the interval is positive. When an alarm or a startService
 * call delivers an intent, onHandleIntent maps its action string back to an AlarmAction and runs
 * the matching sync task on the IntentService worker thread. refreshAllSources starts the
 * per-account message syncs, refreshes calls and SMS, lets each feature update if needed, and then
 * requests a widget refresh.
 */
package com.bellator.ActiveLock.data;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.widgets.WidgetUpdateService;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    /**
     * Only the six network-backed actions get an interval from their feature settings; every other
     * action, listed or not, yields 0. With 0, scheduleAction fires the action once and
     * scheduleIfIntervalSet schedules nothing.
     */
    public static long getIntervalMillis(AlarmAction action) {
        long millis = 0;
        switch(action) {

            case UpdateEmail: millis = FeatureFlag.email.updateInterval.getMillis(); break;

            case UpdateCalendar: millis = FeatureFlag.events.updateInterval.getMillis(); break;

            case UpdateFeeds: millis = FeatureFlag.feeds.updateInterval.getMillis(); break;

            case UpdateTweets: millis = FeatureFlag.tweets.updateInterval.getMillis(); break;

            case UpdateFB: millis = FeatureFlag.fb.updateInterval.getMillis(); break;

            case UpdateGV: millis = FeatureFlag.gv.updateInterval.getMillis(); break;

            case GetEMailFromProvider: break;

            case Prune: break;

            case UpdatePhoneDBMsgs: break;

            case UpdateK9Msgs: break;

            case UpdateIfNeeded: break;
        }

        return millis;
    }

    public static void scheduleEmailUpdate(Context context) {
        // Needs at least one network mail account, updates not suppressed, and an interval that is
        // not negative. An interval of 0 still schedules, as a single run.
        if (MailSource.get_from_google.count + MailSource.mail_provider.count > 0 &&
                ! FeatureFlag.email.suppressUpdates && FeatureFlag.email.updateInterval.getMillis() >= 0)
            scheduleAction(context, AlarmAction.UpdateEmail);
    }

    public static void scheduleAction(Context context, AlarmAction action) {
        scheduleAlarm(context, action, getIntervalMillis(action));
    }

    /**
     * Unlike scheduleAction, a zero or negative interval means no alarm at all.
     */
    public static void scheduleIfIntervalSet(Context context, AlarmAction updateAction) {
        long interval = getIntervalMillis(updateAction);
        if (interval > 0)
            scheduleAlarm(context, updateAction, interval);
    }

    public static void scheduleAlarm(Context context, AlarmAction updateAction, long intervalMillis) {
        // With no network mail accounts, the email alarm is dropped and the email error counter is
        // reset to 0. In one-shot mode with no mail_provider accounts, the interval is forced to
        // -1, so it runs once instead of repeating.
        if (updateAction == AlarmAction.UpdateEmail) {
            if (MailSource.get_from_google.count + MailSource.mail_provider.count == 0) {
                DebugLog.log("using phoneDB - ignoring network email update");
                EmailUpdateTask.errorCount = 0;
                return;
            } else if (App.oneShotEmailUpdate && (MailSource.mail_provider.count == 0)) {
                intervalMillis = -1;
            }
        }

        DebugLog.log("SCHEDULE UPDATE "+updateAction+" "+intervalMillis);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        PendingIntent target = updateAction.getPendingIntent();
        // Using now as the trigger time makes the first run immediate. For example, an interval of
        // 900000 runs now and then every 15 minutes, waking the device if needed.
        long now = SystemClock.elapsedRealtime();

        if (intervalMillis > 0) {
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    now, intervalMillis, target);
        } else {
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, target);
        }

    }

    /**
     * Uses the wall clock (RTC) rather than elapsed time, so scheduledTime is an absolute epoch
     * time. The broadcast goes to AlarmReceiver with the Prune action. Setting an alarm with an
     * equal PendingIntent replaces the earlier prune alarm.
     */
    public static void schedulePrune(Context context, long scheduledTime) {
        DebugLog.log("Prune "+scheduledTime);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(AlarmAction.Prune.toString());
        PendingIntent target = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduledTime, target);
    }

    /**
     * Each mail source that has accounts gets its own intent. IntentService queues them and
     * handles them one at a time after the current intent.
     */
    public static void startMessageServices(Context context) {
        if (FeatureFlag.email.isEnabled()) {
            if (MailSource.gmail.count > 0) {
                context.startService(new Intent(context, AlarmService.class).setAction(AlarmAction.UpdatePhoneDBMsgs.toString()));
            }
            if (MailSource.k9.count > 0) {
                context.startService(new Intent(context, AlarmService.class).setAction(AlarmAction.UpdateK9Msgs.toString()));
            }
            if (MailSource.ee.count > 0) {
                context.startService(new Intent(context, AlarmService.class).setAction(AlarmAction.UpdateEEMsgs.toString()));
            }
            if (MailSource.td.count > 0) {
                context.startService(new Intent(context, AlarmService.class).setAction(AlarmAction.UpdateTDMsgs.toString()));
            }
        }
    }

    public static void refreshAllSources(Context context) {
        long now = System.currentTimeMillis();

        startMessageServices(context);

        if (FeatureFlag.calls.isEnabled()) {
            App.getCallLogSource().refresh();
        }
        if (FeatureFlag.sms.isEnabled()) {
            App.getSmsSource().refresh();
        }
        // These run after the message services are started. Each feature decides for itself
        // whether an update is due.
        FeatureFlag.email.updateIfNeeded();
        FeatureFlag.events.updateIfNeeded();
        FeatureFlag.feeds.updateIfNeeded();
        FeatureFlag.tweets.updateIfNeeded();
        FeatureFlag.fb.updateIfNeeded();
        FeatureFlag.gv.updateIfNeeded();

        WidgetUpdateService.requestUpdate(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLog.log("onHandleIntent");
        // An intent with no action is ignored as well.
        if (intent == null) {
            DebugLog.log("AlarmService intent==null");
            return;
        }
        String actionName = intent.getAction();

        if (actionName == null)
            return;

        // valueOf throws IllegalArgumentException for any string that is not exactly an
        // AlarmAction constant name.
        AlarmAction action = AlarmAction.valueOf(actionName);
        DebugLog.log("Action "+action);

        Context context = getApplicationContext();
        switch (action) {
            case UpdateCalendar:
                new CalendarSync(context).run();
                break;

            case UpdateEmail:
                new EmailUpdateTask(context).run();
                break;

            case UpdateFeeds:
                new FeedUpdateTask(context).run();
                break;

            case UpdateTweets:
                new Credentials(context).run();
                break;

            case UpdateFB:
                new FacebookUpdateTask(context).run();
                break;

            case Prune:
                new PruneTask(context).run();
                break;

            case UpdatePhoneDBMsgs:
                PhoneDbSync.sync(context);
                break;

            case UpdateK9Msgs:
                AccountCounter.sync(context);
                break;

            case UpdateEEMsgs:
                EEMessageSync.sync(context);
                break;

            case UpdateTDMsgs:
                AccountStore.sync(context);
                break;

            case GetEMailFromProvider:
                new ProviderEmailTask(context).run();
                break;

            // This re-enters refreshAllSources, whose startService calls queue further intents
            // behind this one on the same service.
            case UpdateIfNeeded:
                AlarmService.refreshAllSources(context);
                break;

            case UpdateGV:
                new GoogleVoiceTask(context).run();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy ALARM SERVICE");
    }
}
