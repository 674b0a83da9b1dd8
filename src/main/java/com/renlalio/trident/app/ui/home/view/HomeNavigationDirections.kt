/*
 * Creates navigation actions from the home fragment to the add-reminder and note-entry screens, as
 * argument-free NavDirections.
 */
package com.renlalio.trident.app.ui.home.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class HomeNavigationDirections {
    companion object {
        fun addReminderAction(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_addReminderFragment)

        fun noteEntryAction(): NavDirections = ActionOnlyNavDirections(R.id.action_homeFragment_to_noteEntryFragment)
    }
}
