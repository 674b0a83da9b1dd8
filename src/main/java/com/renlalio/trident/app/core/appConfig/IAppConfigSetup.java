package com.renlalio.trident.app.core.appConfig;

import android.content.Context;

import kotlin.coroutines.Continuation;

/**
 * loadConfig is a Kotlin suspend function, so Java callers must supply the continuation.
 */
public interface IAppConfigSetup {
    /**
     * Loads the config and returns an AppConfigJsonResult
     *
     * This is suspend so caller needs to be thread aware
     */
    Object loadConfig(Context context, boolean force, Continuation<? super AppConfigJsonResult> continuation);
}
