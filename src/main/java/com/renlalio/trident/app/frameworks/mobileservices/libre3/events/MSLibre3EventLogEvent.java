package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3EventLogEvent extends MSLibre3Event {

    private int index;
    private int eventData;
    private int errorData;
    private int lifeCount;
    private boolean display;

    /**
     * Package-private, unlike the other fields, so code in the same package can replace it later.
     */
    String serialNumber;

    static {
        Loader.l(1785990865);
    }


    public native String getSerialNumber();

    public native int getIndex();

    public native int getEventData();

    public native int getErrorData();

    public native int getLifeCount();

    public native boolean needsDisplay();

    @Override
    public native String toString();


    /**
     * Stored unchanged with no range checks, so index and lifeCount may be any int.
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
