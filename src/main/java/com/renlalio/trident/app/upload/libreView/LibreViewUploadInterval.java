/*
 * Singleton backoff timer for upload retries, counted in seconds, with all its state held in
 * static fields. Each nextInterval call doubles the wait up to the cap and stamps a retry time.
 * remainingTimeInterval counts down to that time and never goes below 0. reset clears everything,
 * so the cycle restarts at the initial interval.
 */
package com.renlalio.trident.app.upload.libreView;

import com.renlalio.trident.app.frameworks.core.AppClock;

public final class LibreViewUploadInterval {

    private static long nextInterval;
    private static long retryTimestamp;
    private static long currentInterval;
    public static final LibreViewUploadInterval INSTANCE;

    static {
        INITIAL_INTERVAL = 60;
        RETRY_MAX_INTERVAL = 24 * 60 * 60;
        INCREMENT_FACTOR = 2;
        INSTANCE = new LibreViewUploadInterval();

    }

    private static final long INITIAL_INTERVAL; // default is 1mn
    private static final long RETRY_MAX_INTERVAL; // default is 1D
    private static final long INCREMENT_FACTOR; // default is x2

    private LibreViewUploadInterval() {
        super();
    }

    public final long currentInterval() {
        currentInterval = nextInterval;
        // Zero means unset, either after class load or after reset.
        if (currentInterval == 0) {
            currentInterval = INITIAL_INTERVAL;
            retryTimestamp = AppClock.currentTimeSeconds() + INITIAL_INTERVAL;
         return currentInterval;
        } else {
         return currentInterval;
        }
    }

    /**
     * After reset, the first call returns 60 and later calls return 120, 240 and so on. 61440
     * doubled is 122880, which is capped to 86400, and 86400 then repeats.
     */
    public final long nextInterval() {
        if (currentInterval == 0) {
            nextInterval = currentInterval();
        } else {
            nextInterval = currentInterval() * INCREMENT_FACTOR;
        }
        if (nextInterval >= RETRY_MAX_INTERVAL) {
            nextInterval = RETRY_MAX_INTERVAL;
        }
        retryTimestamp = AppClock.currentTimeSeconds() + nextInterval;
        return nextInterval;
    }

    public final long remainingTimeInterval() {
        long remainingTime = retryTimestamp - AppClock.currentTimeSeconds();
        if (remainingTime <= 0) {
            return 0;
        }
        return remainingTime;
    }

    public final void reset() {
        retryTimestamp = 0;
        currentInterval = 0;
        nextInterval = 0;
    }
}
