/*
 * Reads the destination a notification intent carries and navigates there. The home action goes
 * through navigateToHome instead of generic navigation, and an intent without a destination leaves
 * navigation untouched.
 */
package com.renlalio.trident.app.activities

import android.content.Intent
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigate
import com.freestylelibre3.app.de.R

internal suspend fun TridentMainActivity.verifyDestinationIntent(launchingIntent: Intent) {
    NotificationUtils.getDestinationForNotification(launchingIntent)?.let { destination ->
        if (destination == R.id.action_global_homeFragment) {
            AppNavigation.navigateToHome(defaultNavigator)
        } else {
            navigate(defaultNavigator, destination)
        }
    }
}
