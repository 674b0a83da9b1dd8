/*
 * Builds the navigation actions that leave the apply screen by forwarding to the global
 * agreements-graph action; the private constructor means no instance is ever made.
 */
package com.renlalio.trident.app.ui.physical.view

import androidx.navigation.NavDirections
import com.renlalio.trident.app.GlobalActionDirections

class NewSensorApplyFragmentDirections private constructor() {
    companion object {
        /**
         * From the apply screen to an agreement of the agreements graph, named by its destination.
         */
        fun actionToFragment(agreementsGraphDestination: String): NavDirections =
            GlobalActionDirections.actionToAgreementsGraph(agreementsGraphDestination)
    }
}
