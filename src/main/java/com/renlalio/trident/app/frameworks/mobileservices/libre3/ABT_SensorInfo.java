/*
 * Holds a sensor's uid and patchInfo as raw byte arrays.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public class ABT_SensorInfo {
    public byte[] uid;
    public byte[] patchInfo;
}
