package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent;

import demo.Loader;

import j5.g_2;

/**
 * Handler for alarm config changes.
 */
class AlarmManager$6 implements g_2<CFAlarmConfigModifiedEvent> {

    final AlarmManager this$0;

    static {
        Loader.l(897848594);
    }

    AlarmManager$6(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    /**
     * Native. AlarmManager.g(manager) gives handlers in this package a route to
     * updateAlarmThresholdFromEvent().
     */
    @Override
    public native void accept(CFAlarmConfigModifiedEvent t);
}
