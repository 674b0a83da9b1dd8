package com.renlalio.trident.app.services.notificationReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType;

import app.branorex.Loader;

/**
 * Handles clearing of notifications and notifies the alarm engine.
 */
public final class NotificationClearActionReceiver extends BroadcastReceiver {
    
    // The method bodies are implemented in the native library.
    static {
        // The static block runs once on class init, so the library is loaded before any native
        // method here can be called.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(1394494098);
    }
    
    /**
     * onReceive runs on the main thread, so the native work must finish quickly or the app risks
     * an ANR.
     */
    @java.lang.Override()
    public native void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent);
    
    private final native void notifyAlarmEngineClear(GlucoseNotificationType type);
    
    /**
     * The system creates manifest-declared receivers through this public no-argument constructor.
     */
    public NotificationClearActionReceiver() {
        super();
    }
}
