package com.renlalio.trident.app.frameworks.mobileservices;

import java.util.Date;

/**
 * Callback interface to notify any events to services running in the Mobile App.
 */
public interface iServiceAdaptorCallback {

    /**
     * Notification callback
     * @param event Event instance of type MSEvent
     */
    public void onEvent(MSEvent event);


    /**
     * Log callback.
     * @param type Type of log as specified in @see MSLogType
     * @param timestamp Date and time of the message.
     * @param logClass Name of the class which sent the log message.
     * @param message Log message
     */
    public void onLog(MSLogType type, Date timestamp, String logClass, String message);




    /**
     * Error callback.
     * @param device Device instance
     * @param errorCode Error code as specified by the device.
     */
    public void onError(MSDevice device, int errorCode);


    /**
     * Terminated callback.
     * @param device Device instance
     */
    public void onTerminate(MSDevice device);

}
