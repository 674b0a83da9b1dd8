/*
 * Stand-in for MPAndroidChart's IAxisValueFormatter (the chart library is not served by Maven
 * Central): the label of an axis tick.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
