/*
 * Keeps the app's glucose settings in one process-wide object: display unit, target range and
 * reporting range, all in mg/dL. On first access, any values stored through AppConfigManager
 * replace the defaults, and userThresholdsEnabled is read once after that. The save methods write
 * to the store and then to memory, while the set methods change memory only. classifyGlucose
 * trusts the backend alarm status unless user thresholds are on and the backend says in range;
 * then it rechecks the value against the reporting range. The range helpers build stepped value
 * lists from the constant bounds.
 */
package app.glucose3

import app.units.GlucoseUnit
import banner.RangeStatus
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.startup.Bootstrapper

object GlucoseSettings {
    private val TAG = javaClass.name

    const val MMOL_LOW_GLUCOSE_MIN_VALUE_X10 = 33
    const val MMOL_LOW_GLUCOSE_MAX_VALUE_X10 = 56
    const val MMOL_LOW_GLUCOSE_INCREMENT_X10 = 1

    const val MMOL_HIGH_GLUCOSE_MIN_VALUE_X10 = 67
    const val MMOL_HIGH_GLUCOSE_MAX_VALUE_X10 = 222
    const val MMOL_HIGH_GLUCOSE_INCREMENT_X10 = 1

    const val MG_DL_LOW_GLUCOSE_MIN_VALUE = 60
    const val MG_DL_LOW_GLUCOSE_MAX_VALUE = 100
    const val MG_DL_LOW_GLUCOSE_INCREMENT = 5

    const val MG_DL_HIGH_GLUCOSE_MIN_VALUE = 120
    const val MG_DL_HIGH_GLUCOSE_MAX_VALUE = 400
    const val MG_DL_HIGH_GLUCOSE_INCREMENT = 10

    /**
     * Counts up from start while not past end, so end appears only if whole steps reach it; (60,
     * 100, 5) gives nine values from 60 to 100. The increment must be positive, or the loop never
     * ends.
     */
    fun createRange(start: Int, end: Int, increment: Int): List<Int> {
        val range = mutableListOf<Int>()
        var currentValue = start
        while (currentValue <= end) {
            range.add(currentValue)
            currentValue += increment
        }
        return range
    }

    /**
     * Counts down from end and then reverses, so the list is ascending but lined up on end. (60,
     * 100, 15) gives 70, 85, 100, where createRange would give 60, 75, 90. The decrement must be
     * positive.
     */
    fun createDescendingRange(start: Int, end: Int, decrement: Int): List<Int> {
        val range = mutableListOf<Int>()
        var currentValue = end
        while (currentValue >= start) {
            range.add(currentValue)
            currentValue -= decrement
        }
        range.reverse()
        return range
    }

    fun classifyGlucose(glucoseMgDl: Double,backendAlarmStatus: Int): RangeStatus {
        val minGlucoseThreshold = minReportingRangeMg
        val maxGlucoseThreshold = maxReportingRangeMg
        val useMMOL = glucoseUnit == GlucoseUnit.MMOL_PER_LITER

        val bannerValueDisplay: RangeStatus

        // User thresholds override only an in-range backend status. In every other case, including
        // when thresholds are off, the backend code is mapped directly in the else branch.
        if(userThresholdsEnabled && (backendAlarmStatus == RangeStatus.InRange.rawValue)){

            // Only exact MMOL_PER_LITER compares in mmol. The value is truncated to an integer
            // before conversion, and a value between the thresholds falls through to InRange.
            if (useMMOL) {
                val mmolValue =
                    Bootstrapper.getAlarmManager().getMmolFromMgdl(glucoseMgDl.toInt())
                val minMmolThreshold5 =
                    Bootstrapper.getAlarmManager().getMmolFromMgdl(minGlucoseThreshold)
                val maxMmolThreshold5 =
                    Bootstrapper.getAlarmManager().getMmolFromMgdl(maxGlucoseThreshold)

                if (mmolValue < minMmolThreshold5) {
                    return RangeStatus.BelowRange
                } else if (mmolValue > maxMmolThreshold5) {
                    return RangeStatus.AboveRange
                }

            }else{
                // Determine the range status for display
                if (glucoseMgDl < minGlucoseThreshold) {
                    return RangeStatus.BelowRange
                }
                // Both bounds are inclusive. With the defaults 40 and 500, exactly 500 stays
                // InRange, while 35 was already returned as BelowRange above.
                if (glucoseMgDl > maxGlucoseThreshold) {
                    return RangeStatus.AboveRange
                }
            }

        }else{
            // Maps backend codes 0, 1 and 2. Any other code, such as 3, is shown as InRange.
            bannerValueDisplay=when(backendAlarmStatus){
                0->RangeStatus.InRange
                1->RangeStatus.BelowRange
                2->RangeStatus.AboveRange
                else -> RangeStatus.InRange
            }
            return bannerValueDisplay
        }
        return RangeStatus.InRange;
    }

