package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Specific error codes from sensor.
 */
public class MSErrorConstants {

    /**
     * Sensor environmental status.
     */
    public static final int SENSOR_ERROR_TOO_HOT = 10;
    /**
     * Sensor environmental status.
     */
    public static final int SENSOR_ERROR_TOO_COLD = 11;
    /**
     * Sensor ESA error
     */
    public static final int SENSOR_ERROR_ESA = 13;
    /**
     * Sensor Invalid Data
     */
    public static final int SENSOR_INVALID_DATA = 15;
}
