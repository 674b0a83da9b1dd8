/*
 * Formats the y-axis glucose labels, leaving zero, NaN, values below 40, values above the unit cap
 * and values above yMax blank.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import app.numbers.NumberRounding.round
import app.units.GlucoseUnit

internal class YAxisFormatter(private val UOM: GlucoseUnit, private val yMax: Long) : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?) = when {
        value.isNaN() || value == 0f -> ""
        // The cap is 351 for mg/dL and 378 for the other units, compared against the raw axis
        // value.
        value > if(UOM == GlucoseUnit.MG_PER_DECILITER) 351 else 378 -> ""
        value < 40 -> ""
        value > yMax -> ""
        else -> {
            // Other units divide by 18 but still round to whole numbers, so 180 shows 10.
            val convertedValue = (if (UOM == GlucoseUnit.MG_PER_DECILITER) value.toDouble() else value / 18.0)
            String.format(
                ChartConstants.defaultLocale,
                "%.0f",
                round(convertedValue, 0)
            )
        }
    }
}
