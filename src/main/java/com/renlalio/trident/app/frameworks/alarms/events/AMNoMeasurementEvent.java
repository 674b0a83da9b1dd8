/*
 * Alarm event recording when a missing-measurement notice fires and an integer type code. Both are
 * set once in the constructor and exposed through getters and toString for logging.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.Date;

public class AMNoMeasurementEvent extends AMEvent {

    private Date notifyTime;
    private int type;

    public AMNoMeasurementEvent(Date notifyTime, int type) {
        super();
        this.notifyTime = notifyTime;
        this.type = type;
    }

    public Date getNotifyTime() {
        return notifyTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Notify Time: " + notifyTime + "  Type: " + type;
    }
}
