/*
 * Loads the native signalhandler library when the class is first used and exposes three native
 * entry points.
 */
package com.renlalio.trident.app.frameworks.core;

public class SignalHandler {
    static {
        System.loadLibrary("signalhandler");
    }

    public native void initSignalHandler();
    public native void deinitSignalHandler();
    public native void crashAndGetExceptionMessage();
}
