package com.renlalio.trident.app.ui.settings

import android.os.Looper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.glucose3.GlucoseSettings
import app.units.CarbUnit
import app.units.GlucoseUnit
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screens from the main activity's drawer: target range, carbohydrate units. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    private fun until(what: String, condition: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /** The picker moved as a finger would: its value-change listener hears of it. */
    private fun scroll(picker: NumberPicker, index: Int) {
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, index, true)
    }

    @Before
    fun openSettingsFromTheDrawer() {
        UnitSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        GlucoseSettings.saveMinGlucoseRangeMg(70)
        GlucoseSettings.saveMaxGlucoseRangeMg(180)
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.settings_graph, 0)
        until("the settings hub") { nav.currentDestination?.id == R.id.settingsFragment && text(R.id.txtTargetGlucoseRange) == "70 - 180 mg/dL" }
    }

    @Test
    fun targetRangeSavedIsShownByTheHubAndReadByTheGlucoseSettings() {
        view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        val low = view<NumberPicker>(R.id.reportRangeLow)
        val high = view<NumberPicker>(R.id.reportRangeHigh)
        until("the pickers") { high.displayedValues != null && low.displayedValues != null }
        assertEquals("70", low.displayedValues[low.value])
        assertEquals("180", high.displayedValues[high.value])
        low.value = low.displayedValues.indexOf("80")
        high.value = high.displayedValues.indexOf("160")
        view<View>(R.id.btnReportSettingsSave).performClick()
        until("back on the hub") { nav.currentDestination?.id == R.id.settingsFragment && text(R.id.txtTargetGlucoseRange) == "80 - 160 mg/dL" }
        assertEquals(80, GlucoseSettings.minGlucoseRangeMg)
        assertEquals(160, GlucoseSettings.maxGlucoseRangeMg)
    }

    @Test
    fun lowAboveHighPushesHighUpAndTheRangeStaysOrdered() {
        view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        val low = view<NumberPicker>(R.id.reportRangeLow)
        val high = view<NumberPicker>(R.id.reportRangeHigh)
        until("the pickers") { high.displayedValues != null && low.displayedValues != null }
        scroll(high, high.displayedValues.indexOf("120"))
        scroll(low, low.displayedValues.indexOf("150"))
        assertEquals("151", high.displayedValues[high.value])
        scroll(high, high.displayedValues.indexOf("100"))
        assertEquals("99", low.displayedValues[low.value])
        view<View>(R.id.btnReportSettingsSave).performClick()
        until("the range saved") { GlucoseSettings.maxGlucoseRangeMg == 100 }
        assertEquals(99, GlucoseSettings.minGlucoseRangeMg)
    }

    @Test
    fun servingsChosenAreSavedAndShownByTheHub() {
        view<View>(R.id.carbohydrateUnitsLayout).performClick()
        until("the carbohydrates screen") { nav.currentDestination?.id == R.id.carbohydratesFragment }
        view<View>(R.id.servings).performClick()
        assertEquals(true, view<View>(R.id.servingSizeBar).isEnabled)
        view<View>(R.id.btnSaveCarbohydrates).performClick()
        until("back on the hub") { nav.currentDestination?.id == R.id.settingsFragment }
        assertEquals(CarbUnit.SERVINGS, UnitSettings.settingsItem)
        until("the servings shown") { text(R.id.txtCarbohydratesValues) == activity.getString(R.string.servingsWithGramsEquivalent, UnitSettings.getFloatSetting()) }
    }
}
