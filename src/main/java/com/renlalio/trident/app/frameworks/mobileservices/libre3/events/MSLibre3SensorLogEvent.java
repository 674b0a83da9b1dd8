/*
 * Holds one log entry: serial number, event time, index, event data, error data and life count.
 * The constructor sets each of them, each is read through a getter, and there are no setters.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

public class MSLibre3SensorLogEvent extends MSLibre3Event {

    private int errorData;
    private int eventData;
    private Date eventTimeUTC;
    private int index;
    private int lifeCount;
    private String serialNumber;

    private static Object[] $demo$B10f231d5(String serialNumber, Date eventTimeUTC, int index, int eventData, int errorData, int lifeCount) {
        return null;
    }

    static {
        Loader.l(-2081090782);
    }

    private static void $demo$E10f231d5(Object _this, Object state) {
    }

    /**
     * The parameter order is serialNumber, eventTimeUTC, index, eventData, errorData, lifeCount,
     * which is not the field order. Four of these are ints, so a swapped pair still compiles.
     */
    public MSLibre3SensorLogEvent(String serialNumber, Date eventTimeUTC, int index, int eventData, int errorData, int lifeCount) {
        super();
        $demo$E10f231d5(this, $demo$B10f231d5(serialNumber, eventTimeUTC, index, eventData, errorData, lifeCount));
        this.serialNumber = serialNumber;
        this.eventTimeUTC = eventTimeUTC;
        this.index = index;
        this.eventData = eventData;
        this.errorData = errorData;
        this.lifeCount = lifeCount;
    }

    public int getErrorData() {
        return errorData;
    }

    public int getEventData() {
        return eventData;
    }

    /**
     * Returns the Date the constructor received, not a copy, so changing it changes this event's
     * time.
     */
    public Date getEventTimeUTC() {
        return eventTimeUTC;
    }

    public int getIndex() {
        return index;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
