/*
 * Tests the OS compatibility screen inside the main activity in two ways. The first goes through
 * onboarding, with the compatibility-check setting switched on at runtime, so that Get Started
 * leads to the server's answer. The second saves each status with CompatibilityStatus.saveStatus
 * and navigates straight to the screen. Between them, the state in play is CompatibilityStatus and
 * the activity manager's flag marking the screen as opened from the main activity.
 */
package com.renlalio.trident.app.ui.oscompatibility

import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import compatibility.CompatibilityStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The OS compatibility screen as the main activity opens it (the stored status) or the welcome screen does (the server's answer), and its button goes on only where the phone may. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class OSCompatibilityTest : UsesStandinServer() {

    @Test
    fun withTheCheckOnGetStartedShowsTheServersCompatibleAnswerAndNextGoesOnToTheCountry() {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // This build's settings, loaded by the start, have the check off: it is turned on as a build whose settings have it on.
        appConfigLoaded()
        // The setting key is the CompatibilityCheck constant's string form, and true is applied
        // after appConfigLoaded() returns.
        Bootstrapper.getAppConfig().loadConfigRuntime(UserSettingsKeys.CompatibilityCheck.toString(), true)
        until("the welcome screen") { nav.currentDestination?.id == R.id.welcomeFragment }
        activity.view<View>(R.id.btnGetStartedNow).performClick()
        // The wait needs the next button shown as well as the destination, so the server's answer
        // has arrived and not just the screen.
        until("the server's answer") { nav.currentDestination?.id == R.id.osCompatibilityFragment && activity.view<View>(R.id.btnNextOSCompatibility).isShown }
        // The answer is kept in CompatibilityStatus.status, the same store the other test writes
        // through saveStatus.
        assertEquals(CompatibilityStatus.COMPATIBLE, CompatibilityStatus.status)
        assertEquals(activity.getString(R.string.compatibility_general), activity.view<TextView>(R.id.txt_compatibility_good_bad).text.toString())
        // A compatible phone gets the general text and a Next button, which leads on to country
        // confirmation.
        assertEquals(activity.getString(R.string.next), activity.view<TextView>(R.id.btnNextOSCompatibility).text.toString())
        activity.view<View>(R.id.btnNextOSCompatibility).performClick()
        until("the country screen") { nav.currentDestination?.id == R.id.confirmCountryFragment }
    }

    @Test
    fun theScreenShowsTheStoredStatusAndOnlyAnUsablePhoneMayGoOn() {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The destination before any navigation; for UNTESTED, next must return here.
        val start = nav.currentDestination?.id
        // Each case holds a status, the code passed to saveStatus and the expected text; a null
        // text marks the case where the next button must be gone.
        for ((status, code, text) in listOf(
            Triple(CompatibilityStatus.INCOMPATIBLE, 0, null),
            Triple(CompatibilityStatus.UNTESTED, 120, R.string.compatibility_untested_phone),
        )) {
            CompatibilityStatus.saveStatus(status, code)
            // Set before every navigate, so each opening counts as coming from the main activity,
            // which shows the stored status.
            TridentMainActivityManager.setStartOSCompatibilityFragmentFromTridentMainActivity(true)
            nav.navigate(R.id.osCompatibilityFragment)
            // Waiting for non-empty text means the assertions read the status just saved.
            until("the $status screen") { nav.currentDestination?.id == R.id.osCompatibilityFragment && activity.findViewById<TextView>(R.id.txt_compatibility_good_bad)?.text?.isNotEmpty() == true }
            val next = activity.findViewById<View>(R.id.btnNextOSCompatibility)!!
            if (text == null) {
                assertEquals(View.GONE, next.visibility)
                // An incompatible phone has no way forward, so the test pops back itself before
                // the next case.
                nav.popBackStack()
            } else {
                assertEquals(activity.getString(text), activity.findViewById<TextView>(R.id.txt_compatibility_good_bad)!!.text.toString())
                assertEquals(View.VISIBLE, next.visibility)
                // For UNTESTED with code 120 the button is visible, and its click returns to the
                // destination recorded in start.
                next.performClick()
                until("back where it was opened") { nav.currentDestination?.id == start }
            }
        }
    }
}
