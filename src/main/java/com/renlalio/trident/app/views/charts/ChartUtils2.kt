/*
 * Turns chart state into display values. highlightFromGlucose classifies a reading against the
 * target band through GlucoseStatus and returns a HighlightColor, which resolveHighlightColor
 * turns into a color int. buildPageHeader makes the header text and color for one page.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.freestylelibre3.app.de.R
import app.insulin.model.GlucoseStatus as GlucoseRange
import app.units.GlucoseUnit

object ChartUtils2 {

fun buildPageHeader(context: Context, pageModel: PageModel, extraInfoText: String?): DayInfoViewModel {
    val headerFormatString = context.getResources().getString(R.string.days_of_data)
    // The format string receives the available day count first and the requested count second.
    val headerText =
        String.format(headerFormatString, pageModel.daysOfDataAvailable, pageModel.daysOfDataRequested)
    // Dark red whenever fewer days are available than were requested, e.g. 5 of 7. 7 of 7 or more
    // stays dark gray.
    val color =
        if (pageModel.daysOfDataAvailable < pageModel.daysOfDataRequested) ContextCompat.getColor(context, R.color.red_dark)
        else Color.DKGRAY
    val pageHeaderModel = DayInfoViewModel(pageModel, headerText, color, extraInfoText)
    return pageHeaderModel
}

fun resolveHighlightColor(context: Context, highlightColor: HighlightColor) = when (highlightColor) {
    HighlightColor.VERY_HIGH ->
        ContextCompat.getColor(context, R.color.theme_glucose_high)
    // HIGH and LOW share the warn color, so for these two levels color does not show direction.
    HighlightColor.HIGH ->
        ContextCompat.getColor(context, R.color.theme_glucose_warn)
    HighlightColor.NORMAL ->
        ContextCompat.getColor(context,R.color.theme_glucose_ok)
    HighlightColor.LOW ->
        ContextCompat.getColor(context, R.color.theme_glucose_warn)
    HighlightColor.VERY_LOW ->
        ContextCompat.getColor(context, R.color.theme_glucose_low)
    HighlightColor.NEW_SENSOR ->
        ContextCompat.getColor(context,R.color.black)
    // 0 as an ARGB color int is fully transparent.
    HighlightColor.NONE ->
        0
    HighlightColor.SIGNAL_SENSOR ->
        ContextCompat.getColor(context, R.color.theme_glucose_signal_sensor)
}


/**
 * Two source ranges map to each extreme: DANGER_LOW and LOW both give VERY_LOW, and DANGER_HIGH
 * and HIGH both give VERY_HIGH. The resulting colors cannot tell them apart.
 */
fun highlightFromGlucose(glucose: Double, lowTarget: Double, highTarget: Double, UOM : GlucoseUnit) : HighlightColor =
    when (GlucoseRange.fromGlucose(glucose, lowTarget, highTarget, UOM)) {
        GlucoseRange.DANGER_LOW -> HighlightColor.VERY_LOW
        GlucoseRange.LOW -> HighlightColor.VERY_LOW
        GlucoseRange.BELOW_TARGET -> HighlightColor.LOW
        GlucoseRange.NORMAL -> HighlightColor.NORMAL
        GlucoseRange.ABOVE_TARGET -> HighlightColor.HIGH
        GlucoseRange.DANGER_HIGH -> HighlightColor.VERY_HIGH
        GlucoseRange.HIGH -> HighlightColor.VERY_HIGH
        GlucoseRange.NONE -> HighlightColor.NONE
        GlucoseRange.SIGNAL_SENSOR -> HighlightColor.SIGNAL_SENSOR
    }
}
