package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

/**
 * Snapshot of activation data, set once in the constructor. The class has no setters.
 */
public class MSLibre3DeviceActivatedEvent extends MSLibre3Event {

    private int status;
    private String serialNumber;
    private String deviceUID;
    private int deviceType;
    private int generation;
    private int localization;
    private String fwVersion;
    private Date activationDateUTC;
    private int productType;
    private int securityVersion;
    private int warmupDuration;
    private long readerID;
    private double timerAcceleration;
    private byte[] blePin;
    private int wearDuration;
    private boolean isBootStrapped;

    static {
        Loader.l(-1788363936);
    }

    public native int getStatus();

    public native String getSerialNumber();

    public native String getDeviceUID();

    public native int getDeviceType();

    public native int getGeneration();

    public native int getLocalization();

    public native String getFwVersion();

    public native Date getActivationDateUTC();

    public native int getProductType();

    public native int getSecurityVersion();

    public native int getWarmupDuration();

    public native long getReaderID();

    public native double getTimerAcceleration();

    public native byte[] getBlePin();

    public native int getWearDuration();

    public native boolean isBootStrappedEvent();

    @Override
    public native String toString();

    public native boolean isPatchInWarmup();

    /**
     * Sixteen positional parameters, with several adjacent ints. A swapped argument compiles
     * without error.
     */
    public MSLibre3DeviceActivatedEvent(int status, String serialNumber, String deviceUID, int deviceType, int generation, int localization, String fwVersion, Date activationDateUTC,
                                        int productType, int securityVersion, int warmupDuration, long readerID, double timerAcceleration, byte[] blePin, int wearDuration, boolean isBootStrapped) {
        this.status = status;
        this.serialNumber = serialNumber;
        this.deviceUID = deviceUID;
        this.deviceType = deviceType;
        this.generation = generation;
        this.localization = localization;
        this.fwVersion = fwVersion;
        // Stored by reference, not cloned, so this event shares state with the caller's Date.
        this.activationDateUTC = activationDateUTC;
        this.productType = productType;
        this.securityVersion = securityVersion;
        this.warmupDuration = warmupDuration;
        this.readerID = readerID;
        this.timerAcceleration = timerAcceleration;
        // The blePin array is shared with the caller, so later writes to it change this event too.
        this.blePin = blePin;
        this.wearDuration = wearDuration;
        this.isBootStrapped = isBootStrapped;

    }
}
