/*
 * Lists which kinds of data a historic load should cover and answers fixed questions about each
 * constant: whether it checks for earlier data, includes realtime data, includes the latest
 * realtime reading or includes sensor usage. Each predicate is a switch that names the constants
 * for one answer and gives the rest the other answer through the default branch.
 */
package com.renlalio.trident.app.ui.stats;

public enum HistoricDataScope {
    HISTORIC_ONLY,
    HISTORIC_AND_REALTIME,
    HISTORIC_AND_REALTIME_SENSOR_USAGE,
    HISTORIC_REALTIME_AND_NOTES,
    HISTORIC_NOTES_AND_LAST_REAL_TIME,
    HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA,
    HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA,
    HISTORIC_AND_NOTES;

    /**
     * True only for HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA and
     * HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA.
     */
    public boolean checksEarlierData() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_REALTIME_AND_NOTES:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Every constant is listed in the true branch, so this returns true for all eight values.
     */
    public boolean isValidScope() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_REALTIME_AND_NOTES:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_AND_NOTES:
                return true;
            default:
                return false;
        }
    }

    /**
     * False for HISTORIC_ONLY, HISTORIC_AND_REALTIME and HISTORIC_AND_REALTIME_SENSOR_USAGE. The
     * other five return true, including HISTORIC_AND_NOTES.
     */
    public boolean includesRealtimeData() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
                return false;
            default:
                return true;
        }
    }

    /**
     * True only for HISTORIC_AND_REALTIME, HISTORIC_REALTIME_AND_NOTES and
     * HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA.
     */
    public boolean includesLatestRealtime() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME_SENSOR_USAGE:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }

    /**
     * Seven constants are listed as false, so only HISTORIC_AND_REALTIME_SENSOR_USAGE returns
     * true.
     */
    public boolean includesSensorUsage() {
        switch (this) {
            case HISTORIC_ONLY:
            case HISTORIC_AND_REALTIME:
            case HISTORIC_REALTIME_AND_NOTES:
            case HISTORIC_NOTES_AND_LAST_REAL_TIME:
            case HISTORIC_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_REALTIME_NOTES_AND_CHECK_FOR_EARLIER_DATA:
            case HISTORIC_AND_NOTES:
                return false;
            default:
                return true;
        }
    }
}
