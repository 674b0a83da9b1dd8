/*
 * Shows a glucose unit as a fraction, taking the numerator and denominator string resources from a
 * new GlucoseNumberFormat for the given unit.
 */
package com.renlalio.trident.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.units.GlucoseUnit;

import app.glucose3.GlucoseNumberFormat;

public class GlucoseUnitsOfMeasureView extends FractionView
{
	public GlucoseUnitsOfMeasureView(Context c)
	{
		super(c);
	}

	public GlucoseUnitsOfMeasureView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
	}

	public GlucoseUnitsOfMeasureView(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
	}

	/**
	 * Both resource ids come from the same unit, so the two lines always change together.
	 */
	public void set(GlucoseUnit units)
	{
		GlucoseNumberFormat glucoseFormat = new GlucoseNumberFormat();
		setNumeratorText(glucoseFormat.getUnitNameResId(units));
		setDenominatorText(glucoseFormat.getVolumeUnitRes(units));
	}
}
