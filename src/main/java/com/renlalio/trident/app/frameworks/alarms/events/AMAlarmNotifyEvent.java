/*
 * Carries one alarm notification as a value fixed at construction: the constructor takes every
 * field and only getters follow. toString gives a one-line summary for logs.
 */
package com.renlalio.trident.app.frameworks.alarms.events;

import java.util.Date;

/**
 * An alarm the engine presents, updates or removes. For glucose alarms currentReading is the
 * reading in mg/dL; for signal loss it is the minutes without a reading. isReplaceSensorError and
 * sensorEndedType only matter for the sensor ended alarm.
 */
public class AMAlarmNotifyEvent extends AMEvent {

    private int notifyType;
    private int alarmId;
    private double currentReading;
    private int trend;
    /**
     * Kept as the caller passed it, and getNotifyDate returns that same object, so changing that
     * Date later changes this event.
     */
    private Date notifyDate;
    private int lifeCount;
    private boolean isReplaceSensorError;
    private int sensorEndedType;

    public AMAlarmNotifyEvent(int notifyType, int alarmId, double currentReading, int trend, Date notifyDate,
                              int lifeCount, boolean isReplaceSensorError, int sensorEndedType) {
        super();
        this.notifyType = notifyType;
        this.alarmId = alarmId;
        this.currentReading = currentReading;
        this.trend = trend;
        this.notifyDate = notifyDate;
        this.lifeCount = lifeCount;
        this.isReplaceSensorError = isReplaceSensorError;
        this.sensorEndedType = sensorEndedType;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public double getCurrentReading() {
        return currentReading;
    }

    public int getTrend() {
        return trend;
    }

    public Date getNotifyDate() {
        return notifyDate;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public boolean isReplaceSensorError() {
        return isReplaceSensorError;
    }

    public int getSensorEndedType() {
        return sensorEndedType;
    }

    @Override
    public String toString() {
        // The line leaves out isReplaceSensorError and sensorEndedType. A null date prints as
        // "Date: null", because string concatenation turns a null reference into that text.
        return "Alarm: " + alarmId + "  Notify Type: " + notifyType + "  Reading: " + currentReading
                + "  Trend: " + trend + "  Life Count: " + lifeCount + "  Date: " + notifyDate;
    }
}
