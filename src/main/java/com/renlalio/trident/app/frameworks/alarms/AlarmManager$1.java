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

    /**
     * The sensor ended or failed (codes as SensorState.from reads them): expired (5) ends the
     * sensor's wear; insertion failure (3) and termination (6, 8) need the sensor replaced; a
     * transmission error (7) needs it checked. Other codes report no error.
     */
    @Override
    public void accept(MSLibre3SensorErrorEvent t) {
        int code = t.getErrorCode();
        if (code == 5) {
            AlarmManager.f(this$0, true, code, false);
        } else if (code == 3 || code == 6 || code == 8) {
            AlarmManager.f(this$0, false, code, true);
        } else if (code == 7) {
            AlarmManager.f(this$0, false, code, false);
        }
    }
}
