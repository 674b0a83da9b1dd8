/*
 * Holds one navigation argument, a destination name for the tutorial tour graph, and rebuilds it
 * from a Bundle through fromBundle, falling back to the welcome tutorial name when the key is
 * absent.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class TutorialAppTourEntryPointFragmentArgs(
        val tutorialAppTourGraphDestination: String = "WELCOME_TUTORIAL_FRAGMENT",
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TutorialAppTourEntryPointFragmentArgs {
            bundle.setClassLoader(TutorialAppTourEntryPointFragmentArgs::class.java.classLoader)
            val __tutorialAppTourGraphDestination : String?
            if (bundle.containsKey("tutorialAppTourGraphDestination")) {
                __tutorialAppTourGraphDestination = bundle.getString("tutorialAppTourGraphDestination")
                // A key that is present but holds null is rejected, unlike a missing key, which
                // takes the default.
                if (__tutorialAppTourGraphDestination == null) {
                    throw IllegalArgumentException("Argument \"tutorialAppTourGraphDestination\" is marked as non-null but was passed a null value.")
                }
            } else {
                // Matches the constructor default, so both ways of building the arguments agree.
                __tutorialAppTourGraphDestination = "WELCOME_TUTORIAL_FRAGMENT"
            }
            return TutorialAppTourEntryPointFragmentArgs(__tutorialAppTourGraphDestination)
        }
    }
}
