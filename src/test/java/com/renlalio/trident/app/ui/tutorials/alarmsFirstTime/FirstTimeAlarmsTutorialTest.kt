/*
 * Drives the alarm part of the app tour in Robolectric on a phone that already has its
 * notification, Bluetooth, battery and notification-policy permissions, with no alarm
 * configuration stored. The helper next waits for the shared next button, taps it, and then waits
 * until the nav controller reaches the expected destination. The test chains four such steps from
 * the first alarm tutorial to the alarm configuration screen. At the end it checks that
 * DndPreferences no longer reports a first time.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsFirstTime

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.AppNavigation
import dnd.DndPreferences
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The first-time alarm tutorials from the app tour: receive alarms, headphones, phone settings, do not disturb, then the alarms. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class FirstTimeAlarmsTutorialTest : UsesStandinServer() {

    /**
     * Both waits are needed. The button may not be shown until the screen has laid out, and
     * navigation after the click may finish later, so checking at once could still see the
     * previous destination. The second wait is labelled with the target's resource entry name, for
     * example firstTimePhoneSettingsFragment.
     */
    private fun TridentMainActivity.next(nav: NavController, screen: Int) {
        until("the next button") { findViewById<View>(R.id.btnNext)?.isShown == true }
        findViewById<View>(R.id.btnNext)!!.performClick()
        until(resources.getResourceEntryName(screen)) { nav.currentDestination?.id == screen }
    }

    @Test
    fun withThePhoneSetUpAndNoAlarmOnTheTutorialsEndOnTheAlarmsScreen() {
        val app = RuntimeEnvironment.getApplication()
        // This line and the next two make the phone look fully set up, the case named by the test.
        // Permissions are granted through the Robolectric shadow, battery optimisation is ignored
        // for this package, and notification policy access is given.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, true)
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationPolicyAccessGranted(true)
        // Cleared so that the run starts with no alarm stored, the "no alarm on" case in the
        // test's name.
        AlarmConfigManager.deleteAll()
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Starts the tour at the glucose alarms entry by its string key, then waits for the first
        // alarm tutorial destination before pressing anything.
        AppNavigation.navigateToTutorialAppTour(nav, "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT")
        until("the first alarm tutorial") { nav.currentDestination?.id == R.id.firstTimeAlarmsTutorialFragment }

        activity.next(nav, R.id.firstTimeAlarmsHeadphoneTutorialFragment)
        activity.next(nav, R.id.firstTimePhoneSettingsFragment)
        activity.next(nav, R.id.firstTimeDoNotDisturbFragment)
        activity.next(nav, R.id.alarmConfigurationFragment)
        // Reaching the alarm configuration screen is not enough. Passing through the tutorials
        // must also leave the do-not-disturb first-time flag false.
        assertFalse(DndPreferences.isFirstTime())
    }
}
