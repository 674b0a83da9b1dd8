/*
 * Draws line charts for an LLLineChartView on the MPAndroidChart line renderer, adding bitmap
 * point circles, a custom highlight marker, per-entry icons, and fills that, for a LowHighDataSet,
 * cover the band between high and low values. drawExtras draws the highlights first, then the
 * circles, then the icons, so circles sit above the highlight lines. Circle bitmaps are cached per
 * data set in CircleBitmapCache. Cubic and linear paths are built in value coordinates and
 * converted to pixels with the axis Transformer just before drawing. The base renderer's paints
 * are shared, and createCircleBitmap changes the highlight paint's color, width, effect and style,
 * so drawHighlights sets color, width and effect itself.
 */
package com.renlalio.trident.app.views.charts

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineScatterCandleRadarDataSet
import com.github.mikephil.charting.renderer.BarLineScatterCandleBubbleRenderer.XBounds
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.max

/**
 * Requires the chart to be an LLLineChartView, because getLineChartView casts mChart to that type
 * to read its highlighted list.
 */
class CircleLineChartRenderer(graph: LLLineChartView, animator: ChartAnimator, viewPortHandler: ViewPortHandler) :
    LineChartRenderer(graph, animator, viewPortHandler) {

    /**
     * Holds one CircleBitmapCache per data set, created by getOrPut the first time that set's
     * circles are drawn.
     */
    private val circleBitmaps = HashMap<ILineDataSet, CircleBitmapCache>()
    /**
     * Holds one x,y pair that pointValuesToPixel converts from values to pixels in place;
     * drawCircles and drawIcons reset it to zero before use.
     */
    private val circlesBuffer = FloatArray(2)
    /**
     * Reused path for the highlight triangle and lines, reset before each shape.
     */
    private val highlightCircleBuffer = Path()

    init {
        // Round caps end the lines drawn with the shared render paint; drawCubicBezier sets them
        // again along with round joins.
        mRenderPaint.strokeCap = Paint.Cap.ROUND
    }

    override fun drawExtras(c: Canvas) {
        drawHighlights(c)
        drawCircles(c)
        drawIcons(c)
    }

    override fun drawCircles(c: Canvas) {
        c.save()
        mRenderPaint.style = Paint.Style.FILL

        val phaseY = mAnimator.phaseY

        circlesBuffer[0] = 0f
        circlesBuffer[1] = 0f

        val dataSets = mChart.lineData.dataSets

        for (i in dataSets.indices) {
            val dataSet = dataSets[i]
            // Sets that are hidden, have circles turned off or have no entries draw nothing and
            // get no cache.
            if (!dataSet.isVisible || !dataSet.isDrawCirclesEnabled || dataSet.entryCount == 0) {
                continue
            }

            // The inner paint's color must be set before the bitmaps below are built, because
            // createCircleBitmap paints holes with it.
            mCirclePaintInner.color = dataSet.circleHoleColor

            val trans = mChart.getTransformer(dataSet.axisDependency)

            mXBounds.set(mChart, dataSet)

            val circleRadius = dataSet.circleRadius
            val circleHoleRadius = dataSet.circleHoleRadius
            // A hole is drawn only when it is enabled and its radius lies strictly between zero
            // and the circle radius, so radius 4 with hole 4 gives a solid circle.
            val drawCircleHole = dataSet.isDrawCircleHoleEnabled && circleHoleRadius < circleRadius && circleHoleRadius > 0.0f
            // The cut-out hole variant is chosen only when a hole is drawn and its color equals
            // the constant compared here.
            val drawTransparentCircleHole = drawCircleHole && dataSet.circleHoleColor == 0x112233

            val imageCache = circleBitmaps.getOrPut(dataSet) { CircleBitmapCache() }

            // Bitmaps are rebuilt only when the set's circle color count differs from the cached
            // array length, which includes the first draw; a change in radius or colors that keeps
            // the count reuses the old bitmaps.
            if (imageCache.resizeBitmaps(dataSet)) {
                imageCache.updateCircleBitmaps(dataSet, drawCircleHole, drawTransparentCircleHole)
            }

            // The last highlight in the chart's list picks the point that is drawn enlarged.
            val touchedHighlight = getLineChartView().highlighted?.lastOrNull()

            // Walks the visible indices inclusively, min through min + range, and stops early if
            // an index has no entry.
            for (j in mXBounds.min..mXBounds.range + mXBounds.min) {
                val entry = dataSet.getEntryForIndex(j) ?: break
                circlesBuffer[0] = entry.x
                // y is scaled by the animation phase so the circles move with the line while it
                // animates.
                circlesBuffer[1] = entry.y * phaseY

                trans.pointValuesToPixel(circlesBuffer)

                // Bitmaps repeat by color index: with 3 colors, entry 7 uses bitmap 7 % 3 = 1.
                var circleBitmap = imageCache.getCircleBitmap(j)
                var circleDrawSize = circleRadius
                // The entry matching the highlight's x and y in the highlighted set is drawn at
                // 1.5 times the radius and hole, using a bitmap built on this frame instead of a
                // cached one.
                if (dataSet.isHighlightEnabled && touchedHighlight != null && touchedHighlight.dataSetIndex == i && dataSet.getEntryForXValue(
                        touchedHighlight.x,
                        touchedHighlight.y
                    ) == entry
                ) {
                    circleDrawSize = circleRadius * 1.5f
                    circleBitmap = imageCache.createCircleBitmap(
                        dataSet,
                        circleDrawSize,
                        j,
                        drawTransparentCircleHole,
                        circleHoleRadius * 1.5f,
                        drawCircleHole
                    )
                }

                if (circleBitmap != null) {
                    // Subtracting the drawn radius from the pixel point puts the bitmap's top-left
                    // corner so the circle covers the point.
                    c.drawBitmap(circleBitmap, circlesBuffer[0] - circleDrawSize, circlesBuffer[1] - circleDrawSize, null)
                }
            }
        }

        c.restore()
    }

    /**
     * Holds one prebuilt circle bitmap per circle color of a data set, drawn with the outer
     * renderer's paints.
     */
    private inner class CircleBitmapCache {
        private val circlePathBuffer = Path()
        /**
         * Starts empty and is sized to the circle color count by resizeBitmaps, which must run
         * before getCircleBitmap reads it.
         */
        private var circleBitmaps = arrayOfNulls<Bitmap?>(0)
        fun updateCircleBitmaps(dataSet: ILineDataSet, drawCircleHole: Boolean, drawTransparentCircleHole: Boolean) {
            val circleCount = dataSet.circleColorCount
            val circleRadius = dataSet.circleRadius
            val circleHoleRadius = dataSet.circleHoleRadius
            for (j in 0 until circleCount) {
                circleBitmaps[j] = createCircleBitmap(
                    dataSet,
                    circleRadius,
                    j,
                    drawTransparentCircleHole,
                    circleHoleRadius,
                    drawCircleHole
                )
            }
        }

        fun getCircleBitmap(j: Int): Bitmap? {
            return circleBitmaps[j % circleBitmaps.size]
        }

        /**
         * Draws one circle with the given radius and color index into a new bitmap, leaving room
         * for a 1dp black outline.
         */
        fun createCircleBitmap(
            dataSet: ILineDataSet,
            circleRadius: Float,
            j: Int,
            drawTransparentCircleHole: Boolean,
            circleHoleRadius: Float,
            drawCircleHole: Boolean
        ): Bitmap {
            val connectionSize = Utils.convertDpToPixel(1f)
            val bitmapConfig = Bitmap.Config.ARGB_4444
            // The side is 2.1 radii plus one outline width, truncated: radius 10px with 1dp = 3px
            // gives 21 + 3 = 24px, and a circle centered at 11.5 with a 1.5px half-stroke reaches
            // 23.
            val bitmap = Bitmap.createBitmap(
                (circleRadius * 2.1 + connectionSize).toInt(),
                (circleRadius * 2.1 + connectionSize).toInt(), bitmapConfig
            )
            val canvas = Canvas(bitmap)
            // These assignments change the renderer's shared paints, and later drawing sees those
            // values until it sets its own.
            mRenderPaint.color = dataSet.getCircleColor(j)
            mHighlightPaint.color = Color.BLACK
            mHighlightPaint.strokeWidth = connectionSize
            mHighlightPaint.pathEffect = null
            mHighlightPaint.style = Paint.Style.STROKE
            // An outer circle drawn clockwise and a hole drawn counter-clockwise make the default
            // winding fill leave the hole empty; this variant gets no outline and is centered at
            // the radius without the half-stroke offset.
            if (drawTransparentCircleHole) {
                circlePathBuffer.reset()
                circlePathBuffer.addCircle(
                    circleRadius,
                    circleRadius,
                    circleRadius,
                    Path.Direction.CW
                )
                circlePathBuffer.addCircle(
                    circleRadius,
                    circleRadius,
                    circleHoleRadius,
                    Path.Direction.CCW
                )
                canvas.drawPath(circlePathBuffer, mRenderPaint)
            } else {
                // Centers are shifted by half the outline width so the stroke is not clipped at
                // the top and left edges.
                canvas.drawCircle(
                    circleRadius + (connectionSize / 2f),
                    circleRadius + (connectionSize / 2f),
                    circleRadius,
                    mRenderPaint
                )
                if (drawCircleHole) {
                    canvas.drawCircle(
                        circleRadius + (connectionSize / 2f),
                        circleRadius + (connectionSize / 2f),
                        circleHoleRadius, mCirclePaintInner
                    )
                }
                // A transparent fill color gets no outline, so only the hole, if any, shows.
                if (mRenderPaint.color != Color.TRANSPARENT) {
                    canvas.drawCircle(
                        circleRadius + (connectionSize / 2f),
                        circleRadius + (connectionSize / 2f),
                        circleRadius,
                        mHighlightPaint
                    )
                }
            }
            return bitmap
        }

        /**
         * Allocates a new empty array and returns true when the color count changed, so the caller
         * refills it; otherwise returns false.
         */
        fun resizeBitmaps(dataSet: ILineDataSet): Boolean {
            val newLength = dataSet.circleColorCount
            if (circleBitmaps.size != newLength) {
                circleBitmaps = arrayOfNulls(newLength)
                return true
            }
            return false
        }
    }

    /**
     * Builds a cubic spline through the visible entries in value space; for a LowHighDataSet it
     * continues back along the low values so the path encloses the band.
     */
    override fun drawCubicBezier(dataSet: ILineDataSet) {
        // Without a chart, the base implementation draws the set.
        if (mChart == null) {
            super.drawCubicBezier(dataSet)
            return
        }
        mRenderPaint.strokeJoin = Paint.Join.ROUND
        mRenderPaint.strokeCap = Paint.Cap.ROUND
        val phaseY = mAnimator.phaseY
        val trans = mChart.getTransformer(dataSet.axisDependency)
        mXBounds.set(mChart, dataSet)
        val intensity = dataSet.cubicIntensity
        cubicPath.reset()
        // A range under 1, meaning a single visible point, leaves the path empty, but the fill and
        // stroke steps below still run.
        if (mXBounds.range >= 1) {
            val firstIndex = mXBounds.min + 1
            var prevPrev: Entry? = dataSet.getEntryForIndex(max(firstIndex - 2, 0))
            // prevPrev starts one entry before the first visible one, clamped at index 0, and prev
            // starts at the first visible entry, where the path begins.
            var prev: Entry? = dataSet.getEntryForIndex(max(firstIndex - 1, 0))
            // A missing first entry ends the method before anything is filled or stroked.
            if (prev == null) {
                return
            }
            cubicPath.moveTo(prev.x, prev.y * phaseY)
            var cur: Entry? = prev
            var next: Entry?
            var nextIndex = -1
            val lastIndex = mXBounds.range + mXBounds.min
            var j = mXBounds.min + 1
            while (j <= lastIndex) {
                // When cur was carried over from the previous step's next, it is reused instead of
                // fetched again.
                if (nextIndex != j) {
                    cur = dataSet.getEntryForIndex(j)
                }
                // next is clamped to the last entry, so the final segment's end tangent is built
                // from cur itself.
                nextIndex = if (j + 1 < dataSet.entryCount) j + 1 else j
                next = dataSet.getEntryForIndex(nextIndex)
                if (prevPrev != null && cur != null && prev != null && next != null) {
                    // Control points come from neighbouring entries: with intensity 0.2 and x
                    // values 0, 1, 2, 3 for prevPrev, prev, cur and next, the first control x is 1
                    // + 0.4 = 1.4 and the second is 2 - 0.4 = 1.6.
                    val prevDx = (cur.x - prevPrev.x) * intensity
                    val prevDy = (cur.y - prevPrev.y) * intensity
                    val curDx = (next.x - prev.x) * intensity
                    val curDy = (next.y - prev.y) * intensity
                    cubicPath.cubicTo(
                        prev.x + prevDx,
                        (prev.y + prevDy) * phaseY,
                        cur.x - curDx,
                        (cur.y - curDy) * phaseY,
                        cur.x,
                        cur.y * phaseY
                    )
                }
                prevPrev = prev
                prev = cur
                cur = next
                j++
            }

            // walk back along the low values to close the band
            val lowHighDataSet = dataSet as? LowHighDataSet
            if (lowHighDataSet != null) {
                // Both trailing low points start at the last visible low value, and the lineTo
                // joins the end of the high curve to it.
                var lowPrevPrev: Entry? = lowHighDataSet.getLowValueAt(lastIndex)
                var lowPrev: Entry? = lowHighDataSet.getLowValueAt(lastIndex)
                // If there is no low value at that index, the method returns without filling or
                // stroking the set.
                if (lowPrevPrev == null || lowPrev == null) {
                    return
                }
                cubicPath.lineTo(lowPrevPrev.x, lowPrevPrev.y * phaseY)
                var lowCur: Entry? = lowPrev
                var lowNext: Entry?
                var lowNextIndex = -1
                // Walks down to the first visible index; the next low index is k - 1, held at k
                // when that would fall below 0.
                var k = lastIndex - 1
                while (k >= mXBounds.min) {
                    if (lowNextIndex != k) {
                        lowCur = lowHighDataSet.getLowValueAt(k)
                    }
                    lowNextIndex = k - 1
                    if (lowNextIndex < 0) {
                        lowNextIndex = k
                    }
                    lowNext = lowHighDataSet.getLowValueAt(lowNextIndex)
                    if (lowPrevPrev != null && lowCur != null && lowPrev != null && lowNext != null) {
                        val prevDx = (lowCur.x - lowPrevPrev.x) * intensity
                        val prevDy = (lowCur.y - lowPrevPrev.y) * intensity
                        val curDx = (lowNext.x - lowPrev.x) * intensity
                        val curDy = (lowNext.y - lowPrev.y) * intensity
                        cubicPath.cubicTo(
                            lowPrev.x + prevDx,
                            (lowPrev.y + prevDy) * phaseY,
                            lowCur.x - curDx,
                            (lowCur.y - curDy) * phaseY,
                            lowCur.x,
                            lowCur.y * phaseY
                        )
                    }
                    lowPrevPrev = lowPrev
                    lowPrev = lowCur
                    lowCur = lowNext
                    k--
                }
            }

        }

        // The fill copies the path while it is still in value coordinates, and drawCubicFill
        // converts that copy; the stroke path is converted only afterwards, so neither path is
        // transformed twice.
        if (dataSet.isDrawFilledEnabled) {
            cubicFillPath.reset()
            cubicFillPath.addPath(cubicPath)
            drawCubicFill(mBitmapCanvas, dataSet, cubicFillPath, trans, mXBounds)
            mRenderPaint.style = Paint.Style.STROKE
        } else {
            mRenderPaint.style = Paint.Style.STROKE
        }
        mRenderPaint.color = dataSet.color // draw the path
        trans.pathValueToPixel(cubicPath)
        // The stroke goes to the base renderer's bitmap canvas, not to a canvas passed in.
        mBitmapCanvas.drawPath(cubicPath, mRenderPaint)
        mRenderPaint.pathEffect = null
    }

    /**
     * A plain set's spline is closed down to the fill line at the last and first visible x; a
     * LowHighDataSet spline already comes back along the low values, so it is only closed.
     */
    override fun drawCubicFill(c: Canvas, dataSet: ILineDataSet, spline: Path, trans: Transformer, bounds: XBounds) {
        c.save()
        if (dataSet !is LowHighDataSet) {
            val bottom = dataSet.fillFormatter.getFillLinePosition(dataSet, mChart)
            // The !! assertions throw if either visible edge index has no entry.
            spline.lineTo(dataSet.getEntryForIndex(bounds.min + bounds.range)!!.x, bottom)
            spline.lineTo(dataSet.getEntryForIndex(bounds.min)!!.x, bottom)
        }
        spline.close()
        trans.pathValueToPixel(spline)
        val drawable = dataSet.fillDrawable
        if (drawable != null) {
            drawFilledPath(c, spline, drawable)
        } else {
            drawFilledPath(c, spline, dataSet.fillColor, dataSet.fillAlpha)
        }
        c.restore()
    }

    /**
     * Fills the visible range in chunks of 128 entries that share their edge index, so the pieces
     * meet: min 0 and range 300 give 0–128, 128–256 and 256–300, then startx 384 exceeds max 300
     * and the loop ends.
     */
    override fun drawLinearFill(c: Canvas, dataSet: ILineDataSet, trans: Transformer, bounds: XBounds) {
        c.save()
        var buffer = mGenerateFilledPathBuffer
        val minx = bounds.min
        val maxx = minx + bounds.range
        // fill in chunks of 128 entries
        var iteration = 0
        do {
            val startx = minx + iteration * 128
            val stopx = startx + 128
            val max = if (stopx > maxx) maxx else stopx
            if (startx <= max) {
                buildFilledPath(dataSet, startx, max, buffer)
                trans.pathValueToPixel(buffer)
                val drawable = dataSet.fillDrawable
                if (drawable != null) {
                    drawFilledPath(c, buffer, drawable)
                } else {
                    drawFilledPath(c, buffer, dataSet.fillColor, dataSet.fillAlpha)
                }
            }
            iteration++
        } while (startx <= max)
        c.restore()
    }

    /**
     * Builds one closed fill shape for entries startIndex..endIndex in value coordinates, rising
     * from the fill line under the first entry and then tracing the entries.
     */
    private fun buildFilledPath(dataSet: ILineDataSet, startIndex: Int, endIndex: Int, outputPath: Path) {
        val fillMin = dataSet.fillFormatter.getFillLinePosition(dataSet, mChart)
        val phaseY = mAnimator.phaseY
        val isDrawSteppedEnabled = dataSet.mode == LineDataSet.Mode.STEPPED
        outputPath.reset()
        val firstEntry = dataSet.getEntryForIndex(startIndex)
        outputPath.moveTo(firstEntry!!.x, fillMin)
        outputPath.lineTo(firstEntry!!.x, firstEntry!!.y * phaseY)
        var currentEntry: Entry? = null
        var previousEntry: Entry?
        for (x in startIndex + 1..endIndex) {
            previousEntry = currentEntry ?: firstEntry
            currentEntry = dataSet.getEntryForIndex(x)
            // In stepped mode each step first runs across at the previous y, then goes up or down
            // to the new y.
            if (isDrawSteppedEnabled && previousEntry != null) {
                // Anchor vertex
                outputPath.lineTo(currentEntry!!.x, previousEntry.y * phaseY)
            }
            // Next vertex
            outputPath.lineTo(currentEntry!!.x, currentEntry.y * phaseY)
        }
        // A LowHighDataSet comes back along its low values from endIndex to startIndex, skipping
        // indices with no low value, and rejoins the first entry instead of using the fill line.
        if (dataSet is LowHighDataSet) {
            var lastEntry: Entry? = null
            for (x in endIndex downTo startIndex) {
                val lowEntry = dataSet.getLowValueAt(x)
                if (lowEntry != null) {
                    if (isDrawSteppedEnabled && lastEntry != null) {
                        // Anchor vertex
                        outputPath.lineTo(lowEntry.x, lastEntry.y * phaseY)
                    }
                    // Next vertex
                    outputPath.lineTo(lowEntry.x, lowEntry.y * phaseY)
                    lastEntry = lowEntry
                }
            }
            outputPath.lineTo(firstEntry.x, firstEntry.y * phaseY)
        } else {
            // In a single-entry chunk currentEntry stays null, so no drop to the fill line is
            // added and close() alone returns to the start.
            if (currentEntry != null) {
                outputPath.lineTo(currentEntry.x, fillMin)
            }
        }

        outputPath.close()
    }

    // the default highlight lines are suppressed; drawHighlights draws its own
    override fun drawHighlightLines(c: Canvas, x: Float, y: Float, set: ILineScatterCandleRadarDataSet<*>) {

    }

    /**
     * The `as` cast throws ClassCastException if the chart is not an LLLineChartView.
     */
    fun getLineChartView(): LLLineChartView = mChart as LLLineChartView

    /**
     * Draws a marker for the first highlight in the chart's list: a downward triangle at the top
     * of the canvas above the point, a line from its tip to the content bottom, and an optional
     * horizontal line through the point.
     */
    fun drawHighlights(c: Canvas) {
        val lineData = mChart.lineData
        val touchedHighlight = getLineChartView().highlighted?.firstOrNull()
        if (lineData != null && touchedHighlight != null) {
            val entry = lineData.getEntryForHighlight(touchedHighlight)
            val dataSet = lineData.getDataSetForEntry(entry) as ILineDataSet?
            if (entry != null && dataSet != null && dataSet.isHighlightEnabled) {
                val entryIndex = dataSet.getEntryIndex(entry)
                mXBounds.set(mChart, dataSet)
                val pt =
                    mChart.getTransformer(dataSet.axisDependency).getPixelForValues(entry.x, entry.y * mAnimator.phaseY)
                val x = pt.x.toFloat()
                val y = pt.y.toFloat()
                c.save()
                mHighlightPaint.color = dataSet.highlightColor
                mHighlightPaint.strokeWidth = dataSet.highlightLineWidth
                mHighlightPaint.pathEffect = dataSet.dashPathEffectHighlight

                if (dataSet.isVerticalHighlightIndicatorEnabled) {
                    mRenderPaint.style = Paint.Style.FILL
                    // The triangle takes the circle color at the entry's index only when that
                    // index is inside the color list; otherwise it keeps the render paint's
                    // current color.
                    if (entryIndex < dataSet.circleColorCount) {
                        mRenderPaint.color = dataSet.getCircleColor(entryIndex)
                    }
                    // The triangle spans 10dp on each side of x and points down 10dp from the
                    // canvas top.
                    val size = Utils.convertDpToPixel(10f)
                    highlightCircleBuffer.reset()
                    highlightCircleBuffer.moveTo(x - size, 0f)
                    highlightCircleBuffer.lineTo(x + size , 0f)
                    highlightCircleBuffer.lineTo(x , size)
                    highlightCircleBuffer.close()
                    c.drawPath(highlightCircleBuffer, mRenderPaint)
                    highlightCircleBuffer.reset()
                    highlightCircleBuffer.moveTo(x , size)
                    highlightCircleBuffer.lineTo(x, mViewPortHandler.contentBottom())
                    // The stem uses the highlight paint, which carries the set's highlight color,
                    // width and dash effect.
                    c.drawPath(highlightCircleBuffer, mHighlightPaint)
                }

                //Draw the horizontal line if enabled
                if (dataSet.isHorizontalHighlightIndicatorEnabled) {
                    highlightCircleBuffer.reset()
                    highlightCircleBuffer.moveTo(mViewPortHandler.contentLeft(),  y)
                    // The horizontal line spans the content area at the point's pixel y.
                    highlightCircleBuffer.lineTo(mViewPortHandler.contentRight(), y)
                    c.drawPath(highlightCircleBuffer, mHighlightPaint)
                }

                c.restore()
            }
        }
    }

    /**
     * Renders an icon at each data point.
     */
    fun drawIcons(c: Canvas) {
        c.save()
        mRenderPaint.style = Paint.Style.FILL
        circlesBuffer[0] = 0f
        circlesBuffer[1] = 0f
        val dataSets = mChart.lineData.dataSets
        for (i in dataSets.indices) {
            val dataSet = dataSets[i]
            if (!dataSet.isVisible || !dataSet.isDrawIconsEnabled || dataSet.entryCount == 0) continue
            val trans = mChart.getTransformer(dataSet.axisDependency)
            // This index assignment calls the set operator, the same as mXBounds.set(mChart,
            // dataSet).
            mXBounds[mChart] = dataSet
            val phaseX = mAnimator.phaseX
            val phaseY = mAnimator.phaseY
            // The array holds x,y pixel pairs for the visible entries, so the pair at j belongs to
            // entry min + j/2.
            val pts = trans.generateTransformedValuesLine(
                dataSet, phaseX, phaseY,
                mXBounds.min, mXBounds.max
            )
            // The offset is taken from the MPPointF pool, converted from dp to pixels, and
            // returned to the pool after the set's icons are drawn.
            val iconsOffset = MPPointF.getInstance(dataSet.iconsOffset)
            iconsOffset.x = Utils.convertDpToPixel(iconsOffset.x)
            iconsOffset.y = Utils.convertDpToPixel(iconsOffset.y)
            var j = 0
            while (j < pts.size) {
                var x = pts[j]
                var y = pts[j + 1]
                val entry = dataSet.getEntryForIndex(j / 2 + mXBounds.min)
                // Entries without an icon are skipped; the !! throws if an index has no entry.
                if (entry!!.icon != null && dataSet.isDrawIconsEnabled) {
                    val icon = entry.icon
                    x += iconsOffset.x
                    y += iconsOffset.y
                    Utils.drawImage(
                        c, icon, x.toInt(), y.toInt(), icon.intrinsicWidth,
                        icon.intrinsicHeight
                    )
                }
                j += 2
            }
            MPPointF.recycleInstance(iconsOffset)
        }
        c.restore()
    }
}
