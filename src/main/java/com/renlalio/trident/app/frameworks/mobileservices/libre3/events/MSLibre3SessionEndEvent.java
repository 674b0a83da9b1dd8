/*
 * Carries only a serial number string, fixed at construction because the private field has no
 * setter, and returned by getSerialNumber; a null argument is kept and returned as null.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3SessionEndEvent extends MSLibre3Event {

    private String serialNumber;

    private static Object[] $demo$B3002f1f3(String serialNumber) {
        return null;
    }

    static {
        Loader.l(-1268434316);
    }

    private static void $demo$E3002f1f3(Object _this, Object state) {
    }

    public MSLibre3SessionEndEvent(String serialNumber) {
        super();
        $demo$E3002f1f3(this, $demo$B3002f1f3(serialNumber));
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

}
