/*
 * Snapshot of a sensor's activation data: identity values such as serial, UID, type and
 * generation, plus firmware version, activation time, wear and warm-up durations, status and
 * security details. The constructor copies sixteen arguments into sixteen private fields. Apart
 * from plain getters, isPatchInWarmup derives a flag from status. toString renders every field,
 * with the BLE pin passed through Arrays.toString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Arrays;
import java.util.Date;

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

    public int getStatus() {
        return status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceUID() {
        return deviceUID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getGeneration() {
        return generation;
    }

    public int getLocalization() {
        return localization;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public Date getActivationDateUTC() {
        return activationDateUTC;
    }

    public int getProductType() {
        return productType;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public int getWarmupDuration() {
        return warmupDuration;
    }

    public long getReaderID() {
        return readerID;
    }

    public double getTimerAcceleration() {
        return timerAcceleration;
    }

    public byte[] getBlePin() {
        return blePin;
    }

    public int getWearDuration() {
        return wearDuration;
    }

    /**
     * The getter name differs from the field: isBootStrappedEvent returns isBootStrapped.
     */
    public boolean isBootStrappedEvent() {
        return isBootStrapped;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the pin bytes as signed values, for example [1, -2].
        // Concatenating the array directly would give only its type and hash code.
        return "MSLibre3DeviceActivatedEvent(status=" + status + ", serialNumber=" + serialNumber + ", deviceUID=" + deviceUID + ", deviceType=" + deviceType + ", generation=" + generation + ", localization=" + localization + ", fwVersion=" + fwVersion + ", activationDateUTC=" + activationDateUTC + ", productType=" + productType + ", securityVersion=" + securityVersion + ", warmupDuration=" + warmupDuration + ", readerID=" + readerID + ", timerAcceleration=" + timerAcceleration + ", blePin=" + Arrays.toString(blePin) + ", wearDuration=" + wearDuration + ", isBootStrapped=" + isBootStrapped + ")";
    }

    /**
     * Only two status values give true. A status of 162 (0xA2) or 163 (0xA3) returns true, while
     * 0xA4 or 0 returns false.
     */
    public boolean isPatchInWarmup() {
        // A2,A3 are state during warmup (as MSLibre3ActivationResponse reads the patch state).
        return status == 0xA2 || status == 0xA3;
    }

    /**
     * Parameter order differs from field declaration order: deviceType comes first and status
     * eleventh. Many adjacent parameters are ints, so a swapped pair compiles without error and
     * must be caught by matching this signature exactly.
     */
    public MSLibre3DeviceActivatedEvent(int deviceType, String serialNumber, String deviceUID, int productType, int localization, int generation, String fwVersion, Date activationDateUTC,
                                        int wearDuration, int warmupDuration, int status, long readerID, double timerAcceleration, byte[] blePin, int securityVersion, boolean isBootStrapped) {
        this.status = status;
        this.serialNumber = serialNumber;
        this.deviceUID = deviceUID;
        this.deviceType = deviceType;
        this.generation = generation;
        this.localization = localization;
        this.fwVersion = fwVersion;
        // The activation Date is stored as passed, without the clone made in the connect, found
        // and disconnect events, so caller and event share one Date object.
        this.activationDateUTC = activationDateUTC;
        this.productType = productType;
        this.securityVersion = securityVersion;
        this.warmupDuration = warmupDuration;
        this.readerID = readerID;
        this.timerAcceleration = timerAcceleration;
        // The pin array is kept by reference, and getBlePin returns that same array.
        this.blePin = blePin;
        this.wearDuration = wearDuration;
        this.isBootStrapped = isBootStrapped;

    }
}
