/*
 * Base for column-chart reports: it turns each loaded dataset into a single MPAndroidChart bar
 * data set in local time, with x-axis labels every three hours across a day. setupChart, run from
 * the parent's onResume, makes the chart static with no touch or zoom. updateChart picks colours,
 * then either draws the data and enables sharing or clears the chart and shows the not-enough-data
 * text.
 */
package com.renlalio.trident.app.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renlalio.trident.app.ui.stats.HistoricDataScope;
import com.renlalio.trident.app.ui.stats.StatsChartData;
import com.renlalio.trident.app.ui.widget.mpchart.GlucoseRange;
import com.renlalio.trident.app.ui.widget.mpchart.LabeledChartData;
import com.freestylelibre3.app.de.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.TimeAxisRenderer;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalTime;

public abstract class ColumnChartFragment extends ChartLoadingFragment implements OnChartValueSelectedListener {
    private static final String TAG = ColumnChartFragment.class.getName();
    protected TextView chartSummary;
    protected BarChart columnChart;

    /**
     * Column reports always load with the local time zone.
     */
    protected ColumnChartFragment(HistoricDataScope dataRequest) {
        super(dataRequest, TimezoneMode.LOCAL);
    }

    @Override
    protected void setupChart() {
        // columnChart must already be bound by onCreateView, since the parent's onResume calls
        // this before subscribing.
        columnChart.setOnChartValueSelectedListener(this);

        columnChart.setDrawGridBackground(false);
        columnChart.setHighlightFullBarEnabled(true);
        columnChart.setDrawBarShadow(false);
        columnChart.setTouchEnabled(false);
        columnChart.setPinchZoom(false);
        columnChart.setDoubleTapToZoomEnabled(false);
        columnChart.setScaleEnabled(false);
        columnChart.setNoDataText("");
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        String logMsg = String.format("Value Selected: %f, xIndex: %f", e.getY(), e.getX());
    }

    @Override
    public void onNothingSelected() {

    }


    @Override
    protected void updateChart(StatsChartData datum) {
        List<BarEntry> entries = createChartEntries(datum);
        final BarDataSet dataSet = new BarDataSet(entries, "DataSet");

        // Colour precedence: one fixed colour, then per-entry colours, then the glucose range
        // palette.
        if (getDataSetColor() != null) {
            dataSet.setColor(getDataSetColor());
        } else if (getDataSetColors(entries) != null) {
            dataSet.setColors(getDataSetColors(entries));
        } else {
            dataSet.setColors(GlucoseRange.getColors(getActivity()));
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        List<String> xAxisLabels = getXAxisLabels(false);
        List<String> sparseXAxisLabels = getXAxisLabels(true);
        // Both the full and the sparse label lists are handed to the chart data.
        LabeledChartData data = new LabeledChartData(xAxisLabels, sparseXAxisLabels, dataSets);

        this.columnChart.removeAllViews();
        // Runs after the parent's updateReportViews, so the not-enough-data visibility and share
        // state set here are the final ones for this result.
        if (datum.hasNoReadings()) {
            this.columnChart.clear();
            notEnoughData.setVisibility(View.VISIBLE);
            disableShare();
        } else {
            notEnoughData.setVisibility(View.INVISIBLE);
            columnChart.setData(data);
            enableShare(datum.chartTime);

        }
        this.columnChart.invalidate();
    }

    abstract protected List<BarEntry> createChartEntries(StatsChartData datum);

    @Nullable
    protected Integer getDataSetColor() {
        return null;
    }

    @Nullable
    protected List<Integer> getDataSetColors(List<BarEntry> entries) {
        return null;
    }

    /**
     * Produces eight labels, for hours 0, 3, up to 21. With sparse set, only 0 and 12 are marked
     * for display, but all eight entries are still added, so label positions match the full list.
     */
    protected List<String> getXAxisLabels(boolean sparse) {
        List<String> xAsisLabels = new ArrayList<>();

        // One label every three hours; the sparse variant only labels midnight and noon
        for (int i = 0; i < 24; i += 3) {
            boolean displayLabel = !sparse || i == 0 || i == 12;
            LocalTime time = LocalTime.MIDNIGHT.plusHours(i);

            xAsisLabels.add(TimeAxisRenderer.formatTimeLabel(getActivity(), time, displayLabel));
        }

        return xAsisLabels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates and binds the shared views first; the chart and summary come from
        // the same root.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            columnChart = rootView.findViewById(R.id.column_chart);
            chartSummary = rootView.findViewById(R.id.bar_chart_glucose_range);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // The parent resumes first, which configures the chart and subscribes again; the chart is
        // then redrawn.
        super.onResume();
        if (columnChart != null) {
            columnChart.invalidate();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The chart is redrawn whenever the page's visibility hint changes.
        super.setUserVisibleHint(isVisibleToUser);
        if (columnChart != null) {
            columnChart.invalidate();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_stats_column_chart;
    }
}
