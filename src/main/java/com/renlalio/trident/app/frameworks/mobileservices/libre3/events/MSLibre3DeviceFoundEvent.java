/*
 * Describes a discovered device: discovery time, address, advertised name and rssi. All four are
 * set by the constructor and read through getters, and none can change afterwards.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

public class MSLibre3DeviceFoundEvent extends MSLibre3Event {

    private Date time;
    private String deviceAddress;
    private String deviceName;
    private int rssi;

    static {
        Loader.l(2081160876);
    }

    public Date getTime() {
        return time;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "MSLibre3DeviceFoundEvent(time=" + time + ", deviceAddress=" + deviceAddress + ", deviceName=" + deviceName + ", rssi=" + rssi + ")";
    }

    public MSLibre3DeviceFoundEvent(Date time, String deviceAddress, String deviceName, int rssi) {

        // Clones the Date so the event keeps its own copy, independent of the caller's object. A
        // null time fails here with NullPointerException.
        this.time = (Date) time.clone();
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.rssi = rssi;

    }
}
