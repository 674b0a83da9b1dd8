package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for sensor error events.
 */
class AlarmManager$1 implements Consumer<MSLibre3SensorErrorEvent> {

    /**
     * Final and set once in the constructor. The handler keeps this manager reachable for as long
     * as the handler itself is reachable.
     */
    final AlarmManager this$0;

    static {
        Loader.l(1448982351);
    }

    AlarmManager$1(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    @Override
    public native void accept(MSLibre3SensorErrorEvent t);
}
