package com.renlalio.trident.app.views.charts;

import android.widget.ScrollView;

/**
 * Contract for a line chart host covering data access, scroll view attachment, refresh and
 * position.
 */
public interface ChartHost {
    LLLineChartView getLineChart();
    Object getChartData();
    void attachScrollView(ScrollView scrollView);
    void refresh();
    float getX();
    float getY();
}
