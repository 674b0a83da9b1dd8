package com.renlalio.trident.app.startup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import app.branorex.Loader
import app.ui.binding.ActivitySplashBinding
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.activities.TridentMainActivity
import kotlinx.coroutines.launch

/**
 * Start-up screen: it runs the licence check and the bootstrap through its view model, then opens the main
 * activity, or shows the refusal and closes.
 */
class SplashActivity private constructor(nativeState: Array<Any?>) : AppCompatActivity() {

    private val `binding$delegate`: Lazy<ViewBinding> = lazy { ActivitySplashBinding.inflate(layoutInflater) }
    private val `viewModel$delegate`: Lazy<SplashViewModel> =
        lazy { SplashViewModel(lifecycleScope, Bootstrapper.sharedPreferences, Bootstrapper) }

    // The protector's hooks run before and after the superclass constructor: no-ops
    constructor() : this(`$xuywzfrcxt$B95834bde`())

    init {
        `$xuywzfrcxt$E95834bde`(this, nativeState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(s().root)
        y()
        r()
    }

    /** Starts the licence check and the bootstrap. */
    private fun r() {
        t().startUpSystem()
    }

    private fun s(): ViewBinding = `binding$delegate`.value

    private fun t(): SplashViewModel = `viewModel$delegate`.value

    /** The licence holds: the main activity takes over. */
    private fun u() {
        startActivity(Intent(this, TridentMainActivity::class.java))
        w()
    }

    /** The licence is refused: the app says so and closes on the button. */
    private fun v() {
        AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.license_not_verified)
            .setCancelable(false)
            .setPositiveButton(R.string.ok, SplashDialogClickListener(this))
            .show()
    }

    private fun w() {
        finish()
    }

    /** Follows the system state: once start-up is done, on to the main activity or the refusal. */
    private fun y() {
        lifecycleScope.launch {
            t().systemState.collect { state ->
                if (state is SplashViewModel.SystemState.State) {
                    if (state.isLicenseVerified) u() else v()
                }
            }
        }
    }

    companion object {
        init {
            Loader.l(302512075)
        }

        @JvmStatic
        private fun `$xuywzfrcxt$B95834bde`(): Array<Any?> = arrayOf()

        @JvmStatic
        private fun `$xuywzfrcxt$E95834bde`(target: Any?, state: Any?) {}

        @JvmStatic
        fun l(activity: SplashActivity, dialog: DialogInterface, which: Int) = x(activity, dialog, which)

        @JvmStatic
        fun m(activity: SplashActivity) = activity.r()

        @JvmStatic
        fun n(activity: SplashActivity): SplashViewModel = activity.t()

        @JvmStatic
        fun o(activity: SplashActivity) = activity.u()

        @JvmStatic
        fun p(activity: SplashActivity) = activity.v()

        @JvmStatic
        fun q(activity: SplashActivity) = activity.w()

        @JvmStatic
        private fun x(activity: SplashActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.w()
        }
    }
}
