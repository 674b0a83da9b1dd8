/*
 * Builds the MPAndroidChart data sets for one graph and configures the chart view that shows them.
 * buildChartModel turns a GraphModel into line sets: day-change labels, the target band, reading
 * lines, time-change icons, note icons and real-time scans. It wraps them in CombinedChartData and
 * returns them inside a NotesChartModel. configureChart then applies axes, offsets and touch rules
 * from a ChartViewModel to an LLLineChartView. Both paths read the graph type's feature set to
 * turn highlight lines, alarm threshold lines, tapping and dragging on or off.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphFeature as ChartOption
import com.renlalio.trident.app.views.charts.NoteCluster as NoteGroup
import com.renlalio.trident.app.views.charts.GlucoseAxis as YAxisModel
import com.renlalio.trident.app.views.charts.GlucoseGraphType as GraphType
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.util.NoteSortUtils
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import java.util.Collections
import java.util.SortedSet
import kotlin.math.max
import org.joda.time.DateTime
import timber.log.Timber
import app.units.GlucoseUnit

/**
 * Has no instance members; every builder and configuration function lives in the companion, which
 * keeps no state besides the log tag.
 */
open class ChartBuilder {
    companion object {
        private val TAG: String = javaClass.name

        /**
         * Comparator body for createDataSets: a set whose values are all low comes after one that
         * is not, and every other pair ties. With a stable sort, [A(low), B, C(low), D] becomes
         * [B, D, A, C]. Both sets must be keys of allValuesLow.
         */
        private fun compareByFlag(
            allValuesLow: Map<LineDataSet, Boolean>,
            first: LineDataSet,
            second: LineDataSet
        ): Int {
            val a = allValuesLow[first]!!
            val b = allValuesLow[second]!!
            return when {
                a && !b -> 1 // first should come after
                !a && b -> -1  // second should come after
                else -> 0    // keep original order
            }
        }

        /**
         * True when every entry's y is at most 70; an empty set also counts as all low, so
         * createDataSets moves empty sets to the end.
         */
        fun areAllValuesLow(dataSet: LineDataSet): Boolean {
            return dataSet.values.all { it.y <= 70f }
        }

        /**
         * Returns null for a null graphModel. Sets are appended in a fixed order: day-change
         * labels, target band, reading lines, time-change icons, notes, real-time scans. The
         * optional sets are left out of the combined data when they have no entries, while the
         * target band is always added. The notes, real-time and time-change sets are still handed
         * to NotesChartModel even when empty.
         */
        fun buildChartModel(
            context: Context,
            graphModel: GraphModel?,
            highlighted: Boolean,
        ): NotesChartModel? {
            if (graphModel == null) return null

            val dataSets: MutableList<LineDataSet> = mutableListOf()
            // These features decide whether notes and real-time scans get a vertical highlight
            // line.
            val charFeatures = graphModel.graphType.features

            // TimestampDataSet
            val timeAxisFormatter2 = TimeAxisFormatter2(graphModel.graphTime.zone)
            // Day-change labels format their values with TimeAxisFormatter2 in the graph's time
            // zone.
            val timestampSet = createTimestampDataSet(context, graphModel, timeAxisFormatter2)
            if (timestampSet.entryCount > 0) {
                dataSets.add(timestampSet)
            }

            // TargetRangeDataSet
            val targetRangeSet = createTargetRangeDataSet(context, graphModel)
            dataSets.add(targetRangeSet)

            // EntryDataSets
            dataSets.addAll(createDataSets(graphModel, context))

            // TimezoneDataSet
            val timezoneSet = createTimezoneDataSet(graphModel.timeChanges, context)
            if (timezoneSet.entryCount > 0) {
                dataSets.add(timezoneSet)
            }

            // NotesDataSet
            val notesSet = createNotesDataSet(
                graphModel.noteGroups,
                graphModel.yAxis.max - Utils.convertDpToPixel(2f),
                charFeatures.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES),
                context
            )
            if (notesSet.entryCount > 0) {
                dataSets.add(notesSet)
            }

            // RealtimeDataSet
            val realtimeSet = createRealtimeDataSet(
                graphModel,
                graphModel.scans,
                charFeatures.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME),
                context,
                highlighted
            )
            if (realtimeSet.entryCount > 0) {
                dataSets.add(realtimeSet)
            }

