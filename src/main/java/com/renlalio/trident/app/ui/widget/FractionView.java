/*
 * Shows a two-line fraction, a numerator text over a denominator text with a divider line between
 * them, by inflating a layout into this LinearLayout and caching its three child views.
 * Constructors that receive attributes then read the FractionView styleable and apply one colour
 * to both texts and the divider, and one pixel size to both texts. The setters put string
 * resources into either line.
 */
package com.renlalio.trident.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.trident.app.AppStyleables;
import com.freestylelibre3.app.de.R;

public class FractionView extends LinearLayout
{
	TextView numeratorView;
	TextView denominatorView;
	View dividerView;

	public FractionView(Context c)
	{
		super(c);
		initViews(c);
	}

	public FractionView(Context c, AttributeSet attrs)
	{
		super(c, attrs);
		initViews(c);
		applyStyle(c.obtainStyledAttributes(attrs, AppStyleables.FractionView));
	}

	public FractionView(Context c, AttributeSet attrs, int defStyle)
	{
		super(c, attrs, defStyle);
		initViews(c);
		applyStyle(c.obtainStyledAttributes(attrs, AppStyleables.FractionView, defStyle, 0));
	}

	private void initViews(Context c)
	{
		// Inflating with this as root attaches the layout's views directly to this view, so
		// findViewById below finds them; the lookups must follow the inflate.
		inflate(c, R.layout.common_fraction_view, this);

		numeratorView = findViewById(R.id.numerator);
		denominatorView = findViewById(R.id.denominator);
		dividerView = findViewById(R.id.dividerLine);
	}

	/**
	 * Recycles the TypedArray in finally, even if a setter throws, so callers must not use the
	 * array again after passing it in.
	 */
	public void applyStyle(TypedArray style)
	{
		try
		{
			int color = style.getColor(1, Color.BLACK);
			// getDimension already returns pixels, which is why the sizes below are set with
			// COMPLEX_UNIT_PX rather than scaled again; without the attribute they fall back to 10
			// px.
			float size = style.getDimension(0, 10);

			numeratorView.setTextColor(color);
			denominatorView.setTextColor(color);
			dividerView.setBackgroundColor(color);
			numeratorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			denominatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		finally
		{
			style.recycle();
		}
	}

	public void setDenominatorText(int res)
	{
		denominatorView.setText(res);
	}

	public void setNumeratorText(int res)
	{
		numeratorView.setText(res);
	}
}
