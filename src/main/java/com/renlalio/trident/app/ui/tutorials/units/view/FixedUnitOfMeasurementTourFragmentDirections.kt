/*
 * Wraps the single action from the fixed units tour to the carbohydrates tour as argument-free
 * NavDirections, reached through the companion without creating an instance.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class FixedUnitOfMeasurementTourFragmentDirections {
  companion object {
    fun createCarbohydratesTourAction(): NavDirections {
        return ActionOnlyNavDirections(
          actionId = R.id.action_FixedUnitOfMeasurementTourFragment_To_CarbohydratesTourFragment
        )
    }
  }
}
