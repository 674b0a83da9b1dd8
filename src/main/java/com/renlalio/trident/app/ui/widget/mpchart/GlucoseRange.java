/*
 * Lists six glucose range categories, each tied to a colour resource, with BELOW_TARGET and
 * ABOVE_TARGET sharing the same warning colour.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;

import com.freestylelibre3.app.de.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@Deprecated
public enum GlucoseRange
{
	LOW(R.color.theme_glucose_low),

	BELOW_TARGET(R.color.theme_glucose_warn),

	NORMAL(R.color.theme_glucose_ok),

	ABOVE_TARGET(R.color.theme_glucose_warn),

	HIGH(R.color.theme_glucose_high),

	NO_RESULT(R.color.theme_glucose_na);

	private final int color;

	GlucoseRange(int color)
	{
		this.color = color;
	}

	@Deprecated
	public static List<Integer> getColors(Context context)
	{
		// Resolves one colour per constant in declaration order, so index i of the list matches
		// ordinal i and the list always holds six colours.
		return Arrays.stream(values())
				.map(GlucoseRange::getColorRes)
				.map(context.getResources()::getColor)
				.collect(Collectors.toList());
	}

	private static Integer getColorRes(GlucoseRange range)
	{
		return range.color;
	}
}
