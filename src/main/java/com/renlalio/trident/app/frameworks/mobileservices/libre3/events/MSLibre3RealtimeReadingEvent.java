package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

/**
 * One sensor reading. resultRange, userResultRange, uncappedValueMgDl, rssi and stateMap are not
 * constructor arguments, so the constructor gives them no value of its own.
 */
public class MSLibre3RealtimeReadingEvent extends MSLibre3Event {

    private int lifeCount;
    private String serialNumber;
    private int valueMgDl;
    private int projectedGlucose;
    private int rateOfChange;
    private int trend;
    private int resultRange;
    private int userResultRange;
    /**
     * Unlike uncappedHistoricValueMgDl, this is not a constructor argument and has no setter.
     */
    private int uncappedValueMgDl;
    private int historicLifeCount;
    private int historicValueMgDl;
    private int uncappedHistoricValueMgDl;
    private int rssi;
    private int sensorCondition;
    private int temperature;
    private int temperatureRange;

    private boolean backFillInProgress;
    private boolean actionable;

    private int alarmEpisodeFlag;
    private int alarmPresentFlag;
    private int alarmRemoveFlag;
    private int dqFlag;
    private int glycemicAlarm;
    private int historicDQFlag;

    private Date localTime;
    private byte[] rawData;
    private byte[] stateMap;

    /**
     * Takes the constructor's 22 arguments in the same order and types. A native method is matched
     * by name and descriptor, so any change to this list must be repeated in the constructor call
     * and in the native implementation.
     */
    private native static Object[] $demo$B869567ec(String serialNumber,
                                              int lifeCount,
                                              Date localTime,
                                              int valueMgDl,
                                              int projectedGlucose,
                                              int rateOfChange,
                                              int temperature,

                                              boolean actionable,

                                              int alarmEpisodeFlag,
                                              int alarmPresentFlag,
                                              int alarmRemoveFlag,
                                              int dqFlag,
                                              int glycemicAlarm,
                                              int historicDQFlag,
                                              int historicLifeCount,
                                              int historicValueMgDl,
                                              int uncappedHistoricValueMgDl,
                                              byte[] rawData,
                                              int sensorCondition,
                                              int temperatureRange,
                                              boolean backFillInProgress,
                                              int trend);

    static {
        // Runs once at class initialisation, before any constructor or static method here. A
        // native method called before its implementation is linked throws UnsatisfiedLinkError.
        Loader.l(-1935195329);
    }

    private native static void $demo$E869567ec(Object _this, Object state);

    public MSLibre3RealtimeReadingEvent(String serialNumber,
                                        int lifeCount,
                                        Date localTime,
                                        int valueMgDl,
                                        int projectedGlucose,
                                        int rateOfChange,
                                        int temperature,

                                        boolean actionable,

                                        int alarmEpisodeFlag,
                                        int alarmPresentFlag,
                                        int alarmRemoveFlag,
                                        int dqFlag,
                                        int glycemicAlarm,
                                        int historicDQFlag,
                                        int historicLifeCount,
                                        int historicValueMgDl,
                                        int uncappedHistoricValueMgDl,
                                        byte[] rawData,
                                        int sensorCondition,
                                        int temperatureRange,
                                        boolean backFillInProgress,
                                        int trend){
        super();
        // super() must return first so that $demo$E869567ec gets a fully built base object. Java
        // evaluates $demo$B869567ec as an argument, so it always runs before $demo$E869567ec.
        $demo$E869567ec(this, $demo$B869567ec(serialNumber,
                                     lifeCount,
                                     localTime,
                                     valueMgDl,
                                     projectedGlucose,
                                     rateOfChange,
                                     temperature,

                                     actionable,

                                     alarmEpisodeFlag,
                                     alarmPresentFlag,
                                     alarmRemoveFlag,
                                     dqFlag,
                                     glycemicAlarm,
                                     historicDQFlag,
                                     historicLifeCount,
                                     historicValueMgDl,
                                     uncappedHistoricValueMgDl,
                                     rawData,
                                     sensorCondition,
                                     temperatureRange,
                                     backFillInProgress,
                                     trend));
    }

    public native String toString();



    public native int getAlarmEpisodeFlag();

    public native int getAlarmPresentFlag();

    public native int getAlarmRemoveFlag();

    public native boolean getBackFillInProgress();

    public native int getDqFlag();

    public native int getGlycemicAlarm();

    public native int getHistoricDQFlag();

    public native int getHistoricLifeCount();

    public native int getHistoricValueMgDl();

    public native int getLifeCount();

    public native Date getLocalTime();

    public native int getProjectedGlucose();

    public native int getRateOfChange();

    public native byte[] getRawData();

    /**
     * Neither a constructor argument nor settable from Java.
     */
    public native int getResultRange();

    public native int getRssi();

    public native int getSensorCondition();

    public native String getSerialNumber();

    public native byte[] getStateMap();

    public native int getTemperature();

    public native int getTemperatureRange();

    public native int getTrend();

    public native int getUncappedHistoricValueMgDl();

    public native int getUncappedValueMgDl();

    public native int getUserResultRange();

    public native int getValueMgDl();

    public native boolean isActionable();

    /**
     * Only the three alarm flags, rssi, stateMap and userResultRange have setters; no other value
     * here can be set after construction.
     */
    public native void setAlarmEpisodeFlag(int alarmEpisodeFlag);

    public native void setAlarmPresentFlag(int alarmPresentFlag);

    public native void setAlarmRemoveFlag(int alarmRemoveFlag);

    public native void setRssi(int rssi);

    public native void setStateMap(byte[] stateMap);

    public native void setUserResultRange(int userResultRange);
}
