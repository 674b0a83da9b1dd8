/*
 * Accumulates backfill points for one sensor serial. Each add call wraps a reading time, life
 * count, mg/dL value and dqError in a libre3BackFillData and appends it. getData returns the
 * points as an array in insertion order. Both constructors create the list, so add is usable right
 * after construction.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3BackFillData;

import app.branorex.Loader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MSLibre3HistoricalReadingEvent extends MSLibre3Event {

    // as the historical data comes in over the air it will add to this list
    private List<libre3BackFillData> dataPoints;
    private String serialNumber;

    static {
        Loader.l(44940426);
    }


    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Appends in call order with no deduplication, so calling it twice with the same values stores
     * two points.
     */
    public void add(Date readingTime, int lifeCount, int valueMgDl, int dqError) {
        dataPoints.add(new libre3BackFillData(readingTime, lifeCount, valueMgDl, dqError));
    }

    /**
     * toArray with a zero-length array allocates a fresh, correctly sized array on each call.
     * After three adds it has length 3, before any it has length 0, and later adds don't change an
     * array already returned.
     */
    public libre3BackFillData [] getData() {
        return dataPoints.toArray(new libre3BackFillData[0]);
    }

    @Override
    public String toString() {
        return "MSLibre3HistoricalReadingEvent(dataPoints=" + dataPoints + ", serialNumber=" + serialNumber + ")";
    }

    /**
     * Both constructors end up here, so dataPoints is never null. This form leaves serialNumber
     * null.
     */
    public MSLibre3HistoricalReadingEvent() {
        dataPoints = new ArrayList<libre3BackFillData>();
    }

    public MSLibre3HistoricalReadingEvent(String serialNumber) {
        // Must come first so the list exists before any add; without it add would throw
        // NullPointerException.
        this();
        this.serialNumber = serialNumber;
    }
}
