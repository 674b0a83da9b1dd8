/*
 * Drives a warm-up screen from two one-shot event streams: a completion flag that navigates home,
 * and a minute countdown that updates text views in the binding. The owner registers the Observer
 * instances returned by the two getters, and each one forwards to a private handler. When the
 * binding is null, countdown updates are ignored, but completion still navigates.
 */
package com.renlalio.trident.app.ui.common.observers

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import app.ui.binding.NewSensorWarmupBinding

class WarmupObserver(
    private val abbottBaseFragment: AbbottBaseFragment,
    private val binding: NewSensorWarmupBinding?
) {

    /**
     * Navigates only on true content; false, or null from an already handled event, does nothing.
     */
    private fun onWarmupCompleted(event: SingleUseEvent<Boolean>) {
        val isWarmupCompleted = event.getContentIfNotHandled()
        if (isWarmupCompleted == true) {
            AppNavigation.navigateToHome(abbottBaseFragment.findNavController())
        }
    }

    private fun onWarmupCountDown(event: SingleUseEvent<Int>) {
        if (binding == null) return
        // No null check follows, and the count is read with peekContent instead of
        // getContentIfNotHandled, so every delivery redraws the text.
        val countValue = event.peekContent()
        binding.warmupTimeTextView.text = countValue.toString()
        // Only exactly 1 takes the singular label; 0 and 2 both get the plural.
        if (countValue == 1) {
            binding.warmupTimeRemainingTextView.text = abbottBaseFragment.resources.getString(
                R.string.minute
            )
        } else {
            binding.warmupTimeRemainingTextView.text =
                abbottBaseFragment.resources.getString(R.string.minutes)
        }

        val am = abbottBaseFragment.context?.getSystemService(Context.ACTIVITY_SERVICE)
        val activityManager = am as? ActivityManager
        // This reads back the text just set, so warmupText equals countValue.toString() and toInt
        // parses it back to the same number.
        val warmupText = binding.warmupTimeTextView.text.toString()
        // On API 28 and above, navigation happens only when the app is background restricted and
        // the count is 0. A null ActivityManager counts as unrestricted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val isRestricted = activityManager?.isBackgroundRestricted ?: false
            if (isRestricted && warmupText.toInt() == 0) {
                AppNavigation.navigateToHome(abbottBaseFragment.findNavController())
            }
        }
    }

    /**
     * Created at construction, so the getter returns the same instance each time, which lets the
     * owner remove it later.
     */
    private val warmupCompletedObserver: Observer<SingleUseEvent<Boolean>> =
        Observer { event ->
            this@WarmupObserver.onWarmupCompleted(
                event
            )
        }

    fun getWarmupCompletedObserverProperty(): Observer<SingleUseEvent<Boolean>> {
        return warmupCompletedObserver
    }

    private val warmupCountDownObserver: Observer<SingleUseEvent<Int>> =
        Observer { event ->
            this@WarmupObserver.onWarmupCountDown(
                event
            )
        }

    fun getWarmupCountDownObserverProperty(): Observer<SingleUseEvent<Int>> {
        return warmupCountDownObserver
    }

}
