package com.renlalio.trident.app.frameworks.mobileservices;

import com.renlalio.trident.app.frameworks.eventbus.RxEventBus;

import java.time.Instant;
import java.util.Date;

import io.reactivex.functions.Consumer;

/**
 * Interface for logging within mobile services.
 */
public class MSLog {

    /**
     * Callback which allows to log from mobile services to application.
     * Application can do filtering based on level here if needed.
     */
    private static iServiceAdaptorCallback callback;

    /**
     * Event bus delivering log entries to the callback
     */
    private static RxEventBus eventBus;

    /**
     * log for error
     * @param className
     * @param message
     */
    public static void e(String className, String message) {
        // Entries are dropped silently until init supplies a callback. The same holds after init
        // with null.
        if (callback == null)
            return;

        callback.onLog(MSLogType.ERROR, Date.from(Instant.now()), className, message);
    }


    /**
     * log for diagnostic
     * @param className
     * @param message
     */
    public static void g(String className, String message) {
        if (callback == null)
            return;

        callback.onLog(MSLogType.DIAGNOSTIC, Date.from(Instant.now()), className, message);
    }


    /**
     * log for info
     * @param className
     * @param message
     */
    public static void i(String className, String message) {
        if (callback == null)
            return;

        callback.onLog(MSLogType.INFO, Date.from(Instant.now()), className, message);
    }

    /**
     * Initialize event bus for log events
     *
     * @param serviceAdaptorCallback Callback to be notified
     */
    public static void init(iServiceAdaptorCallback serviceAdaptorCallback) {
        // The callback is stored before the bus listener is registered, so entries delivered right
        // after registration already find it.
        callback = serviceAdaptorCallback;
        eventBus = RxEventBus.getInstance();
        // MSLogEntry objects posted on the bus are forwarded to the callback with their own type,
        // date and class name, not the time of delivery.
        eventBus.register("MSLog", MSLogEntry.class, false, new Consumer<MSLogEntry>() {
            @Override
            public void accept(MSLogEntry event) {
                String message = event.getMessage();
                // The callback is read again at delivery time, so an entry delivered while it is
                // null is lost.
                if (MSLog.getCallback() != null) {
                    MSLog.getCallback().onLog(event.getType(), event.getDate(), event.getClassName(), event.getMessage());
                }
            }
        });
    }

    /**
     * log for debug
     * @param className
     * @param message
     */
    public static void v(String className, String message) {
        if (callback == null)
            return;

        callback.onLog(MSLogType.DEBUG, Date.from(Instant.now()), className, message);
    }

    /**
     * log for warning
     * @param className
     * @param message
     */
    public static void w(String className, String message) {
        if (callback == null)
            return;

        callback.onLog(MSLogType.WARNING, Date.from(Instant.now()), className, message);
    }

    /**
     * Package-private so the bus listener can reach the callback without exposing it outside this
     * package.
     */
    static iServiceAdaptorCallback getCallback() {
        return callback;
    }
}
