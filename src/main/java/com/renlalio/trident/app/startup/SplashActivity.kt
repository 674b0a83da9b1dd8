package com.renlalio.trident.app.startup

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import app.branorex.Loader

/**
 * Start-up screen. The members are implemented in the native library
 * loaded by the companion object.
 */
class SplashActivity private constructor(nativeState: Array<Any?>) : AppCompatActivity() {

    // Both delegates are set up by the native constructor hook
    private lateinit var `binding$delegate`: Lazy<ViewBinding>
    private lateinit var `viewModel$delegate`: Lazy<SplashViewModel>

    // The native hooks run before and after the superclass constructor
    constructor() : this(`$xuywzfrcxt$B95834bde`())

    init {
        `$xuywzfrcxt$E95834bde`(this, nativeState)
    }

    override external fun onCreate(savedInstanceState: Bundle?)

    private external fun r()

    private external fun s(): ViewBinding

    private external fun t(): SplashViewModel

    private external fun u()

    private external fun v()

    private external fun w()

    private external fun y()

    companion object {
        init {
            System.loadLibrary("xuywzfrcxt")
            Loader.l(302512075)
        }

        @JvmStatic
        private external fun `$xuywzfrcxt$B95834bde`(): Array<Any?>

        @JvmStatic
        private external fun `$xuywzfrcxt$E95834bde`(target: Any?, state: Any?)

        @JvmStatic
        external fun l(activity: SplashActivity, dialog: DialogInterface, which: Int)

        @JvmStatic
        external fun m(activity: SplashActivity)

        @JvmStatic
        external fun n(activity: SplashActivity): SplashViewModel

        @JvmStatic
        external fun o(activity: SplashActivity)

        @JvmStatic
        external fun p(activity: SplashActivity)

        @JvmStatic
        external fun q(activity: SplashActivity)

        @JvmStatic
        private external fun x(activity: SplashActivity, dialog: DialogInterface, which: Int)
    }
}
