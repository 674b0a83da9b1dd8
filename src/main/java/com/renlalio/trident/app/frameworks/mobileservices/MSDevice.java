/*
 * Pairs a device type with the address under which MSDeviceManager files the device; both are
 * fixed at construction.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * A device the mobile services connect to: its type (MSDeviceTypes) and its address, the handle
 * the app keeps for it (ServiceAdaptor.getDeviceHandle).
 */
public class MSDevice {
    private final int deviceType;
    /**
     * The key of MSDeviceManager's maps, so two MSDevice objects with one address reach the same
     * state machine through sendEvent.
     */
    private final String address;

    public MSDevice(int deviceType, String address) {
        this.deviceType = deviceType;
        this.address = address;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getAddress() {
        return address;
    }
}
