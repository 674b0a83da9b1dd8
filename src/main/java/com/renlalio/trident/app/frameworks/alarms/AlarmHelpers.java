package com.renlalio.trident.app.frameworks.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.branorex.Loader;

/**
 * Final with a private constructor, so no subclass and no outside instance can exist.
 */
public final class AlarmHelpers {

    /**
     * Final and assigned null, so Java code can never make it refer to an instance.
     */
    public static final AlarmHelpers INSTANCE = null;
    public static String PENDING_INTENT_EXTRA_NAME;
    private static final String TAG = null;

    private static native void $demo$COI();

    static {
        Loader.l(-2109774861);
        $demo$COI();
    }

    private AlarmHelpers() {}

    public static final native boolean isIntentFromCurrentVersion(Intent intent);

    public static final native PendingIntent buildPendingIntent(Context context, Intent callerIntent, int callerBundleId, int currentSnoozeDuration);
}
