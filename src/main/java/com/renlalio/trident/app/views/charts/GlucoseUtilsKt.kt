/*
 * Turns glucose values in mg/dL into display text and status categories. getGlucoseLabel picks HI
 * or LO when a range status says so and otherwise calls formatGlucose for the number.
 * getGlucoseRange sorts an integer reading into a GlucoseStatus using fixed GlucoseSettings limits
 * and the active alarm thresholds.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import app.glucose3.GlucoseSettings
import app.glucose3.GlucoseStatus
import banner.RangeStatus
import app.numbers.NumberRounding
import app.units.GlucoseUnit
import kotlin.NoWhenBranchMatchedException
import kotlin.math.round

/**
 * NaN always yields "NAN". Otherwise globalRange is checked before glucoseRange: AboveRange gives
 * "HI", BelowRange gives "LO", and only when neither status is out of range is the value
 * formatted.
 */
fun getGlucoseLabel(
    mgdl: Double,
    UOM: GlucoseUnit,
    glucoseRange: RangeStatus?,
    globalRange: RangeStatus?,
    shouldHideOutOfRangeGlucose: Boolean
): String {
    var glucoseLabel: String
    if (mgdl.isNaN()) {
        glucoseLabel = "NAN"
    } else {
        if (globalRange != RangeStatus.AboveRange) {
            if (globalRange == RangeStatus.BelowRange) {
                glucoseLabel = "LO"
            } else if (glucoseRange != RangeStatus.AboveRange) {
                if (glucoseRange == RangeStatus.BelowRange) {
                    glucoseLabel = "LO"
                } else {
                    glucoseLabel = formatGlucose(mgdl, UOM, shouldHideOutOfRangeGlucose)
                }
            } else {
                glucoseLabel = "HI"
            }
        } else {
            glucoseLabel = "HI"
        }
    }
    return glucoseLabel
}

/**
 * mg/dL values are rounded to whole numbers. Both mmol/L variants are divided by 18 and shown with
 * one decimal, so 126 mg/dL gives "7.0". Any other unit throws NoWhenBranchMatchedException.
 */
fun formatGlucose(
    mgdl: Double,
    UOM: GlucoseUnit,
    shouldHideOutOfRangeGlucose: Boolean
): String {
    var format: String
    val mmOLRatio = 18.0
    if (mgdl.isNaN()) {
        format = "NAN"
    } else {
        when (UOM) {
            GlucoseUnit.MG_PER_DECILITER -> {
                val value: Double =
                    NumberRounding.round(mgdl, 0)
                // The decimal separator comes from ChartConstants.defaultLocale, not from the
                // device locale.
                format = (String.format(
                    ChartConstants.defaultLocale,
                    "%.0f",
                    value
                ))
            }
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {


                val value: Double =
                    NumberRounding.round(
                        mgdl / mmOLRatio, 1
                    )
                format = (String.format(
                    ChartConstants.defaultLocale,
                    "%.1f",
                    value
                ))
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    return format
}

/**
 * Rounds a number to the given count of decimal places.
 */

fun roundTo(number: Double, decimals: Int): Double {
    // The factor is 10 to the power of decimals; zero or a negative count leaves it at 1, so the
    // result is a whole number. For example, roundTo(5.556, 2) gives round(555.6) / 100 = 5.56.
    // kotlin.math.round sends ties to the even integer.
    var roundingFactor = 1.0
    for (i in 0 until decimals) {
        roundingFactor *= 10.0
    }

    return round(number * roundingFactor) / roundingFactor
}

fun getGlucoseRange(glucoseInMgdl: Int): GlucoseStatus {
    val lowGlucoseThreshold =
        AlarmManager.getInstance().getActiveLowGlucoseAlarmThreshold()
    val highGlucoseThreshold =
        AlarmManager.getInstance().getActiveHighGlucoseAlarmThreshold()

    // A value of 0 is checked before any range, so it never counts as below range.
    if (glucoseInMgdl == 0) {
        return GlucoseStatus.GLUCOSE_SIGNAL_SENSOR
    }

    // The checks run in order and the first match wins: below reporting range, then below target
    // (LOW if under the low alarm threshold, otherwise BORDERLINE_LOW), then inside the target
    // range, then up to the high alarm threshold, then up to the reporting maximum, then above it.
    if (glucoseInMgdl < GlucoseSettings.minReportingRangeMg) {
        return GlucoseStatus.GLUCOSE_BELOW_RANGE
    } else if (glucoseInMgdl < GlucoseSettings.minGlucoseRangeMg &&
        glucoseInMgdl < lowGlucoseThreshold!!
    ) {
        return GlucoseStatus.GLUCOSE_LOW
    } else if (glucoseInMgdl < GlucoseSettings.minGlucoseRangeMg &&
        glucoseInMgdl >= lowGlucoseThreshold!!
    ) {
        return GlucoseStatus.GLUCOSE_BORDERLINE_LOW
    } else {
        if (glucoseInMgdl >= GlucoseSettings.minGlucoseRangeMg &&
            glucoseInMgdl <= GlucoseSettings.maxGlucoseRangeMg
        ) {
            return GlucoseStatus.GLUCOSE_GOOD
        } else if (glucoseInMgdl <= highGlucoseThreshold!!) {
            return GlucoseStatus.GLUCOSE_BORDERLINE_HIGH
        } else if (glucoseInMgdl <= GlucoseSettings.maxReportingRangeMg) {
            return GlucoseStatus.GLUCOSE_HIGH
        } else if (glucoseInMgdl > GlucoseSettings.maxReportingRangeMg) {
            return GlucoseStatus.GLUCOSE_ABOVE_RANGE
        } else {
            return GlucoseStatus.GLUCOSE_GOOD
        }
    }
}
