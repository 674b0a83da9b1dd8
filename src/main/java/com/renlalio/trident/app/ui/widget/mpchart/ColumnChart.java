/*
 * Bar chart that reads label typeface, size, colour, legend, border and grid background from the
 * MPChart styleable, then styles its axes and installs a ColumnAxisRenderer for the x axis. The
 * constructor must read the attributes before configureAxes, because the axes copy the typeface,
 * size and colour fields. setData applies the same label style to the bar values before handing
 * the data to the base chart.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renlalio.trident.app.AppStyleables;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;

import app.chart.ColumnAxisRenderer;
import org.apache.commons.lang3.StringUtils;

public class ColumnChart extends BarChart
{
	/**
	 * Stays null when no font asset path is given, leaving the library's default font.
	 */
	private Typeface typeFace;
	private float labelSize = 12;
	private int labelColor = Color.BLACK;

	public ColumnChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The attributes are read and recycled before configureAxes runs, so the axes get the
		// styled colour and size instead of the field defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.MPChart);
		setRendererOptions(a);
		a.recycle();

		configureAxes();
		mXAxisRenderer = new ColumnAxisRenderer(this);
	}

	public void configureAxes()
	{
		AxisBase rightAxis = this.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setAxisLineColor(labelColor);
		rightAxis.setAxisLineWidth(1f);
		rightAxis.setDrawAxisLine(true);

		AxisBase leftAxis = this.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawLabels(false);
		leftAxis.setAxisLineColor(labelColor);

		// Fixes the left axis at zero so bar heights are measured from a zero baseline.
		leftAxis.setAxisMinimum(0f);
		leftAxis.setAxisLineWidth(1f);
		leftAxis.setDrawAxisLine(true);

		XAxis xAxis = this.getXAxis();
		xAxis.setDrawGridLines(true);

		float density = this.getContext().getResources().getDisplayMetrics().density;
		// The dash lengths are given in dp and scaled to pixels; at density 2 this gives 16 px
		// dashes with 6 px gaps.
		xAxis.enableGridDashedLine(8 * density, 3 * density, 0f);

		xAxis.setDrawAxisLine(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(labelColor);
		xAxis.setAxisLineWidth(1f);
		xAxis.setDrawLabels(true);

		xAxis.setTypeface(typeFace);
		xAxis.setTextSize(labelSize);
		xAxis.setTextColor(labelColor);
		xAxis.setAvoidFirstLastClipping(true);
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
		// getDimension returns pixels but the axis text size is later taken in dp, so the value is
		// divided back: 36 px at density 3 gives 12.
		labelSize = labelSizePx / this.getResources().getDisplayMetrics().density;

		labelColor = a.getColor(1, Color.BLACK);
	}

	@Override
	public void setData(BarData data)
	{
		// Styling is applied before super.setData, so the chart renders the values with the axis
		// label style.
		data.setValueTextColor(labelColor);
		data.setValueTextSize(labelSize);
		data.setValueTypeface(typeFace);

		super.setData(data);
	}
}
