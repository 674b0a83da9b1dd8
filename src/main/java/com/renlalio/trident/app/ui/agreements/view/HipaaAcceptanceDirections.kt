/*
 * Supplies the navigation directions from HIPAA acceptance to phone warnings acceptance, as an
 * action that carries no arguments.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class HipaaAcceptanceDirections {
    companion object {
        fun createPhoneWarningsAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_HipaaAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)
    }
}
