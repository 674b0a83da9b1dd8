/*
 * Alarm event with no fields, signalling that warmup is complete; its text form carries no
 * details.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

public class AMSensorWarmupCompleteEvent extends AMEvent {

    public AMSensorWarmupCompleteEvent() {
        super();
    }

    @Override
    public String toString() {
        return "";
    }
}
