package com.renlalio.trident.app.frameworks.alarms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.branorex.Loader;

public class PendingAlarmReceiver extends BroadcastReceiver {
    private static String TAG;
    private static String INTENT_FIELD_WARN_INTERVAL;

    @Override
    public native void onReceive(Context context, Intent intent);

    private static native void addEndingAlarm(Context context, int pendingId, int delayMs);

    public static native void postNextEndingAlarm(Context context);

    public static native void CancelAlarms(Context context);

    private static native PendingIntent getPendingIntent(Context context, int warningId);

    // Static fields are initialised by the native library.
    private static native void $xuywzfrcxt$COI();

    static {
        // The library must load before any native method here runs; the last call then fills TAG
        // and INTENT_FIELD_WARN_INTERVAL, which stay null until then.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(-772544627);
        $xuywzfrcxt$COI();
    }
}
