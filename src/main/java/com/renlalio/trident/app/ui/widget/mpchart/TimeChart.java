/*
 * Line chart whose x axis spans a time window set through setTimeAxis, with the timezone mode held
 * by the TimeAxisRenderer that the two-argument constructor installs. Styling read from the
 * MPChart attributes fills the typeface, colour and font size fields, which setAxisAndGridLines
 * then applies to the axes, so that order in the constructor matters. Start and end are stored as
 * plain objects: LocalDateTime in LOCAL mode, DateTime otherwise, and the millisecond getters and
 * pixel scale cast them according to the current mode. The mode must therefore be set before
 * setTimeAxis and not changed afterwards without setting the axis again.
 */
package com.renlalio.trident.app.ui.widget.mpchart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renlalio.trident.app.AppStyleables;
import com.renlalio.trident.app.stats.TimezoneMode;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import app.chart.TimeAxisRenderer;
import org.apache.commons.lang3.StringUtils;

public class TimeChart extends LineChart
{
	private static final String TAG = TimeChart.class.getName();

	private static final String BLANK = "";

	protected static final float mPhaseY = 1.0f;

	/**
	 * Step size for getXValPlaceHolders; it stays null until setChartResolution is called.
	 */
	private ChartResolution chartResolution;

	private Typeface typeFace;

	private float yAxisFontSize = 12f;
	private float xAxisFontSizeNormal = 12f;
	private float xAxisFontSizeSmall = 10f;

	private int labelColor = Color.BLACK;

	public TimeChart(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public TimeChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.MPChart);
		setRendererOptions(a);
		a.recycle();

		setAxisAndGridLines();
		mXAxisRenderer = new TimeAxisRenderer(this);

