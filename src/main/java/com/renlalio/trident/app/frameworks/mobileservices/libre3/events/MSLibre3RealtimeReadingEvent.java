/*
 * Holds a reading's values as plain fields with getters. Two constructors fill it: the long one
 * stores its 22 arguments field by field, and the sensor-side one takes 23 arguments in a
 * different order, delegates to the long one with the three alarm flags as 0, and then adds the
 * result ranges, the uncapped value and the skipped flag. Only six fields have setters: the three
 * alarm flags, rssi, stateMap and userResultRange. Byte arrays and the Date are kept and returned
 * as the same references, and toString lists every field except skipped.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Arrays;
import java.util.Date;

/**
 * One sensor reading. resultRange, userResultRange, uncappedValueMgDl and skipped are arguments of
 * the second constructor only; rssi and stateMap of neither.
 */
public class MSLibre3RealtimeReadingEvent extends MSLibre3Event {

    private int lifeCount;
    private String serialNumber;
    private int valueMgDl;
    private int projectedGlucose;
    private int rateOfChange;
    private int trend;
    /**
     * Only the second constructor assigns this, so it stays 0 when the first constructor builds
     * the event, and no setter changes it.
     */
    private int resultRange;
    /**
     * The second constructor sets this, and setUserResultRange can replace it later; after the
     * first constructor it is 0 until that setter runs.
     */
    private int userResultRange;
    /**
     * As with resultRange, only the second constructor assigns it; otherwise it stays 0.
     */
    private int uncappedValueMgDl;
    private int historicLifeCount;
    private int historicValueMgDl;
    private int uncappedHistoricValueMgDl;
    /**
     * No constructor sets this, so it reads 0 until setRssi is called.
     */
    private int rssi;
    private int sensorCondition;
    private int temperature;
    private int temperatureRange;

    private boolean backFillInProgress;
    private boolean actionable;

    /**
     * The second constructor passes 0 for all three alarm flags, so on such events they hold 0
     * until their setters run.
     */
    private int alarmEpisodeFlag;
    private int alarmPresentFlag;
    private int alarmRemoveFlag;
    private int dqFlag;
    private int glycemicAlarm;
    private int historicDQFlag;

    /**
     * Date is mutable and is kept by reference, so a caller that changes the passed Date also
     * changes what getLocalTime returns.
     */
    private Date localTime;
    /**
     * Stored and returned without copying, so a caller that changes the array after construction
     * changes this event and its toString output too.
     */
    private byte[] rawData;
    /**
     * This is null until setStateMap runs.
     */
    private byte[] stateMap;
    private boolean skipped;

    private static Object[] $demo$B869567ec(String serialNumber,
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
                                              int trend) {
        return null;
    }

    static {
        Loader.l(-1935195329);
    }

    private static void $demo$E869567ec(Object _this, Object state) {
    }

