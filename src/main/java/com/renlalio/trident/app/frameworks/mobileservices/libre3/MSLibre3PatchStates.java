package com.renlalio.trident.app.frameworks.mobileservices.libre3;

/**
 * Defines the various patch states of VSA
 */
public class MSLibre3PatchStates {
    /**
     * Sensor is in manufacturing state
     */
    public static final int PATCH_STATE_MANUFACTURING = 0;

    /**
     * Sensor is activated but not applied to the user
     */
    public static final int PATCH_STATE_STORAGE = 1;

    /**
     * Sensor is detecting whether it is inserted in the user or not
     */
    public static final int PATCH_STATE_INSERTION_DETECTION = 2;

    /**
     * Insertion detection has failed, sensor is no longer usable
     */
    public static final int PATCH_STATE_INSERTION_FAILED = 3;

    /**
     * Sensor is operating normally
     */
    public static final int PATCH_STATE_PAIRED = 4;

    /**
     * Sensor has expired
     */
    public static final int PATCH_STATE_EXPIRED = 5;

    /**
     * Sensor has been successfully terminated
     */
    public static final int PATCH_STATE_TERMINATED_NORMAL = 6;

    /**
     * Sensor has suffered major error and can no longer operate
     */
    public static final int PATCH_STATE_ERROR = 7;

    /**
     * Sensor has been terminated due to error condition
     */
    public static final int PATCH_STATE_ERROR_TERMINATED = 8;
}
