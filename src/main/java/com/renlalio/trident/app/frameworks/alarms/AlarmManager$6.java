package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for alarm config changes.
 */
class AlarmManager$6 implements Consumer<CFAlarmConfigModifiedEvent> {

    final AlarmManager this$0;

    static {
        Loader.l(897848594);
    }

    AlarmManager$6(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    /**
     * AlarmManager.g(manager) gives handlers in this package a route to
     * updateAlarmThresholdFromEvent().
     */
    @Override
    public void accept(CFAlarmConfigModifiedEvent t) {
        AlarmManager.g(this$0);
    }
}
