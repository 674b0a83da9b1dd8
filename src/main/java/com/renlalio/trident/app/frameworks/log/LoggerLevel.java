/*
 * Lists the five levels that AndroidLogger.log receives, from Debug through Error.
 */
package com.renlalio.trident.app.frameworks.log;

public enum LoggerLevel {
    Debug,
    Verbose,
    Info,
    Warn,
    Error
}
