/*
 * Reports, for one sensor serial, a remaining duration held as an int count of minutes, read
 * through getRemainingDurationMinutes.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.events;

import app.branorex.Loader;

public class MSLibre3ESACheckEvent extends MSLibre3Event {
    private String serialNumber;
    private int remainingDurationMinutes;

    static {
        Loader.l(-902396875);
    }

    public String getSerialNumber() {
        return serialNumber;
    }
    public int getRemainingDurationMinutes() {
        return remainingDurationMinutes;
    }



    @Override
    public String toString() {
        return "MSLibre3ESACheckEvent(serialNumber=" + serialNumber + ", remainingDurationMinutes=" + remainingDurationMinutes + ")";
    }
    /**
     * The remainingDuration argument is stored with no unit conversion, so callers must already
     * pass minutes, for example 90 for an hour and a half.
     */
    public MSLibre3ESACheckEvent(String serialNumber, int remainingDuration) {
        this.serialNumber = serialNumber;
        this.remainingDurationMinutes = remainingDuration;
    }

}
