/*
 * Carries a single flag for whether BLE is on. It is set once in the constructor, read through
 * isBleStateOn and shown by toString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3DeviceBLEStateChangeEvent extends MSLibre3Event {

    private boolean bleStateOn;

    static {
        Loader.l(2063002521);
    }

    public MSLibre3DeviceBLEStateChangeEvent(boolean bleStateOn) {
        this.bleStateOn = bleStateOn;
    }

    public boolean isBleStateOn() {
        return bleStateOn;
    }

    @Override
    public String toString() {
        return "MSLibre3DeviceBLEStateChangeEvent(bleStateOn=" + bleStateOn + ")";
    }
}
