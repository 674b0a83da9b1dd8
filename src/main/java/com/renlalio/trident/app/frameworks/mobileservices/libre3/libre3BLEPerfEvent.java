/*
 * Holds one BLE performance sample and prints it as a comma-separated line starting with BLE_PERF,
 * for performance logging.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Event for performance logging in libre3
 *
 */

public class libre3BLEPerfEvent {

    private Date time;

    private String type;

    private int value;

    public long rssi;

    private long elapsed;

    public libre3BLEPerfEvent(Date timeStamp, long elapsedTime, String eventType, int eventValue, int peripheralRssi)
    {
        time = timeStamp;
        type = eventType;
        value = eventValue;
        rssi = peripheralRssi;
        elapsed = elapsedTime;
    }

    /**
     * Date time format for event
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Override toString method
     * @return Event string
     */
    @Override
    public String toString() {
        // Fields appear as time, elapsed, type, value, rssi. For example, elapsed 120, type scan,
        // value 1 and rssi -60 give the formatted time followed by ,120,scan,1,-60.
        return String.format("BLE_PERF,%s,%d,%s,%d,%d",
            df.format(time),
            elapsed,
            type,
            value,
            rssi
        );
    }

}
