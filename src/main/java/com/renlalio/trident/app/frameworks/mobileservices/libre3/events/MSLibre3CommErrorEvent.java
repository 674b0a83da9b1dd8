package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3CommErrorEvent extends MSLibre3Event {

    private String serialNumber;
    private int errorType;
    private int errorCode;

    static {
        Loader.l(-1526710552);
    }

    /**
     * errorType and errorCode are both ints, so swapped arguments compile without error.
     */
    public MSLibre3CommErrorEvent(String serialNumber, int errorType, int errorCode) {

        this.serialNumber = serialNumber;
        this.errorCode = errorCode;
        this.errorType = errorType;

    }

    public native String getSerialNumber();

    public native int getErrorCode();

    public native int getErrorType();

    @Override
    public native String toString();
}
