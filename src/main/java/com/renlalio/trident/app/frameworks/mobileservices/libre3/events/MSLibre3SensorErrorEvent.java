/*
 * Holds a serial number plus three integers: errorCode, errorData and eventData. The constructor
 * stores each one, each is read back through its own getter, and nothing can change them
 * afterwards.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3SensorErrorEvent extends MSLibre3Event {

    private String serialNumber;
    private int errorCode;
    private int errorData;
    private int eventData;

    private static Object[] $demo$Bdabad319(String serialNumber, int errorCode, int errorData, int eventData) {
        return null;
    }

    static {
        Loader.l(-1932326336);
    }

    private static void $demo$Edabad319(Object _this, Object state) {
    }

    /**
     * Callers must keep the order serialNumber, errorCode, errorData, eventData. Swapping two of
     * the int arguments still compiles and silently stores them in the wrong fields.
     */
    public MSLibre3SensorErrorEvent(String serialNumber, int errorCode, int errorData, int eventData) {
        super();
        $demo$Edabad319(this, $demo$Bdabad319(serialNumber, errorCode, errorData, eventData));
        this.serialNumber = serialNumber;
        this.errorCode = errorCode;
        this.errorData = errorData;
        this.eventData = eventData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorData() {
        return errorData;
    }

    public int getEventData() {
        return eventData;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
