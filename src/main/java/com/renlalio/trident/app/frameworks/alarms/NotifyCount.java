package com.renlalio.trident.app.frameworks.alarms;

/**
 * Mutable holder passed as the notifyCount object to the engine calls; the count starts at
 * 0.
 */
public class NotifyCount {

    int notifyCount;

}
