package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for historical reading events.
 */
class AlarmManager$4 implements Consumer<MSLibre3HistoricalReadingEvent> {

    final AlarmManager this$0;

    static {
        Loader.l(-18865503);
    }

    AlarmManager$4(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    /**
     * Native. The type parameter guarantees that only MSLibre3HistoricalReadingEvent values are
     * passed in.
     */
    @Override
    public native void accept(MSLibre3HistoricalReadingEvent t);
}