    /**
     * Assigns each argument to the field of the same name. Fields with no parameter here keep Java
     * defaults (0, false or null) until a setter runs, or until the other constructor, which
     * delegates here, sets them.
     */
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
        this.serialNumber = serialNumber;
        this.lifeCount = lifeCount;
        this.localTime = localTime;
        this.valueMgDl = valueMgDl;
        this.projectedGlucose = projectedGlucose;
        this.rateOfChange = rateOfChange;
        this.temperature = temperature;
        this.actionable = actionable;
        this.alarmEpisodeFlag = alarmEpisodeFlag;
        this.alarmPresentFlag = alarmPresentFlag;
        this.alarmRemoveFlag = alarmRemoveFlag;
        this.dqFlag = dqFlag;
        this.glycemicAlarm = glycemicAlarm;
        this.historicDQFlag = historicDQFlag;
        this.historicLifeCount = historicLifeCount;
        this.historicValueMgDl = historicValueMgDl;
        this.uncappedHistoricValueMgDl = uncappedHistoricValueMgDl;
        this.rawData = rawData;
        this.sensorCondition = sensorCondition;
        this.temperatureRange = temperatureRange;
        this.backFillInProgress = backFillInProgress;
        this.trend = trend;
    }

    /**
     * The reading as the sensor side reports it (libre3VirtualSensor and Libre3BLESensorTest call
     * it in this order): with the result ranges, the uncapped value and whether the reading was
     * skipped.
     */
    public MSLibre3RealtimeReadingEvent(String serialNumber, int lifeCount, Date localTime, int valueMgDl,
                                        int trend, int rateOfChange, int dqFlag, boolean actionable,
                                        int sensorCondition, int glycemicAlarm, int historicLifeCount,
                                        int historicValueMgDl, int historicDQFlag, int resultRange,
                                        int temperatureRange, int temperature, int projectedGlucose,
                                        byte[] rawData, int uncappedValueMgDl, int uncappedHistoricValueMgDl,
                                        boolean backFillInProgress, int userResultRange, boolean skipped) {
        // The two constructors order their arguments differently, so this call maps them by name.
        // For example, a sensor-side call with trend 3 in fifth place and projectedGlucose 140 in
        // seventeenth passes 140 fifth and 3 last here. The three zeros fill alarmEpisodeFlag,
        // alarmPresentFlag and alarmRemoveFlag.
        this(serialNumber, lifeCount, localTime, valueMgDl, projectedGlucose, rateOfChange, temperature,
                actionable, 0, 0, 0, dqFlag, glycemicAlarm, historicDQFlag, historicLifeCount,
                historicValueMgDl, uncappedHistoricValueMgDl, rawData, sensorCondition, temperatureRange,
                backFillInProgress, trend);
        // this() must be the first statement, so these four can only be assigned after it, and the
        // first constructor has no parameters for them.
        this.resultRange = resultRange;
        this.uncappedValueMgDl = uncappedValueMgDl;
        this.userResultRange = userResultRange;
        this.skipped = skipped;
    }

    /**
     * Builds the text by string concatenation. Arrays.toString prints rawData and stateMap byte by
     * byte as signed decimals, such as [1, -2], and prints null for a null array, which is what an
     * unset stateMap shows.
     */
    public String toString() {
        return "MSLibre3RealtimeReadingEvent(lifeCount=" + lifeCount + ", serialNumber=" + serialNumber + ", valueMgDl=" + valueMgDl + ", projectedGlucose=" + projectedGlucose + ", rateOfChange=" + rateOfChange + ", trend=" + trend + ", resultRange=" + resultRange + ", userResultRange=" + userResultRange + ", uncappedValueMgDl=" + uncappedValueMgDl + ", historicLifeCount=" + historicLifeCount + ", historicValueMgDl=" + historicValueMgDl + ", uncappedHistoricValueMgDl=" + uncappedHistoricValueMgDl + ", rssi=" + rssi + ", sensorCondition=" + sensorCondition + ", temperature=" + temperature + ", temperatureRange=" + temperatureRange + ", backFillInProgress=" + backFillInProgress + ", actionable=" + actionable + ", alarmEpisodeFlag=" + alarmEpisodeFlag + ", alarmPresentFlag=" + alarmPresentFlag + ", alarmRemoveFlag=" + alarmRemoveFlag + ", dqFlag=" + dqFlag + ", glycemicAlarm=" + glycemicAlarm + ", historicDQFlag=" + historicDQFlag + ", localTime=" + localTime + ", rawData=" + Arrays.toString(rawData) + ", stateMap=" + Arrays.toString(stateMap) + ")";
    }



    public int getAlarmEpisodeFlag() {
        return alarmEpisodeFlag;
    }

    public int getAlarmPresentFlag() {
        return alarmPresentFlag;
    }

    public int getAlarmRemoveFlag() {
        return alarmRemoveFlag;
    }

    public boolean getBackFillInProgress() {
        return backFillInProgress;
    }

    public int getDqFlag() {
        return dqFlag;
    }

    public int getGlycemicAlarm() {
        return glycemicAlarm;
    }

    public int getHistoricDQFlag() {
        return historicDQFlag;
    }

    public int getHistoricLifeCount() {
        return historicLifeCount;
    }

    public int getHistoricValueMgDl() {
        return historicValueMgDl;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public int getProjectedGlucose() {
        return projectedGlucose;
    }

    public int getRateOfChange() {
        return rateOfChange;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public int getResultRange() {
        return resultRange;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSensorCondition() {
        return sensorCondition;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte[] getStateMap() {
        return stateMap;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTemperatureRange() {
        return temperatureRange;
    }

    public int getTrend() {
        return trend;
    }

    public int getUncappedHistoricValueMgDl() {
        return uncappedHistoricValueMgDl;
    }

    public int getUncappedValueMgDl() {
        return uncappedValueMgDl;
    }

    public int getUserResultRange() {
        return userResultRange;
    }

    public int getValueMgDl() {
        return valueMgDl;
    }

    public boolean getSkipped() {
        return skipped;
    }

    public boolean isActionable() {
        return actionable;
    }

    /**
     * For events built by the second constructor, the alarm setters are the only way to give the
     * flags non-zero values; the first constructor takes the flags as arguments.
     */
    public void setAlarmEpisodeFlag(int alarmEpisodeFlag) {
        this.alarmEpisodeFlag = alarmEpisodeFlag;
    }

    public void setAlarmPresentFlag(int alarmPresentFlag) {
        this.alarmPresentFlag = alarmPresentFlag;
    }

    public void setAlarmRemoveFlag(int alarmRemoveFlag) {
        this.alarmRemoveFlag = alarmRemoveFlag;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Keeps the caller's array reference as given.
     */
    public void setStateMap(byte[] stateMap) {
        this.stateMap = stateMap;
    }

    /**
     * Overwrites whatever value the second constructor stored.
     */
    public void setUserResultRange(int userResultRange) {
        this.userResultRange = userResultRange;
    }
}
