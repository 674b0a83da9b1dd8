/*
 * Wraps the app's Navigation-component moves in one object, so screens ask for a target by purpose
 * instead of building NavOptions themselves. Most methods go through the navigateToAction
 * extension. Many pair that call with popUpTo on nav_graph inclusive, which empties the back stack
 * so the target becomes its only entry. The graph-entry methods pass their string argument in a
 * Bundle under a per-graph key, while the account-flow methods pop up to their own target
 * inclusive. tryNavigate and navigateIfValid inspect the controller's state before anything is
 * done.
 */
package com.renlalio.trident.app.util

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import com.renlalio.trident.app.TridentMainApplication
import com.freestylelibre3.app.de.R

object AppNavigation {
    /**
     * Read once from the application context, when the object is first accessed.
     */
    val appPackageName: String = TridentMainApplication.getInstance().applicationContext.packageName
    /**
     * Fully qualified class name of this object.
     */
    val TAG: String = javaClass.name

    // Reports whether the destination is on the back stack.
    fun tryNavigate(navController: NavController, destinationId: Int): Boolean {
        // getBackStackEntry throws when no entry has this id; any exception becomes false, and the
        // found entry is discarded without navigating.
        return try {
            navController.getBackStackEntry(destinationId)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun navigateToHomeWithOptions(navController: NavController, vararg navOptions: NavOptions) {
        // Only the first NavOptions is used; any further ones are ignored.
        if (navOptions.isNotEmpty()) {
            navController.navigateToAction(R.id.action_global_homeFragment, navOptions = navOptions[0])
        } else {
            // With no options, an existing home entry is reused: if home is on the back stack
            // everything above it is popped, otherwise home is reached through the global action.
            if (tryNavigate(navController, R.id.homeFragment)) {
                // Passing false keeps home itself, so a stack of home, A, B becomes just home
                // rather than gaining a second home entry.
                navController.popBackStackInclusive(R.id.homeFragment, false)
            } else {
                navController.navigateToAction(R.id.action_global_homeFragment)
            }
        }
    }

    fun navigateToHome(navController: NavController) {
        // Goes straight to the home destination id and pops the whole graph inclusive, leaving
        // home as the sole back-stack entry.
        navController.navigateToAction(
            R.id.homeFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
    }

    fun navigateToNorreNixWithOptions(
        navController: NavController,
        bundle: Bundle? = null,
        vararg navOptions: NavOptions
    ) {
        // The bundle is passed only together with the first option; with no options the global
        // action runs without arguments.
        if (navOptions.isNotEmpty()) {
            navController.navigateToAction(
                R.id.action_global_sensor_activation,
                bundle = bundle,
                navOptions = navOptions[0]
            )
        } else {
            navController.navigateToAction(R.id.action_global_sensor_activation)
        }
    }

    fun navigateToNorreNix(navController: NavController, destinationId: String) {
        // Clears the back stack and hands the target string to the sensor-activation action under
        // the norreNixDestination key.
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val bundle = Bundle()
        bundle.putString("norreNixDestination", destinationId)
        navController.navigateToAction(R.id.action_global_sensor_activation, bundle, navOptions)
    }

    fun navigateToAgreementsGraph(navController: NavController, destinationId: String) {
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val bundle = Bundle()
        bundle.putString("agreementsGraphDestination", destinationId)
        navController.navigateToAction(R.id.action_Global_To_AgreementsGraph, bundle, navOptions)
    }

    fun navigateToNavGraph(navController: NavController) {
        // Navigating to the graph id enters its start destination; popping the graph inclusive
        // first makes that the only entry.
        navController.navigateToAction(
            R.id.nav_graph, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
    }

    /** The startup screens begin at the start destination of the nav graph. */
    fun navigateToStartup(navController: NavController) {
        navigateToNavGraph(navController)
    }

    fun navigateToUnitOfMeasurement(navController: NavController) {
        navController.navigateToAction(
            R.id.action_Global_To_UnitOfMeasurement, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
    }

    fun navigateToTutorialAppTour(navController: NavController, destinationId: String) {
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val bundle = Bundle()
        bundle.putString("tutorialAppTourGraphDestination", destinationId)
        // The nested graph's id is used directly instead of an action, so navigation enters that
        // graph at its start destination.
        navController.navigateToAction(R.id.tutorial_apptour_graph, bundle, navOptions)
    }

    fun navigateToAccountGraph(navController: NavController, destinationId: String) {
        val navOptions = NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        val bundle = Bundle()
        bundle.putString("accountGraphDestination", destinationId)
        navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph, bundle, navOptions)
    }

    fun navigateToCreateAnAccountFromHipaa(navController: NavController) {
        // Popping up to createAnAccountFragment inclusive removes the earlier account screen and
        // everything above it before the new one is pushed, so a stack ending CreateAnAccount,
        // Hipaa ends with a single CreateAnAccount.
        navController.navigateToAction(
            R.id.action_HipaaAcceptanceFragment_To_CreateAnAccountFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.createAnAccountFragment, true).build()
        )
    }

    fun navigateToCreateAnAccountFromResearch(navController: NavController) {
        navController.navigateToAction(
            R.id.action_ResearchAcceptanceFragment_To_CreateAnAccountFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.createAnAccountFragment, true).build()
        )
    }

    fun navigateToPrivacyNoticeAcceptance(navController: NavController) {
        // For a stack PrivacyNotice, CreateAnAccount, both entries are popped and one
        // PrivacyNotice is pushed; if no earlier copy exists, the screen is simply added.
        navController.navigateToAction(
            R.id.action_CreateAnAccountFragment_To_PrivacyNoticeAcceptanceFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.privacyNoticeAcceptanceFragment, true).build()
        )
    }

    fun navigateToHipaaAcceptance(navController: NavController) {
        navController.navigateToAction(
            R.id.action_CreateAnAccountFragment_To_HIPAAcceptanceFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.hipaaAcceptanceFragment, true).build()
        )
    }

    fun navigateToResearchAcceptance(navController: NavController) {
        navController.navigateToAction(
            R.id.action_CreateAnAccountFragment_To_ResearchAcceptanceFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.researchAcceptanceFragment, true).build()
        )
    }

    fun navigateToPhoneWarningsAcceptance(navController: NavController) {
        navController.navigateToAction(
            R.id.action_CreateAnAccountFragment_To_PhoneWarningsAcceptanceFragment, null,
            NavOptions.Builder().setPopUpTo(R.id.phoneWarningsAcceptanceFragment, true).build()
        )
    }


    fun navigateToDestination(navController: NavController, destination: Int) {
        // Accepts any action or destination id and clears the back stack before arriving.
        navController.navigateToAction(
            destination, null,
            NavOptions.Builder().setPopUpTo(R.id.nav_graph, true).build()
        )
    }

    // Navigates only when the current destination defines the action; returns null otherwise.
    fun navigateIfValid(
        destination: NavDirections,
        navController: NavController,
        bundle: Bundle? = null,
        options: NavOptions? = null
    ): Unit? {
        // A null current destination or a missing action short-circuits to null; otherwise it
        // navigates and yields Unit. The directions' own arguments are not used, only the bundle
        // parameter.
        return navController.currentDestination?.getAction(destination.actionId)?.let {
            navController.navigateToAction(destination.actionId, bundle, options)
        }
    }



}
