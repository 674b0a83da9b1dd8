package com.renlalio.trident.app.ui.startup.view

import androidx.navigation.NavDirections
import com.renlalio.trident.app.NavGraphDirections

class LoginFragmentDirections {
    companion object {
        /**
         * With no arguments, this goes to the compatibility screen with status true and this
         * fragment named as its source.
         */
        fun createLoginDirection(
            compatibilityStatus: Boolean = true,
            compatibilityStatusSource: String = "LoginFragment"
        ): NavDirections {
            return NavGraphDirections.actionToCompatibility(compatibilityStatus, compatibilityStatusSource)
        }
    }
}
