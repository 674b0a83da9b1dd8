/*
 * Draws a horizontal bar of equal-width segments. It paints lightBarSize background tiles, then
 * lightCount light tiles over the leftmost ones, using drawables taken from styled attributes. The
 * constructor reads the attributes once. onDraw splits the width evenly and paints the background
 * before the lights, so the lights cover it.
 */
package com.renlalio.trident.app.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.renlalio.trident.app.AppStyleables;

public class LightBarView extends View 
{
	private int lightBarSize;
	private int lightCount;
	private final Drawable drawableBackground;
	private Drawable lightDrawable;
	
	public LightBarView (Context context) 
	{
		this (context, null);
	}

	public LightBarView (Context context, AttributeSet attrs) 
	{
		this (context, attrs, 0);
	}

	public LightBarView (Context context, AttributeSet attrs, int defStyle) 
	{
		super (context, attrs, defStyle);
		// Attribute indices are 0 for the background drawable, 1 for the light drawable, 2 for the
		// bar size and 3 for the light count. Missing counts default to 0.
		TypedArray ta = context.obtainStyledAttributes (attrs, AppStyleables.LightBarView, defStyle, 0);
		lightBarSize = ta.getInt (2, 0);
		lightCount = ta.getInt(3, 0);
		drawableBackground = ta.getDrawable (0);
		lightDrawable = ta.getDrawable(1);
		ta.recycle();
	}

	private void drawBackgroundSegments(Canvas canvas, int h, int wl) 
	{
		for (int i = 0; i < lightBarSize; ++i)
		{
			drawableBackground.setBounds (i * wl, 0, (i + 1) * wl, h);
			drawableBackground.draw (canvas);
		}
	}
	
	private void drawLightSegments(Canvas canvas, int h, int wl) 
	{
		for (int i = 0; i < lightCount; ++i)	
		{
			lightDrawable.setBounds (i * wl, 0, (i + 1) * wl, h);
			lightDrawable.draw(canvas);
		}
	}
	
	@Override
	public CharSequence getContentDescription() 
	{
		return String.format("lightCount=%d", lightCount);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Integer division means a width of 103 and a size of 4 give 25-pixel segments, leaving 3
		// pixels on the right unpainted. A size of 0 skips the division and leaves the background
		// loop empty.
		int wl = lightBarSize > 0 ? w / lightBarSize : w;
		
		drawBackgroundSegments(canvas, h, wl);
		drawLightSegments(canvas, h, wl);
	}
	
	public void setLightBarSize (int lightBarSize)
	{
		this.lightBarSize = lightBarSize;
	}
	
	public void setLightCount(int lightCount) 
	{
		// Unchanged values and counts above lightBarSize are ignored, so invalidate runs only for
		// an accepted change.
		if(this.lightCount != lightCount && lightCount <= lightBarSize)
		{
			this.lightCount = lightCount;
			invalidate();
		}
	}

	public void setLightDrawable (Drawable lightDrawable)
	{
		this.lightDrawable = lightDrawable;
	}
	
}
