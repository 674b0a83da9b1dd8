/*
 * Lets the user pick a low and a high target glucose value on two number pickers and stores both
 * in GlucoseSettings in mg/dL. setupUnits reads the stored unit and sets isMgDl. It then fills the
 * pickers either in whole mg/dL or in tenths of mmol/L, kept as x10 integers, and wires the save
 * and reporting-limit buttons. Each picker's value is an index into its number list, with a
 * parallel text list holding the labels. Saving runs on Dispatchers.IO, converts the chosen
 * entries back to mg/dL and then navigates back.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.glucose3.GlucoseSettings
import app.ui.binding.TargetGlucoseSettingsBinding
import app.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigate
import com.freestylelibre3.app.de.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TargetGlucoseSettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Picker step in mg/dL units.
     */
    private val MG_PICKER_INCREASE_STEP = 1
    /**
     * Step counted in x10 units, so each picker notch is 0.1 mmol/L.
     */
    private val MMOL_PICKER_INCREASE_STEP_X_10 = 1

    /**
     * Values behind each picker position, in mg/dL or x10 mmol/L. The Text lists hold the matching
     * labels at the same indices. All four are assigned only inside the picker setup coroutines.
     */
    private lateinit var lowestValueRangeNumber: List<Int>
    private lateinit var lowestValueRangeText: List<String>
    private lateinit var highestValueRangeNumber: List<Int>
    private lateinit var highestValueRangeText: List<String>

    private enum class RangeType {
        High, Low
    }

    /**
     * Set by setupUnits before any list is built. formatRangeValue, findRangeIndex and both save
     * methods branch on it, so it must match the unit the lists were built in.
     */
    private var isMgDl: Boolean = true
    private lateinit var binding: TargetGlucoseSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TargetGlucoseSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.report_settings,
            R.drawable.ic_arrow_back
        )

        setupUnits()
    }

    private fun setupMgPickers() {
        lifecycleScope.launch {
            val currentGlucoseRanges = withContext(Dispatchers.IO) {
                Pair(GlucoseSettings.minGlucoseRangeMg, GlucoseSettings.maxGlucoseRangeMg)
            }

            // The low list starts at 70 and the high list at 71 with the same step, so equal
            // indices in the two pickers mean high is one step above low. The enforce methods rely
            // on this offset.
            lowestValueRangeNumber = GlucoseSettings.createRange(70, 179, MG_PICKER_INCREASE_STEP)
            lowestValueRangeText = lowestValueRangeNumber.map { formatRangeValue(it) }
            GlucoseSettings.minGlucoseRangeMg
            setupLowPicker(GlucoseSettings.minGlucoseRangeMg)

            highestValueRangeNumber = GlucoseSettings.createRange(71, 180, MG_PICKER_INCREASE_STEP)
            highestValueRangeText = highestValueRangeNumber.map { formatRangeValue(it) }
            GlucoseSettings.maxGlucoseRangeMg
            setupHighPicker(GlucoseSettings.maxGlucoseRangeMg)
        }
    }

    private fun setupMmolPickers() {
        lifecycleScope.launch {
            // Bounds are 70 and 180 mg/dL converted to mmol/L and truncated to x10 integers.
            // findMmolRangeIndex applies the same truncation to the stored value, so exact matches
            // can be found.
            val mmolStartLow = getMmolX10Value(
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(
                    70.0,
                    GlucoseUnit.MG_PER_DECILITER
                )
            )
            val mmolEndLow = getMmolX10Value(
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(
                    180.0,
                    GlucoseUnit.MG_PER_DECILITER
                )
            )

            val currentGlucoseRanges = withContext(Dispatchers.IO) {
                Pair(GlucoseSettings.minGlucoseRangeMg, GlucoseSettings.maxGlucoseRangeMg)
            }

            // The low list stops one step below the upper bound and the high list starts one step
            // above the lower bound, giving the same one-step offset as the mg/dL lists.
            lowestValueRangeNumber =
                GlucoseSettings.createRange(
                    mmolStartLow,
                    mmolEndLow - 1,
                    MMOL_PICKER_INCREASE_STEP_X_10
                )
            lowestValueRangeText = lowestValueRangeNumber.map { formatRangeValue(it) }
            GlucoseSettings.minGlucoseRangeMg
            setupLowPicker(GlucoseSettings.minGlucoseRangeMg)

            highestValueRangeNumber =
                GlucoseSettings.createRange(
                    mmolStartLow + 1,
                    mmolEndLow,
                    MMOL_PICKER_INCREASE_STEP_X_10
                )
            highestValueRangeText = highestValueRangeNumber.map { formatRangeValue(it) }
            GlucoseSettings.maxGlucoseRangeMg
            setupHighPicker(GlucoseSettings.maxGlucoseRangeMg)
        }
    }

    private fun setupHighPicker(currentMaxGlucoseMg: Int) {
        binding.reportRangeHigh.displayedValues = highestValueRangeText.toTypedArray()
        binding.reportRangeHigh.minValue = 0
        binding.reportRangeHigh.maxValue = highestValueRangeNumber.size - 1
        numberPickerTextSize(binding.reportRangeHigh)
        // Maps the stored mg/dL maximum to a list index, falling back to the nearest entry when
        // there is no exact match.
        binding.reportRangeHigh.value = findRangeIndex(
            currentMaxGlucoseMg, RangeType.High
        )

        // Moving the high picker pulls the low picker down when they would cross.
        binding.reportRangeHigh.setOnValueChangedListener { picker, oldValue, newValue ->
            enforceLowNotAboveHigh()
        }
    }

    private fun setupLowPicker(currentMinGlucoseMg: Int) {
        binding.reportRangeLow.displayedValues = lowestValueRangeText.toTypedArray()
        binding.reportRangeLow.minValue = 0
        binding.reportRangeLow.maxValue = lowestValueRangeNumber.size - 1
        numberPickerTextSize(binding.reportRangeLow)
        // Maps the stored mg/dL minimum to a list index in the same way as the high picker.
        binding.reportRangeLow.value = findRangeIndex(
            currentMinGlucoseMg, RangeType.Low
        )

        // Moving the low picker pushes the high picker up when they would cross.
        binding.reportRangeLow.setOnValueChangedListener { picker, oldValue, newValue ->
            enforceHighNotBelowLow()
        }
    }

    /**
     * Compares indices, not values. In mg/dL, high at index 5 (76) and low at index 9 (79) sets
     * low to index 5, which is 75, one step under high. Because of the list offset, equal indices
     * are already a valid pair.
     */
    private fun enforceLowNotAboveHigh() {
        val highValue = binding.reportRangeHigh.value
        val lowValue = binding.reportRangeLow.value
        if (highValue <= lowValue) {
            binding.reportRangeLow.value = highValue
            binding.reportRangeLow.invalidate()
        }
    }

    /**
     * Works the same way from the other side. With low at index 9 (79) and high at index 5 (76),
     * high moves to index 9, which is 80.
     */
    private fun enforceHighNotBelowLow() {
        val highValue = binding.reportRangeHigh.value
        val lowValue = binding.reportRangeLow.value
        if (lowValue >= highValue) {
            binding.reportRangeHigh.value = lowValue
            binding.reportRangeHigh.invalidate()
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onActionClick() {
        super.onActionClick()
    }

    private fun setupReportingLimitButton() {
        // The setting is looked up under the string form of the UserThresholds key.
        val configValue =
            Bootstrapper.appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString());
        // The button is shown only when the setting is present: a non-blank String. A null, blank
        // or non-String value hides it.
        if (configValue is String && configValue.isNotBlank()) {
            binding.btnOpenReportingLimit.visibility = View.VISIBLE
            // Opens the reporting limit screen through the navigation action from the report
            // settings screen.
            binding.btnOpenReportingLimit.setOnClickListener {
                navigate(
                    navController,
                    R.id.action_ReportSettingsFragment_to_ReportingLimitFragment
                )
            }
        } else {
            binding.btnOpenReportingLimit.visibility = View.GONE
        }
    }

    private fun setupUnits() {
        // setupSaveButton and setupReportingLimitButton run right after this, without waiting for
        // the picker coroutine to fill the lists.
        val unit = GlucoseSettings.glucoseUnit
        when (unit) {
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {
                isMgDl = false
                binding.units.text = unit.getLabel(requireContext())
                setupMmolPickers()
            }
            GlucoseUnit.MG_PER_DECILITER -> {
                isMgDl = true
                binding.units.text = unit.getLabel(requireContext())
                setupMgPickers()
            }
        }
        setupSaveButton()
        setupReportingLimitButton()
    }

    private fun setupSaveButton() {
        binding.btnReportSettingsSave.setOnClickListener {
            // Both values are written on IO before onBackPressed runs back on the main dispatcher,
            // so the screen closes only after both saves return.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveLowRange()
                    saveHighRange()
                }
                this@TargetGlucoseSettingsFragment.onBackPressed();
            }
        }
    }

    /**
     * Turns an x10 value into mmol/L with one decimal, so 38 becomes 3.8. Dividing an integer by
     * ten never needs more than one decimal, so the HALF_DOWN scale step does not change the
     * value.
     */
    private fun getMmolDecimalValue(x10Value: Int): Double {
        return x10Value.toBigDecimal().divide(BigDecimal.TEN, MathContext.DECIMAL64)
            .setScale(1, RoundingMode.HALF_DOWN).toDouble()
    }

    /**
     * Multiplies by ten and truncates toward zero with toInt, so 3.88 becomes 38, not 39.
     */
    private fun getMmolX10Value(mmolValue: Double): Int {
        return BigDecimal.valueOf(mmolValue).multiply(BigDecimal.TEN, MathContext.DECIMAL64).toInt()
    }

    // Picker label: plain mg/dL value, or the x10 mmol/L value shown with one decimal
    private fun formatRangeValue(value: Int): String {
        return if (isMgDl) {
            value.toString()
        } else {
            val mmolDecimalValue = getMmolDecimalValue(value)
            // Uses the default locale, so the decimal separator follows the device language and
            // may be a comma.
            String.format(Locale.getDefault(), "%.1f", mmolDecimalValue)
        }
    }

    /**
     * Returns the nearest entry when the stored mg/dL value is not in the list, or -1 when the
     * list is empty.
     */
    private fun findMgRangeIndex(glucosemg: Int, rangeType: RangeType): Int {
        // Looks for an exact match first. minByOrNull then keeps the first of equally distant
        // entries, so a stored 65 maps to index 0 (70) in the low list.
        val selectedRangeValue =
            if (rangeType == RangeType.Low) lowestValueRangeNumber else highestValueRangeNumber
        for (idx in selectedRangeValue.indices) {
            if (selectedRangeValue[idx] == glucosemg) {
                return idx
            }
        }
        return selectedRangeValue.indices.minByOrNull { abs(selectedRangeValue[it] - glucosemg) } ?: -1
    }

    /**
     * Converts mg/dL to an x10 value with the same truncation used to build the lists. Returns the
     * nearest entry when there is no match, or -1 when the list is empty.
     */
    private fun findMmolRangeIndex(glucosemg: Int, rangeType: RangeType): Int {
        // The mg/dL value is converted to mmol/L and then scaled to x10 with the same truncation
        // used to build the lists.
        val mmolValue = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(
            glucosemg,
            GlucoseUnit.MG_PER_DECILITER
        )
        val selectedRangeValue =
            if (rangeType == RangeType.Low) lowestValueRangeNumber else highestValueRangeNumber
        for (idx in selectedRangeValue.indices) {
            val comparisonToVal = getMmolX10Value(mmolValue)
            if (selectedRangeValue[idx] == comparisonToVal) {
                return idx
            }
        }
        return selectedRangeValue.indices.minByOrNull {
            abs(selectedRangeValue[it] - getMmolX10Value(mmolValue))
        } ?: -1
    }


    /**
     * Chooses the lookup by the unit the lists were built in.
     */
    private fun findRangeIndex(glucosemg: Int, rangeType: RangeType): Int {
        return when (isMgDl) {
            true -> findMgRangeIndex(glucosemg, rangeType)
            false -> findMmolRangeIndex(glucosemg, rangeType)
        }
    }

    private fun saveHighRange() {
        val selectedIdx = binding.reportRangeHigh.value
        // In mmol/L the entry goes from x10 to a one-decimal value, is converted to mg/dL and
        // rounded to the nearest integer. In mg/dL the list value is stored as it is.
        val selectedValue =
            if (isMgDl) highestValueRangeNumber[selectedIdx] else GlucoseUnit.MG_PER_DECILITER.convert(
                getMmolDecimalValue(highestValueRangeNumber[selectedIdx]),
                GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
            ).roundToInt()
        GlucoseSettings.saveMaxGlucoseRangeMg(selectedValue)
    }

    private fun saveLowRange() {
        val selectedIdx = binding.reportRangeLow.value
        // Same conversion as saveHighRange, applied to the low picker's entry.
        val selectedValue =
            if (isMgDl) lowestValueRangeNumber[selectedIdx] else GlucoseUnit.MG_PER_DECILITER.convert(
                getMmolDecimalValue(lowestValueRangeNumber[selectedIdx]), GlucoseUnit.MMOL_PER_LITER_APPROXIMATE
            ).roundToInt()
        GlucoseSettings.saveMinGlucoseRangeMg(selectedValue)
    }
}
