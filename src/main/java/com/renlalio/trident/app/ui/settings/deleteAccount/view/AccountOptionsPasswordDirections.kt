/*
 * Holds the single navigation action that leads to the password step of account deletion; it takes
 * no arguments.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class AccountOptionsPasswordDirections private constructor() {
  companion object {
    fun toDeleteAccountPassword(): NavDirections =
        ActionOnlyNavDirections(R.id.action_AccountOptionsFragment_to_DeleteAccountPasswordFragment)
  }
}
