package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Types of device
 */
public class MSDeviceTypes {
    /**
     * Typeid for physical sensor
     */
    public static final int DEVICE_TYPE_LIBRE3_SENSOR = 3;

    /**
     * Typeid for virtual sensor
     */
    public static final int DEVICE_TYPE_LIBRE3_VIRTUAL = 4;
}
