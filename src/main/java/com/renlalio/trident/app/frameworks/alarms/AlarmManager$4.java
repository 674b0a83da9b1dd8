package com.renlalio.trident.app.frameworks.alarms;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent;

import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3BackFillData;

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
     * The type parameter guarantees that only MSLibre3HistoricalReadingEvent values are
     * passed in.
     */
    @Override
    public void accept(MSLibre3HistoricalReadingEvent t) {
        AlarmCRLInterface crlInterface = AlarmManager.b(this$0);
        if (!AlarmManager.c(this$0)) {
            AlarmManager.d(this$0, true);
            crlInterface.StartHistoricalDataProcess(AppClock.currentTimeMillis());
        }
        libre3BackFillData[] readings = t.getData();
        if (readings != null) {
            for (libre3BackFillData reading : readings) {
                crlInterface.ProcessHistoricalReading(reading.getReadingTime().getTime(), reading.getValueMgDl(), 0);
            }
        }
    }
}
