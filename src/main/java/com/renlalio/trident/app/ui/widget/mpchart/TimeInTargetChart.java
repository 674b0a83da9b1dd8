/*
 * Horizontal bar chart that swaps in a GlucoseBarRenderer, reads its label style from the MPChart
 * styleable, and formats bar values with a UnitFormatter built from the timeintarget_percent
 * string. Both value axes are kept in the layout but hidden, and only the category axis at the
 * bottom shows labels. setData puts the formatter and label style on each new data set before the
 * base chart takes it.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renlalio.trident.app.AppStyleables;
import com.renlalio.trident.app.views.charts.GlucoseBarRenderer;
import com.freestylelibre3.app.de.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IValueFormatter;

import chart.UnitFormatter;
import org.apache.commons.lang3.StringUtils;

public class TimeInTargetChart extends HorizontalBarChart
{
	private Typeface typeFace;
	private float labelSize = 12;
	private int labelColor = Color.BLACK;
	private IValueFormatter customValueFormatter;

	public TimeInTargetChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The renderer is replaced right after the base constructor, before any data is set, so
		// every draw goes through GlucoseBarRenderer.
		mRenderer = new GlucoseBarRenderer(this, mAnimator, mViewPortHandler);

		TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.MPChart);
		setRendererOptions(a);
		a.recycle();

		// The formatter is created once here and reused by every setData call.
		customValueFormatter = new UnitFormatter(true, context.getString(R.string.timeintarget_percent));

		// Runs after setRendererOptions so the category axis takes the styled typeface, size and
		// colour instead of the field defaults.
		configureAxes();
	}

	public void configureAxes()
	{
		YAxis[] axes = new YAxis[]{getAxisLeft(), getAxisRight()};

		for (YAxis axis : axes)
		{
			axis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
			axis.setDrawGridLines(false);
			axis.setDrawAxisLine(false);
			// Transparent text hides the value labels while the axes still take part in the
			// chart's layout.
			axis.setTextColor(Color.TRANSPARENT);
			axis.setAxisLineWidth(0f);
			// Setting the minimum to -5 instead of 0 leaves a small stretch of the value axis
			// below zero.
			axis.setAxisMinimum(-5f);
		}

		XAxis xAxis = getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(Color.LTGRAY);
		xAxis.setAxisLineWidth(2f);
		xAxis.setDrawLabels(true);

		xAxis.setTypeface(typeFace);
		xAxis.setTextSize(labelSize);
		xAxis.setTextColor(labelColor);
		// This later call turns the axis line back on, overriding the false set above, so the line
		// is drawn in light grey at width 2.
		xAxis.setDrawAxisLine(true);

		setDrawValueAboveBar(true);
	}

	protected void setRendererOptions(TypedArray a)
	{
		setGridBackgroundColor(a.getColor(9, Color.WHITE));

		boolean legendEnabled = a.getBoolean(11, true);
		this.getLegend().setEnabled(legendEnabled);

		boolean drawBorder = a.getBoolean(6, false);
		this.setDrawBorders(drawBorder);

		String path = a.getString(0);
		typeFace = StringUtils.isNotEmpty(path) ? Typeface.createFromAsset(this.getContext().getAssets(), path) : null;

		float labelSizePx = a.getDimension(17, 12f);
		// getDimension returns pixels; dividing by density yields the dp size the chart text
		// setters expect, so 24 px at density 2 gives 12.
		labelSize = labelSizePx / this.getResources().getDisplayMetrics().density;

		labelColor = a.getColor(1, Color.BLACK);
	}

	@Override
	public void setData(BarData data)
	{
		// The formatter and style are set before super.setData, so values are drawn through
		// UnitFormatter in the chart's label style.
		data.setValueFormatter(customValueFormatter);
		data.setValueTypeface(typeFace);
		data.setValueTextSize(labelSize);
		data.setValueTextColor(labelColor);

		super.setData(data);
	}

}
