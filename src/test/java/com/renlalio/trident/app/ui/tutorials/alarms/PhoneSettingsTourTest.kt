/*
 * Walks the alarm screens of the app tour with a low-glucose alarm switched on and checks where
 * each button leads. startOn uses Robolectric shadows to set the phone up: permissions granted,
 * battery exemption as the test asks, and do-not-disturb access withheld. It then replaces the
 * alarm configuration with a single enabled fixed-low alarm, builds the main activity and jumps
 * into the tour at a named screen. press clicks a button once it is shown and waits for the
 * expected destination, so each step runs only after the navigation caused by the step before.
 */
package com.renlalio.trident.app.ui.tutorials.alarms

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.glucose3.AlarmRuleType
import app.glucose3.AlarmType
import app.norrenix.StartUpManager
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.AlarmConfigManager
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import com.renlalio.trident.app.util.AppNavigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app tour's alarm screens: headphones, phone settings (with the battery exemption asked for), do not disturb and, when its access is declined, enforced do not disturb. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class PhoneSettingsTourTest : UsesStandinServer() {

    /**
     * The current destination's label goes into the first wait's message and the target's resource
     * entry name into the second, so a timeout names the screen where the tour stalled.
     */
    private fun TridentMainActivity.press(id: Int, nav: NavController, next: Int) {
        until("the button on ${nav.currentDestination?.label}") { findViewById<View>(id)?.isShown == true }
        view<View>(id).performClick()
        until("screen ${resources.getResourceEntryName(next)}") { nav.currentDestination?.id == next }
    }

    /** The fixed-low alarm on, notifications and nearby devices allowed, no do-not-disturb access; the tour opened on [screen]. */
    private fun startOn(screen: String, id: Int, batteryExempt: Boolean): Pair<TridentMainActivity, NavController> {
        val app = RuntimeEnvironment.getApplication()
        // Granted up front, so only the battery exemption and do-not-disturb access differ between
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIgnoringBatteryOptimizations(app.packageName, batteryExempt)
        // Do-not-disturb access starts withheld; the first test grants it only later, on the
        // enforced screen.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(false)
        // Deleting all alarm configurations first leaves the alarm added here as the only one,
        // whatever earlier tests stored.
        AlarmConfigManager.deleteAll()
        AlarmConfigManager.add(AlarmType.fixedLowGlucose.id, true, 54.0, AlarmRuleType.custom.id, AlarmRuleType.custom.nameFor(AlarmType.fixedLowGlucose), 0.0, 0.0, true)
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The tour is entered at the screen named by the string, and the wait checks that the
        // matching destination id opened.
        AppNavigation.navigateToTutorialAppTour(nav, screen)
        until(screen) { nav.currentDestination?.id == id }
        return activity to nav
    }

    @Test
    fun withTheFixedLowAlarmOnDeclinedDoNotDisturbAccessIsEnforcedBeforeTheSensorStart() {
        val (activity, nav) = startOn("HEADPHONES_AWARE_TUTORIAL_FRAGMENT", R.id.headPhonesAwareTutorialFragment, batteryExempt = true)

        activity.press(R.id.btnNext, nav, R.id.phoneSettingsTutorialFragment)
        // With an alarm on, back from the phone settings returns to the headphones.
        activity.press(R.id.navigationIconImageView, nav, R.id.headPhonesAwareTutorialFragment)
        activity.press(R.id.btnNext, nav, R.id.phoneSettingsTutorialFragment)
        // With the exemption granted, next on the phone settings goes straight on to do not
        // disturb; the second test covers the other path.
        activity.press(R.id.btnNext, nav, R.id.doNotDisturbFragment)

        // press is not used here, because this click opens a dialog rather than a new destination.
        until("the do-not-disturb button") { activity.findViewById<View>(R.id.btnNext)?.isShown == true }
        activity.view<View>(R.id.btnNext).performClick()
        until("the override dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button declined the access, which moves the tour on to the enforced
        // do-not-disturb screen.
        until("the enforced do-not-disturb screen") { nav.currentDestination?.id == R.id.doNotDisturbEnforcedFragment }

        // Access is granted before the enforced screen's button is pressed, and the tour then goes
        // on to the sensor start.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        until("the enforced screen's button") { activity.findViewById<View>(R.id.btnPhoneSettings)?.isShown == true }
        activity.view<View>(R.id.btnPhoneSettings).performClick()
        // The sensor start is recognised by its parent graph rather than by a single screen id.
        until("the sensor start") { nav.currentDestination?.parent?.id == R.id.sensor_activation_graph }
        // The start-up stage is checked as well: after this path, StartUpManager holds
        // NavigateSensorResults.
        assertEquals(StartUpManager.StartUpStage.NavigateSensorResults, StartUpManager.INSTANCE.startUpStage)
    }

    @Test
    fun withoutTheBatteryExemptionNextOpensItsSettingsAndTheirReturnLeadsOnToDoNotDisturb() {
        val (activity, nav) = startOn("PHONE_SETTINGS_TUTORIAL_FRAGMENT", R.id.phoneSettingsTutorialFragment, batteryExempt = false)
        until("the next button") { activity.findViewById<View>(R.id.btnNext)?.isShown == true }
        activity.view<View>(R.id.btnNext).performClick()
        // The battery settings are started for a result; peeking waits for the request without
        // taking it off the queue, and the next line takes it.
        until("the battery settings") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.intent.action)
        // Whatever the settings return, an alarm being on takes the tour on to do not disturb.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        until("the do-not-disturb screen") { nav.currentDestination?.id == R.id.doNotDisturbFragment }
    }
}
