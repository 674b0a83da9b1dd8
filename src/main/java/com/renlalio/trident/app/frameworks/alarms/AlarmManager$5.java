package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEndEvent;

import app.branorex.Loader;

import io.reactivex.functions.Consumer;

/**
 * Handler for the end of historical reading processing.
 */
class AlarmManager$5 implements Consumer<MSLibre3HistoricalReadingEndEvent> {

    final AlarmManager this$0;

    static {
        Loader.l(1876469740);
    }

    AlarmManager$5(AlarmManager alarmManager) {
        this.this$0 = alarmManager;
    }

    /**
     * Receives the event marking the end of historical reading processing, which is
     * separate from the per-reading events that AlarmManager$4 handles.
     */
    @Override
    public void accept(MSLibre3HistoricalReadingEndEvent t) {
        if (AlarmManager.c(this$0)) {
            AlarmManager.b(this$0).StopHistoricalDataProcess();
            AlarmManager.d(this$0, false);
        }
    }
}
