/*
 * Public-field record of one glucose reading: the current value and lifeCount paired with a
 * historical value, plus trend, projection, temperature, alarm and range status fields. It has no
 * logic, so callers fill and read the fields directly.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public class ABT_GlucoseData {
    public byte[]fastData;
    public int lifeCount;
    public int readingMgDl;
    public int historicalLifeCount;
    public int historicalReading;
    public long dqError;
    public long historicalReadingDQError;
    public int rateOfChange;
    public int trend;
    public int projectedGlucose;
    public int esaDuration;
    public int actionableStatus;
    public int temperature;
    public int temperatureStatus;
    public int uncappedCurrentMgDl;
    public int uncappedHistoricMgDl;
    public int glycemicAlarmStatus;
    public int resultRangeStatus;
    public int sensorCondition;
    public int historicResultRangeStatus;
}
