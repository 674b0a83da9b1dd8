package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Constants of the mobile services.
 */
public class MSConstants {
    /**
     * No error: NewSensorScanViewModel treats any other activation code as an error.
     */
    public static final int ERROR_CODE_NONE = 0;

    /**
     * The Libre 3 sensor's device type.
     */
    public static final int MS_DEVICE_LIBRE3 = MSDeviceTypes.DEVICE_TYPE_LIBRE3_SENSOR;

    /**
     * Lowercase prefix of Libre 3 serial numbers. Its value is not in the tree, so it stays unset.
     */
    public static String SERIAL_NUMBER_PREFIX_LIBRE3;
}
