package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

/**
 * Wraps one byte array handed to the constructor. getData returns that same array reference, not a
 * copy.
 */
public class MSLibre3CertificateReadEvent extends MSLibre3Event {

    private byte[] data;

    static {
        Loader.l(-1221465607);
    }

    public MSLibre3CertificateReadEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
