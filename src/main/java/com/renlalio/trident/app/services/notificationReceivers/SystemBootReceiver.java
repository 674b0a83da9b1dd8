package com.renlalio.trident.app.services.notificationReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.branorex.Loader;

/**
 * Receives the system boot broadcast.
 */
public final class SystemBootReceiver extends BroadcastReceiver {
    
    // The method bodies are implemented in the native library.
    static {
        // The library is loaded at class init, before the native onReceive can be called.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(-2056355257);
    }
    
    @java.lang.Override()
    public native void onReceive(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.NotNull()
    Intent intent);
    
    /**
     * The system builds receivers through this public no-argument constructor.
     */
    public SystemBootReceiver() {
        super();
    }
}
