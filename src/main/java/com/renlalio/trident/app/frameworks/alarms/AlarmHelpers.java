package com.renlalio.trident.app.frameworks.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.renlalio.trident.app.TridentMainApplication;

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

    private static void $demo$COI() {}

    static {
        Loader.l(-2109774861);
        $demo$COI();
    }

    private AlarmHelpers() {}

    /**
     * True when the intent was built by this version of the app: buildPendingIntent stamps the
     * version code under PENDING_INTENT_EXTRA_NAME.
     */
    public static final boolean isIntentFromCurrentVersion(Intent intent) {
        return intent.getLongExtra(PENDING_INTENT_EXTRA_NAME, -1L) == versionCode(TridentMainApplication.getInstance());
    }

    /**
     * A broadcast PendingIntent for callerIntent under the request code callerBundleId. Every
     * caller passes the PendingIntent flags as the last argument.
     */
    public static final PendingIntent buildPendingIntent(Context context, Intent callerIntent, int callerBundleId, int currentSnoozeDuration) {
        callerIntent.putExtra(PENDING_INTENT_EXTRA_NAME, versionCode(context));
        return PendingIntent.getBroadcast(context, callerBundleId, callerIntent, currentSnoozeDuration);
    }

    private static long versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1L;
        }
    }
}