            val combinedData = CombinedChartData(dataSets)
            return NotesChartModel(
                combinedData,
                graphModel,
                notesDataSet = notesSet,
                realTimeReadingsDataSet = realtimeSet,
                timeGapDataSet = timezoneSet
            )
        }

        /**
         * Linear scan comparing x after conversion to Float; createEntryDataSet uses it to drop a
         * model whose x already has an entry, so the first model at that x wins.
         */
        fun containsMatchingEntry(
            entries: List<Entry>,
            currentEntry: GraphElementModel
        ): Boolean {
            return entries.any { entry ->
                entry.x == currentEntry.x.toFloat()
            }
        }

        @Suppress("SameParameterValue")
        fun createTimestampDataSet(
            context: Context,
            graphModel: GraphModel,
            formatter: IValueFormatter
        ): LineDataSet {
            // One label entry per day change, placed 5 units above the y-axis minimum (min 0 gives
            // y 5). The transparent line color leaves only the formatted value text visible.
            val entries = graphModel.dayChanges.map {
                Entry(
                    it.toLong().toFloat(),
                    (graphModel.yAxis.min + 5).toFloat()
                )
            }
            return LineDataSet(entries, null).apply {
                lineWidth = 0f
                setColor(Color.TRANSPARENT)
                this.setDrawValues(true)
                setValueTextColor(ContextCompat.getColor(context, R.color.graphLabelAxisColor))
                this.valueTextSize = 12f
                setDrawCircles(false)
                this.valueFormatter = formatter
                this.setHighlightEnabled(false)
            }
        }

        /**
         * Builds a filled band between highValues and lowValues using a cubic Bezier curve. color
         * is a color resource id resolved through the context, and fillAlpha 153 out of 255 keeps
         * the fill partly see-through. Outline color, values, circles and highlighting are all
         * off.
         */
        internal fun createRangeDataSet(
            context: Context,
            highValues: List<Entry>,
            lowValues: List<Entry>,
            color: Int
        ): LowHighDataSet {
            return LowHighDataSet(highValues, lowValues, null).apply {
                mode = LineDataSet.Mode.CUBIC_BEZIER
                lineWidth = 0f
                this.setColors(listOf(Color.TRANSPARENT))
                this.setDrawValues(false)
                fillColor = ContextCompat.getColor(
                    context,
                    color
                )
                fillAlpha = 153
                this.setDrawFilled(true)
                this.setDrawCircles(false)
                this.setDrawCircleHole(false)
                this.setHighlightEnabled(false)
            }
        }

        /**
         * Makes one icon entry per NoteGroup at the group's x and at height yMax. buildChartModel
         * passes the y-axis max minus 2 dp converted to pixels, so with max 350 and 2 dp = 6 px
         * the icons sit at y 344. Each group's notes are sorted before NoteIconRenderer draws the
         * icon, and ic_note_default is used when it returns null. The group is stored as the
         * entry's data, so a highlight can hand it back.
         */
        fun createNotesDataSet(
            models: List<NoteGroup>,
            yMax: Float,
            showLineForHighlight: Boolean,
            context: Context
        ): LineDataSet {
            val values: ArrayList<Entry> = ArrayList()
            models.forEach { note ->
                val notesSet: SortedSet<NotesEntity> = NoteSortUtils.sortByClockDateAndUtc(note.notes)
                var drawable: Drawable? = NoteIconRenderer(context, notesSet).createIcon()
                if (drawable == null)
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_note_default)

                values.add(
                    Entry(
                        note.x.toFloat(),
                        yMax,
                        drawable,
                        note
                    )
                )
            }

            val set1 = LineDataSet(values, null).apply {
                this.setMode(LineDataSet.Mode.LINEAR)
                this.setColors(listOf(context.getColor(R.color.graphDefaultBackGroundColor)))
                this.setDrawValues(false)
                this.setDrawIcons(true)
                this.setDrawCircleHole(false)
                // Lifts each icon above its point by 5 dp in pixels plus 22.5 px.
                this.iconsOffset =
                    MPPointF.getInstance(0f, -(Utils.convertDpToPixel(5f) + 22.5f))
                this.setDrawCircles(false)
                this.setCircleColor(Color.TRANSPARENT)
                // Highlighting stays on so notes can be tapped. Only the vertical dashed line
                // depends on showLineForHighlight; the horizontal one is always off.
                this.setHighlightEnabled(true)
                this.setHighLightColor(Color.DKGRAY)
                this.highlightLineWidth = 1f
                this.enableDashedHighlightLine(8f, 4f, 4f)
                this.setDrawHorizontalHighlightIndicator(false)
                this.setDrawVerticalHighlightIndicator(showLineForHighlight)
            }
            return set1
        }

        /**
         * Builds one reading line. Models are read in input order, and a model whose x already has
         * an entry is skipped along with its circle color; the entries are then sorted by x. The
         * line color comes from the first model, or Color.BLUE when the list is empty.
         */
        fun createEntryDataSet(
            models: List<GraphElementModel>,
            context: Context
        ): LineDataSet {
            val values = ArrayList<Entry>()
            val colorsList = ArrayList<Int>()
            models.forEach {
                if (!containsMatchingEntry(values, it)) {
                    values.add(
                        Entry(
                            it.x.toFloat(),
                            it.y.toFloat(),
                            it
                        )
                    )
                    colorsList.add(it.resolveHighlightColor(context))
                }
            }
            // Sort entries by their x value
            Collections.sort(values, EntryXComparator())
            val color = models.firstOrNull()?.resolveColor(context) ?: Color.BLUE
            val set = LineDataSet(values, null).apply {
                this.setMode(LineDataSet.Mode.LINEAR)
                this.setColors(listOf(color))
                this.setDrawValues(false)
                this.setValueTextColor(Color.TRANSPARENT)
                this.lineWidth = 4f
                this.circleRadius = 6f
                this.setDrawCircleHole(false)
                this.setCircleColors(colorsList)
                this.setHighlightEnabled(false)
            }
            return set
        }

        /**
         * Builds the scan points: every model becomes an entry in the given order, with no dedupe
         * or sort. Each circle color comes from resolveHighlightColor with the highlighted flag.
         * The line color is forced transparent only when SHOWS_ALARM_THRESHOLD is missing.
         * Highlighting is on so scans respond to taps, with a dashed vertical line only when
         * showLineForHighlight is set.
         */
        fun createRealtimeDataSet(
            graphModel: GraphModel,
            models: List<GraphElementModel>,
            showLineForHighlight: Boolean,
            context: Context,
            highlighted: Boolean
        ): LineDataSet {
            val features = graphModel.graphType.features
            val values = ArrayList<Entry>()
            val colorsList = ArrayList<Int>()
            models.forEach {
                values.add(
                    Entry(
                        it.x.toFloat(),
                        it.y.toFloat(),
                        it
                    )
                )
                colorsList.add(it.resolveHighlightColor(context, highlighted))
            }
            val set = LineDataSet(values, null).apply {
                this.setMode(LineDataSet.Mode.LINEAR)
                if (!features.contains(ChartOption.SHOWS_ALARM_THRESHOLD)) {
                    this.setColors(listOf(Color.TRANSPARENT))
                }
                this.setDrawValues(false)
                this.setValueTextColor(Color.TRANSPARENT)
                this.lineWidth = 0f
                this.circleRadius = 6f
                this.setDrawCircleHole(false)
                this.setCircleColors(colorsList)
                this.setHighlightEnabled(true)
                this.highlightLineWidth = 1f
                this.setHighLightColor(Color.DKGRAY)
                this.enableDashedHighlightLine(8f, 4f, 4f)
                this.setDrawHighlightIndicators(true)
                this.setDrawHorizontalHighlightIndicator(false)
                this.setDrawVerticalHighlightIndicator(showLineForHighlight)
            }
            return set
        }

        /**
         * Makes two horizontal two-point lines across the full x range, at highLimit and lowLimit,
         * and passes them to LowHighDataSet as its high and low values so the area between them is
         * filled. With limits 80 and 160, the band covers y 80 to 160 from xAxis.min to xAxis.max.
         * It accepts any GraphConfig, which is why buildChartModel can pass its GraphModel.
         */
        fun createTargetRangeDataSet(
            context: Context,
            graphModel: GraphConfig
        ): LineDataSet {
            // Set the target range
            val maxValue: List<Entry> =
                listOf(
                    Entry(
                        graphModel.xAxis.min.toFloat(),
                        graphModel.highLimit.toFloat()
                    ),
                    Entry(
                        graphModel.xAxis.max.toFloat(),
                        graphModel.highLimit.toFloat()
                    ),
                )
            val minValue: List<Entry> =
                listOf(
                    Entry(
                        graphModel.xAxis.min.toFloat(),
                        graphModel.lowLimit.toFloat()
                    ),
                    Entry(
                        graphModel.xAxis.max.toFloat(),
                        graphModel.lowLimit.toFloat()
                    )
                )
            return LowHighDataSet(maxValue, minValue, null).apply {
                mode = LineDataSet.Mode.LINEAR
                lineWidth = 0f
                this.setColors(listOf(Color.TRANSPARENT))
                this.setDrawValues(false)
                fillColor = ContextCompat.getColor(context, R.color.graphTargetRangeColor)
                fillAlpha = 136
                this.setDrawFilled(true)
                this.setDrawCircles(false)
                this.setDrawCircleHole(false)
                this.setHighlightEnabled(false)
            }
        }

        /**
         * Time-change entries sit at y 0 with their model stored as data, and each wraps the
         * shared bitmap in its own BitmapDrawable. The -24 px icon offset lifts each icon above
         * its point, and both highlight indicators are off.
         */
        fun createTimezoneDataSet(
            models: List<GraphTimeChangeModel>,
            context: Context
        ): LineDataSet {
            val values = ArrayList<Entry>()
            val timezoneDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.timezone_button)
            // 24 dp is converted to pixels for the current density; at density 3 that is 72 px.
            // Only iconSize.x sets the bitmap size, which works because both sides are equal.
            val iconSize = MPPointF.getInstance(24f, 24f)
            iconSize.x = Utils.convertDpToPixel(iconSize.x)
            iconSize.y = Utils.convertDpToPixel(iconSize.y)
            // Render the drawable once into a square bitmap shared by all entries
            val size = iconSize.x.toInt()
            val bmp: Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            timezoneDrawable?.setBounds(0, 0, size, size)
            timezoneDrawable?.draw(canvas)
            models.forEach {
                values.add(
                    Entry(
                        it.x.toFloat(),
                        0f,
                        BitmapDrawable(context.resources, bmp),
                        it
                    )
                )
            }
            val set = LineDataSet(values, null).apply {
                this.setMode(LineDataSet.Mode.LINEAR)
                this.setColors(listOf(Color.TRANSPARENT))
                this.setDrawValues(false)
                this.setDrawIcons(true)
                this.setDrawCircleHole(false)
                this.setDrawCircles(false)
                this.setCircleColor(Color.TRANSPARENT)
                this.setDrawHorizontalHighlightIndicator(false)
                this.setDrawVerticalHighlightIndicator(false)
                this.iconsOffset = MPPointF.getInstance(0f, -24f)
            }
            return set
        }

        /**
         * Makes one line per inner list of graphModel.values. A stable sort then moves sets whose
         * values are all low (see areAllValuesLow) behind the rest, and each group keeps its
         * order. The flags are computed once before sorting, so the comparator does map lookups
         * instead of rescanning entries.
         */
        fun createDataSets(graphModel: GraphModel, context: Context): List<LineDataSet> {
            val dataSets: ArrayList<LineDataSet> = ArrayList()
            val list = graphModel.values
            list.forEach {
                dataSets.add(createEntryDataSet(it, context))
            }

            // Precompute flags
            val lowFlags = dataSets.associateWith { areAllValuesLow(it) }

            dataSets.sortWith(Comparator { a, b -> compareByFlag(lowFlags, a, b) })

            return dataSets
        }

        /**
         * Dashed line of width 1 (8 on, 4 off, phase 4) in the given color int; configureYAxis
         * uses it for alarm thresholds.
         */
        fun createLimitLine(limit: Float, color: Int) =
            LimitLine(limit).apply {
                lineWidth = 1f
                enableDashedLine(8f, 4f, 4f)
                lineColor = color
            }

        /**
         * Solid line of width 1 in the target-range border color; configureYAxis uses it to
         * outline the PATTERNS band.
         */
        fun createBorderLimitLine(context: Context, limit: Float) =
            LimitLine(limit).apply {
                lineWidth = 1f
                lineColor = ContextCompat.getColor(context, R.color.graphTargetRangeBorderColor)
            }

        // Configures the chart view from the given view model.
        fun configureChart(
            context: Context,
            lineChartView: LLLineChartView,
            viewModel: ChartViewModel?
        ) {
            Timber.tag(TAG).d("Configuring chart")
            lineChartView.setNoDataText("")
            // A null view model clears the view and returns, leaving axes and offsets as they
            // were.
            if (viewModel == null) {
                Timber.tag(TAG).d("No data model, resetting chart view")
                lineChartView.clear()
                return
            }

            val configModel = viewModel.model
            // Axes are set from viewModel.model before the view model itself is attached below.
            configureYAxis(context, lineChartView, configModel, configModel.UOM)
            configureXAxis(context, lineChartView, configModel, configModel.graphTime)

            lineChartView.axisRight.isEnabled = false
            lineChartView.legend.isEnabled = false
            lineChartView.minOffset = 0f;
            val features = configModel.graphType.features

            // The top offset is 4 + 9, plus 10 with HIGHLIGHT_LINE_FOR_REALTIME and 36 with an
            // icons header, and it is never below 35. Neither feature gives 13, raised to 35;
            // realtime only gives 23, raised to 35; icons only gives 49; both give 59.
            val extraTopOffset = 4 +
                    9 +
                    10 * (if (features.contains(ChartOption.HIGHLIGHT_LINE_FOR_REALTIME)) 1 else 0) + // header for the realtime highlight
                    36 * (if (configModel.yAxis.isAddIconsHeader) 1 else 0) // for representing the icons on top of chart
            lineChartView.extraTopOffset = max(35f, extraTopOffset.toFloat())
            lineChartView.extraLeftOffset = 15f;
            lineChartView.extraBottomOffset = 30f
            lineChartView.extraRightOffset = 15f
            lineChartView.setClipValuesToContent(true)

            lineChartView.setViewModel(viewModel)
            lineChartView.description = null
            lineChartView.setPinchZoom(false)
            lineChartView.isDoubleTapToZoomEnabled = false
            lineChartView.isScaleXEnabled = false
            lineChartView.isScaleYEnabled = false
            lineChartView.setHighlightPerDragEnabled(false)
            lineChartView.setTouchEnabled(true)
            // Taps highlight entries only with TOUCH_SUPPORT; touch itself stays enabled so
            // dragging can still work.
            lineChartView.setHighlightPerTapEnabled(features.contains(ChartOption.TOUCH_SUPPORT))
            lineChartView.highlightLineForNotes = features.contains(ChartOption.HIGHLIGHT_LINE_FOR_NOTES)
            // MPAndroidChart draws value labels only while the entry count is below this limit, so
            // adding 20 to the total count keeps labels such as the day-change timestamps drawn.
            lineChartView.setMaxVisibleValueCount(20 + viewModel.chartData.entryCount)

            // Horizontal dragging and highlight-by-drag follow SHOWS_ALL_REALTIME. This later
            // setHighlightPerDragEnabled call overrides the false set above.
            val enableDragging: Boolean = features.contains(ChartOption.SHOWS_ALL_REALTIME)
            lineChartView.isDragEnabled = enableDragging
            lineChartView.isDragXEnabled = enableDragging
            lineChartView.isDragYEnabled = false
            lineChartView.setHighlightPerDragEnabled(enableDragging)
            // Taps farther than 50 dp from any entry highlight nothing.
            lineChartView.setMaxHighlightDistance(50f)
        }

        fun configureXAxis(
            context: Context,
            lineChartView: LLLineChartView,
            model: GraphConfig,
            graphTime: DateTime
        ) {
            // Sets the x range from model.xAxis in the same units as the entry x values and labels
            // it with TimeAxisFormatter in graphTime's zone and hour marker. The range is logged
            // as DateTime values, which reads x as epoch milliseconds.
            val xAxis = lineChartView.xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            // The maximum is taken from xAxis.max and the minimum from xAxis.min, so "min" is the
            // left edge of the chart.
            xAxis.axisMaximum = model.xAxis.max.toFloat()
            xAxis.axisMinimum = model.xAxis.min.toFloat()
            xAxis.valueFormatter = TimeAxisFormatter(
                context,
                graphTime.zone,
                hourMarker = model.hourMarker
            )
            val start = DateTime(xAxis.axisMinimum.toLong())
            val end = DateTime(xAxis.axisMaximum.toLong())

            Timber.d(
                "Setup xAxis ${DateTime(xAxis.axisMinimum.toLong())} ${start.millis} to " +
                        "${DateTime(xAxis.axisMaximum.toLong())} ${end.millis}"
            )
            xAxis.axisLineWidth = 1f
            xAxis.axisLineColor = ContextCompat.getColor(context, R.color.graphAxisColor)
            xAxis.textColor = ContextCompat.getColor(context, R.color.graphLabelAxisColor)
            xAxis.textSize = 12f
        }

        // Configure the left axis
        fun configureYAxis(
            context: Context,
            lineChartView: LLLineChartView,
            graphModel: GraphConfig,
            UOM: GlucoseUnit
        ) {
            // The y range comes from the axis model. The label formatter takes the first axis
            // value's position, or 0 when the axis has no values.
            val yAxisModel: YAxisModel = graphModel.yAxis
            val leftAxis: YAxis = lineChartView.getAxisLeft()
            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            leftAxis.setDrawGridLines(true)
            leftAxis.axisMaximum = yAxisModel.max.toFloat()
            leftAxis.axisMinimum = yAxisModel.min.toFloat()
            leftAxis.setDrawAxisLine(false)
            leftAxis.axisLineWidth = 0f
            leftAxis.textColor = ContextCompat.getColor(context, R.color.graphLabelAxisColor)
            leftAxis.textSize = 12f
            leftAxis.setDrawTopYLabelEntry(true)
            leftAxis.valueFormatter =
                YAxisFormatter(UOM, yAxisModel.values.firstOrNull()?.position
                    ?: 0
                )


            // Limit lines are cleared first, so calling this again on the same view does not stack
            // duplicates.
            leftAxis.removeAllLimitLines()
            val charFeatures = graphModel.graphType.features
            // Alarm lines appear only for a GraphModel with SHOWS_ALARM_THRESHOLD; a plain
            // GraphConfig gets none.
            if (charFeatures.contains(ChartOption.SHOWS_ALARM_THRESHOLD) && graphModel is GraphModel) {
                graphModel.highAlarmThreshold?.let { high ->
                    val highValue = high.toInt()
                    // The high alarm line is capped at a per-unit maximum
                    val maxHigh = if (UOM == GlucoseUnit.MG_PER_DECILITER) 351 else 378
                    // The value is truncated with toInt, then capped: in MG_PER_DECILITER a
                    // threshold of 400 draws at 351 and 250 draws at 250. In any other unit the
                    // cap is 378.
                    val highLimit = if (highValue > maxHigh) {
                        createLimitLine(
                            maxHigh.toFloat(),
                            ContextCompat.getColor(context, R.color.highAlarmThresholdColor)
                        )
                    } else {
                        createLimitLine(
                            highValue.toFloat(),
                            ContextCompat.getColor(context, R.color.highAlarmThresholdColor)
                        )
                    }
                    leftAxis.addLimitLine(highLimit)
                }
                // The low threshold is truncated to a whole number, so 69.7 draws at 69, and it is
                // not capped.
                graphModel.lowAlarmThreshold?.let { lowThreshold ->
                    val low = createLimitLine(
                        lowThreshold.toInt().toFloat(),
                        ContextCompat.getColor(context, R.color.lowAlarmThresholdColor)
                    )
                    leftAxis.addLimitLine(low)
                }
            }
            // PATTERNS graphs outline the target band with solid lines at lowLimit and highLimit.
            if (graphModel.graphType == GraphType.PATTERNS) {
                leftAxis.addLimitLine(
                    createBorderLimitLine(
                        context,
                        graphModel.lowLimit.toFloat()
                    )
                )
                leftAxis.addLimitLine(
                    createBorderLimitLine(
                        context,
                        graphModel.highLimit.toFloat()
                    )
                )
            }
            // Limit lines are drawn beneath the data so readings stay on top.
            leftAxis.setDrawLimitLinesBehindData(true)
            Timber.d("Setup yAxis ${leftAxis.axisMinimum} to ${leftAxis.axisMaximum}")
        }
    }
}
