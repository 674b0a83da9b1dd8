/*
 * Redirects the user, as soon as this fragment is attached, to one of three new-sensor screens
 * chosen from its navigation arguments. The norreNixDestination string picks the scan, apply or
 * warm-up screen directly, and any other value falls back on the sensorIsWarmingUp flag. Each
 * route pops this fragment off the back stack. An IllegalArgumentException raised while navigating
 * is caught and logged instead of crashing.
 */
package com.renlalio.trident.app.ui.physical.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

/**
 * A simple [Fragment] subclass.
 */
class NewSensorEntryPointFragment : Fragment() {

    /**
     * These strings must match the norreNixDestination argument exactly; any other value
     * falls through to the warming-up check.
     */
    companion object {
        const val ARG_SENSOR_ACTIVATION_DESTINATION = "norreNixDestination"
        const val NEW_SENSOR_APPLY_FRAGMENT = "newSensorApplyFragment"
        const val NEW_SENSOR_SCAN_FRAGMENT = "newSensorScanFragment"
        const val NEW_SENSOR_WARM_UP_FRAGMENT = "newSensorWarmupFragment"
    }

    /**
     * Arguments are read lazily from the fragment's arguments bundle on first access, here inside
     * onAttach.
     */
    private val args: NewSensorEntryPointFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // For example, "newSensorScanFragment" gives the scan action, while "foo" with
        // sensorIsWarmingUp false gives the apply action.
        val destinationActionId: Int = when (args.norreNixDestination) {
            NEW_SENSOR_SCAN_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorScanFragment
            NEW_SENSOR_APPLY_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment
            NEW_SENSOR_WARM_UP_FRAGMENT -> R.id.action_NewSensorEntryPointFragment_to_NewSensorWarmUpFragment
            // Unknown destination: choose by whether the sensor is warming up
            else -> if (args.sensorIsWarmingUp) {
                R.id.action_NewSensorEntryPointFragment_to_NewSensorWarmUpFragment
            } else {
                R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment
            }
        }

        // Popping up to and including this fragment's destination means Back from the target
        // screen skips this entry point rather than landing on it and redirecting again.
        val snackBarNavOptions = NavOptions.Builder().setPopUpTo(R.id.newSensorEntryPointFragment, true).build()


        try {
            if (destinationActionId == R.id.action_NewSensorEntryPointFragment_to_NewSensorApplyFragment) {
                // The apply route is skipped entirely when a child fragment with this tag already
                // exists.
                if (childFragmentManager.findFragmentByTag("NewSensorApplyFragment") == null)
                {
                    AppNavigation.navigateIfValid(NewSensorEntryPointFragmentDirections.toNewSensorApplyFragment(), findNavController(), null, snackBarNavOptions)
                }
            }
            else
            {
                findNavController().navigateToAction(destinationActionId, null, snackBarNavOptions)
            }
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
            Logger.error(
                NewSensorEntryPointFragment::class.java.canonicalName,
                Unit.toString()
            )
        }
    }
}
