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

    /**
     * eventData comes before errorData here, which is the reverse of field order. The four ints
     * share one type, so a swapped pair still compiles; match the constructor call exactly.
     */
    private native static Object[] $demo$B10f231d5(String serialNumber, Date eventTimeUTC, int index, int eventData, int errorData, int lifeCount);

    static {
        Loader.l(-2081090782);
    }

    private native static void $demo$E10f231d5(Object _this, Object state);

    public MSLibre3SensorLogEvent(String serialNumber, Date eventTimeUTC, int index, int eventData, int errorData, int lifeCount) {
        super();
        $demo$E10f231d5(this, $demo$B10f231d5(serialNumber, eventTimeUTC, index, eventData, errorData, lifeCount));
    }

    public native int getErrorData();

    public native int getEventData();

    public native Date getEventTimeUTC();

    public native int getIndex();

    public native int getLifeCount();

    public native String getSerialNumber();
}
