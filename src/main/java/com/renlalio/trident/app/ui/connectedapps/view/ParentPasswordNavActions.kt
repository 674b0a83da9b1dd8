/*
 * Builds the argument-free navigation action that opens the parent password screen from the
 * connected apps web screen.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class ParentPasswordNavActions {
    companion object {
        fun createParentPasswordAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_ConnectedAppsWebFragment_to_ParentPasswordFragment)
    }
}
