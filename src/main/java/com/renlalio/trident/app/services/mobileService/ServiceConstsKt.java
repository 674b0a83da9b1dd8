/*
 * Holds the intent action strings for starting and stopping foreground mode, plus an integer id of
 * 1.
 */
package com.renlalio.trident.app.services.mobileService;

public final class ServiceConstsKt {
    public static final String ACTION_START_FOREGROUND = "com.renlalio.trident.action.START_FOREGROUND";
    public static final String ACTION_STOP_FOREGROUND = "com.renlalio.trident.STOP_FOREGROUND";
    public static final int MS_ID_IN_FOREGROUND = 1;
}
