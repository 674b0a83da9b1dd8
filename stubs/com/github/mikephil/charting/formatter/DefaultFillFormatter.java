/*
 * Stand-in for MPAndroidChart's DefaultFillFormatter (the chart library is not served by Maven
 * Central): fills to zero when the data crosses it, else to the chart's bottom (or top for
 * all-negative data).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class DefaultFillFormatter implements IFillFormatter {
    @Override
    public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        // Checks only this set; the library also weighs the whole chart data.
        if (dataSet.getYMax() > 0f && dataSet.getYMin() < 0f) {
            return 0f;
        }
        return dataSet.getYMin() >= 0f ? dataProvider.getYChartMin() : dataProvider.getYChartMax();
    }
}
