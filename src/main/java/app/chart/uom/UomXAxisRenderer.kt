/*
 * Renders the x-axis of a horizontal bar chart with one label per bar plus a unit-of-measure
 * caption. Bar x values are copied from the data set once, when the renderer is built.
 * computeAxisValues then places axis entries exactly at those positions instead of at computed
 * intervals. renderAxisLabels draws the normal labels first and then the caption.
 */
package app.chart.uom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.units.GlucoseUnit
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart
import com.github.mikephil.charting.utils.Utils

class UomXAxisRenderer(
    private val context: Context,
    dataSet: IBarDataSet,
    chart: BarChart,
    private val UOM: GlucoseUnit,
) : XAxisRendererHorizontalBarChart(
    chart.viewPortHandler,
    chart.xAxis,
    chart.getTransformer(YAxis.AxisDependency.LEFT),
    chart
) {
    /**
     * A snapshot of each entry's x taken at construction, so entries added to the data set later
     * get no axis label.
     */
    private val values = Array(dataSet.entryCount) { dataSet.getEntryForIndex(it).x }

    override fun computeAxisValues(min: Float, max: Float) {
        if (mXAxis == null) {
            super.computeAxisValues(min, max)
            return
        }
        // Writes entries by index, so mEntries is grown to hold at least as many slots as there
        // are data set entries.
        if (mXAxis.mEntries.size < values.size) mXAxis.mEntries = FloatArray(values.size)
        // mEntryCount limits the axis to the data set's count, so leftover slots in a larger
        // existing array are ignored.
        mXAxis.mEntryCount = values.size
        values.forEachIndexed { i, value -> mXAxis.mEntries[i] = value }
    }

    override fun renderAxisLabels(canvas: Canvas?) {
        super.renderAxisLabels(canvas)
        drawUomLabel(canvas, UOM, context)
    }

    fun drawUomLabel(canvas: Canvas?, uom: GlucoseUnit, context: Context) {
        // Draw the unit of measure label
        if (mXAxis != null && canvas != null) {
            canvas.save()

            // Alignment is set on the shared label paint before copying, so the copy inherits it,
            // and it also stays set for later label drawing.
            mAxisLabelPaint.textAlign = Paint.Align.RIGHT
            // The caption ends just left of the content area, at the left offset less the axis x
            // offset, level with the content's top edge.
            val xPos = mViewPortHandler.offsetLeft() - mXAxis.getXOffset()
            val paint = Paint(mAxisLabelPaint)
            paint.textSize = Utils.convertDpToPixel(14f)
            paint.setColor(mXAxis.getTextColor())

            val yPos = mViewPortHandler.contentTop()
            canvas.drawText(uom.getDisplayLabel(context), xPos, yPos, paint)
            canvas.restore()
        }
    }
}
