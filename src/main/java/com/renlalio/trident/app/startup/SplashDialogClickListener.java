/*
 * Relays a dialog click to SplashActivity.l, passing the stored activity, the dialog and the index
 * of the pressed button.
 */
package com.renlalio.trident.app.startup;

import android.content.DialogInterface;

import app.branorex.Loader;

public final class SplashDialogClickListener implements DialogInterface.OnClickListener {
    public SplashActivity activity;
    
    // The protector's class hook: a no-op.
    static {
        Loader.l(-1121776610);
    }
    
    /**
     * The constructor stores its argument in two steps. This helper wraps it in a one-element
     * array, and the helper below writes element 0 into activity.
     */
    private static Object[] $xuywzfrcxt$B5267a0be(SplashActivity p0) {
        return new Object[]{p0};
    }
    
    private static void $xuywzfrcxt$E5267a0be(Object p0, Object p1) {
        ((SplashDialogClickListener) p0).activity = (SplashActivity) ((Object[]) p1)[0];
    }
    
    @java.lang.Override()
    public final void onClick(@org.jetbrains.annotations.NotNull()
    DialogInterface dialog, int which) {
        // activity is a public field, so this call uses whatever the field holds at click time,
        // not necessarily the constructor's argument.
        SplashActivity.l(activity, dialog, which);
    }
    
    public SplashDialogClickListener(@org.jetbrains.annotations.NotNull()
    com.renlalio.trident.app.startup.SplashActivity activity) {
        Object[] state = $xuywzfrcxt$B5267a0be(activity);
        $xuywzfrcxt$E5267a0be(this, state);
    }
}
