/*
 * A NumberFormat that shows stored mg/dL glucose values in the user's unit. The unit and target
 * range are copied from GlucoseSettings when an instance is built, so a later unit change needs a
 * new instance. Both format overloads first convert with convertToDisplay, which divides by 18 in
 * mmol mode. They then hand the value to a fresh default-locale NumberFormat from createFormat:
 * one decimal for mmol, whole numbers otherwise. Helpers also pick string resources for unit
 * labels and step values by the unit precision. Parsing is not supported.
 */
package app.glucose3

import app.units.GlucoseUnit
import com.freestylelibre3.app.de.R
import app.mapping.UnitMapper
import app.numbers.NumberRounding
import java.text.FieldPosition
import java.text.NumberFormat
import java.text.ParsePosition
import org.apache.commons.lang3.NotImplementedException

class GlucoseNumberFormat : NumberFormat() {


    /**
     * Divisor from mg/dL to mmol/L, so 90 mg/dL becomes 5.0. getConversionFactor also returns it.
     */
    private val glucoseMilligramToMillimoleFactor = 18.0
    private var units: GlucoseUnit = GlucoseUnit.MG_PER_DECILITER
    private val MMOL_PER_LITER_PRECISION = 0.1
    private val MG_PER_DECILITER_PRECISION = 1
    private val outOfRangeHi = ""
    private val outOfRangeLo = ""
    /**
     * These calls run during property initialization, so they rely on the factor being declared
     * above. For example, 250 / 18 * 10 = 138.9, rint gives 139, and 13.9 is stored.
     */
    private val highGlucoseThresholdMillimole = mgdlToMmol(250)
    private val lowGlucoseThresholdMillimole = mgdlToMmol(70)
    private val minimumGlucoseThresholdMillimole = mgdlToMmol(40)
    private val maximumGlucoseThresholdMillimole = mgdlToMmol(500)
    /**
     * Set only in init and true only for exactly MMOL_PER_LITER. createFormat and getPrecision, by
     * contrast, also treat MMOL_PER_LITER_APPROXIMATE as mmol after mapping.
     */
    private var useMMOL: Boolean
    private var minGlucoseRangeMg: Int? = null
    private var maxGlucoseRangeMg: Int? = null


    /**
     * Copies GlucoseSettings once. Saving a new unit later does not change this instance.
     */
    init {
        units = GlucoseSettings.glucoseUnit
        useMMOL = units == GlucoseUnit.MMOL_PER_LITER
        minGlucoseRangeMg = GlucoseSettings.minGlucoseRangeMg
        maxGlucoseRangeMg = GlucoseSettings.maxGlucoseRangeMg
    }

    fun convertToDisplay(value: Number): Double? {
        return convert(value, units)
    }

    // settingsUnitCode is not used; the unit read at construction decides the conversion
    fun convert(rawAppGlucose: Number?, settingsUnitCode: GlucoseUnit?): Double? {
        // A null input gives null. No rounding happens here, so 100 in mmol mode gives 5.555… and
        // the formatter does the rounding.
        val glucoseValue =
            if (useMMOL) {
                rawAppGlucose?.toDouble()?.div(glucoseMilligramToMillimoleFactor)

            } else {
                rawAppGlucose?.toDouble()
            }

        return glucoseValue
    }

    /**
     * Rounds to one decimal with rint, which breaks ties to even. For 70: 70 / 18 * 10 = 38.9,
     * rint gives 39, so the result is 3.9.
     */
    fun mgdlToMmol(mgdl: Int): Double {
        return Math.rint(mgdl / glucoseMilligramToMillimoleFactor * 10.0) / 10.0
    }

    /**
     * Inverse of mgdlToMmol, rounded to a whole number: 3.9 * 18 = 70.2 gives 70.
     */
    fun mmolToMgdl(mmol: Double): Int {
        return Math.rint(mmol * glucoseMilligramToMillimoleFactor).toInt()
    }


    fun getUnitStringRes(unit: GlucoseUnit): Int {
        // Only the two mmol results of UnitMapper.mapUnit select the mmol label. Any other result
        // falls back to mg/dL.
        return when (UnitMapper.mapUnit(unit, GlucoseUnit.MG_PER_DECILITER)) {
            GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.mmol
            else -> R.string.mgdl
        }
    }


