/*
 * Mutable holder of the public fields used to set up a sensor connection: identity, timing,
 * connection flags, stored PIN and kAuth, and the last counts received.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

public class libre3SensorInitParam {
    public String serialNumber;
    public int wearDuration;
    public int securityVersion;
    public Date activationTime;
    public boolean firstConnect;
    public boolean useBLDirectConnect;
    public int lastLifeCountReceived;
    public int lastHistoricLifeCountReceived;
    public byte[] blePIN;
    public byte[] exportedkAuth;
    public int lastEventReceived;
}
