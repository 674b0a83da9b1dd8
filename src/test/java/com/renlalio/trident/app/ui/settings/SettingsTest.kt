/*
 * Checks the settings screens reached from the main activity's drawer against the values that
 * GlucoseSettings and UnitSettings then hold. Before opening the hub, the @Before method sets the
 * glucose unit to mg/dL in both stores and the target range to 70 to 180. It then waits until the
 * hub prints that range, so each test starts from known values whatever earlier tests saved. Tests
 * move NumberPickers in one of two ways: setting value changes only the selection, while scroll
 * also fires the picker's listener so the screen can react. They then press save and wait for the
 * hub to return or for a stored value to change.
 */
package com.renlalio.trident.app.ui.settings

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
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

/** The settings screens from the main activity's drawer, with this build's settings: target range, reporting limits, units, carbohydrates. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsTest : UsesStandinServer() {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    /**
     * Returns null when the view is not in the current layout, so it can be polled inside until
     * while screens change, without throwing.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

    /** The picker moved as a finger would: its value-change listener hears of it. */
    private fun scroll(picker: NumberPicker, index: Int) {
        // The private setValueInternal with true as its second argument is the path a user's
        // scroll takes, and it calls the value-change listener; assigning value does not, so tests
        // that need the other picker to react go through here.
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(picker, index, true)
    }

    @Before
    fun openSettingsFromTheDrawer() {
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        // This build's settings and the server's, which the start loads.
        appConfigLoaded()
        // The unit is set in both stores, since the hub text the wait below expects carries
        // "mg/dL".
        UnitSettings.setGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        GlucoseSettings.saveGlucoseUnit(GlucoseUnit.MG_PER_DECILITER)
        GlucoseSettings.saveMinGlucoseRangeMg(70)
        GlucoseSettings.saveMaxGlucoseRangeMg(180)
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.settings_graph, 0)
        // Waiting for the printed range as well as the destination shows that the hub has read the
        // values just saved, not values left by an earlier test.
        until("the settings hub") { nav.currentDestination?.id == R.id.settingsFragment && text(R.id.txtTargetGlucoseRange) == "70 - 180 mg/dL" }
    }

    @Test
    fun targetRangeSavedIsShownByTheHubAndReadByTheGlucoseSettings() {
        activity.view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        val low = activity.view<NumberPicker>(R.id.reportRangeLow)
        val high = activity.view<NumberPicker>(R.id.reportRangeHigh)
        // displayedValues stays null until the screen fills the pickers, and indexing into it
        // before then would throw.
        until("the pickers") { high.displayedValues != null && low.displayedValues != null }
        assertEquals("70", low.displayedValues[low.value])
        assertEquals("180", high.displayedValues[high.value])
        // A picker's value is an index into displayedValues, so a reading is picked by finding its
        // text, here 80 and 160.
        low.value = low.displayedValues.indexOf("80")
        high.value = high.displayedValues.indexOf("160")
        activity.view<View>(R.id.btnReportSettingsSave).performClick()
        // Both the hub text and the stored numbers are checked: 80 and 160 must come back as "80 -
        // 160 mg/dL" and as the saved mg/dL bounds.
        until("back on the hub") { nav.currentDestination?.id == R.id.settingsFragment && text(R.id.txtTargetGlucoseRange) == "80 - 160 mg/dL" }
        assertEquals(80, GlucoseSettings.minGlucoseRangeMg)
        assertEquals(160, GlucoseSettings.maxGlucoseRangeMg)
    }

    @Test
    fun lowAboveHighPushesHighUpAndTheRangeStaysOrdered() {
        activity.view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        val low = activity.view<NumberPicker>(R.id.reportRangeLow)
        val high = activity.view<NumberPicker>(R.id.reportRangeHigh)
        until("the pickers") { high.displayedValues != null && low.displayedValues != null }
        // High is scrolled to 120 first, then low to 150, which is above it; the listener pushes
        // high to one above low, giving 151.
        scroll(high, high.displayedValues.indexOf("120"))
        scroll(low, low.displayedValues.indexOf("150"))
        assertEquals("151", high.displayedValues[high.value])
        // Pulling high down to 100, below low at 150, pushes low to one below it, 99, so the saved
        // range is 99 to 100.
        scroll(high, high.displayedValues.indexOf("100"))
        assertEquals("99", low.displayedValues[low.value])
        activity.view<View>(R.id.btnReportSettingsSave).performClick()
        // The save is complete once max reads 100, the high value picked last.
        until("the range saved") { GlucoseSettings.maxGlucoseRangeMg == 100 }
        assertEquals(99, GlucoseSettings.minGlucoseRangeMg)
    }

    @Test
    fun reportingLimitsReachedFromTheHubWithTheBuildsSettingsAreSaved() {
        activity.view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        activity.view<View>(R.id.btnOpenReportingLimit).performClick()
        until("the reporting limits screen") { nav.currentDestination?.id == R.id.reportingLimitFragment }
        val low = activity.view<NumberPicker>(R.id.reportRangeLow)
        val high = activity.view<NumberPicker>(R.id.reportRangeHigh)
        until("the pickers") { high.displayedValues != null && low.displayedValues != null }
        // The low list starts at 40 in steps of 5, so index 1 is 45, the value the save checks.
        assertEquals(listOf("40", "45", "50"), low.displayedValues.toList())
        low.value = 1
        // Plain assignment is enough here, since nothing has to react before the save.
        high.value = high.displayedValues.indexOf("420")
        activity.view<View>(R.id.btnReportSettingsSave).performClick()
        until("the limits saved") { GlucoseSettings.maxReportingRangeMg == 420 }
        assertEquals(45, GlucoseSettings.minReportingRangeMg)
    }

    @Test
    fun aReportingLimitMissingFromTheMmolListIsSavedAsItsNearestEntry() {
        // 420 mg/dL is 23.3 mmol/L, between the list's 23.0 and 23.8.
        UnitSettings.setGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        // Stored before the screen opens, so the high picker is built around 420, a value the mmol
        // list does not contain.
        GlucoseSettings.saveMaxReportingRangeMg(420)
        activity.view<View>(R.id.reportSettingsLayout).performClick()
        until("the target range screen") { nav.currentDestination?.id == R.id.reportSettingsFragment }
        activity.view<View>(R.id.btnOpenReportingLimit).performClick()
        until("the reporting limits screen") { nav.currentDestination?.id == R.id.reportingLimitFragment }
        val high = activity.view<NumberPicker>(R.id.reportRangeHigh)
        until("the picker") { high.displayedValues != null }
        activity.view<View>(R.id.btnReportSettingsSave).performClick()
        // Nothing is picked: the save alone writes the entry the picker settled on, and the wait
        // ends once the stored limit moves away from 420.
        until("the limits saved") { GlucoseSettings.maxReportingRangeMg != 420 }
        // 23.0 mmol/L at about 18 mg/dL per mmol/L gives 414.
        assertEquals(414, GlucoseSettings.maxReportingRangeMg)
    }

    @Test
    fun unitOfMeasurementShowsTheUnitInUse() {
        UnitSettings.setGlucoseUnit(GlucoseUnit.MMOL_PER_LITER)
        activity.view<View>(R.id.unitMeasurementLayout).performClick()
        until("the unit screen") { nav.currentDestination?.id == R.id.unitOfMeasurementSettingFragment }
        // The expected label is the unit's own text for this context, so the check follows
        // whatever wording the resources hold.
        assertEquals(GlucoseUnit.MMOL_PER_LITER.getLabel(activity), text(R.id.txtUnits))
        activity.view<View>(R.id.btnUnitMeasurementOk).performClick()
        until("back on the hub") { nav.currentDestination?.id == R.id.settingsFragment }
    }

    @Test
    fun servingsChosenAreSavedAndShownByTheHub() {
        activity.view<View>(R.id.carbohydrateUnitsLayout).performClick()
        until("the carbohydrates screen") { nav.currentDestination?.id == R.id.carbohydratesFragment }
        activity.view<View>(R.id.servings).performClick()
        // Choosing servings enables the serving-size bar, and this is checked before the save.
        assertEquals(true, activity.view<View>(R.id.servingSizeBar).isEnabled)
        activity.view<View>(R.id.btnSaveCarbohydrates).performClick()
        until("back on the hub") { nav.currentDestination?.id == R.id.settingsFragment }
        assertEquals(CarbUnit.SERVINGS, UnitSettings.settingsItem)
        // The expected hub text is built from the same string resource and the saved float
        // setting, so the check follows whatever serving size UnitSettings holds.
        until("the servings shown") { text(R.id.txtCarbohydratesValues) == activity.getString(R.string.servingsWithGramsEquivalent, UnitSettings.getFloatSetting()) }
    }
}
