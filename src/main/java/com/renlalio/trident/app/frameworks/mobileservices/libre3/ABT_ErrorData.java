/*
 * Pairs an error code with its raw bytes in public fields.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public class ABT_ErrorData {
    public int errorCode;
    public byte[] data;
}
