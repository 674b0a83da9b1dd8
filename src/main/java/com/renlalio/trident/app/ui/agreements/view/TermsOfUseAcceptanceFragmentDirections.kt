/*
 * Gives the terms of use acceptance screen its navigation directions to the privacy notice,
 * research, HIPAA and account creation screens. Each companion function returns an
 * ActionOnlyNavDirections for one navigation action ID with no arguments, and the private
 * constructor stops the class from being instantiated.
 */
package com.renlalio.trident.app.ui.agreements.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.freestylelibre3.app.de.R

class TermsOfUseAcceptanceFragmentDirections private constructor() {
    companion object {
        fun toPrivacyNoticeAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_PrivacyNoticeAcceptanceFragment)

        fun toResearchAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_ResearchAcceptanceFragment)

        fun toHipaaAcceptanceDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_HIPAAAcceptanceFragment)

        fun toCreateAnAccountDirections(): NavDirections =
                ActionOnlyNavDirections(R.id.action_TermsOfUseAcceptanceFragment_To_CreateAnAccountFragment)
    }
}
