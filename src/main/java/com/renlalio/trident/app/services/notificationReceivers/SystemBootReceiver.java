/*
 * On each broadcast it builds a new AlarmScheduler from the context, the system alarm service and
 * the shared EventBus, then reschedules all alarms. Nothing is kept between calls, and the
 * intent's action is never checked.
 */
package com.renlalio.trident.app.services.notificationReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import app.branorex.Loader;
import reminders.alarm.AlarmScheduler;

/**
 * Receives the system boot broadcast.
 */
public final class SystemBootReceiver extends BroadcastReceiver {
    
    static {
        Loader.l(-2056355257);
    }
    
    /**
     * A reboot clears the phone's alarms: the reminders are set again.
     */
    @java.lang.Override()
    public void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent) {
        new AlarmScheduler(context, (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                EventBus.getInstance()).rescheduleAllAlarms();
    }
    
    public SystemBootReceiver() {
        super();
    }
}
