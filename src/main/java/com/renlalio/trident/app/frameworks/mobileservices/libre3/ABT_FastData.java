/*
 * Holds raw bytes with the current and historic lifeCount, mg/dL value and dqError, in public
 * fields.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

public class ABT_FastData {
    public byte[] rawData;
    public int lifeCount;
    public int readingMgDl;
    public int dqError;
    public int historicLifeCount;
    public int historicMgDl;
    public int historicDQError;
}
