/*
 * Gives the privacy notice acceptance screen its navigation directions to the HIPAA, research and
 * phone warnings acceptance screens. Each function wraps one navigation action ID in an
 * ActionOnlyNavDirections, which carries no arguments.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.freestylelibre3.app.de.R

/**
 * The private constructor leaves the companion functions as the only entry points.
 */
class PrivacyNoticeAcceptanceFragmentDirections private constructor() {
    companion object {
        fun toHipaaAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_HIPAAAcceptanceFragment)

        fun toResearchAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_ResearchAcceptanceFragment)

        fun toPhoneWarningsAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_PrivacyNoticeAcceptanceFragment_To_PhoneWarningsAcceptanceFragment)

    }
}
