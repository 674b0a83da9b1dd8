/*
 * Y-axis renderer that puts its ticks only at the given tick positions and writes the glucose unit
 * above the axis. computeAxisValues first lets the base class compute, then overwrites the
 * entries. renderAxisLabels draws the normal labels and then the unit text.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import app.units.GlucoseUnit

class YAxisUnitRenderer(
    private val context: Context,
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    transformer: Transformer,
    private val UOM: GlucoseUnit,
    private val values: List<AxisTick>
) :
    YAxisRenderer(viewPortHandler, yAxis, transformer) {

    /**
     * The library's computed entries are replaced by one entry per tick position, in list order,
     * so an empty list leaves the axis with no entries.
     */
    protected override fun computeAxisValues(min: Float, max: Float) {
        super.computeAxisValues(min, max)
        val mEntries: MutableList<Float> = ArrayList(
            values.size
        )

        for (value in values) {
            mEntries.add(value.position.toFloat())
        }

        mAxis.mEntries = mEntries.toFloatArray()
        mAxis.mCenteredEntries = mEntries.toFloatArray()


        mAxis.mEntryCount = mAxis.mEntries.size
        // The label count is set to match the entry count.
        mAxis.setLabelCount(mAxis.mEntryCount)

        // ceil(−log10(3600000)) = ceil(−6.556) = −6, so mDecimals becomes −6.
        val rawDecimals: Int = Math.ceil(-Math.log10(3600000.toDouble())).toInt()


        mAxis.mDecimals = rawDecimals


    }

    override fun renderAxisLabels(c: Canvas?) {
        super.renderAxisLabels(c)
        drawUnitLabel(c, UOM, context)
    }

    /**
     * Draws the unit of measurement next to the Y-Axis labels.
     */
    fun drawUnitLabel(c: Canvas?, UOM: GlucoseUnit, context: Context) {
        // Without an axis or canvas, nothing is drawn.
        if (mYAxis == null) return
        if (c == null) return

        // save and restore around the draw leave the canvas state unchanged for later drawing.
        c.save()

        val x: Float
        // Outside labels are right-aligned to end just left of the content; inside labels are
        // left-aligned just inside it. The alignment is set on the shared mAxisLabelPaint and
        // stays set after this call.
        if (mYAxis.getLabelPosition() === YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            mAxisLabelPaint.textAlign = Paint.Align.RIGHT
            x = mViewPortHandler.offsetLeft() - mYAxis.getXOffset()
        } else {
            mAxisLabelPaint.textAlign = Paint.Align.LEFT
            x = mViewPortHandler.offsetLeft() + mYAxis.getXOffset()
        }

        // A copy of the paint is used so the 8 dp text size and text color do not change the
        // regular axis labels.
        val unitLabelPaint = Paint(mAxisLabelPaint)
        unitLabelPaint.textSize = Utils.convertDpToPixel(8f)
        unitLabelPaint.color = mYAxis.getTextColor()

        // The unit is drawn 10 dp above the top of the content area.
        val y: Float = (mViewPortHandler.contentTop() - Utils.convertDpToPixel(10f))

        c.drawText(UOM.getDisplayLabel(context), x, y, unitLabelPaint)
        c.restore()
    }
}
