/*
 * Supplies the argument-free navigation action from the country confirmation screen to the
 * compatible sensor screen.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.freestylelibre3.app.de.R

class ConfirmCountryFragmentDirections {
    companion object {
        fun toCompatibleSensorFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_ConfirmCountryFragment_To_CompatibleSensorFragment)
    }
}
