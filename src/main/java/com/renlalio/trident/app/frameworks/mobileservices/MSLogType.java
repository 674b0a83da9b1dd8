package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Types of logging from SDK
 */
public enum MSLogType {

    /**
     * Error level.
     */
    ERROR,

    /**
     * Warning level.
     */
    WARNING,

    /**
     * Info level.
     */
    INFO,

    /**
     * Debug level.
     */
    DEBUG,

    /**
     * Diagnostic level.
     */
    DIAGNOSTIC
}
