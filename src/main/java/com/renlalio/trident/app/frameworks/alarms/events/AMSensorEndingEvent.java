/*
 * Serializable alarm event warning that a sensor is about to end, holding the remaining minutes
 * given at construction and showing them in toString.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.io.Serializable;

public class AMSensorEndingEvent extends AMEvent implements Serializable {

    private int remainingMinutes;

    public AMSensorEndingEvent(int remainingMinutes) {
        super();
        this.remainingMinutes = remainingMinutes;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    @Override
    public String toString() {
        return "Remaining minutes: " + remainingMinutes;
    }
}
