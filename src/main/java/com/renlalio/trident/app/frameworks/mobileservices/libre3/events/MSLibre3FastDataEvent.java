/*
 * One reading for a sensor serial. It holds a current value in mg/dL with its lifeCount and
 * dqError, a historic trio of life count, mg/dL and error, the reading time and a raw byte array.
 * Everything is set once in the constructor and read through getters. No toString is declared
 * here.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

import java.util.Date;

public class MSLibre3FastDataEvent extends MSLibre3Event {


    private int lifeCount;
    private Date readingTime;
    private int valueMgDl;
    private int dqError;
    private int historicLifeCount;
    private int historicMgDl;
    private int historicDQError;
    private byte[] rawData;
    /**
     * Package-private, unlike its neighbours, so other classes in this package can access it
     * directly.
     */
    String serialNumber;

    static {
        Loader.l(1326655967);
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    public Date getReadingTime() {
        return readingTime;
    }

    public int getValueMgDl() {
        return valueMgDl;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    public int getDqError() {
        return dqError;
    }

    public int getHistoricLifeCount() {
        return historicLifeCount;
    }

    public int getHistoricMgDl() {
        return historicMgDl;
    }

    public int getHistoricDQError() {
        return historicDQError;
    }


    public byte[] getRawData() {
        return rawData;
    }


    /**
     * valueMgDl comes before lifeCount, but historicLifeCount comes before historicMgDl, so the
     * two trios are ordered differently. Since all six are ints, a swapped pair compiles silently.
     */
    public MSLibre3FastDataEvent(String serialNumber, Date readingTime, int valueMgDl, int lifeCount,
                                 int dqError, int historicLifeCount, int historicMgDl, int historicDQError, byte[] rawData) {
        this.serialNumber = serialNumber;
        // The Date is stored by reference, without the clone used in the connect and disconnect
        // events.
        this.readingTime = readingTime;
        this.valueMgDl = valueMgDl;
        this.lifeCount = lifeCount;
        this.dqError = dqError;
        this.historicLifeCount = historicLifeCount;
        this.historicMgDl = historicMgDl;
        this.historicDQError = historicDQError;
        // The raw array is kept by reference, and getRawData returns that same array.
        this.rawData = rawData;
    }


}
