package com.renlalio.trident.app.ui.startup.view

import androidx.navigation.NavDirections
import com.renlalio.trident.app.GlobalActionDirections

class LoginFragmentDirections {
    companion object {
        /**
         * With no arguments, this takes the nav graph's global action to the alarm tutorial with
         * its flag true and this fragment named as its source.
         */
        fun createLoginDirection(
            compatibilityStatus: Boolean = true,
            compatibilityStatusSource: String = "LoginFragment"
        ): NavDirections {
            return GlobalActionDirections.actionToAlarmTutorial(compatibilityStatus, compatibilityStatusSource)
        }
    }
}
