/*
 * Turns ApplyNavigationState emissions into navigation away from the new-sensor-apply screen. The
 * exposed Observer maps each of three states to a destination name, passes it to
 * NewSensorApplyFragmentDirections.actionToFragment, and navigates only while the NavController's
 * current destination is newSensorApplyFragment.
 */
package com.renlalio.trident.app.ui.common.observers

import androidx.lifecycle.Observer
import androidx.navigation.NavController
import applystate.ApplyNavigationState
import com.renlalio.trident.app.ui.physical.view.NewSensorApplyFragmentDirections
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R

open class SensorApplyNavigator(private val navController: NavController) {
    private val TAG = javaClass.name

    /**
     * Returns false when there is no current destination, because the null-safe id comparison then
     * yields false.
     */
    private fun isNewSensorApplyShowing(navController: NavController): Boolean {
        val currentFragment = navController.currentDestination?.id == R.id.newSensorApplyFragment
        return currentFragment
    }

    /**
     * Because every branch checks the current destination first, an emission that arrives after
     * the app has left newSensorApplyFragment is ignored instead of navigating again.
     */
    val newSensorApplyObserver = Observer<ApplyNavigationState> { applyNavigationState ->
        when (applyNavigationState) {
            ApplyNavigationState.PhoneWarningsNavigationState -> if (isNewSensorApplyShowing(navController))
                navController.navigateToDirections(
                    NewSensorApplyFragmentDirections.actionToFragment(
                        "phoneWarningsNoticeAcceptanceFragment"
                    )
                )

            ApplyNavigationState.PrivacyNoticeNavigationState -> if (isNewSensorApplyShowing(navController))
                navController.navigateToDirections(
                    NewSensorApplyFragmentDirections.actionToFragment(
                        "privacyNoticeAcceptanceFragment"
                    )
                )

            ApplyNavigationState.TermsOfUseNavigationState -> if (isNewSensorApplyShowing(navController))
                navController.navigateToDirections(
                    NewSensorApplyFragmentDirections.actionToFragment(
                        "termsOfUseAcceptanceFragment"
                    )
                )
        }
    }
}
