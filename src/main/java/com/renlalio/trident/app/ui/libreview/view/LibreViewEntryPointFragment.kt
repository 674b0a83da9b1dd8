/*
 * Acts only as a routing step: when attached, it reads a destination string from its navigation
 * arguments, maps it to a navigation action and leaves at once, removing itself from the back
 * stack. The string constants are the destination values the mapping recognises.
 */
package com.renlalio.trident.app.ui.libreview.view

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

class LibreViewEntryPointFragment : Fragment() {

    companion object {
        const val ARG_ACCOUNT_GRAPH_DESTINATION = "accountGraphDestination"
        const val OS_COMPATIBILITY_FRAGMENT = "osCompatibilityFragment"
        const val CREATE_NEW_ACCOUNT_FRAGMENT = "CREATE_NEW_ACCOUNT_FRAGMENT"
        const val CONFIRM_COUNTRY_FRAGMENT = "CONFIRM_COUNTRY_FRAGMENT"
        const val LOGIN_FRAGMENT = "LOGIN_FRAGMENT"
    }

    private val args: LibreViewEntryPointFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An unrecognised string goes to the else branch and opens login. This includes the args
        // default "LoginFragment", which differs from LOGIN_FRAGMENT.
        val actionId = when (args.accountGraphDestination) {
            OS_COMPATIBILITY_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_OSCompatibilityFragment
            CREATE_NEW_ACCOUNT_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_CreateNewAccountFragment
            CONFIRM_COUNTRY_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_ConfirmCountryFragment
            LOGIN_FRAGMENT -> R.id.action_LibreViewEntryPointFragment_to_LoginFragment
            else -> R.id.action_LibreViewEntryPointFragment_to_LoginFragment
        }
        // Popping up to this fragment inclusively takes it off the back stack, so Back skips this
        // routing step.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.libreViewEntryPointFragment, true)
            .build()
        navigateToAction(findNavController(), actionId, null, navOptions)
    }
}
