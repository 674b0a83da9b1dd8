/*
 * Stand-in for MPAndroidChart's DefaultValueFormatter (the chart library is not served by Maven
 * Central): entry values with a fixed number of decimals, used when a data set has no formatter.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public class DefaultValueFormatter implements IValueFormatter {
    private final int mDigits;

    public DefaultValueFormatter(int digits) {
        mDigits = Math.max(0, digits);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Formats without digit grouping, whereas the library's formatter groups thousands.
        return String.format(Locale.getDefault(), "%." + mDigits + "f", value);
    }
}
