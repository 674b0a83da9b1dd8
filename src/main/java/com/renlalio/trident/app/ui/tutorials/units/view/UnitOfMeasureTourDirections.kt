/*
 * Supplies the action-only navigation directions, with no arguments, that move from the
 * unit-of-measurement selection screen to the carbohydrates tour screen.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.freestylelibre3.app.de.R

class UnitOfMeasureTourDirections {
    companion object {
        fun actionSelectUnitOfMeasurementTourFragmentToCarbohydratesTourFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_SelectUnitOfMeasurementTourFragment_To_CarbohydratesTourFragment)
    }
}
