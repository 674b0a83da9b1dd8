/*
 * Stand-in for MPAndroidChart's BarDataProvider (the chart library is not served by Maven
 * Central).
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends BarLineScatterCandleBubbleDataProvider {
    BarData getBarData();

    boolean isDrawValueAboveBarEnabled();
}