    /**
     * Builds a new default-locale formatter on every call. The mmol units get exactly one fraction
     * digit, so 5.0 prints as 5.0. Every other unit gets an integer formatter that drops the
     * fraction.
     */
    fun createFormat(unit: GlucoseUnit): NumberFormat {
        val numberFormat: NumberFormat
       UnitMapper.mapUnit(unit, GlucoseUnit.MG_PER_DECILITER).apply {
            numberFormat = when {
                (this == GlucoseUnit.MMOL_PER_LITER || this == GlucoseUnit.MMOL_PER_LITER_APPROXIMATE) -> {
                    NumberFormat.getNumberInstance().apply {
                        minimumFractionDigits = 1
                        maximumFractionDigits = 1
                    }
                }

                (this == GlucoseUnit.MG_PER_DECILITER) ->
                    NumberFormat.getIntegerInstance()

                else -> {
                    NumberFormat.getIntegerInstance()
                }
            }
        }
        return numberFormat
    }

    override fun parse(string: String, position: ParsePosition): Number {
        // Any call to parse throws NotImplementedException.
        throw NotImplementedException("No need for parsing")
    }

    override fun format(number: Double, buffer: StringBuffer, field: FieldPosition): StringBuffer {
        // Takes an mg/dL input. For example, 90 in mmol mode converts to 5.0 and 5.0 is appended
        // to the buffer.
        val format = createFormat(this.units).format(this.convertToDisplay(number.toDouble()), buffer, field)
        return format
    }

    override fun format(number: Long, buffer: StringBuffer, field: FieldPosition): StringBuffer {
        val format = createFormat(this.units).format(this.convertToDisplay(number), buffer, field)

        return format
    }


    fun getConversionFactor(): Double {
        return glucoseMilligramToMillimoleFactor
    }


    /**
     * The return inside run exits getPrecision itself. The result is 0.1 for either mmol unit and
     * 1.0 for every other unit.
     */
    fun getPrecision(): Double {
        UnitMapper.mapUnit(this.units, GlucoseUnit.MG_PER_DECILITER)
            .run {
                val precision =
                    when {
                        this == GlucoseUnit.MMOL_PER_LITER || this == GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> {
                            MMOL_PER_LITER_PRECISION
                        }

                        this == GlucoseUnit.MG_PER_DECILITER ->
                            MG_PER_DECILITER_PRECISION.toDouble()
                        else -> {
                            MG_PER_DECILITER_PRECISION.toDouble()
                        }
                    }
                return precision
            }
    }

    /**
     * Returns mg/dL input unchanged. For any other unit, including the approximate mmol one, it
     * divides by 18 and rounds to one decimal, so the result is in a different unit from the
     * input.
     */
    fun roundToPrecision(glucose: Double): Double {
        if (units == GlucoseUnit.MG_PER_DECILITER) {
            return glucose
        }
        val conversionFactor = getConversionFactor()
        val roundedValue = NumberRounding.round(glucose / conversionFactor, 1)
        return roundedValue
    }

    /**
     * Only the sign of offset matters: it moves the converted value by one precision step. For
     * example, in mmol with raw 90 and offset -3, 5.0 - 0.1 = 4.9 is printed as 4.9. An offset of
     * 0 leaves 5.0.
     */
    fun formatWithOffset(rawAppGlucose: Long, offset: Int): String {
        val precision = getPrecision()
        val offsetInput = Math.signum(offset.toFloat()) * precision
        val format1 = createFormat(this.units).format(this.convertToDisplay(rawAppGlucose)!! + offsetInput)
        return format1
    }

    /**
     * Same unit mapping as getUnitStringRes, but returns the full unit name resource.
     */
    fun getUnitNameResId(unit: GlucoseUnit): Int {
        val resId =
       UnitMapper.mapUnit(unit, GlucoseUnit.MG_PER_DECILITER).let {
            when (it) {
                GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.millimole
                else -> R.string.milligrams
            }
        }
        return resId
    }


    /**
     * Uses the unit captured at construction, not the current setting.
     */
    fun getCurrentUnitStringRes(): Int {
        return getUnitStringRes(units)
    }
    /**
     * Picks the volume part of the unit label: liter for the mmol units, deciliter for everything
     * else.
     */
    fun getVolumeUnitRes(unit: GlucoseUnit):Int{
        val resId = UnitMapper.mapUnit(unit, GlucoseUnit.MG_PER_DECILITER).let {
            when (it) {
                GlucoseUnit.MMOL_PER_LITER, GlucoseUnit.MMOL_PER_LITER_APPROXIMATE -> R.string.liter
                else -> R.string.deciLiter
            }
        }
        return resId

    }


}
