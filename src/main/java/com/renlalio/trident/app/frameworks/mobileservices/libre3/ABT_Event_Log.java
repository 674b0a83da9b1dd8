package com.renlalio.trident.app.frameworks.mobileservices.libre3;

/**
 * Application level event log.
 * This holds the data of a single row of event log.
 */
public class ABT_Event_Log {
    /**
     * Index index in the total log
     */
    int index;
    /**
     * Life count lifecount in the row
     */
    int lifeCount;
    /**
     * Event Data this field in the row
     */
    int eventData;
    /**
     * Error Data this field in the row
     */
    int errorData;
}
