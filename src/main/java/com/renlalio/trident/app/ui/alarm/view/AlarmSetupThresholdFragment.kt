/*
 * Lets the user pick a low or high glucose alarm threshold from a number picker and saves the
 * choice. onViewCreated sets the title and top text, then observeUi asks the view model to load
 * the config, wires the buttons and builds an integer range, either in mg/dL or in tenths of
 * mmol/L. Each time the config LiveData emits, the picker is filled with formatted labels and set
 * to the entry nearest the stored threshold, which both branches read as mg/dL. On save, the
 * picked index is mapped back to a value, the entity is updated on the IO dispatcher and the
 * fragment navigates back.
 */
package com.renlalio.trident.app.ui.alarm.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import app.glucose3.AlarmType
import app.glucose3.GlucoseSettings
import app.ui.binding.AlarmSetupGlucoseThresholdBinding
import app.units.GlucoseUnit
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class AlarmSetupThresholdFragment : AlarmsBaseFragment(),
    AppToolbar.NavigationClickListener {

    private val settingsManager: UnitSettings = UnitSettings
    /**
     * Nullable, and every call goes through ?., so the alarm manager update is skipped when no
     * instance is returned.
     */
    private var mAlarmsManager: AlarmManager? = AlarmManager.getInstance()
    /**
     * Only the list for the active unit is ever assigned, so reading the other one throws
     * UninitializedPropertyAccessException; every reader first checks isMgdl, which matches the
     * unit used to fill it. Picker positions index straight into these lists.
     */
    private lateinit var mMgDlGlucoseValuesList: List<Int>
    private lateinit var mMmolGlucoseValuesList: List<Int>

    /**
     * Shared by both unit setups and overwritten by whichever one runs; for mmol/L they hold
     * tenths.
     */
    private var minValue: Int = 0
    private var maxValue: Int = 0
    private var incrementValue: Int = 0
    /**
     * Nothing in this class assigns it, so the picker minimum stays 0 and a picker value equals a
     * list index.
     */
    private var pickerMinValue: Int = 0

    /**
     * Must be set before setupMgdlPickerValues or setupMmolPickerValues runs, because both read it
     * to choose their bounds.
     */
    private var isLowGlucoseScreen: Boolean = false

    /**
     * Lazy, so the unit is read once per fragment instance and a later change to the setting is
     * not picked up by this screen.
     */
    private val glucoseUnit: GlucoseUnit? by lazy { settingsManager.glucoseUnit }

    // An unknown unit is treated as mg/dL
    private val isMgdl: Boolean by lazy {
        when (glucoseUnit) {
            null, GlucoseUnit.MG_PER_DECILITER -> true
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> false
        }
    }

    private lateinit var binding: AlarmSetupGlucoseThresholdBinding

    /**
     * Delegates to the navigation listener interface's implementation rather than to the base
     * fragment's.
     */
    override fun onActionClick() {
        super<AppToolbar.NavigationClickListener>.onActionClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = AlarmSetupGlucoseThresholdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.pageTitle.text = getText(args.menuName)
        // Besides choosing the text, this sends an analytics event for low and high alarms, and it
        // throws for any other alarm type, which aborts view creation.
        binding.topText.text = getTopTextByAlarmType(args.alarmType)

        observeUi()
    }

    private fun observeUi() {
        // The config load is started before the observer is attached in prepareThresholdList;
        // LiveData then delivers the latest value to that observer.
        alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
        initListeners()

        prepareThresholdList()
    }

    private fun initListeners() {
        binding.cancelAction.setOnClickListener {
            onCancelClick()
        }

        binding.saveAction.setOnClickListener {
            onSaveClick()
        }
    }

    private fun prepareThresholdList() {
        val glucoseValuePicker = binding.glucoseValuePicker
        // Reduce text size
        numberPickerTextSize(glucoseValuePicker)

        // Computed here, before the unit setup below, because those setups read it.
        this.isLowGlucoseScreen = (args.alarmType == AlarmType.lowGlucose.value)

        // Same unit split as isMgdl, so the list filled here is the one the observer and save path
        // later read.
        when (glucoseUnit) {
            null, GlucoseUnit.MG_PER_DECILITER -> {
                setupMgdlPickerValues()
            }
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {
                setupMmolPickerValues()
            }
        }

        val alarmConfigLiveData: LiveData<AlarmConfig> = alarmConfigurationViewModel.alarmConfig

        // Bound to the view lifecycle, so the observer stops with the view; every emission
        // rebuilds the labels and repositions the picker.
        alarmConfigLiveData.observe(viewLifecycleOwner) { alarmConfig: AlarmConfig ->
            var pos: Double = alarmConfig.threshold ?: getPickerMinValue().toDouble()

            var valueList: List<String> = if (this.isMgdl) getPickerValuesMgdl() else getPickerValuesMmol()

            binding.glucoseValuePicker.minValue = pickerMinValue
            // Together with a minimum of 0, picker values run from 0 to size - 1, one per list
            // entry.
            binding.glucoseValuePicker.maxValue = valueList.size - 1
            binding.glucoseValuePicker.displayedValues = valueList.toTypedArray()
            // Gets the nearest entry when the stored threshold has no exact entry in the list.
            binding.glucoseValuePicker.value = findPosition(pos)
        }
    }

    private fun setupMgdlPickerValues() {
        minValue = if (this.isLowGlucoseScreen) GlucoseSettings.MG_DL_LOW_GLUCOSE_MIN_VALUE else GlucoseSettings.MG_DL_HIGH_GLUCOSE_MIN_VALUE
        maxValue = if (this.isLowGlucoseScreen) GlucoseSettings.MG_DL_LOW_GLUCOSE_MAX_VALUE else GlucoseSettings.MG_DL_HIGH_GLUCOSE_MAX_VALUE
        incrementValue = if (this.isLowGlucoseScreen) GlucoseSettings.MG_DL_LOW_GLUCOSE_INCREMENT else GlucoseSettings.MG_DL_HIGH_GLUCOSE_INCREMENT

        // Get the whole range of mg/dL glucose values
        mMgDlGlucoseValuesList = GlucoseSettings.createRange(minValue, maxValue, incrementValue)
    }

    private fun setupMmolPickerValues() {
        // mmol/L values are kept in tenths (e.g. 3.3 mmol/L is stored as 33)
        minValue = if (this.isLowGlucoseScreen) GlucoseSettings.MMOL_LOW_GLUCOSE_MIN_VALUE_X10 else GlucoseSettings.MMOL_HIGH_GLUCOSE_MIN_VALUE_X10
        maxValue = if (this.isLowGlucoseScreen) GlucoseSettings.MMOL_LOW_GLUCOSE_MAX_VALUE_X10 else GlucoseSettings.MMOL_HIGH_GLUCOSE_MAX_VALUE_X10
        incrementValue = if (this.isLowGlucoseScreen) GlucoseSettings.MMOL_LOW_GLUCOSE_INCREMENT_X10 else GlucoseSettings.MMOL_HIGH_GLUCOSE_INCREMENT_X10

        mMmolGlucoseValuesList = GlucoseSettings.createRange(minValue, maxValue, incrementValue)
    }

    /**
     * Returns the lower bound in the active scale: mg/dL, or tenths of mmol/L.
     */
    private fun getPickerMinValue(): Int {
        return if (this.isMgdl) {
            if (this.isLowGlucoseScreen) GlucoseSettings.MG_DL_LOW_GLUCOSE_MIN_VALUE else GlucoseSettings.MG_DL_HIGH_GLUCOSE_MIN_VALUE
        } else {
            if (this.isLowGlucoseScreen) GlucoseSettings.MMOL_LOW_GLUCOSE_MIN_VALUE_X10 else GlucoseSettings.MMOL_HIGH_GLUCOSE_MIN_VALUE_X10
        }
    }

    /**
     * Each label is the integer value followed by the mg/dL label, e.g. "70 mg/dL"; the index
     * order matches mMgDlGlucoseValuesList.
     */
    private fun getPickerValuesMgdl(): List<String> {
        val glucoseValues: MutableList<String> = ArrayList()

        for (i in mMgDlGlucoseValuesList.indices) {
            val threshold: Int = mMgDlGlucoseValuesList[i]

            glucoseValues.add(
                String.format(
                    Locale.getDefault(),
                    "%s %s",
                    threshold,
                    AppUtils.getGlucoseUnitLabel(context, GlucoseUnit.MG_PER_DECILITER)
                )
            )
        }
        return glucoseValues
    }

    /**
     * %.1f uses the default locale, so 33 becomes 3.3 and may be shown as "3,3" where a comma is
     * the decimal separator.
     */
    private fun getPickerValuesMmol(): List<String> {
        val glucoseValues: MutableList<String> = ArrayList()

        for (i in mMmolGlucoseValuesList.indices) {
            val threshold: Double = this.getMmolDecimalValue(mMmolGlucoseValuesList[i])

            glucoseValues.add(
                String.format(
                    Locale.getDefault(),
                    "%.1f %s",
                    threshold,
                    AppUtils.getGlucoseUnitLabel(context, GlucoseUnit.MMOL_PER_LITER)
                )
            )
        }
        return glucoseValues
    }

    private fun findPosition(threshold: Double): Int {
        return if (this.isMgdl) {
            // toInt truncates, e.g. 70.9 is matched as 70.
            findMgdlPosition(threshold.toInt())
        } else {
            findMmolPosition(threshold)
        }
    }

    private fun findMgdlPosition(threshold: Int): Int {
        // Returns the index of the closest value and the first one on ties. For 60, 65, 70 and a
        // threshold of 68 the distances are 8, 3, 2, so index 2 is returned; an empty list gives
        // -1.
        return mMgDlGlucoseValuesList.indices.minByOrNull { abs(mMgDlGlucoseValuesList[it] - threshold) } ?: -1
    }

    private fun findMmolPosition(threshold: Double): Int {
        // Convert the stored mg/dL threshold to mmol/L
        val glucoseValue = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.convert(threshold, GlucoseUnit.MG_PER_DECILITER)

        // Truncates toward zero in tenths, e.g. 3.89 mmol/L gives 38, then the nearest list entry
        // is chosen in the same way as for mg/dL.
        val x10Value = getMmolX10Value(glucoseValue)
        return mMmolGlucoseValuesList.indices.minByOrNull { abs(mMmolGlucoseValuesList[it] - x10Value) } ?: -1
    }

    private fun onCancelClick() {
        // Send event to Analytics
        if (args.alarmType == 1)
            ServiceDirectory.INSTANCE.analyticsManager
                .event(AnalyticsKeys.AlarmsConfigurations.CancelLowGlucoseAlarmThreshold.key)
        else if (args.alarmType == 2)
            ServiceDirectory.INSTANCE.analyticsManager
                .event(AnalyticsKeys.AlarmsConfigurations.CancelHighGlucoseAlarmThreshold.key)

        onBackPressed()
    }

    private fun onSaveClick() {
        // A list index, not a glucose value, because the picker shows displayedValues starting
        // from 0.
        val position: Int = binding.glucoseValuePicker.value

        if (this.isMgdl) {
            saveMgdl(position)
        } else {
            saveMmol(position)
        }

        // Send event to Analytics
        if (args.alarmType == 1)
            ServiceDirectory.INSTANCE.analyticsManager
                .event(AnalyticsKeys.AlarmsConfigurations.SaveLowGlucoseAlarmThreshold.key)
        else if (args.alarmType == 2)
            ServiceDirectory.INSTANCE.analyticsManager
                .event(AnalyticsKeys.AlarmsConfigurations.SaveHighGlucoseAlarmThreshold.key)

        // After saving and logging, the index is also passed to the inherited single-argument
        // onSaveClick.
        onSaveClick(position)
    }

    private fun saveMgdl(position: Int) {
        // The picked mg/dL entry goes to the alarm manager as a Float and to the entity as a
        // Double.
        val threshold: Float = mMgDlGlucoseValuesList[position].toFloat()
        mAlarmsManager?.setGlucoseValue(threshold)

        // If the config has not been loaded yet, nothing is saved and this method does not
        // navigate back.
        alarmConfigurationViewModel.alarmConfig.value?.let { alarmConfig ->
            lifecycleScope.launch {
                // Entity conversion and updateAlarm run on the IO dispatcher; onBackPressed runs
                // only after that block returns, back on the lifecycleScope dispatcher, and the
                // coroutine is cancelled if the fragment is destroyed first.
                val defaultAlarmEntity: AlarmConfigEntity = withContext(Dispatchers.IO) {
                    val defaultAlarmEntity: AlarmConfigEntity = alarmConfig.toAlarmConfigEntity()
                    defaultAlarmEntity.threshold = threshold.toDouble()

                    alarmConfigurationViewModel.updateAlarm(defaultAlarmEntity, tridentMainViewModel)

                    defaultAlarmEntity
                }

                // Return to the previous fragment
                onBackPressed()
            }
        }
    }

    private fun saveMmol(position: Int) {
        val threshold = mMmolGlucoseValuesList[position]
        // Tenths to decimal, e.g. 55 becomes 5.5 mmol/L.
        val tConv: Double = getMmolDecimalValue(threshold)
        // The stored threshold is a whole mg/dL number: the converted value is rounded to the
        // nearest integer, with halves going to the even neighbour.
        val pref: Double = Math.rint(GlucoseUnit.MG_PER_DECILITER.convert(tConv, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE))

        // The alarm manager receives the mmol/L decimal here, while the entity below gets the
        // rounded mg/dL value.
        mAlarmsManager?.setGlucoseValue(tConv.toFloat())

        alarmConfigurationViewModel.alarmConfig.value?.let { alarmConfig ->
            lifecycleScope.launch {
                val defaultAlarmEntity: AlarmConfigEntity = withContext(Dispatchers.IO) {
                    val defaultAlarmEntity: AlarmConfigEntity = alarmConfig.toAlarmConfigEntity()
                    defaultAlarmEntity.threshold = pref

                    alarmConfigurationViewModel.updateAlarm(defaultAlarmEntity, tridentMainViewModel)

                    defaultAlarmEntity
                }

                // Return to the previous fragment
                onBackPressed()
            }

        }
    }

    private fun getMmolX10Value(decimalValue: Double): Int {
        // BigDecimal.valueOf goes through the double's decimal string, so 3.3 becomes exactly 33.0
        // before toInt drops any fraction, and binary rounding in a plain multiply cannot push the
        // result to 32.
        return BigDecimal.valueOf(decimalValue)
            .multiply(BigDecimal.TEN, MathContext.DECIMAL64)
                .toInt()
    }

    private fun getMmolDecimalValue(x10Value: Int): Double {
        // Dividing an integer by ten leaves at most one decimal, so setScale(1) only fixes the
        // scale, e.g. 33 gives 3.3 and 40 gives 4.0.
        return BigDecimal.valueOf(x10Value.toLong())
            .divide(BigDecimal.TEN, MathContext.DECIMAL64)
                .setScale(1, RoundingMode.HALF_DOWN)
                .toDouble()
    }

    /**
     * Only low glucose, high glucose and signal loss are handled; signal loss sends no analytics
     * event, and any other type throws IllegalArgumentException with no message.
     */
    private fun getTopTextByAlarmType(alarmType: Int): String {
        return when(alarmType) {
            AlarmType.lowGlucose.value -> {
                // Send event to Analytics
                ServiceDirectory.INSTANCE.analyticsManager
                    .event(AnalyticsKeys.AlarmsConfigurations.LowGlucoseAlarmThreshold.key)

                requireContext().getString(R.string.alarm_config_low_msg)
            }

            AlarmType.highGlucose.value -> {
                // Send event to Analytics
                ServiceDirectory.INSTANCE.analyticsManager
                    .event(AnalyticsKeys.AlarmsConfigurations.HighGlucoseAlarmThreshold.key)

                requireContext().getString(R.string.alarm_config_high_msg)
            }

            AlarmType.signalLoss.value -> {
                requireContext().getString(R.string.alarm_config_signal)
            }

            else -> {
                throw IllegalArgumentException()
            }
        }
    }
}
