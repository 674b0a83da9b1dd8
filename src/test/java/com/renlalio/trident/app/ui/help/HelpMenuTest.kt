package com.renlalio.trident.app.ui.help

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import compatibility.CompatibilityStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import java.util.Date

/** The help menu from the main activity's drawer: each of its rows opens its screen, and the phone compatibility row shows the stored status. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class HelpMenuTest : UsesStandinServer() {

    /** A finger down and up on the row, which the menu's touch listener takes as a tap. */
    private fun tap(list: RecyclerView, row: View) {
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time + 10, action, x, y, 0)
            list.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** The help menu's list, once its rows are set. */
    private fun helpRows(activity: TridentMainActivity): RecyclerView {
        until("the help rows") { activity.findViewById<RecyclerView>(R.id.helpRecyclerView)?.adapter != null }
        return activity.view(R.id.helpRecyclerView)
    }

    /** The row at [position], scrolled into view. */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        until("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun startFromDrawer(item: Int, before: () -> Unit = {}): Pair<TridentMainActivity, NavController> {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        appConfigLoaded()
        before()
        activity.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(item, 0)
        return activity to nav
    }

    @Test
    fun eachHelpRowOpensItsScreen() {
        val (activity, nav) = startFromDrawer(R.id.help_graph)
        val screens = mapOf(
            R.string.helpItemTitleApplySensor to R.id.applySensorTutorialFragment,
            R.string.helpItemTitleScanSensor to R.id.startSensorTutorialFragment,
            R.string.glucoseHelp to R.id.glucoseReadingTutorialFragment,
            R.string.alarms to R.id.alarmTutorialFragment,
            R.string.quickStartGuide to R.id.userManualFragment,
            R.string.quickReferenceGuide to R.id.userManualFragment,
            R.string.helpItemTitleUserGuide to R.id.userManualFragment,
            R.string.product_insert to R.id.userManualFragment,
            R.string.safetyInformation to R.id.userManualFragment,
            R.string.os_compatibility_help_menu to R.id.osCompatibilityFragment,
            R.string.os_feature_warning_title to R.id.phoneWarningsNoticeFragment,
            R.string.helpItemTitleCompatibleSensors to R.id.compatibleSensorsFragment,
            R.string.helpItemTitleEventLog to R.id.eventLogFragment,
            R.string.termsOfUseTitle to R.id.termsOfUseFragment,
            R.string.privacyNoticeTitle to R.id.privacyNoticeFragment,
            R.string.hipaa_auth to R.id.hipaaAuthorizationFragment,
        ).mapKeys { activity.getString(it.key) }
        until("the help menu") { nav.currentDestination?.id == R.id.helpFragment }
        val opened = mutableListOf<String>()
        var position = 0
        while (true) {
            val list = helpRows(activity)
            if (position == list.adapter!!.itemCount) break
            val row = row(list, position)
            val title = row.findViewById<TextView>(R.id.txtChildRow)!!.text.toString()
            tap(list, row)
            until("the screen of '$title'") { nav.currentDestination?.id == screens[title] }
            opened += title
            nav.popBackStack(R.id.helpFragment, false)
            position++
        }
        // The menu always holds the tutorials, the user's guide, the event log and the documents.
        assertTrue(opened.toString(), opened.containsAll(listOf(R.string.helpItemTitleApplySensor, R.string.helpItemTitleScanSensor,
            R.string.glucoseHelp, R.string.alarms, R.string.helpItemTitleUserGuide, R.string.helpItemTitleEventLog,
            R.string.termsOfUseTitle, R.string.privacyNoticeTitle).map { activity.getString(it) }))
        assertEquals(opened.size, opened.toSet().size)
    }

    @Test
    fun phoneCompatibilityFromTheHelpMenuShowsTheStoredStatusAtOnceWithNoNext() {
        val (activity, nav) = startFromDrawer(R.id.help_graph) {
            Bootstrapper.getAppConfig().loadConfigRuntime(UserSettingsKeys.CompatibilityCheck.toString(), true)
            CompatibilityStatus.saveStatus(CompatibilityStatus.COMPATIBLE, 0)
        }
        until("the help menu") { nav.currentDestination?.id == R.id.helpFragment }
        val list = helpRows(activity)
        val title = activity.getString(R.string.os_compatibility_help_menu)
        val position = (0 until list.adapter!!.itemCount).first { row(list, it).findViewById<TextView>(R.id.txtChildRow)!!.text.toString() == title }
        tap(list, row(list, position))
        until("the compatibility screen") { nav.currentDestination?.id == R.id.osCompatibilityFragment && activity.findViewById<View>(R.id.btnNextOSCompatibility) != null }
        assertEquals(activity.getString(R.string.compatibility_general), activity.view<TextView>(R.id.txt_compatibility_good_bad).text.toString())
        assertEquals(View.GONE, activity.view<View>(R.id.btnNextOSCompatibility).visibility)
    }

    @Test
    fun aboutFromTheDrawerListsTheLastThreeSensorsNewestFirst() {
        // Started three days ago, with readings for its first day (a life count is a minute).
        val activated = Date(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L)
        for (serial in listOf("0M00ABOUT01", "0M00ABOUT02", "0M00ABOUT03", "0M00ABOUT04")) {
            SensorManager.createSensor(4, serial, serial, 4, 1, 1, "1", "1", "1", activated, "", 60, 20160, 1440, 1440, 1, 0L, null, 0, 0)
        }
        val (activity, nav) = startFromDrawer(R.id.aboutFragment)
        until("the about screen") { nav.currentDestination?.id == R.id.aboutFragment && activity.findViewById<TextView>(R.id.last3sensors) != null }
        val lines = activity.findViewById<TextView>(R.id.last3sensors)!!.text.lines()
        assertEquals(listOf("0M00ABOUT04", "0M00ABOUT03", "0M00ABOUT02"), lines.filterIndexed { i, _ -> i % 2 == 0 })
        // The warranty stand-in's code: product type 4, past the end given (X), worn one whole day.
        assertEquals(List(3) { activity.getString(R.string.sensorStatus, "4X1") }, lines.filterIndexed { i, _ -> i % 2 == 1 })
        assertEquals("3", activity.findViewById<TextView>(R.id.softwareReleaseVersion)!!.text.toString())
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<TextView>(R.id.appNameValue)!!.text.toString())
    }
}
