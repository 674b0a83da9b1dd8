/*
 * Builds value lists for a low and a high reporting-limit picker, either in mg/dL or in mmol/L
 * stored as integer tenths, and saves a chosen entry to GlucoseSettings, always in mg/dL. A caller
 * sets isMgDl and then calls setupMgPickers or setupMmolPickers. Each of these fills parallel
 * number and text lists inside a viewModelScope coroutine and posts Ready when it is done. After
 * Ready, indexOfValue maps a stored mg/dL limit to a picker position, and saveLowestLimit or
 * saveHighestLimit turn a position back into mg/dL. Unit changes go through GlucoseUnit, with
 * BigDecimal helpers scaling mmol values by ten.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.glucose3.GlucoseSettings
import com.renlalio.trident.app.ui.common.LiveEvent
import app.units.GlucoseUnit
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

class ReportingLimitsViewModel : ViewModel() {
    /**
     * Chooses the formatting, lookup and save paths. formatGlucose reads it while the lists are
     * built, so it must be set to match the setup method before that method is called.
     */
    var isMgDl = true
    /**
     * Reading any of these four lists before a setup method assigns it throws
     * UninitializedPropertyAccessException. Each number list and its text list line up by index.
     */
    lateinit var lowestValueRangeNumber: List<Int>
    lateinit var lowestValueRangeText: List<String>
    lateinit var highestValueRangeNumber: List<Int>
    lateinit var highestValueRangeText: List<String>

    private val reportingLimitsUiLiveEvent = LiveEvent<ReportingLimitsUiEvent>()

    val reportingLimitsUi: LiveData<ReportingLimitsUiEvent>
                get() = reportingLimitsUiLiveEvent

    sealed class ReportingLimitsUiEvent {
        object Ready : ReportingLimitsUiEvent()
    }

    /**
     * First looks for an exact match. If there is none, it takes the nearest entry, and
     * minByOrNull keeps the first minimum, so a tie goes to the lower index. Example: in [40, 45,
     * 50] the value 47 has distances 7, 2 and 3, giving index 1. An empty list gives -1.
     */
    private fun indexOfMgDlValue(value: Int, type: PickerType): Int {
        return when (type) {
            PickerType.Low -> {
                for (i in lowestValueRangeNumber.indices) {
                    if (lowestValueRangeNumber[i] == value) {
                        return i
                    }
                }
                lowestValueRangeNumber.indices.minByOrNull { abs(lowestValueRangeNumber[it] - value) } ?: -1
            }
            PickerType.High -> {
                for (i in highestValueRangeNumber.indices) {
                    if (highestValueRangeNumber[i]== value) {
                        return i
                    }
                }
                highestValueRangeNumber.indices.minByOrNull { abs(highestValueRangeNumber[it] - value) } ?: -1
            }
        }
    }

    /**
     * The value is in mg/dL. It is converted to mmol/L and then to tenths, because that is the
     * form the mmol lists store. Without an exact match the result is the nearest entry, or -1 when
     * the list is empty.
     */
    private fun indexOfMmolValue(value: Int, type: PickerType): Int {
        // The converted value is computed once; toMmolX10Value is then applied to it at every
        // comparison, and it gives the same tenths each time.
        val newValue = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(value, GlucoseUnit.MG_PER_DECILITER)
        return when (type) {
            PickerType.Low -> {
                for (i in lowestValueRangeNumber.indices) {
                    if (lowestValueRangeNumber[i] == toMmolX10Value(newValue)) {
                        return i
                    }
                }
                lowestValueRangeNumber.indices.minByOrNull { abs(lowestValueRangeNumber[it] - toMmolX10Value(newValue)) } ?: -1
            }
            PickerType.High -> {
                for (i in highestValueRangeNumber.indices) {
                    if (highestValueRangeNumber[i]== toMmolX10Value(newValue)) {
                        return i
                    }
                }
                highestValueRangeNumber.indices.minByOrNull { abs(highestValueRangeNumber[it] - toMmolX10Value(newValue)) } ?: -1
            }
        }
    }

    // Scales a one-decimal value up to an integer in tenths
    private fun toMmolX10Value(value: Double): Int {
        // valueOf goes through the double's decimal string, so 2.2 stays exactly 2.2 rather than
        // its binary expansion.
        val decimal = BigDecimal.valueOf(value)
        val mmolDecimal = decimal.multiply(BigDecimal.TEN,  MathContext.DECIMAL64)
        // toInt drops the fraction without rounding: 2.25 becomes 22.5 and then 22.
        return mmolDecimal.toInt()
    }

    // Scales an integer in tenths back down to a one-decimal value
    private fun fromMmolX10Value(value: Int): Double {
        val decimal = BigDecimal.valueOf(value.toLong())
        // Dividing a whole number by ten is exact, so setScale(1) only fixes one decimal place.
        // Example: 45 becomes 4.5.
        return decimal.divide(BigDecimal.TEN, MathContext.DECIMAL64).setScale(1, RoundingMode.HALF_DOWN).toDouble()
    }

    /**
     * In mg/dL mode the integer is printed as is. In mmol mode the tenths are shown with one
     * decimal in the default locale, so 45 may appear as "4.5" or "4,5".
     */
    private fun formatGlucose(value: Int): String {
        if (isMgDl) {
            return "$value"
        }
        val mmolValue = fromMmolX10Value(value)
        return String.format(
            Locale.getDefault(),
            "%.1f",
            mmolValue
        )
    }

    /**
     * n is in mg/dL in both modes; the mmol path converts it before matching.
     */
    fun indexOfValue(n: Int, pickerType: PickerType): Int {
        return if (isMgDl) indexOfMgDlValue(n, pickerType) else indexOfMmolValue(n, pickerType)
    }

    enum class PickerType {
        High,
        Low
    }

    /**
     * index must lie within highestValueRangeNumber. In mmol mode the tenths become mmol/L, are
     * converted to mg/dL and rounded to the nearest integer, so the stored value is always mg/dL.
     */
    fun saveHighestLimit(index: Int) {
        val valueToSave: Int
        if (isMgDl) {
            valueToSave = highestValueRangeNumber[index]
        } else {
            val mmolValue = fromMmolX10Value(highestValueRangeNumber[index])
            val newValue =
                GlucoseUnit.MG_PER_DECILITER.convert(mmolValue, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE)
            valueToSave = newValue.roundToInt()
        }
        GlucoseSettings.saveMaxReportingRangeMg(valueToSave)
    }


    /**
     * Same steps as saveHighestLimit, applied to the low list and the stored minimum.
     */
    fun saveLowestLimit(index: Int) {
        val valueToSave: Int
        if (isMgDl) {
            valueToSave = lowestValueRangeNumber[index]
        } else {
            val mmolValue = fromMmolX10Value(lowestValueRangeNumber[index])
            val newValue =
                GlucoseUnit.MG_PER_DECILITER.convert(mmolValue, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE)
            valueToSave = newValue.roundToInt()
        }

        GlucoseSettings.saveMinReportingRangeMg(valueToSave)
    }

    fun setupMgPickers() {
        // The lists are assigned inside the coroutine, so callers should wait for Ready instead of
        // reading them right after this call.
        viewModelScope.launch {
            lowestValueRangeNumber = GlucoseSettings.createRange(start = 40, end = 50, increment = 5)
            lowestValueRangeText = lowestValueRangeNumber.map { number ->
                formatGlucose(number)
            }
            // Writes the currently stored minimum back unchanged, before the high list is built.
            GlucoseSettings.saveMinReportingRangeMg(GlucoseSettings.minReportingRangeMg)

            highestValueRangeNumber = GlucoseSettings.createRange(start = 400, end = 500, increment = 10)
            highestValueRangeText = highestValueRangeNumber.map { number ->
                formatGlucose(number)
            }
            GlucoseSettings.saveMaxReportingRangeMg(GlucoseSettings.maxReportingRangeMg)
            // Posted only after both lists are assigned, so an observer of Ready can read all four
            // lists.
            reportingLimitsUiLiveEvent.postValue(ReportingLimitsUiEvent.Ready)
        }
    }

    fun setupMmolPickers() {
        viewModelScope.launch {
            // Each bound and step is the mg/dL figure converted to mmol/L and then truncated to
            // tenths, so these lists only approximate the mg/dL grid.
            val minRange = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(40.0, GlucoseUnit.MG_PER_DECILITER)
            val minRangeValue = toMmolX10Value(minRange)

            val minRangeMax = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(50.0, GlucoseUnit.MG_PER_DECILITER)
            val minRangeMaxValue = toMmolX10Value(minRangeMax)

            val minRangeIncrement = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(5.0, GlucoseUnit.MG_PER_DECILITER)
            val minRangeIncrementValue = toMmolX10Value(minRangeIncrement)

            val maxRange = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(400.0, GlucoseUnit.MG_PER_DECILITER)
            val maxRangeValue = toMmolX10Value(maxRange)

            val maxRangeMax = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(500.0, GlucoseUnit.MG_PER_DECILITER)
            val maxRangeMaxValue = toMmolX10Value(maxRangeMax)

            val maxRangeIncrement = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(15.0, GlucoseUnit.MG_PER_DECILITER)
            val maxRangeIncrementValue = toMmolX10Value(maxRangeIncrement)

            lowestValueRangeNumber = GlucoseSettings.createRange(
                minRangeValue,
                minRangeMaxValue,
                minRangeIncrementValue)
            lowestValueRangeText = lowestValueRangeNumber.map { number ->
                formatGlucose(number)
            }
            GlucoseSettings.saveMinReportingRangeMg(GlucoseSettings.minReportingRangeMg)

            // The high list is built with createDescendingRange. indexOfValue matches by value
            // rather than by position, so list order changes only which entry wins a tie.
            highestValueRangeNumber = GlucoseSettings.createDescendingRange(
                maxRangeValue,
                maxRangeMaxValue,
                maxRangeIncrementValue,
            )
            highestValueRangeText = highestValueRangeNumber.map { number ->
                formatGlucose(number)
            }
            GlucoseSettings.saveMaxReportingRangeMg(GlucoseSettings.maxReportingRangeMg)
            reportingLimitsUiLiveEvent.postValue(ReportingLimitsUiEvent.Ready)
        }
    }
}
