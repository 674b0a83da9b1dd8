/*
 * Draws value labels and icons for a horizontal bar chart by overriding
 * HorizontalBarChartRenderer.drawValues. For each data set it reads the bar pixel rectangles in
 * mBarBuffers, four floats per bar (left, top, right, bottom). Labels go beside the bar's right x,
 * shifted by the text width and a 5 dp gap. Plain and stacked data sets take separate paths:
 * stacked entries get one pixel position per segment through the axis Transformer.
 * isDrawingValuesAllowed is overridden to true, so the base class check never suppresses labels.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Canvas
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class GlucoseBarRenderer(
    chart: com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) :
    HorizontalBarChartRenderer(chart, animator, viewPortHandler) {
    override fun drawValues(c: Canvas) {

        // if values are drawn
        if (isDrawingValuesAllowed(mChart)) {

            val dataSets: MutableList<com.github.mikephil.charting.interfaces.datasets.IBarDataSet> = mChart.getBarData().getDataSets()
            // Gap of 5 dp between the bar end and the text, converted to pixels for the screen
            // density.
            val valueOffsetPlus: Float = Utils.convertDpToPixel(5f)
            var posOffset: Float
            var negOffset: Float
            val drawValueAboveBar: Boolean = mChart.isDrawValueAboveBarEnabled()
            var halfTextHeight: Float
            val dataSetCount: Int = mChart.getBarData().getDataSetCount()
            for (i in 0 until dataSetCount) {
                val dataSet: com.github.mikephil.charting.interfaces.datasets.IBarDataSet = dataSets.get(i)
                if (!shouldDrawValues(dataSet)) {
                    continue
                }
                val isInverted = mChart.isInverted(dataSet.getAxisDependency())
                // apply the text-styling defined by the DataSet
                applyValueTextStyle(dataSet)
                // Half the height of the sample text "10" is added to a bar's center y so the
                // label sits vertically centered on the bar.
                halfTextHeight = Utils.calcTextHeight(mValuePaint, "10") / 2f

                val formatter = dataSet.getValueFormatter()

                // Pixel coordinates of this data set's bars, filled when the bars were drawn;
                // index i matches the data set index.
                val buffer = mBarBuffers[i]
                val phaseY = mAnimator.getPhaseY()
                // A pooled copy, so the dp-to-pixel conversion below leaves the data set's own
                // offset unchanged.
                val iconsOffset = MPPointF.getInstance(dataSet.getIconsOffset())
                iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
                iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)

                if (!dataSet.isStacked()) {
                    var j = 0
                    // The loop bound is the buffer length times mAnimator.getPhaseX(). A factor below 1
                    // labels only that share of the bars.
                    while (j < buffer.buffer.size * mAnimator.getPhaseX()) {

                        // Vertical center of the bar, the mean of top (j+1) and bottom (j+3). For
                        // example, top 100 and bottom 140 give 120.
                        val y = (buffer.buffer[j + 1] + buffer.buffer[j + 3]) / 2f

                        // The first bar above the content area ends the loop, so later bars in
                        // this data set get no label. Bars below the content area are only
                        // skipped.
                        if (!mViewPortHandler.isInBoundsTop(buffer.buffer[j + 1])) break

                        if (!mViewPortHandler.isInBoundsBottom(buffer.buffer[j + 1])) {
                            j += 4
                            continue
                        }

                        // Each bar takes four floats, so buffer index j maps to entry j / 4. For
                        // example, j = 8 is entry 2.
                        val entry = dataSet.getEntryForIndex(j / 4)
                        val barValue = entry.getY()
                        val valueText = formatter.getFormattedValue(barValue, entry, i, mViewPortHandler)
                        val valueTextWidth: Float = Utils.calcTextWidth(mValuePaint, valueText)

                        // In above-bar mode a positive label starts 5 dp past the bar end, and a
                        // negative one ends 5 dp before it; inside mode swaps the two. With text
                        // 30 px and gap 5 px this gives posOffset 5 and negOffset -35.
                        posOffset = if (drawValueAboveBar) valueOffsetPlus else -(valueTextWidth + valueOffsetPlus)
                        negOffset = if (drawValueAboveBar) -(valueTextWidth + valueOffsetPlus) else valueOffsetPlus
                        // On an inverted axis each offset is negated and shifted by the text
                        // width. With the numbers above, posOffset 5 becomes -35 and negOffset -35
                        // becomes 5.
                        if (isInverted) {
                            posOffset = -posOffset - valueTextWidth
                            negOffset = -negOffset - valueTextWidth
                        }

                            if (dataSet.isDrawValuesEnabled()) {
                                val x: Float =
                                        buffer.buffer[j + 2] + (if (barValue >= 0) posOffset else negOffset)
                                val py: Float = y + halfTextHeight

                                drawValue(c, valueText, x, py, dataSet.getValueTextColor(j / 2))

                            }

                            // draw an icon above / below the bar
                            val icon = entry.getIcon()

                            if (icon != null &&
                                dataSet.isDrawIconsEnabled()
                            ) {
                                val px = buffer.buffer[j + 2] +
                                        if (barValue >= 0)
                                            posOffset
                                        else
                                            negOffset

                                // The icon uses the bar's center y without the half text height
                                // that is added for labels.
                                val py = y

                                Utils.drawImage(
                                    c,
                                    icon,
                                    (px + iconsOffset.x).toInt(),
                                    (py + iconsOffset.y).toInt(),
                                    icon.intrinsicWidth,
                                    icon.intrinsicHeight
                                )
                            }


                        j += 4
                    }
                } else {
                    // Converts stacked value sums on this data set's axis into pixel x positions.
                    val trans: Transformer = mChart.getTransformer(dataSet.getAxisDependency())
                    // bufferIndex points at the first bar of the current entry, while index counts
                    // entries.
                    var bufferIndex = 0
                    var index = 0
                    while (index < dataSet.getEntryCount() * mAnimator.getPhaseX()) {
                        val entry = dataSet.getEntryForIndex(index)
                        val color = dataSet.getValueTextColor(index)
                        val vals = entry.getYVals()
                        if (vals == null) {
                            // draw a single value
                            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[bufferIndex + 1])) break

                            // Unlike the plain path, this path also skips the entry when the bar's
                            // left x is outside the content area horizontally.
                            if (!(mViewPortHandler.isInBoundsX(buffer.buffer[bufferIndex]) &&
                                        mViewPortHandler.isInBoundsBottom(buffer.buffer[bufferIndex + 1]))
                            ) {
                                bufferIndex += 4
                                index++
                                continue
                            }
                            val value = formatter.getFormattedValue(
                                entry.getY(),
                                entry,
                                i,
                                mViewPortHandler
                            )
                            val valueTextWidth: Float = Utils.calcTextWidth(mValuePaint, value)
                            posOffset = (if (drawValueAboveBar) valueOffsetPlus else -(valueTextWidth + valueOffsetPlus))
                            negOffset = (if (drawValueAboveBar) -(valueTextWidth + valueOffsetPlus) else valueOffsetPlus)
                            if (isInverted) {
                                posOffset = -posOffset - valueTextWidth
                                negOffset = -negOffset - valueTextWidth
                            }
                            if (dataSet.isDrawValuesEnabled()) {
                                val px =
                                        buffer.buffer[bufferIndex + 2] +
                                                if (entry.getY() >= 0) posOffset else negOffset
                                val py = buffer.buffer[bufferIndex + 1] + halfTextHeight
                                drawValue(c, value, px, py, color)
                            }

                            // draw an icon above / below the bar
                            val icon = entry.getIcon()
                            if (icon != null && dataSet.isDrawIconsEnabled()) {
                                // Here y holds the horizontal position (bar right plus offset) and
                                // x the bar's top edge. drawImage receives them in that order as x
                                // and y.
                                val y = buffer.buffer[bufferIndex + 2] + if (entry.getY() >= 0) posOffset else negOffset
                                val x = buffer.buffer[bufferIndex + 1]
                                Utils.drawImage(
                                    c,
                                    icon,
                                    (y + iconsOffset.x).toInt(),
                                    (x + iconsOffset.y).toInt(),
                                    icon.intrinsicWidth,
                                    icon.intrinsicHeight
                                )
                            }
                        } else {
                            // draw stack values
                            val vals = vals
                            // array of matIndex values
                            val transformed = FloatArray(vals.size * 2)
                            var posY = 0f
                            // Positive values accumulate in posY from 0, and negative values
                            // accumulate in negY from -entry.getNegativeSum(). Each stacked value's end
                            // position goes into an even slot of transformed, and odd slots stay
                            // 0.
                            var negY = -entry.getNegativeSum()
                            var yStart = 0f
                            // calculate the correct y position
                            var k = 0
                            var idx = 0
                            // Example with vals [3, -2, 4] and negative sum 2: segment 0 gives 3
                            // and posY 3; segment 1 gives -2 and negY 0; segment 2 gives 7.
                            // transformed is then [3, 0, -2, 0, 7, 0] at phaseY 1.
                            while (k < transformed.size) {
                                val value = vals.get(idx)
                                if (value == 0f && (posY == 0f || negY == 0f)) {
                                    // take infinity as divider
                                    yStart = value
                                } else if (value >= 0f) {
                                    posY += value
                                    yStart = posY
                                } else {
                                    yStart = negY
                                    negY -= value
                                }
                                // phaseY scales positions while an animation runs; at 1 they are
                                // the final sums.
                                transformed[k] = yStart * phaseY
                                k += 2
                                idx += 1
                            }
                            // transformed is passed to trans.pointValuesToPixel and then read back as drawing
                            // positions, so it must be filled first.
                            trans.pointValuesToPixel(transformed)
                            // draw stack values
                            var vIdx = 0
                            var tIdx = 0
                            while (vIdx < transformed.size) {
                                // vIdx steps by 2 through transformed, so vIdx / 2 is the
                                // segment's index in vals.
                                val value = vals.get(vIdx / 2)
                                val text = formatter.getFormattedValue(
                                    value,
                                    entry,
                                    i,
                                    mViewPortHandler
                                )
                                val textWidth: Float = Utils.calcTextWidth(mValuePaint, text)
                                posOffset =
                                        if (drawValueAboveBar) valueOffsetPlus else -(textWidth + valueOffsetPlus)
                                negOffset =
                                        if (drawValueAboveBar) -(textWidth + valueOffsetPlus) else valueOffsetPlus
                                if (isInverted) {
                                    posOffset = -posOffset - textWidth
                                    negOffset = -negOffset - textWidth
                                }
                                // Uses the posY and negY totals left by the loop above. Negative
                                // segments take the negative-side offset, and so does a zero
                                // segment when negY is 0 and posY is positive.
                                val drawBelow =
                                        value == 0f && negY == 0f && posY > 0f || value < 0f
                                val x =
                                        transformed[tIdx] + if (drawBelow) negOffset else posOffset
                                // Every segment label of an entry uses the vertical center of that
                                // entry's first bar in the buffer.
                                val y =
                                        (buffer.buffer[bufferIndex + 1] + buffer.buffer[bufferIndex + 3]) / 2f
                                // A segment above the content area stops labelling this entry
                                // only. The outer loop still advances bufferIndex and moves on to
                                // the next entry.
                                if (!mViewPortHandler.isInBoundsTop(y)) break
                                if (!mViewPortHandler.isInBoundsX(x) || !mViewPortHandler.isInBoundsBottom(y)) {
                                    vIdx += 2
                                    tIdx += 2
                                    continue
                                }
                                if (dataSet.isDrawValuesEnabled()) {
                                    drawValue(c, text, x, y + halfTextHeight, color)
                                }
                                val icon = entry.getIcon()
                                if (icon != null && dataSet.isDrawIconsEnabled()) {
                                    val px = x + iconsOffset.x
                                    val py = y + iconsOffset.y
                                    Utils.drawImage(
                                        c,
                                        icon,
                                        px.toInt(),
                                        py.toInt(),
                                        icon.intrinsicWidth,
                                        icon.intrinsicHeight
                                    )
                                }
                                vIdx += 2
                                tIdx += 2
                            }
                        }
                        // A plain entry advances by 4 floats and a stacked one by 4 per segment.
                        // For example, three stack values move bufferIndex by 12.
                        bufferIndex =
                                (if (vals == null) bufferIndex + 4 else bufferIndex + 4 * vals.size)
                        index++
                    }
                }
                // Paired with the MPPointF.getInstance call above. iconsOffset must not be used after this.
                MPPointF.recycleInstance(iconsOffset)
            }
        }
    }

    /**
     * Always true, so the check at the top of drawValues never skips drawing.
     */
    override fun isDrawingValuesAllowed(chart: com.github.mikephil.charting.interfaces.dataprovider.ChartInterface?): Boolean {
        return true
    }
}
