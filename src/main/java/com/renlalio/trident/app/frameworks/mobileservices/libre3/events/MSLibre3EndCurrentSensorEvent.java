/*
 * Event with no fields. toString returns a fixed label naming the class for logs.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3EndCurrentSensorEvent extends MSLibre3Event {
    static {
        Loader.l(959554338);
    }

    @Override
    public String toString() {
        return "MSLibre3EndCurrentSensorEvent()";
    }
}
