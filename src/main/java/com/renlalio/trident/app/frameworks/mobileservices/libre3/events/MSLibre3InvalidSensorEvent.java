package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

/**
 * Field-less event whose toString yields a fixed class label.
 */
public class MSLibre3InvalidSensorEvent extends MSLibre3Event {
    static {
        Loader.l(-924828466);
    }

    @Override
    public String toString() {
        return "MSLibre3InvalidSensorEvent()";
    }
}
