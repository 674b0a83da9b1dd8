/*
 * Stand-in for MPAndroidChart's BarDataSet (the chart library is not served by Maven Central).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** True when an entry holds more than one stacked value. */
    @Override
    public boolean isStacked() {
        for (BarEntry e : mValues) {
            if (e.getYVals() != null && e.getYVals().length > 1) {
                return true;
            }
        }
        return false;
    }
}
