/*
 * Alarm event reporting that a sensor is still warming up, with the minutes left fixed at
 * construction and exposed through a getter and toString.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

public class AMSensorWarmingUpEvent extends AMEvent {

    private int remainingMinutes;

    public AMSensorWarmingUpEvent(int remainingMinutes) {
        super();
        this.remainingMinutes = remainingMinutes;
    }

    public int getRemainingMinutes() {
        return remainingMinutes;
    }

    @Override
    public String toString() {
        return "Remaining Minutes: " + remainingMinutes;
    }
}
