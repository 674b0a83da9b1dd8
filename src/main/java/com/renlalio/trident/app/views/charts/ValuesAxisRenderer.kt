/*
 * Replaces the x axis's computed tick positions with the positions of a fixed list of header
 * models, one tick per item.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

open class ValuesAxisRenderer(val values: List<AxisTick>,
                         viewPortHandler: ViewPortHandler?,
                         xAxis: XAxis,
                         transformer: Transformer?)
    : XAxisRenderer(viewPortHandler, xAxis, transformer) {

    override fun computeAxisValues(min: Float, max: Float) {
        // Without an x axis, it falls back to the library's own tick computation.
        if (mXAxis == null) {
            super.computeAxisValues(min, max)
            return
        }
        // min and max are ignored, so ticks come only from the list, in list order.
        val nAxisValues = values.map { it.position.toFloat() }
        mAxis.mEntries = nAxisValues.toFloatArray()
        mAxis.mCenteredEntries = nAxisValues.toFloatArray()

        // one entry per given value
        mAxis.mEntryCount = mAxis.mEntries.size
        mAxis.setLabelCount(mAxis.mEntryCount)

        // -log10(3,600,000) is about -6.56, and its ceiling is -6, so mDecimals is set to -6.
        mAxis.mDecimals = Math.ceil(-Math.log10(3600000.0)).toInt()

        // Recomputes label sizes from the new entries.
        super.computeSize()
    }
}
