/*
 * Stand-in for MPAndroidChart's DefaultAxisValueFormatter (the chart library is not served by
 * Maven Central): tick values with a fixed number of decimals, used when an axis has no formatter.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

public class DefaultAxisValueFormatter implements IAxisValueFormatter {
    private final int mDigits;

    public DefaultAxisValueFormatter(int digits) {
        mDigits = digits;
    }

    public int getDecimalDigits() {
        return mDigits;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Formats without digit grouping, whereas the library's formatter groups thousands.
        return String.format(Locale.getDefault(), "%." + Math.max(0, mDigits) + "f", value);
    }
}
