/*
 * Stand-in for MPAndroidChart's LineDataProvider (the chart library is not served by Maven
 * Central).
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends BarLineScatterCandleBubbleDataProvider {
    LineData getLineData();
}
