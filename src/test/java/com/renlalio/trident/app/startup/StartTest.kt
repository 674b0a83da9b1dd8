/*
 * Starts the app's two entry activities under Robolectric and checks the first screens and the
 * start-up work. The splash test needs no server. The main-activity tests call
 * AppHost.bindServices before building the activity, and the tests that need configuration wait
 * for it with appConfigLoaded. The retention test builds the activity twice: the first start loads
 * the configuration, the data and account changes are made next, and the second start applies the
 * retention.
 */
package com.renlalio.trident.app.startup

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.TrendArrow
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.ui.libreview.data.AccountProfilePayload
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.appConfigLoaded
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class StartTest : UsesStandinServer() {

    @Test
    fun splashShowsTheLicenceRefusalAndClosesOnItsButton() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs the tasks queued on the main looper, so the dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(splash.getString(R.string.license_not_verified), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        // No activity was started, so closing the dialog only finishes the splash screen.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun mainActivityStartsOnTheWelcomeScreen() {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.welcomeFragment, navHost.navController.currentDestination?.id)
    }

    private fun startMainActivity() = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()

    /**
     * The DataRetention setting as text, or null when the configuration has no such key.
     */
    private fun retention() = AppConfig.retrieveConfigurationForKey(UserSettingsKeys.DataRetention.toString())?.toString()

    @Test
    fun firstStartLoadsTheAppConfigurationFromTheServer() {
        AppHost.bindServices()
        startMainActivity()
        appConfigLoaded()
        // The server's configuration sets 90 days of retention, which the test below measures its
        // readings against.
        assertEquals("90", retention())
    }

    /** Once another account than the last one has signed in, the next start deletes what the retention no longer keeps. */
    @Test
    fun aStartAfterAnotherAccountSignedInDeletesReadingsOlderThanTheRetention() {
        AppHost.bindServices()
        startMainActivity()
        appConfigLoaded()
        val now = System.currentTimeMillis()
        // The sensor's date, 130 days back, lies before both readings created below.
        val sensor = Bootstrapper.getSensorEntityManager().createSensor(
            4, "RETAIN-2", "uid", 0, 0, 0, "", "", "", Date(now - 130 * DAY), "", 0, 20160, 0, 0, 0, 0L, null, 0, 0
        )
        // Reading 1 is 120 days old and reading 2 is one day old. With a 90-day retention, only
        // the second one is within it.
        listOf(120, 1).forEachIndexed { i, daysAgo ->
            GlucoseDataManager.createReading(
                sensor, i + 1, Date(now - daysAgo * DAY), "UTC", 100.0, 100.0, 0.0, 0, TrendArrow.STABLE, 0.0, 0, 0, 0,
                ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true, 0, 0.0, 0
            )
        }
        // commit() writes synchronously, so the earlier account id is stored before the next start
        // reads it.
        Bootstrapper.sharedPreferences.edit().putString("LAST_USER_LOGIN_ACCOUNT_ID", "earlier").commit()
        LibreAccountManager.writeAccountLoginInfo(AccountProfilePayload().apply { accountId = "current" })

        // The second start sees an account other than the last one, and so applies the retention.
        startMainActivity()
        assertEquals(listOf(2), GlucoseDataManager.getReadingsBySensor("RETAIN-2").map { it.lifeCount })
    }

    private companion object {
        /**
         * 86,400,000 ms. The Long literal keeps products such as 130 * DAY = 11,232,000,000 from
         * overflowing Int.
         */
        const val DAY = 24 * 3600 * 1000L
    }
}
