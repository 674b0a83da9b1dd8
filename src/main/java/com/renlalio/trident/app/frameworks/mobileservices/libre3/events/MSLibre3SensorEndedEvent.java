/*
 * Carries a serial number string and an integer reason code. The constructor stores both, and they
 * are exposed only through getters, with no setters.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3SensorEndedEvent extends MSLibre3Event {

    private String serialNumber;
    private int reasonCode;

    private static Object[] $demo$Bd27a0987(String serialNumber, int reasonCode) {
        return null;
    }

    static {
        Loader.l(-725142860);
    }

    private static void $demo$Ed27a0987(Object _this, Object state) {
    }

    /**
     * Both values are stored as given, with no check, so a null serial number is kept and returned
     * as null.
     */
    public MSLibre3SensorEndedEvent(String serialNumber, int reasonCode) {
        super();
        $demo$Ed27a0987(this, $demo$Bd27a0987(serialNumber, reasonCode));
        this.serialNumber = serialNumber;
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
