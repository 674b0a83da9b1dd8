/*
 * Alarm event carrying the remaining wear duration, which is set once in the constructor and
 * labelled in minutes by toString, so producers should pass minutes.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

public class AMSensorWearDurationUpdateEvent extends AMEvent {

    private int remainingWearDuration;

    public AMSensorWearDurationUpdateEvent(int remainingWearDuration) {
        super();
        this.remainingWearDuration = remainingWearDuration;
    }

    public int getRemainingWearDuration() {
        return remainingWearDuration;
    }

    @Override
    public String toString() {
        return "Remaining Wear Duration: " + remainingWearDuration + " minutes";
    }
}
