/*
 * Builds navigation directions from the create-account screen to the minor or adult registration
 * screen; each call returns a new ActionOnlyNavDirections that holds only the action id and no
 * arguments.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class CreateAccountDirections {
    companion object {
        fun minorRegistrationDirections(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_CreateAccountFragment_to_MinorRegistrationFragment)
        }

        fun adultRegistrationDirections(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_CreateAccountFragment_to_AdultRegistrationFragment)
        }
    }
}
