package com.renlalio.trident.app.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date and zone come from separate calls, so they are not read together.
 */
public interface TimeSource {
    /**
     * Get current date.
     */
    Date getCurrentDate();

    /**
     * Get current time zone.
     */
    TimeZone getCurrentTimeZone();
}
