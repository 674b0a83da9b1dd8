package com.renlalio.trident.app.ui.stats

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.TrendArrow
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** The reports from the main activity's drawer, over stored readings. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    private val minute = 60_000L

    private fun until(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Historic readings every 10 minutes, ending an hour ago: a 200-minute cycle of three lows at 60 mg/dL then 70 to 230
     * in steps of 10 (mean 136.5). The first [viewed] readings were looked at by the user.
     */
    private fun readings(count: Int, viewed: Int = 0) {
        val end = System.currentTimeMillis() - 60 * minute
        val sensor = SensorManager.createSensor(4, "0M0000REPORT", "0M0000REPORT", 4, 1, 1, "1", "1", "1",
            Date(end - count * 10 * minute), "", 60, 20160, 1440, 1440, 0, 0L, null, 0, 0)
        for (i in 0 until count) {
            val k = i % 20
            val mgdl = if (k < 3) 60.0 else 70.0 + (k - 3) * 10
            GlucoseDataManager.createReading(sensor, (i + 1) * 10, Date(end - (count - i) * 10 * minute), "UTC", mgdl, mgdl, mgdl, 0,
                TrendArrow.STABLE, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0,
                i < viewed, true, 0, 0.0, 0)
        }
    }

    /** Opens a report from the drawer entry [item]; the page shown is returned. */
    private fun openReport(item: Int): View {
        AppHost.bindServices()
        val activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        activity.findViewById<NavigationView>(R.id.navigation_view)!!.menu.performIdentifierAction(item, 0)
        until("the reports screen") { nav.currentDestination?.id == R.id.reportsFragment }
        val reports = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!
        // Only the page shown is resumed.
        until("the report's page") { reports.childFragmentManager.fragments.any { it.isResumed } }
        return reports.childFragmentManager.fragments.first { it.isResumed }.requireView()
    }

    @Test
    fun gmiIsEstimatedFromTheMeanOfFourteenDays() {
        readings(14 * 144)
        val page = openReport(R.id.navigation_item_gmi)
        until("the GMI") { page.findViewById<TextView>(R.id.gmi_percent)?.text?.toString() != "--" }
        // mean 136.5 rounds to 137 mg/dL: 3.31 + 0.02392 * 137 = 6.587
        assertEquals("6.6", page.findViewById<TextView>(R.id.gmi_percent)!!.text.toString())
    }
}
