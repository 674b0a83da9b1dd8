package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

public class MSLibre3ConnectedEvent extends MSLibre3Event {

    private Date time;
    private String serialNumber;
    private String deviceAddress;
    private int rssi;

    static {
        Loader.l(-124789817);
    }

    public native Date getTime();

    public native String getSerialNumber();

    public native String getDeviceAddress();

    public native int getRssi();

    /**
     * rssi is the only field that can change after construction.
     */
    public native void setRssi(int rssi);

    @Override
    public native String toString();


    public MSLibre3ConnectedEvent(Date time, String serialNumber, String deviceAddress, int rssi) {

        // Copies the Date so later changes to the caller's object stay out. A null time throws
        // NullPointerException.
        this.time = (Date) time.clone();
        this.serialNumber = serialNumber;
        this.deviceAddress = deviceAddress;
        this.rssi = rssi;

    }
}
