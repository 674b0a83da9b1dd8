/*
 * Holds one plotted glucose point: its x and y, a point color category, a highlight category and
 * the underlying GlucoseRecord. It turns the categories into Android color ints for drawing.
 * resolveColor handles the point color and resolveHighlightColor the highlight, with an optional
 * alternate palette.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import androidx.core.content.ContextCompat
import com.freestylelibre3.app.de.R
import app.glucose2.GlucoseRecord

data class GraphElementModel(
    val x: Long,
    val y : Int,
    private val title: String,
    val color: PointColor,
    private val highlightColor: HighlightColor,
    val reading: GlucoseRecord
){
    companion object

    /**
     * The when has no else branch, so any new PointColor value needs its own branch here before
     * this compiles.
     */
    fun resolveColor(context: Context) : Int {
        return when (color) {
            PointColor.VERY_LOW ->
                ContextCompat.getColor(context, R.color.theme_glucose_low)
            PointColor.GOOD ->
                ContextCompat.getColor(context, R.color.graphLineColor)
        }
    }

    /**
     * With useAlternate, VERY_HIGH takes the warn color instead of the high color and LOW takes
     * the low color instead of the warn color; other levels are unchanged. Without it, the mapping
     * equals ChartUtils2.resolveHighlightColor.
     */
    fun resolveHighlightColor(
        context: Context,
        useAlternate: Boolean = false
    ) : Int {
        val low = R.color.theme_glucose_low
        val warning = R.color.theme_glucose_warn

        return when (highlightColor) {
            HighlightColor.VERY_HIGH ->
                ContextCompat.getColor(
                    context,
                    if(useAlternate) warning else R.color.theme_glucose_high
                )
            HighlightColor.HIGH ->
                ContextCompat.getColor(context, R.color.theme_glucose_warn)
            HighlightColor.NORMAL ->
                ContextCompat.getColor(context, R.color.theme_glucose_ok)
            HighlightColor.LOW ->
                ContextCompat.getColor(
                    context,
                    if(useAlternate) low else R.color.theme_glucose_warn
                )
            HighlightColor.VERY_LOW ->
                ContextCompat.getColor(context, R.color.theme_glucose_low)
            HighlightColor.NEW_SENSOR ->
                ContextCompat.getColor(context,R.color.black)
            HighlightColor.SIGNAL_SENSOR ->
                ContextCompat.getColor(context, R.color.theme_glucose_signal_sensor)
            // 0 is a fully transparent color int, so a NONE highlight draws nothing visible.
            HighlightColor.NONE ->
                0
        }
    }




}
