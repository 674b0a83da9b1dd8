package com.renlalio.trident.app.util;

import org.joda.time.DateTime;

/**
 * Keep both getters describing the same moment in two forms.
 */
public interface TimedEntry {
    /*
    * Returns the entry's date and time.
    * */
    public DateTime getEntryDateTime();

    /*
    * Returns the entry's time in milliseconds.
    * */
    public long getEntryTimeInMillis();
}
