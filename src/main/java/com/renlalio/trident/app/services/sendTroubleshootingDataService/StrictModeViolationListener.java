/*
 * Listens for StrictMode VM policy violations and logs each at warning level under tag, but only
 * while enabled is true.
 */
package com.renlalio.trident.app.services.sendTroubleshootingDataService;

import android.os.StrictMode;
import android.os.strictmode.Violation;

import app.branorex.Loader;

/**
 * A listener for StrictMode VM policy violations.
 */
public final class StrictModeViolationListener implements StrictMode.OnVmViolationListener {
    /**
     * Both fields are public and mutable, so callers can set tag and enabled directly after
     * construction.
     */
    public java.lang.String tag;
    public boolean enabled;
    
    static {
        Loader.l(1565082472);
    }
    
    private static Object[] $xuywzfrcxt$B80b38efa(java.lang.String p0, boolean p1) {
        return null;
    }
    
    private static void $xuywzfrcxt$E80b38efa(Object p0, Object p1) {
    }
    
    @java.lang.Override()
    public final void onVmViolation(@org.jetbrains.annotations.NotNull()
    Violation v) {
        if (enabled) {
            // The Violation is passed as the Throwable argument, so its stack trace is logged with
            // it.
            android.util.Log.w(tag, v);
        }
    }
    
    /**
     * The protector's constructor hooks are no-ops, so tag and enabled keep their defaults.
     */
    public StrictModeViolationListener(@org.jetbrains.annotations.NotNull()
    java.lang.String tag, boolean enabled) {
        Object[] state = $xuywzfrcxt$B80b38efa(tag, enabled);
        $xuywzfrcxt$E80b38efa(this, state);
    }
}
