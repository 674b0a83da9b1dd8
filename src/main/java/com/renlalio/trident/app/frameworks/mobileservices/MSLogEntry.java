package com.renlalio.trident.app.frameworks.mobileservices;

import java.util.Date;

/**
 * Log Entry for mobile services.
 * Event bus consumers forward these entries to the log callback.
 */
public class MSLogEntry {
    /**
     * Date and time of the event occurrence.
     */
    private Date date;

    /**
     * Log message.
     */
    private String message;

    /**
     * Logging level.
     */
    private MSLogType type;

    /**
     * The class/file name where the event occurred.
     */
    private String className;

    /**
     * Parameterized constructor.
     * @param type Log level
     * @param date Date and time of the event occurrence.
     * @param className The class/file name where the event occurred
     * @param message Log message.
     */
    public MSLogEntry(MSLogType type, Date date, String className, String message){
        // Argument order is type, date, className, message, the same order onLog takes. The Date
        // is kept by reference, so later changes to it show in this entry.
        this.type = type;
        this.date = date;
        this.message = message;
        this.className = className;
    }

    /**
     * Gets the class/filename where the event occurred.
     * @return Class/filename
     */
    public String getClassName() {
        return className;
    }

    /**
     * Gets the date and time of the event occurrence.
     * @return Date and time
     */
    public Date getDate() {
        // Returns the stored Date instance itself. Changes made through it alter the entry.
        return date;
    }

    /**
     * Gets the log message.
     * @return Log message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the level of log.
      * @return Log type.
     */
    public MSLogType getType(){
        return type;
    }

}
