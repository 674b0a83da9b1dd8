/*
 * A LineChart whose data may only come from a ChartViewModel. setViewModel clears the chart,
 * stores the model, pushes its chartData through setData and swaps in custom axis renderers when
 * the model has a config. setData throws for any data other than the current model's chartData.
 * The highlight methods find entries in the note or reading datasets of a NotesChartModel by the
 * objects attached to the entries. The highlightValue override decides which selections are drawn
 * and which are only reported to the selection listener.
 */
package com.renlalio.trident.app.views.charts

import android.content.Context
import android.util.AttributeSet
import com.renlalio.trident.app.entities.NotesEntity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import kotlin.math.absoluteValue
import app.glucose2.GlucoseRecord as GlucoseReading
import com.renlalio.trident.app.views.charts.NotesChartModel as GraphXYViewModel

class LLLineChartView : LineChart
{
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    // Stays null until setViewModel is called. The lookup methods return early, or return null,
    // while it is null or not a NotesChartModel.
    protected var graphViewModel : ChartViewModel? = null

    // When false, a note cluster entry is still reported to the listener but no highlight is drawn
    // for it.
    var highlightLineForNotes = true

    /**
     * This will set/replace the graph design that will be
     * used
     *
     * @param inViewModel The view model to display
     */
    fun setViewModel(inViewModel: ChartViewModel?)
    {
        clear() //Clear dataset

        // This assignment must come before this.data, because setData compares against
        // graphViewModel.chartData and throws on a mismatch.
        graphViewModel = inViewModel

        this.data = graphViewModel?.chartData

        val config = graphViewModel?.model

        if (config != null)
        {
            val unitOfMeasure = config.UOM
            val ranges = config.yAxis.values
            // The left axis renderer is built from the config's unit of measure and y-axis values,
            // and the x-axis renderer marks days from the x-axis values. Both use the left axis
            // transformer.
            this.mAxisRendererLeft = YAxisUnitRenderer(this.context, mViewPortHandler, mAxisLeft, mLeftAxisTransformer, unitOfMeasure, ranges)

            val markerPeriod = config.xAxis.values
            this.mXAxisRenderer = DayMarkerRenderer(markerPeriod, mViewPortHandler, mXAxis, mLeftAxisTransformer)
        } else
        {
            // Without a config, the library's default renderers are restored, so renderers from a
            // previous model are not kept.
            this.mAxisRendererLeft = YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer)
            this.mXAxisRenderer = XAxisRenderer(
                mViewPortHandler,
                mXAxis,
                mLeftAxisTransformer)
        }
        // Recalculates axes and layout for the newly assigned data.
        this.notifyDataSetChanged()
    }



    /** Installs the custom renderer for the line data.
     */
    override fun init()
    {
        super.init()

        // This must follow super.init(), which installs the renderer being replaced.
        mRenderer = CircleLineChartRenderer(this, mAnimator, mViewPortHandler)


        // An empty text means nothing is drawn while the chart has no data.
        noDataText = ""
    }

    // Only the current model's chartData passes the check, including null when there is no model.
    // For example, assigning any other LineData to chart.data throws. mData is set directly
    // without the base class's setData, so recalculation is left to notifyDataSetChanged in
    // setViewModel.
    override fun setData(data: LineData?)
    {
        if (this.graphViewModel?.chartData != data)
        {
            throw Exception("Do not set data. Set the graphViewModel instead")
            //It is the model, not the data we must consider
        }

        mData = data
    }

    // Finds the first note entry whose NoteCluster holds a note with the same id and highlights it
    // in the notes dataset. With unhighlight true, the chart's last-highlighted record is then
    // cleared.
    fun highlightNote(noteBeingEdited: NotesEntity?, unhighlight: Boolean)
    {
        val noteChartModel = graphViewModel as? GraphXYViewModel
        val noteDataSet = noteChartModel?.notesDataSet
        if (noteDataSet == null || noteBeingEdited == null || lineData == null) return

        val noteEntries = noteDataSet.values

        val entry = noteEntries.find { eColumn ->
            val entryData = eColumn.getData()
            val cluster = entryData as? NoteCluster
            // The == true comparison makes entries whose data is not a NoteCluster, or whose
            // cluster has no notes, count as no match.
            cluster?.notes?.map {notes -> notes.id}?.contains(noteBeingEdited.id) == true
        }

        val dataSetIndex = lineData.getDataSets().indexOf(noteDataSet)
        if (entry != null)
        {
            highlightValue(entry.getX(), entry.getY(), dataSetIndex)
            if (unhighlight)
            {
                this.setLastHighlighted(null)
            }
        }

    }

    // Matches reading entries by equality between the entry's reading and readingSelected, and
    // highlights the first match.
    fun highlightEntry(readingSelected: GlucoseReading?)
    {
        val glucoseChartModel = graphViewModel as? GraphXYViewModel
        val glucoseDataSet = glucoseChartModel?.realTimeReadingsDataSet
        if (readingSelected == null || lineData == null || glucoseDataSet == null) return

        val glucoseEntries = glucoseDataSet.values

        val entry = glucoseEntries.find { eColumn ->
            val model = eColumn.getData() as? GraphElementModel
            val reading = model?.reading
            reading == readingSelected
        }

        val dataSetIndex = lineData.getDataSets().indexOf(glucoseDataSet)
        if (entry != null)
        {
            highlightValue(entry.getX(), entry.getY(), dataSetIndex)
        }
    }

    // Scans every reading entry, and because the loop never breaks, the last reading within 10 ms
    // of the note's entry time wins. For example, a reading at 1000 ms and a note at 1008 ms
    // differ by 8 and match. Returns null when the note has no glucoseReading or the model is not
    // a NotesChartModel.
    fun findHighlightForNote(noteBeingEdited: NotesEntity?): GlucoseReading?
    {
        var closestReading : GlucoseReading? = null

        if (graphViewModel != null && noteBeingEdited != null && noteBeingEdited.glucoseReading != null)
        {
            val glucoseChartModel = graphViewModel as? GraphXYViewModel ?: return null
            val dataset = glucoseChartModel.realTimeReadingsDataSet
            val set = dataset.values
            for (eColumn in set)
            {
                val model = eColumn.getData() as GraphElementModel
                val reading = model.reading


                val difference = (reading.timestampLocal.time - noteBeingEdited.entryDateTime.millis).absoluteValue
                if (difference <= 10L)
                {
                    closestReading = reading
                }
            }
        }
        return closestReading
    }

    // A null highlight or missing data clears the selection and optionally tells the listener that
    // nothing is selected. Time-change entries, and note clusters when highlightLineForNotes is
    // false, are reported to the listener but never drawn. Any other entry replaces the current
    // highlight with this single one.
    override fun highlightValue(highlight: Highlight?, callListener: Boolean)
    {
        if (highlight == null || lineData == null)
        {
            if (callListener)
            {
                mSelectionListener?.onNothingSelected()
            }
            return
        }

        // If no entry matches the highlight, it returns without notifying the listener.
        val e = lineData.getEntryForHighlight(highlight) ?: return

        //Stop a time change from being highlighted.
        if (e.getData() is GraphTimeChangeModel)
        {
            if (callListener)
            {
                mSelectionListener?.onValueSelected(e, highlight)
            }
            return
        }else if (e.getData() is NoteCluster && !highlightLineForNotes)
        {
            if (callListener)
            {
                mSelectionListener?.onValueSelected(e, highlight)
            }
            return
        }
        highlightValues(arrayOf(highlight))
        if (callListener) mSelectionListener?.onValueSelected(e, highlight)
    }
}
