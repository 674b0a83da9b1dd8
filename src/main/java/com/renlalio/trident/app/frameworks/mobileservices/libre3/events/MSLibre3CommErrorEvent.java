/*
 * Reports a communication error for one sensor serial as two plain ints, an error type and an
 * error code. All three values are fixed at construction, read back through getters and printed
 * together by toString.
 */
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
     * Arguments come as type, then code. Both are ints, so swapping them at a call site compiles
     * silently and mislabels the error.
     */
    public MSLibre3CommErrorEvent(String serialNumber, int errorType, int errorCode) {

        this.serialNumber = serialNumber;
        this.errorCode = errorCode;
        this.errorType = errorType;

    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "MSLibre3CommErrorEvent(serialNumber=" + serialNumber + ", errorType=" + errorType + ", errorCode=" + errorCode + ")";
    }
}
