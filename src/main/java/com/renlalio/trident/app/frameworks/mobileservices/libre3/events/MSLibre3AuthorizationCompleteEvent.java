/*
 * Pairs a wrapped key byte array with the sensor serial it belongs to. Both are set once by the
 * constructor and read back through two getters.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3AuthorizationCompleteEvent extends MSLibre3Event {

    private byte[] wrappedkAuth;
    private String serialNumber;

    static {
        Loader.l(2088388715);
    }


    public MSLibre3AuthorizationCompleteEvent(byte[] wrappedkAuth, String serial) {
        // The caller's array reference is kept as is, without a copy, so the caller and this event
        // share one array.
        this.wrappedkAuth = wrappedkAuth;
        this.serialNumber = serial;
    }

    /**
     * Returns the stored array itself, so writes through the result change what every other holder
     * of this event sees.
     */
    public byte[] getWrappedkAuth() {
        return wrappedkAuth;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

}
