/*
 * Extends ValuesAxisRenderer to draw short vertical tick marks along the bottom edge of the chart
 * content, one per axis tick. The base class draws the labels first, then each tick's position is
 * turned into a pixel x and a line is drawn if that x is on screen.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick
import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class DayMarkerRenderer(
        values: List<AxisTick>,
        viewPortHandler: ViewPortHandler?,
        xAxis: XAxis,
        trans: Transformer?
) : ValuesAxisRenderer(values, viewPortHandler, xAxis, trans) {

    /**
     * Tick marks are drawn after the inherited labels, so they paint over them.
     */
    override fun renderAxisLabels(c: Canvas?) {
        super.renderAxisLabels(c)
        drawDayMarkers(c)
    }

    fun drawDayMarkers(c: Canvas?) {
        if (c == null) {
            return
        }

        for (value in values) {
            val markSize: Float
            // This is the half-length in pixels: major ticks span 16 px in total and minor ticks 8
            // px, both centred on the content's bottom edge.
            markSize = when {
                value.isMajor -> {
                    16f / 2f
                }
                else -> {
                    8f / 2f
                }
            }

            val xEntry = value.position

            // get the position
            val xPos = xEntry

            // Only the x of the result is used; the y argument does not affect the drawn line.
            val position = getTransformer().getPixelForValues(xPos.toFloat(), markSize)

            val effPx = mViewPortHandler.contentBottom() - markSize
            val off = mViewPortHandler.contentBottom() + markSize

            // Ticks whose pixel x falls outside the visible content width are skipped.
            if (mViewPortHandler.isInBoundsX(position.x.toFloat())) {
                c.drawLine(position.x.toFloat(), effPx, position.x.toFloat(), off, mAxisLinePaint)

            }
        }
    }
}
