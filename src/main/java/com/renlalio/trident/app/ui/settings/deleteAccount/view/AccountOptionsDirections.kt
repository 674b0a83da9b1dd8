/*
 * Holds the navigation actions that leave the account options screen, one toward account deletion
 * and one toward sign-out, each as a fixed navigation action with no arguments.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class AccountOptionsDirections private constructor() {
  companion object {
    fun toDeleteAccount(): NavDirections =
        ActionOnlyNavDirections(R.id.action_AccountOptionsFragment_to_DeleteAccountFragment)

    fun toSignOut(): NavDirections =
        ActionOnlyNavDirections(R.id.action_AccountOptionsFragment_to_SignOutFragment)
  }
}
