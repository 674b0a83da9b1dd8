package com.renlalio.trident.app.util

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions

fun NavController.popBackStackInclusive(destinationId: Int, inclusive: Boolean): Boolean {
    AppNavigation.TAG
    return this.popBackStack(destinationId, inclusive)
}

fun NavController.popBackStackLogged(): Boolean {
    AppNavigation.TAG
    return this.popBackStack()
}

/** The forms of [popBackStackInclusive] and [popBackStackLogged] that take the controller first. */
@JvmName("popBackStackInclusiveOf")
fun popBackStackInclusive(navController: NavController, destinationId: Int, inclusive: Boolean): Boolean =
    navController.popBackStackInclusive(destinationId, inclusive)

@JvmName("popBackStackLoggedOf")
fun popBackStackLogged(navController: NavController): Boolean = navController.popBackStackLogged()

/**
 * navigate throws IllegalArgumentException when the id is not reachable from the current
 * destination.
 */
fun NavController.navigateToAction(actionId: Int, bundle: Bundle? = null, navOptions: NavOptions? = null) {
    navigate(actionId, bundle, navOptions);
}


fun NavController.navigateToDeepLink(deepLink: Uri, options: NavOptions? = null) {
    navigate(deepLink, options)
}

/**
 * Arguments come from the directions; no NavOptions are applied.
 */
fun NavController.navigateToDirections(directions: NavDirections) {
    navigateToAction(directions.actionId, directions.arguments, null)
}

/** The forms of [navigateToAction] and [navigateToDirections] that take the controller first. */
@JvmName("navigateToActionOf")
fun navigateToAction(controller: NavController, actionId: Int, args: Bundle? = null, navOptions: NavOptions? = null) {
    controller.navigateToAction(actionId, args, navOptions)
}

@JvmName("navigateToDirectionsOf")
fun navigateToDirections(navController: NavController, directions: NavDirections) {
    navController.navigateToDirections(directions)
}

/**
 * Navigates by action or destination id, as [navigateToAction].
 */
fun navigate(navController: NavController, actionId: Int, bundle: Bundle? = null) {
    navController.navigateToAction(actionId, bundle)
}

fun NavController.navigateTo(actionId: Int, bundle: Bundle? = null) {
    navigateToAction(actionId, bundle)
}

/**
 * Navigates only when the id is reachable from the current destination; otherwise does nothing.
 */
fun NavController.navigateSafely(actionId: Int) {
    if (currentDestination?.getAction(actionId) != null || graph.findNode(actionId) != null) {
        navigateToAction(actionId)
    }
}

/**
 * Navigates as [navigateToAction]; an id that is not reachable from the current destination is
 * ignored.
 */
fun NavController.safeNavigate(actionId: Int, bundle: Bundle? = null, navOptions: NavOptions? = null) {
    try {
        navigateToAction(actionId, bundle, navOptions)
    } catch (e: IllegalArgumentException) {
    }
}
