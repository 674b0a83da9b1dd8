package com.renlalio.trident.app.frameworks.alarms;

public class NotifiedAlert {

    public int  alarmId;
    public int  notifyType;
    public int lifeCount;
    /**
     * Stored as a double, unlike the int glucose inputs elsewhere; every int value converts to
     * double exactly.
     */
    public double  glucoseReading;
}
