/*
 * Carries a sensor serial number and an Integer. The constructor takes that Integer as errorCode
 * but stores it in the public lifeCount field, which callers read directly because it has no
 * getter.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3AuthenticationFailedEvent extends MSLibre3Event {

    private String serialNumber;
    public Integer lifeCount;

    static {
        Loader.l(521105328);
    }

    public String getSerialNumber() {
        return serialNumber;
    }


    public MSLibre3AuthenticationFailedEvent(String serialNumber, Integer errorCode) {

        this.serialNumber = serialNumber;
        this.lifeCount = errorCode;

    }
}
