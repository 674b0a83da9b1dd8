/*
 * Builds the navigation directions for the login screen's three outgoing actions. Only the
 * agreements graph action carries an argument, and it is packed into a Bundle each time navigation
 * reads it.
 */
package com.renlalio.trident.app.ui.libreview.view.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.freestylelibre3.app.de.R

class LoginFragmentDirections {
  private data class ActionLoginFragmentToAgreementsGraph(
    val agreementsGraphDestination: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_LoginFragment_To_AgreementsGraph

    /**
     * A fresh Bundle is built on every read. It holds the destination string under the key
     * agreementsGraphDestination, and the receiving destination must read it by that same key.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("agreementsGraphDestination", this.agreementsGraphDestination)
        return result
      }
  }

  companion object {
    public fun toAgreementsGraph(agreementsGraphDestination: String): NavDirections =
        ActionLoginFragmentToAgreementsGraph(agreementsGraphDestination)

    public fun toCreateNewAccountFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginFragment_to_CreateNewAccountFragment)

    public fun toConfirmCountryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_LoginFragment_to_ConfirmCountryFragment)
  }
}
