package com.renlalio.trident.app.services.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlalio.trident.app.frameworks.alarms.AlarmManager;
import com.renlalio.trident.app.frameworks.eventbus.EventBus;

import app.branorex.Loader;
import reminders.alarm.AlarmScheduler;

public final class TimeZoneChangedReceiver extends BroadcastReceiver {

    private String TAG;

    static {
        Loader.l(-1576723659);
    }

    private static Object[] $xuywzfrcxt$B141811ae() { return null; }

    private static void $xuywzfrcxt$E141811ae(Object instance, Object state) {}
    /**
     * The time zone changed: the alarm engine times its checks and sensor ending warnings anew,
     * and the reminders, set in local time, are set again.
     */
    @Override
    public void onReceive(final Context context, final Intent inserted) {
        AlarmManager.getInstance().applyTimeChange();
        new AlarmScheduler(context, (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                EventBus.getInstance()).rescheduleReminders();
    }

    public final String getTAG() {
        return TAG;
    }

    public TimeZoneChangedReceiver() {
        super();
        Object[] state = $xuywzfrcxt$B141811ae();
        // The protector's constructor hooks: no-ops.
        $xuywzfrcxt$E141811ae(this, state);
    }
}
