/*
 * A line data set drawn from the high entries that also keeps matching low entries, read by index.
 */
package com.renlalio.trident.app.views.charts

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

internal class LowHighDataSet(
    private val highValues: List<Entry>,
    private val lowValues: List<Entry>,
    label: String?
) : LineDataSet(highValues, label) {
    /**
     * Any index outside lowValues returns null.
     */
    fun getLowValueAt(index: Int) = if (index >= 0 && index < lowValues.size) {
        lowValues[index]
    } else {
        null
    }
}
