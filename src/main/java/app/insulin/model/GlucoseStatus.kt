/*
 * Sorts a glucose reading into one status by walking a ladder of limits from negative through low,
 * target and high bands; the first matching branch wins. fromGlucose and fromValue both delegate
 * to classifyReading, the second after turning its Number arguments into Double. Each classifying
 * call creates a new GlucoseNumberFormat, converts the value and targets into the given unit and
 * rounds them to one decimal. Every conversion is force-unwrapped, so a null result throws.
 */
package app.insulin.model

import app.glucose3.GlucoseNumberFormat
import app.numbers.NumberRounding
import app.units.GlucoseUnit

/**
 * Meaningful classification of glucose readings.
 */
enum class GlucoseStatus {

    LOW,
    DANGER_LOW,
    BELOW_TARGET,
    NORMAL,
    ABOVE_TARGET,
    DANGER_HIGH,
    HIGH,
    SIGNAL_SENSOR,
    NONE;

    companion object {

        fun fromGlucose(value: Double, targetMin: Double, targetMax: Double, uom: GlucoseUnit): GlucoseStatus =
            classifyReading(value, targetMin, targetMax, uom)

        fun fromValue(value: Number, targetMin: Number, targetMax: Number, uom: GlucoseUnit): GlucoseStatus =
            classifyReading(value.toDouble(), targetMin.toDouble(), targetMax.toDouble(), uom)

        /**
         * Compares the raw value against fixed limits and the value converted to [uom]
         * against the converted target range.
         */
        fun classifyReading(value: Double, targetMin: Double, targetMax: Double, uom: GlucoseUnit): GlucoseStatus {
            val glucoseNumberFormat = GlucoseNumberFormat()
            val targetMinConverted = NumberRounding.round(glucoseNumberFormat.convert(targetMin, uom)!!, 1)
            val targetMaxConverted = NumberRounding.round(glucoseNumberFormat.convert(targetMax, uom)!!, 1)
            val valueConverted = NumberRounding.round(glucoseNumberFormat.convert(value, uom)!!, 1)
            // Fixed limits test the raw value, so a value of 65 is LOW whatever the targets, 300
            // is DANGER_HIGH and 600 is HIGH. BELOW_TARGET and NORMAL are reachable only from 70
            // upward, where the converted value is compared with the converted targets.
            return when {
                // A negative raw value is marked SIGNAL_SENSOR before any range check.
                value < 0F -> SIGNAL_SENSOR
                value < 40F -> LOW
                value < 54F -> DANGER_LOW
                value < 70F -> LOW
                valueConverted < targetMinConverted -> BELOW_TARGET
                valueConverted <= targetMaxConverted -> NORMAL
                value <= 250F -> ABOVE_TARGET
                value <= 500F -> DANGER_HIGH
                else -> HIGH
            }
        }

        /**
         * Compares the value converted to [uom] against limits and the target range converted the same way.
         */
        fun classifyReadingDetailed(value: Double, targetMin: Double, targetMax: Double, uom: GlucoseUnit): GlucoseStatus {
            val glucoseNumberFormat = GlucoseNumberFormat()
            val targetMinConverted = NumberRounding.round(glucoseNumberFormat.convert(targetMin, uom)!!, 1)
            val targetMaxConverted = NumberRounding.round(glucoseNumberFormat.convert(targetMax, uom)!!, 1)
            val valueConverted = NumberRounding.round(glucoseNumberFormat.convert(value, uom)!!, 1)
            // The fixed limits get the same conversion and one-decimal rounding as the value, so
            // every boundary compares in the same unit and precision.
            val lowerTarget = NumberRounding.round(glucoseNumberFormat.convert(70, uom)!!, 1)
            val lowerLimit = NumberRounding.round(glucoseNumberFormat.convert(40, uom)!!, 1)
            val lowerDangerLimit = NumberRounding.round(glucoseNumberFormat.convert(54, uom)!!, 1)
            val upperTarget = NumberRounding.round(glucoseNumberFormat.convert(250, uom)!!, 1)
            val upperDangerTarget = NumberRounding.round(glucoseNumberFormat.convert(500, uom)!!, 1)
            return when {
                // The sign check still reads the raw value, so a negative reading is flagged
                // before any converted comparison.
                value < 0F -> SIGNAL_SENSOR
                valueConverted < lowerLimit -> LOW
                valueConverted < lowerDangerLimit -> DANGER_LOW
                valueConverted < lowerTarget -> LOW
                valueConverted < targetMinConverted -> BELOW_TARGET
                valueConverted <= targetMaxConverted -> NORMAL
                valueConverted <= upperTarget -> ABOVE_TARGET
                valueConverted <= upperDangerTarget -> DANGER_HIGH
                else -> HIGH
            }
        }
    }
}
