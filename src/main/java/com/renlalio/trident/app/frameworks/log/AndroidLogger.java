/*
 * Declares one callback that writes a log entry from a level, tag, text and throwable.
 */
package com.renlalio.trident.app.frameworks.log;

public interface AndroidLogger {
    void log(LoggerLevel loggerLevel, String tag, String text, Throwable throwable);
}