    /**
     * The target range, separate from the reporting range that classifyGlucose uses.
     * GlucoseNumberFormat reads it when constructed.
     */
    var minGlucoseRangeMg: Int = 70
        get() = field
        set(value) {
            field = value
        }

    var maxGlucoseRangeMg: Int = 180
        get() = field
        set(value) {
            field = value
        }

    /**
     * Glucose unit. Default: mg/dL.
     * Loaded from AppConfig when this object is initialized, then kept in memory.
     */
    var glucoseUnit: GlucoseUnit = GlucoseUnit.MG_PER_DECILITER
        set(value) {
            field = value
        }
    /**
     * The setter is private, so the reporting-range bounds change only through init,
     * setMinimumGlucose, setMaximumGlucose and the save methods.
     */
    var minReportingRangeMg: Int = 40
        get() = field
        private set(value) {
            field = value
        }
    var maxReportingRangeMg: Int = 500
        get() = field
        private set(value) {
            field = value

        }

    /**
     * Runs after the property defaults above are assigned, so a stored value wins and a missing
     * key keeps the default. A stored value that is not an integer makes toInt throw during
     * initialization.
     */
    init {
        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.toString())?.let {
            glucoseUnit = GlucoseUnit.fromSerializedValue(it.configValue.toInt())
        }

        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserMinGlucoseRange.toString())?.let {
            minGlucoseRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }

        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserMaxGlucoseRange.toString())?.let {
            maxGlucoseRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }
        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGMin.toString())?.let {
            minReportingRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }

        AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGMax.toString())?.let {
            maxReportingRangeMg = it.configValue.split(*charArrayOf()).first().toInt()
        }
    }

    /**
     * Evaluated once, after init. Only a String value equal to "true", ignoring case, turns it on,
     * and later config changes are not seen.
     */
    private val userThresholdsEnabled = (Bootstrapper.getAppConfig().retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()) as? String)?.toBoolean() ?: false

    /**
     * The set methods change memory only, so the next initialization reloads the stored values.
     */
    fun setMinimumGlucose(value: Int) {
        minReportingRangeMg = value
    }

    fun setMaximumGlucose(value: Int) {
        maxReportingRangeMg = value
    }

    fun setTargetLow(value: Int) {
        minGlucoseRangeMg = value
    }

    fun setTargetHigh(value: Int) {
        maxGlucoseRangeMg = value
    }

    /**
     * Stores the serialized unit that init later reads back with fromSerializedValue.
     * GlucoseNumberFormat instances already built keep their old unit.
     */
    fun saveGlucoseUnit(unit: GlucoseUnit) {
        AppConfigManager.saveConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGlucoseUnit.toString(),0,unit.getSerializedValue().toString(), BuildType.RUNTIME)
        this.glucoseUnit = unit
    }

    /**
     * Each save writes the plain integer string that init parses, then updates the in-memory
     * field.
     */
    fun saveMaxGlucoseRangeMg(maxGlucoseRangeMg:Int) {
        AppConfigManager.saveConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserMaxGlucoseRange.toString(),0, maxGlucoseRangeMg.toString(),BuildType.RUNTIME)
        this.maxGlucoseRangeMg=maxGlucoseRangeMg
    }

    fun saveMinGlucoseRangeMg(minGlucoseRangeMg:Int) {
        AppConfigManager.saveConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserMinGlucoseRange.toString(),0, minGlucoseRangeMg.toString(),BuildType.RUNTIME)
        this.minGlucoseRangeMg=minGlucoseRangeMg
    }

    fun saveMaxReportingRangeMg(maxReportingRangeMg:Int) {
        AppConfigManager.saveConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGMax.toString(),0, maxReportingRangeMg.toString(),BuildType.RUNTIME)
        this.maxReportingRangeMg=maxReportingRangeMg
    }

    fun saveMinReportingRangeMg(minReportingRangeMg:Int) {
        AppConfigManager.saveConfig(AppConfigConstKeys.UserSettingsRuntimeKeys.UserGMin.toString(),0, minReportingRangeMg.toString(),BuildType.RUNTIME)
        this.minReportingRangeMg=minReportingRangeMg
    }
}
