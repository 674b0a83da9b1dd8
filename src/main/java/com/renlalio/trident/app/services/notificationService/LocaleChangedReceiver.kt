package com.renlalio.trident.app.services.notificationService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.branorex.Loader

/**
 * Every native call below relies on the library loaded by the companion initializer, which runs
 * before any instance is built.
 */
class LocaleChangedReceiver private constructor(nativeState: Array<Any?>) : BroadcastReceiver() {

    private lateinit var TAG: String

    // The native state is prepared before the superclass constructor runs.
    constructor() : this(`$xuywzfrcxt$B5a56b549`())

    /**
     * Finishes setup with the state made by the no-argument constructor; it runs after the
     * BroadcastReceiver constructor has completed.
     */
    init {
        `$xuywzfrcxt$E5a56b549`(this, nativeState)
    }

    external fun getTAG(): String

    external override fun onReceive(context: Context, intent: Intent)

    companion object {
        init {
            // The library must be loaded before any external method here can be called.
            System.loadLibrary("xuywzfrcxt")
            Loader.l(803845623)
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$B5a56b549`(): Array<Any?>

        @JvmStatic
        private external fun `$xuywzfrcxt$E5a56b549`(target: Any?, state: Any?)
    }
}
