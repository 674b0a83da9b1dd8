/*
 * Holds the single navigation argument accountGraphDestination and can rebuild it from a Bundle.
 * Equality, hashing and the text form depend only on that string.
 */
package com.renlalio.trident.app.ui.libreview.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class LibreViewEntryPointFragmentArgs(
  val accountGraphDestination: String = "LoginFragment"
) : NavArgs {
  override fun toString(): String {
    return "LibreViewEntryPointFragmentArgs(accountGraphDestination=$accountGraphDestination)"
  }

  override fun hashCode(): Int {
    return accountGraphDestination.hashCode()
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LibreViewEntryPointFragmentArgs) return false
    if (this.accountGraphDestination != other.accountGraphDestination) return false
    return true
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle):
        com.renlalio.trident.app.ui.libreview.view.LibreViewEntryPointFragmentArgs {
      // Sets this class's loader on the bundle before any value is read from it.
      bundle.setClassLoader(com.renlalio.trident.app.ui.libreview.view.LibreViewEntryPointFragmentArgs::class.java.classLoader)
      // If the key is present but holds null, this throws IllegalArgumentException. If the key is
      // absent, it falls back to "LoginFragment", the same default the constructor uses.
      val __accountGraphDestination : String?
      if (bundle.containsKey("accountGraphDestination")) {
        __accountGraphDestination = bundle.getString("accountGraphDestination")
        if (__accountGraphDestination == null) {
          throw IllegalArgumentException("Argument \"accountGraphDestination\" is marked as non-null but was passed a null value.")
        }
      } else {
        __accountGraphDestination = "LoginFragment"
      }
      // For example, an empty bundle yields accountGraphDestination = "LoginFragment", which the
      // entry fragment sends through its else branch to login.
      return com.renlalio.trident.app.ui.libreview.view.LibreViewEntryPointFragmentArgs(__accountGraphDestination)
    }
  }
}
