/*
 * Redirects into the agreements navigation graph as soon as this fragment attaches, based on a
 * string argument naming the agreement screen to open. In onAttach, that string picks both a call
 * on the graph-scoped AgreementsViewModel and the navigation action to run. The view model call
 * happens before navigation is requested. The navigation also pops this fragment off the back
 * stack.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

class AgreementsEntryPointFragment : Fragment() {

    /**
     * These constants are the values the destination argument is matched against in onAttach, and
     * each one has its own branch there.
     */
    companion object {
        /**
         * Argument naming the agreements graph destination to open
         */
        const val ARG_AGREEMENTS_GRAPH_DESTINATION: String = "agreementsGraphDestination"
        const val CREATE_AN_ACCOUNT_FRAGMENT: String = "createAnAccountFragment"
        const val HIPAA_NOTICE_ACCEPTANCE_FRAGMENT: String = "hipaaAcceptanceFragment"
        const val PHONE_WARNINGS_NOTICE_ACCEPTANCE_FRAGMENT: String =
            "phoneWarningsNoticeAcceptanceFragment"
        const val PRIVACY_NOTICE_ACCEPTANCE_FRAGMENT: String = "privacyNoticeAcceptanceFragment"
        const val RESEARCH_ACCEPTANCE_FRAGMENT: String = "researchAcceptanceFragment"
        const val TERMS_OF_USE_ACCEPTANCE_FRAGMENT: String = "termsOfUseAcceptanceFragment"
    }

    private val args: AgreementsEntryPointFragmentArgs by navArgs()

    // Scoped to the agreements navigation graph
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Each branch assigns this val exactly once, so a new branch must both call the view model
        // and set an action.
        val actionId: Int
        // Kotlin string equality is used here, so any spelling or case that does not match exactly
        // falls through to else.
        when (args.agreementsGraphDestination) {
            TERMS_OF_USE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateTermsOfUse()
                actionId = R.id.action_AgreementsEntryPointFragment_to_TermsOfUseAcceptanceFragment
            }
            HIPAA_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateHipaaNotice()
                actionId =
                    R.id.action_AgreementsEntryPointFragment_to_HIPAANoticeAcceptanceFragment
            }
            PHONE_WARNINGS_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigatePhoneWarnings()
                actionId =
                    R.id.action_AgreementsEntryPointFragment_to_PhoneWarningsNoticeAcceptanceFragment
            }
            PRIVACY_NOTICE_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigatePrivacyNotice()
                actionId = R.id.action_AgreementsEntryPointFragment_to_PrivacyNoticeAcceptanceFragment
            }
            RESEARCH_ACCEPTANCE_FRAGMENT -> {
                agreementsViewModel.navigateResearchNotice()
                actionId = R.id.action_AgreementsEntryPointFragment_to_ResearchAcceptanceFragment
            }
            CREATE_AN_ACCOUNT_FRAGMENT -> {
                agreementsViewModel.navigateCreateAnAccount()
                actionId = R.id.action_AgreementsEntryPointFragment_to_CreateAnAccountFragment
            }
            else -> {
                agreementsViewModel.navigateTermsOfUse()
                actionId = R.id.action_AgreementsEntryPointFragment_to_TermsOfUseAcceptanceFragment
            }
        }

        // Popping up to the entry point inclusively removes it from the back stack, so Back from
        // the chosen screen skips past it.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.agreementsEntryPointFragment, true)
            .build()

        findNavController().navigateToAction(actionId, null, navOptions)
    }

}
