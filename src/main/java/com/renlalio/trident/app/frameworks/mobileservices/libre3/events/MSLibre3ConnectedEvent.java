/*
 * Records a connection to a sensor: when it happened, the serial number, the device address and
 * the rssi. Everything is set by the constructor. Only rssi can change afterwards, through
 * setRssi.
 */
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

    public Date getTime() {
        return time;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * The only mutator in this event; the other three fields keep the values the constructor gave
     * them.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "MSLibre3ConnectedEvent(time=" + time + ", serialNumber=" + serialNumber + ", deviceAddress=" + deviceAddress + ", rssi=" + rssi + ")";
    }


    public MSLibre3ConnectedEvent(Date time, String serialNumber, String deviceAddress, int rssi) {

        // Clones the Date so later changes to the caller's object don't shift this event's time.
        // Passing a null time throws NullPointerException here.
        this.time = (Date) time.clone();
        this.serialNumber = serialNumber;
        this.deviceAddress = deviceAddress;
        this.rssi = rssi;

    }
}