		this.setDoubleTapToZoomEnabled(false);
		this.setPinchZoom(false);
		this.setScaleEnabled(false);
	}

	public float getPhaseY()
	{
		return mPhaseY;
	}

	/**
	 * checks whether a day in the given range is shorter than 24 hours, e.g. due to a daylight saving change
	 */
	private static boolean spansShortDay(DateTime start, DateTime end)
	{
		// Both ends are moved into the device's default zone, so day boundaries and day lengths
		// follow local clock changes.
		DateTime st = start.withZone(DateTimeZone.getDefault());
		DateTime en = end.withZone(DateTimeZone.getDefault());

		// Spans whole days, from midnight of the start day to midnight after the end day; its
		// standard day count bounds the loop.
		Duration totalRange = new Duration(st.withTimeAtStartOfDay(), en.withTimeAtStartOfDay().plusDays(1));

		DateTime firstDay = st.withTimeAtStartOfDay();

		// The bound is inclusive, so the loop may test one day past the range; the isBefore check
		// below drops days that begin at or after end.
		for (int dayOffset = 0; dayOffset <= totalRange.getStandardDays(); dayOffset++)
		{
			DateTime dayI = firstDay.plusDays(dayOffset);

			Duration sinceStart = new Duration(dayI, dayI.plusDays(1));

			// A day when clocks go forward lasts 23 hours, so getStandardHours gives 23 and the
			// method returns true; a 25-hour day does not count.
			if (sinceStart.getStandardHours() < 24 && dayI.isBefore(end))
			{
				return true;
			}
		}

		return false;
	}

	private List<String> getXValPlaceHolders()
	{
		List<String> xVals = new ArrayList<String>();
		long startingPoint = getStartTimeAsMillis();
		long endingPoint = getEndTimeAsMillis();
		// Adds one blank label per resolution step from start to end inclusive; a one-hour window
		// in MINUTES steps of 60,000 ms yields 61 entries.
		while (startingPoint <= endingPoint)
		{
			xVals.add(BLANK);
			startingPoint += chartResolution.millis;
		}
		return xVals;
	}

	public ChartResolution getChartResolution()
	{
		return this.chartResolution;
	}

	/**
	 * holder for the time axis end point (input parameter)
	 */
	private Object endTime;

	public Object getEndTime()
	{
		return endTime;
	}

	public long getEndTimeAsMillis()
	{
		if (getTimezoneMode() == TimezoneMode.LOCAL)
		{
			// In LOCAL mode both values are offsets from the start day's midnight with no zone
			// gaps. Start 22:00 and stored end 02:01 next day give 14,460,000 ms plus 79,200,000,
			// so the result is 93,660,000.
			Duration duration = new Duration(((LocalDateTime) startTime).toDateTime(DateTimeZone.UTC),
					((LocalDateTime) endTime).toDateTime(DateTimeZone.UTC));

			return duration.getMillis() + ((LocalDateTime) startTime).getMillisOfDay();
		}

		DateTime endDT = (DateTime) endTime;
		return endDT.getMillis();
	}

	/**
	 * returns 1 if the chart width is still zero after measuring
	 */
	public double getMillsPerPixel()
	{
		// Takes the larger of the laid-out and measured widths, since getWidth is still 0 before
		// layout.
		float graphPixelWidth = Math.max(getWidth(), this.getMeasuredWidth());

		if (graphPixelWidth == 0)
		{
			// Measuring with unspecified specs gives the chart a width even when it has not been
			// laid out yet.
			measure(0, 0);
			graphPixelWidth = this.getMeasuredWidth();
		}

		double millis = 1;

		if (graphPixelWidth != 0)
		{
			long totalMillis;

			if (getTimezoneMode() == TimezoneMode.LOCAL)
			{
				long startingPoint = getStartTimeAsMillis();
				long endingPoint = getEndTimeAsMillis();

				totalMillis = endingPoint - startingPoint;
			}
			else
			{
				// The actual elapsed time between start and end, so months and daylight saving
				// changes are counted as they really occur.
				totalMillis = new Duration((DateTime) startTime, (DateTime) endTime).getMillis();
			}

			// A 24-hour range of 86,400,000 ms over 1080 pixels gives 80,000 ms per pixel; the
			// float quotient is rounded to a whole number.
			millis = Math.round(totalMillis / graphPixelWidth);
		}

		return millis;
	}

	/**
	 * holder for the time axis start point (input parameter)
	 */
	private Object startTime;

	public Object getStartTime()
	{
		return startTime;
	}

	public long getStartTimeAsMillis()
	{
		if (getTimezoneMode() == TimezoneMode.LOCAL)
		{
			return ((LocalDateTime) startTime).getMillisOfDay();
		}
		else
		{
			return ((DateTime) startTime).getMillis();
		}
	}

	public TimeAxisRenderer getTimeAxisRenderer()
	{
		// The cast relies on the TimeAxisRenderer set in the two-argument constructor.
		return (TimeAxisRenderer) this.getRendererXAxis();
	}

	public TimezoneMode getTimezoneMode()
	{
		return this.getTimeAxisRenderer().getTimezoneMode();
	}

	float getYAxisBottom()
	{
		// Bottom of the plotting area in view pixels: the full height minus the bottom padding
		// offset.
		return this.getHeight() - getBottomPaddingOffset();
	}

	public float getYAxisTop()
	{
		return getTopPaddingOffset();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	public void setAxisAndGridLines()
	{
		AxisBase rightAxis = this.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawLabels(false);
		rightAxis.setGridColor(labelColor);
		rightAxis.setAxisLineColor(labelColor);

		YAxis leftAxis = this.getAxisLeft();
		leftAxis.setTypeface(typeFace);
		leftAxis.setTextSize(yAxisFontSize);
		leftAxis.setTextColor(labelColor);
		leftAxis.setGridColor(labelColor);
		leftAxis.setAxisLineColor(labelColor);

		XAxis xAxis = this.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		xAxis.setTypeface(typeFace);
		xAxis.setTextSize(xAxisFontSizeNormal);
		xAxis.setTextColor(labelColor);
	}

	public void setChartResolution(ChartResolution chartResolution)
	{
		this.chartResolution = chartResolution;
	}

	public void setData(List<ILineDataSet> entries)
	{
		// An empty list returns early, leaving the current data in place.
		if (entries.isEmpty())
			return;

		try
		{
			// If LineData rejects the sets with an IllegalArgumentException, the exception is
			// caught and the chart keeps its previous data.
			setData(new LineData(entries));
		}
		catch (IllegalArgumentException e)
		{
			if (e.getMessage() != null)
			{
				e.getMessage();
			}
		}
	}

	protected void setRendererOptions(TypedArray a)
	{
		setGridBackgroundColor(a.getColor(9, Color.WHITE));

		boolean legendEnabled = a.getBoolean(11, true);
		this.getLegend().setEnabled(legendEnabled);

		boolean drawBorders = a.getBoolean(6, false);
		this.setDrawBorders(drawBorders);

		String path = a.getString(0);
		typeFace = StringUtils.isNotEmpty(path) ? Typeface.createFromAsset(this.getContext().getAssets(), path) : null;

		labelColor = a.getColor(1, Color.BLACK);

		// The sizes are read in pixels and divided by density to get the dp values the axes
		// expect; 36 px at density 3 gives 12.
		float density = this.getResources().getDisplayMetrics().density;

		float yLabelSizePx = a.getDimension(17, 12f);
		yAxisFontSize = yLabelSizePx / density;

		float xLabelSizePx = a.getDimension(15, 12f);
		xAxisFontSizeNormal = xLabelSizePx / density;

		float smallXLabelSizePx = a.getDimension(16, 10f);
		xAxisFontSizeSmall = smallXLabelSizePx / density;
	}

	public void setShowDaySplit(boolean showSplit)
	{
		getTimeAxisRenderer().setShowDaySplit(showSplit);
	}

	/**
	 * The types must match the current timezone mode. A mismatch throws before any field changes,
	 * so the previous window stays.
	 */
	public void setTimeAxis(Object startTime, Object endTime)
	{
		float xFontSize;

		if (getTimezoneMode() == TimezoneMode.LOCAL)
		{
			if (startTime instanceof LocalDateTime)
			{
				if (endTime instanceof LocalDateTime)
				{
					this.startTime = startTime;
					// The stored end lies one minute, 60,000 ms, after the given end, so the final
					// minute stays inside the axis; getEndTime returns this extended value.
					this.endTime = ((LocalDateTime) endTime).plusMillis(60_000);

					xFontSize = xAxisFontSizeNormal;
				}
				else
				{
					throw new IllegalArgumentException("for LOCAL timezone, end parameter needs to be joda LocalDateTime");
				}
			}
			else
			{
				throw new IllegalArgumentException("for LOCAL timezone, start parameter needs to be joda LocalDateTime");
			}
		}
		else
		{
			if (startTime instanceof DateTime)
			{
				if (endTime instanceof DateTime)
				{
					this.startTime = startTime;
					this.endTime = ((DateTime) endTime).plusMillis(60_000);

					// The check uses the caller's end, not the extended one; a day shorter than 24
					// hours switches the x labels to the small font size.
					if (spansShortDay((DateTime) startTime, (DateTime) endTime))
					{
						xFontSize = xAxisFontSizeSmall;
					}
					else
					{
						xFontSize = xAxisFontSizeNormal;
					}
				}
				else
				{
					throw new IllegalArgumentException("for non-Local timezone, end parameter needs to be joda DateTime");
				}
			}
			else
			{
				throw new IllegalArgumentException("for non-Local timezone, start parameter needs to be joda DateTime");
			}
		}

		// Replaces the x label size that setAxisAndGridLines set at construction.
		getXAxis().setTextSize(xFontSize);
	}

	public void setTimezoneMode(TimezoneMode timezoneMode)
	{
		// The mode lives on the renderer; set it before setTimeAxis, which reads it to decide
		// which types it accepts.
		getTimeAxisRenderer().setTimezoneMode(timezoneMode);
	}
}
