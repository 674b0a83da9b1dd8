/*
 * Stand-in for MPAndroidChart's ChartInterface (the chart library is not served by Maven
 * Central): what renderers read from any chart.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartInterface {
    float getYChartMin();

    float getYChartMax();

    int getMaxVisibleCount();

    ChartData<?> getData();
}
