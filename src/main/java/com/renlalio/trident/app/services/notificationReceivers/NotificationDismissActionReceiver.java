package com.renlalio.trident.app.services.notificationReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renlalio.trident.app.ui.alarm.model.GlucoseNotificationType;

import app.branorex.Loader;

/**
 * BroadcastReceiver that handles dismissal of notifications.
 */
public final class NotificationDismissActionReceiver extends BroadcastReceiver {
    
    // The method bodies are implemented in the native library.
    static {
        // The library is loaded at class init, before any native method below can run.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(-563450669);
    }
    
    /**
     * onReceive runs on the main thread. Cancelling, stopping the sound and notifying must all
     * finish quickly to avoid an ANR.
     */
    @java.lang.Override()
    public native void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent);
    
    /**
     * Cancels the notification banner in the tray.
     */
    private final native void cancelNotificationBanner(Context context, int notificationId);
    
    /**
     * Stops the sound associated with the notification channel.
     */
    private final native void stopChannelSound(java.lang.String channelId);
    
    /**
     * Sends a dismissal signal to the alarm engine.
     */
    private final native void notifyAlarmEngineDismissal(GlucoseNotificationType type);
    
    /**
     * The system instantiates receivers through this public no-argument constructor.
     */
    public NotificationDismissActionReceiver() {
        super();
    }
}
