package com.renlalio.trident.app.services.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.branorex.Loader;

public final class TimeZoneChangedReceiver extends BroadcastReceiver {

    private String TAG;

    static {
        // Loads before any native method here can run, including those the constructor calls.
        System.loadLibrary("xuywzfrcxt");
        Loader.l(-1576723659);
    }

    private static native Object[] $xuywzfrcxt$B141811ae();

    private static native void $xuywzfrcxt$E141811ae(Object instance, Object state);
    @Override
    public native void onReceive(final Context context, final Intent inserted);

    public final native String getTAG();

    public TimeZoneChangedReceiver() {
        super();
        // Instance state is set up by the native library
        Object[] state = $xuywzfrcxt$B141811ae();
        // State from the first native call is passed, with this instance, to the second.
        $xuywzfrcxt$E141811ae(this, state);
    }
}
