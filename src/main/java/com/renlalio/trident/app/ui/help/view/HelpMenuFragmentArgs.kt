/*
 * Holds the help menu screen's two navigation arguments and rebuilds them from a Bundle. Absent
 * keys take the declared defaults, and a source string passed as explicit null is rejected.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class HelpMenuFragmentArgs(
  val openAlarmTutorial: Boolean = false,
  val compatibilityStatusSource: String = "HelpFragment"
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): HelpMenuFragmentArgs {
      bundle.classLoader = HelpMenuFragmentArgs::class.java.classLoader
      val __openAlarmTutorial : Boolean
      if (bundle.containsKey("openAlarmTutorial")) {
        __openAlarmTutorial = bundle.getBoolean("openAlarmTutorial")
      } else {
        __openAlarmTutorial = false
      }
      val __compatibilityStatusSource : String?
      if (bundle.containsKey("compatibilityStatusSource")) {
        __compatibilityStatusSource = bundle.getString("compatibilityStatusSource")
        // A key that is present but holds null is rejected rather than defaulted, because the
        // constructor needs a non-null String. Only a missing key falls back to "HelpFragment".
        if (__compatibilityStatusSource == null) {
          throw IllegalArgumentException("Argument \"compatibilityStatusSource\" is marked as non-null but was passed a null value.")
        }
      } else {
        __compatibilityStatusSource = "HelpFragment"
      }
      return HelpMenuFragmentArgs(__openAlarmTutorial, __compatibilityStatusSource)
    }
  }
}
