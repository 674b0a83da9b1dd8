/*
 * Carries a total number of historical readings as one int. It is set by the constructor, read by
 * getTotalReadings and printed by toString.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3HistoricalReadingEndEvent extends MSLibre3Event {
    private int totalReadings;

    static {
        Loader.l(-1663847375);
    }

    public int getTotalReadings() {
        return totalReadings;
    }

    public MSLibre3HistoricalReadingEndEvent(int total) {
        totalReadings = total;
    }

    @Override
    public String toString() {
        return "MSLibre3HistoricalReadingEndEvent(totalReadings=" + totalReadings + ")";
    }
}
