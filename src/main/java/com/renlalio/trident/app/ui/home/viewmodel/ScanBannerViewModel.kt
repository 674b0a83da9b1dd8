/*
 * Builds the glucose banner text from an alarm status, the range status and the user's target
 * limits. getAlarmDescription, an extension on GlucoseBannerViewModel, first picks a string from
 * resultRange, the glycemic alarm and the targets. When the user-thresholds config flag is on and
 * the reading is in range, userResultRange may then replace that string. The private helpers
 * compare the reading with a target in the unit held by GlucoseSettings.
 */
package com.renlalio.trident.app.ui.home.viewmodel

import banner.RangeStatus
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.GlucoseNumberFormat
import app.glucose3.GlucoseSettings
import com.renlalio.trident.app.startup.Bootstrapper
import app.units.GlucoseUnit
import app.numbers.NumberRounding
import com.freestylelibre3.app.de.R

private const val TAG = "ScanBannerViewModel"
var emptyString: String = ""

/*
 * This flag is to indicate whether user specific thresholds has been enabled.
 */
val userThresholdsEnabled: Boolean =
    (Bootstrapper.getAppConfig().retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UserThresholds.toString()) as? String)?.toBoolean() ?: false

/**
 * Indexed by GlycemicAlarmStatus.rawValue, so its order must match that enum's raw values; the
 * in-range resource sits at two positions.
 */
private val alarmDescriptions = arrayOf(
    R.string.glucoseInRange, R.string.glucoseLow, R.string.glucoseGoingLow,
    R.string.glucoseInRange, R.string.glucoseGoingHigh, R.string.glucoseHigh
)

/**
 * Out-of-range statuses win. Otherwise, a NORMAL alarm outside a target gives emptyString. An
 * undetermined alarm outside the targets also gives emptyString, and inside them it borrows the
 * NORMAL text. Any other alarm uses its own entry.
 */
fun GlucoseBannerViewModel.getAlarmDescription(
    glyAlarm: GlycemicAlarmStatus,
    currentGlucose: Double,
    projectedGlucose: Double,
    resultRange: RangeStatus,
    userResultRange: RangeStatus,
    targetLow: Int,
    targetHigh: Int
): String {
    // Read on each call, so the comparisons follow the unit currently set.
    val unit = GlucoseSettings.glucoseUnit
    var glyAlarmString = when (resultRange) {
        RangeStatus.AboveRange -> {
            getContext().getString(R.string.glucoseAboveRange)
        }

        RangeStatus.BelowRange -> {
            getContext().getString(R.string.glucoseBelowRange)
        }

        else -> {
            if ((glyAlarm == GlycemicAlarmStatus.NORMAL_GLUCOSE) && isLessThanTarget(
                    currentGlucose,
                    targetLow,
                    unit
                )
            )
                emptyString
            else if ((glyAlarm == GlycemicAlarmStatus.NORMAL_GLUCOSE) && isGreaterThanTarget(
                    currentGlucose,
                    targetHigh,
                    unit
                )
            )
                emptyString
            else if (glyAlarm == GlycemicAlarmStatus.ALARM_NOT_DETERMINED) {
                // Example in mg/dL with targets 70 and 180: 181.4 truncates to 181, which is above
                // 180, so the result is emptyString. 180.9 truncates to 180 and gets the NORMAL
                // text.
                val isCurrentGlucoseGreaterThanTarget = isGreaterThanTarget(currentGlucose, targetHigh, unit)
                val isCurrentGlucoseLessThanTarget = isLessThanTarget(currentGlucose, targetLow, unit)
                if (isCurrentGlucoseGreaterThanTarget || isCurrentGlucoseLessThanTarget)
                    emptyString
                else
                    getContext().getString(alarmDescriptions[GlycemicAlarmStatus.NORMAL_GLUCOSE.rawValue])
            } else
                getContext().getString(alarmDescriptions[glyAlarm.rawValue])
        }
    }
    /*
     * This code block is to show the user specific thresholds range status
     * when the glucose is in range.
     */
    if (userThresholdsEnabled && resultRange == RangeStatus.InRange) {
        // Only above or below user ranges replace the text; any other userResultRange keeps the
        // string chosen above.
        glyAlarmString = when (userResultRange) {
            RangeStatus.AboveRange -> {
                getContext().getString(R.string.glucoseAboveRange)
            }

            RangeStatus.BelowRange -> {
                getContext().getString(R.string.glucoseBelowRange)
            }

            else -> {
                glyAlarmString
            }
        }
    }
    return glyAlarmString
}

/**
 * In mmol/L both sides are rounded to one decimal before comparing, so values that round alike
 * count as not above. Units other than the two listed give false.
 */
private fun isGreaterThanTarget(currentGlucose: Double, targetHigh: Int, unit: GlucoseUnit): Boolean {
    return when (unit) {
        GlucoseUnit.MG_PER_DECILITER -> {
            currentGlucose.toInt() > targetHigh
        }

        GlucoseUnit.MMOL_PER_LITER -> {
            val currentGlucoseMmol = NumberRounding.round(currentGlucose / GlucoseNumberFormat().getConversionFactor(), 1)
            val targetHighMmol = NumberRounding.round(targetHigh / GlucoseNumberFormat().getConversionFactor(), 1)
            currentGlucoseMmol > targetHighMmol
        }

        else -> {
            false
        }
    }
}

/**
 * Mirrors isGreaterThanTarget for the low limit, with the same truncation in mg/dL and one-decimal
 * rounding in mmol/L.
 */
private fun isLessThanTarget(currentGlucose: Double, targetLow: Int, unit: GlucoseUnit): Boolean {
    return when (unit) {
        GlucoseUnit.MG_PER_DECILITER -> {
            currentGlucose.toInt() < targetLow
        }

        GlucoseUnit.MMOL_PER_LITER -> {
            val currentGlucoseMmol = NumberRounding.round(currentGlucose / GlucoseNumberFormat().getConversionFactor(), 1)
            val targetLowMmol = NumberRounding.round(targetLow / GlucoseNumberFormat().getConversionFactor(), 1)
            currentGlucoseMmol < targetLowMmol
        }

        else -> {
            false
        }
    }
}
