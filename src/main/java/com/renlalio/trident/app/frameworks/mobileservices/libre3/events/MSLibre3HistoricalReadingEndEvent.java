package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3HistoricalReadingEndEvent extends MSLibre3Event {
    private int totalReadings;

    static {
        Loader.l(-1663847375);
    }

    public native int getTotalReadings();

    /**
     * Stored as given. Zero is accepted and the sign is not checked.
     */
    public MSLibre3HistoricalReadingEndEvent(int total) {
        totalReadings = total;
    }

    @Override
    public native String toString();
}
