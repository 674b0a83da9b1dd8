/*
 * One event-log entry for a sensor serial: an index, event data, error data, a life count and a
 * display flag. All are set once by the constructor and read back through getters. toString lists
 * every value, serial number last.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3EventLogEvent extends MSLibre3Event {

    private int index;
    private int eventData;
    private int errorData;
    private int lifeCount;
    private boolean display;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or overwrite
     * it without the getter.
     */
    String serialNumber;

    static {
        Loader.l(1785990865);
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public int getIndex() {
        return index;
    }

    public int getEventData() {
        return eventData;
    }

    public int getErrorData() {
        return errorData;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    /**
     * Returns the display flag; the name differs from the field.
     */
    public boolean needsDisplay() {
        return display;
    }

    @Override
    public String toString() {
        return "MSLibre3EventLogEvent(index=" + index + ", eventData=" + eventData + ", errorData=" + errorData + ", lifeCount=" + lifeCount + ", display=" + display + ", serialNumber=" + serialNumber + ")";
    }


    /**
     * serialNumber, declared last, comes first. The other five follow declaration order, so the
     * second argument becomes index and the sixth becomes display.
     */
    public MSLibre3EventLogEvent(String serialNumber, int index, int eventData, int errorData, int lifeCount, boolean display) {
        this.serialNumber = serialNumber;
        this.index = index;
        this.eventData = eventData;
        this.errorData = errorData;
        this.lifeCount = lifeCount;
        this.display = display;
    }
}
