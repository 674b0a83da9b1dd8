package com.renlalio.trident.app.frameworks.mobileservices.libre3;

/**
 * Holds historic data received from sensor.
 */
public class ABT_Historical_Data {

    /**
     * Lifecount of the sensor
     */
    public int lifeCount;

    /**
     * Reading of the sensor
     */
    public int reading;

    /**
     * Data quality error
     */
    public int dqError;
}
