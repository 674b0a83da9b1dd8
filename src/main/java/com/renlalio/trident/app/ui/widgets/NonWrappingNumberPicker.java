/*
 * Number picker whose selector wheel never wraps. Each constructor turns wrapping off, and the
 * overridden setter ignores its argument and always passes false.
 */
package com.renlalio.trident.app.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class NonWrappingNumberPicker extends BetterNumberPicker
{
	public NonWrappingNumberPicker(Context context)
	{
		super(context);
		super.setWrapSelectorWheel(false);
	}

	public NonWrappingNumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setWrapSelectorWheel(false);
	}

	public NonWrappingNumberPicker(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		super.setWrapSelectorWheel(false);
	}

	@Override
	public void setWrapSelectorWheel(boolean wrapSelectorWheel)
	{
		super.setWrapSelectorWheel(false);
	}
}
