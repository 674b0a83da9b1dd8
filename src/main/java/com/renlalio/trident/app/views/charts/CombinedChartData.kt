/*
 * Extends MPAndroidChart's LineData so that a highlight resolves to the entry matching both its x
 * and its y. It tries an exact search first and falls back to the data set's getEntryForXValue.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight

class CombinedChartData(dataSets: List<ILineDataSet>) : LineData(dataSets) {
    override fun getEntryForHighlight(highlight: Highlight?): Entry? {
        // A null highlight, or an index past the last data set, returns null instead of indexing
        // out of range.
        if (highlight == null || highlight.getDataSetIndex() >= this.getDataSets().size) {
            return null
        }
        var entry: Entry? = null
        val dataSetByHighlight = this.getDataSets()[highlight.getDataSetIndex()]
        // Only a LineDataSet is searched. Any other ILineDataSet returns null without trying the
        // fallback.
        if (dataSetByHighlight is LineDataSet) {
            entry = findMatchingEntry(dataSetByHighlight, highlight.getX(), highlight.getY())
        } else {
            return null
        }

        return if (entry != null) {
            return entry
        } else {
            this.getDataSets()[highlight.getDataSetIndex()].getEntryForXValue(highlight.getX(), highlight.getY())
        }
    }

    /**
     * Linear scan with exact float equality that returns the first hit. A y that differs only by
     * rounding misses, and the caller then falls back to the x lookup.
     */
    fun findMatchingEntry(dataSet: LineDataSet, xValue: Float, yValue: Float): Entry? {
        val scatterEntryCount = dataSet.getEntryCount()
        var disE: Entry?
        for (j in 0 until scatterEntryCount) {
            disE = dataSet.getEntryForIndex(j)
            if (disE != null && disE.getX() == xValue && disE.getY() == yValue) {
                return disE
            }
        }
        return null
    }
}
