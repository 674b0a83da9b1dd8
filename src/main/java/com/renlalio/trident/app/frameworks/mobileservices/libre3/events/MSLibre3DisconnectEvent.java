/*
 * Records a disconnection: when it happened, which device address and serial number, and an int
 * reason. All are fixed at construction and exposed through getters and toString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

public class MSLibre3DisconnectEvent extends MSLibre3Event {
    private Date disconnectTime;
    private String deviceAddress;
    private String serialNumber;
    private int reason;

    static {
        Loader.l(-2014552858);
    }

    public Date getDisconnectTime() {
        return disconnectTime;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MSLibre3DisconnectEvent(disconnectTime=" + disconnectTime + ", deviceAddress=" + deviceAddress + ", serialNumber=" + serialNumber + ", reason=" + reason + ")";
    }

    public MSLibre3DisconnectEvent(Date disconnectTime, String deviceAddress, String serialNumber, int reason) {

        // Clones the Date so a caller that later reuses or changes its own Date cannot shift this
        // event's time. A null disconnectTime throws NullPointerException before the other fields
        // are set.
        this.disconnectTime = (Date) disconnectTime.clone();
        this.deviceAddress = deviceAddress;
        this.serialNumber = serialNumber;
        this.reason = reason;

    }
}
