package com.renlalio.trident.app.ui.stats

import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import androidx.navigation.fragment.NavHostFragment
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.GlucoseSettings
import app.glucose3.TrendArrow
import app.units.GlucoseUnit
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.until
import com.renlalio.trident.app.ui.widgets.calendar.CalendarPickerDialog
import io.realm.Realm
import org.joda.time.LocalDate
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone

/** The reports from the main activity's drawer, over stored readings. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    private val minute = 60_000L

    /**
     * Historic readings every 10 minutes, ending an hour ago (the reports take the 14 days that end with today): a 200-minute cycle of three lows at 60 mg/dL then 70 to 230
     * in steps of 10 (mean 136.5). The last [viewed] readings were looked at by the user.
     */
    private fun readings(count: Int, viewed: Int = 0) {
        // The store lives as long as the process: readings and settings of the tests before go first.
        GlucoseSettings.saveGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        GlucoseSettings.saveMinGlucoseRangeMg(70)
        GlucoseSettings.saveMaxGlucoseRangeMg(180)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.where(GlucoseReadingEntity::class.java).findAll().deleteAllFromRealm() } }
        val end = System.currentTimeMillis() - 60 * minute
        val sensor = SensorManager.createSensor(4, "0M0000REPORT", "0M0000REPORT", 4, 1, 1, "1", "1", "1",
            Date(end - count * 10 * minute), "", 60, 20160, 1440, 1440, 0, 0L, null, 0, 0)
        for (i in 0 until count) {
            val k = i % 20
            val mgdl = if (k < 3) 60.0 else 70.0 + (k - 3) * 10
            GlucoseDataManager.createReading(sensor, (i + 1) * 10, Date(end - (count - i) * 10 * minute), TimeZone.getDefault().id, mgdl, mgdl, mgdl, 0,
                TrendArrow.STABLE, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0,
                i >= count - viewed, true, 0, 0.0, 0)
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

    private fun text(page: View, id: Int) = page.findViewById<TextView>(id)!!.text.toString()

    /** The report of the drawer entry [item] over 1800 readings, once its text [id] is written: the page and that text. */
    private fun reportText(item: Int, id: Int): Pair<View, String> {
        readings(1800)
        val page = openReport(item)
        until("the report's text") { text(page, id).isNotEmpty() }
        return page to text(page, id)
    }

    @Test
    fun gmiIsEstimatedFromTheMeanOfFourteenDays() {
        readings(1800)
        val page = openReport(R.id.navigation_item_gmi)
        until("the GMI") { page.findViewById<TextView>(R.id.gmi_percent)?.text?.toString() != "--" }
        // mean 136.5 rounds to 137 mg/dL: 3.31 + 0.02392 * 137 = 6.587
        assertEquals("6.6", page.findViewById<TextView>(R.id.gmi_percent)!!.text.toString())
    }

    @Test
    fun gmiNeedsFiveDaysOfData() {
        readings(2 * 144)
        val page = openReport(R.id.navigation_item_gmi)
        until("the not-enough-data message") { page.findViewById<View>(R.id.not_enough_data)!!.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.percent_layout)!!.visibility)
        assertEquals("--", text(page, R.id.gmi_percent))
    }

    @Test
    fun timeInRangesGivesEachRangeItsShareOfReadings() {
        readings(1800)
        val page = openReport(R.id.navigation_item_time_in_ranges)
        val chart = page.findViewById<BarChart>(R.id.column_chart)!!
        fun percents() = chart.barData!!.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y.toInt() } }
        until("the chart") { chart.barData != null }
        // The custom report (target 70 to 180): 3 of 20 readings are 54 to 69, 12 in the target, 5 above it up to 250.
        assertEquals(listOf(0, 15, 60, 25, 0, 0), percents())
        page.findViewById<View>(R.id.standard_range_select_button)!!.performClick()
        until("the standard report") { chart.barData?.getDataSetByIndex(0)?.entryCount == 5 }
        assertEquals(listOf(0, 15, 60, 25, 0), percents())
    }

    @Test
    fun sensorUsageCountsActiveTimeAndViews() {
        readings(1800, viewed = 28)
        val page = openReport(R.id.navigation_item_sensor_usage)
        until("the usage") { text(page, R.id.total_views) != "--" }
        // 1800 readings of the 14 * 285 expected
        assertEquals("45", text(page, R.id.percentage_time_sensor_is_active))
        assertEquals("28", text(page, R.id.total_views))
        assertEquals("2", text(page, R.id.average_views_per_day))
    }

    @Test
    fun lowGlucoseEventsAreRunsOfLowReadingsOverFifteenMinutes() {
        // one run of three lows, 20 minutes long, in each of the 90 cycles
        assertEquals("Total events: 90", reportText(R.id.navigation_item_low_glucose, R.id.bar_graph_chart_summary).second)
    }

    @Test
    fun averageGlucoseIsTheMeanOfTheReadings() {
        assertEquals("Average: 137 mg/dL", reportText(R.id.navigation_item_average_glucose, R.id.bar_graph_chart_summary).second)
    }

    @Test
    fun dailyPatternsDrawTheReadingsWithTheTargetRange() {
        val (page, targetRange) = reportText(R.id.navigation_item_daily_patterns, R.id.graph_glucose_target_range)
        assertEquals("Target Range: 70 - 180 mg/dL", targetRange)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.glucose_line_chart)!!.visibility)
    }

    @Test
    fun dailyGraphShowsTodaysReadings() {
        // The readings lie one to two hours back: before 3 a.m. the phone's zone moves six hours on, so that they are
        // today's.
        val (zone, jodaZone) = TimeZone.getDefault() to DateTimeZone.getDefault()
        if (LocalTime.now().hour < 3) {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(zone.getOffset(System.currentTimeMillis()) / 1000 + 6 * 3600)))
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(TimeZone.getDefault()))
        }
        try {
            readings(6)
            val page = openReport(R.id.navigation_item_daily_graph)
            val chart = page.findViewById<com.renlalio.trident.app.views.charts.LLLineChartView>(R.id.glucose_line_chart)!!
            until("the chart") { chart.data != null }
            assertEquals(View.VISIBLE, chart.visibility)
            // Yesterday has no readings and hides the chart; today shows it again.
            page.findViewById<View>(R.id.back_button)!!.performClick()
            until("yesterday's empty graph") { chart.visibility != View.VISIBLE }
            page.findViewById<View>(R.id.forward_button)!!.performClick()
            until("today's graph again") { chart.visibility == View.VISIBLE }
        } finally {
            TimeZone.setDefault(zone)
            DateTimeZone.setDefault(jodaZone)
        }
    }

    @Test
    fun dailyGraphMovesToTheDayPickedInTheCalendar() {
        readings(300)
        val page = openReport(R.id.navigation_item_daily_graph)
        val forward = page.findViewById<View>(R.id.forward_button)!!
        until("today's graph") { forward.visibility == View.INVISIBLE }
        page.findViewById<View>(R.id.date_picker_bar)!!.performClick()
        val reports = (page.context as TridentMainActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment!!
        until("the calendar") { reports.childFragmentManager.findFragmentByTag("calendar_picker") != null }
        val calendar = reports.childFragmentManager.findFragmentByTag("calendar_picker") as CalendarPickerDialog
        calendar.onDateSelected(LocalDate.now().minusDays(1).toDate())
        // a day before today can move forward again
        until("yesterday's graph") { forward.visibility == View.VISIBLE }
    }
}
