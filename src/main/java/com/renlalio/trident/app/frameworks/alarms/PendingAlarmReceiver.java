/*
 * Schedules and handles sensor ending warning alarms through the system alarm service. The app's
 * AlarmManager singleton supplies the next schedule as a pair of warning id and delay in ms.
 * onReceive announces a due warning on the EventBus, and postNextEndingAlarm then arms a wake-up
 * alarm for whatever comes next. That alarm is keyed by the warning id, so CancelAlarms can cancel
 * it by id.
 */
package com.renlalio.trident.app.frameworks.alarms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import app.branorex.Loader;

public class PendingAlarmReceiver extends BroadcastReceiver {
    private static String TAG;
    private static String INTENT_FIELD_WARN_INTERVAL;

    /**
     * A sensor ending warning is due: the app is told (TridentNotificationsManager posts it) and
     * the next warning is scheduled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = AlarmManager.getInstance();
        Pair<Integer, Integer> schedule = alarmManager.getNextEndingAlarmSchedule();
        // Only a zero delay counts as due; any other delay means the same warning is simply
        // re-armed below.
        if (schedule != null && schedule.second == 0) {
            alarmManager.removeWarningInterval(schedule.first);
            EventBus.getInstance().sendEvent(new AMSensorEndingEvent(schedule.first));
        }
        postNextEndingAlarm(context);
    }

    private static void addEndingAlarm(Context context, int pendingId, int delayMs) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long triggerAt = System.currentTimeMillis() + delayMs;
        PendingIntent pendingIntent = getPendingIntent(context, pendingId);
        // From API 31 exact alarms need permission. Without it an inexact alarm is used, which may
        // fire later but still wakes the device while idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    public static void postNextEndingAlarm(Context context) {
        Pair<Integer, Integer> schedule = AlarmManager.getInstance().getNextEndingAlarmSchedule();
        if (schedule != null) {
            addEndingAlarm(context, schedule.first, schedule.second);
        }
    }

    /** Cancels the sensor ending warnings: 3 days, 1 day and 1 hour ahead. */
    public static void CancelAlarms(Context context) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each lead time is passed as the request id, so only alarms armed with these same ids are
        // cancelled.
        for (int minutes : new int[]{4320, 1440, 60}) {
            alarmManager.cancel(getPendingIntent(context, minutes));
        }
    }

    /**
     * The intent carries no extras, so only the warningId given to AlarmHelpers tells the pending
     * alarms apart.
     */
    private static PendingIntent getPendingIntent(Context context, int warningId) {
        Intent intent = new Intent(context, PendingAlarmReceiver.class);
        return AlarmHelpers.buildPendingIntent(context, intent, warningId,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Static fields TAG and INTENT_FIELD_WARN_INTERVAL are hidden constants and stay unset.
    private static void $xuywzfrcxt$COI() {}

    static {
        Loader.l(-772544627);
        $xuywzfrcxt$COI();
    }
}
