/*
 * Bar chart data built from the given data sets that also keeps a reference to the shorterLabels
 * list; the labels argument itself is not stored.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import com.github.mikephil.charting.data.BarData;

import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class LabeledChartData extends BarData
{
	private final List<String> shorterLabels;

	public LabeledChartData(List<String> labels, List<String> shorterLabels, List<IBarDataSet> dataSets)
	{
		super(dataSets);
		this.shorterLabels = shorterLabels;
	}
}
