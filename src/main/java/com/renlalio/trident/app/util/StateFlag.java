package com.renlalio.trident.app.util;

/**
 * Contract with one query that reports whether some state flag is set.
 */
public interface StateFlag {

    public boolean isSet();
}
