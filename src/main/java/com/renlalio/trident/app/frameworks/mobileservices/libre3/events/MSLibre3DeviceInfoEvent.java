/*
 * Holds nine package-private String fields, with durations and versions kept as text rather than
 * numbers. No constructor or setter is declared, so every field starts null and only code in this
 * package can assign them. toString prints each of the nine.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3DeviceInfoEvent extends MSLibre3Event {

    String generation;
    String localization;
    String warmupDuration;
    String wearDuration;
    String productType;
    String serialNumber;
    String FWVersion;
    String HWVersion;
    String SWVersion;

    static {
        Loader.l(-287216782);
    }

    @Override
    public String toString() {
        return "MSLibre3DeviceInfoEvent(generation=" + generation + ", localization=" + localization + ", warmupDuration=" + warmupDuration + ", wearDuration=" + wearDuration + ", productType=" + productType + ", serialNumber=" + serialNumber + ", FWVersion=" + FWVersion + ", HWVersion=" + HWVersion + ", SWVersion=" + SWVersion + ")";
    }
}
