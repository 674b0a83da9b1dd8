package com.renlalio.trident.app

import android.app.Application
import android.content.res.Configuration
import braze.BrazeManager
import app.branorex.Loader

class TridentMainApplication private constructor(state: Array<Any?>) : Application() {
    private var TAG: String? = null

    // The native library prepares the state before and applies it after the super constructor.
    constructor() : this(`$xuywzfrcxt$B9975da3b`())

    /**
     * Applies the prepared state after Application's constructor has run.
     */
    init {
        `$xuywzfrcxt$E9975da3b`(this, state)
    }

    /**
     * The bodies of the external members are supplied by the loaded native library.
     */
    external override fun onConfigurationChanged(config: Configuration)

    external override fun onCreate()

    private external fun initializeBraze()

    companion object {
        private var instanceApplication: TridentMainApplication? = null
        private var mBrazeManager: BrazeManager? = null

        // This runs once, during static initialization, before any instance exists. The library
        // must be loaded before the external calls that follow.
        init {
            System.loadLibrary("xuywzfrcxt")
            Loader.l(-970794412)
            `$xuywzfrcxt$COI`()
            Loader.l(-1779074845)
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$B9975da3b`(): Array<Any?>

        @JvmStatic
        private external fun `$xuywzfrcxt$COI`()

        @JvmStatic
        private external fun `$xuywzfrcxt$E9975da3b`(p0: Any?, p1: Any?)

        @JvmStatic
        external fun getInstance(): TridentMainApplication

        external fun getMBrazeManager(): BrazeManager?

        external fun setMBrazeManager(brazeManager: BrazeManager?)
    }

}
