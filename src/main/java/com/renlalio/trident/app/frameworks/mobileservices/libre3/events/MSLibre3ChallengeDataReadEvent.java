package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

/**
 * Holds one byte array given to the constructor. getData hands back that same reference rather
 * than a copy.
 */
public class MSLibre3ChallengeDataReadEvent extends MSLibre3Event {

    private byte[] data;

    static {
        Loader.l(1834714169);
    }

    public MSLibre3ChallengeDataReadEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
