package com.renlalio.trident.app.ui.widget.mpchart;

/**
 * Each constant gives its step length in milliseconds, its steps per hour and its steps per
 * minute. Steps longer than a minute give 0 per minute.
 */
public enum ChartResolution
{
	DAYS(60 * 60 * 24 * 1000, 0, 0),
	HOURS(60 * 60 * 1000, 1, 0),
	MINUTES(60 * 1000, 60, 1),
	HALF_MINUTES(30 * 1000, 120, 2);

	public final long millis;
	public final int perHour;
	public final int perMinute;

	ChartResolution(long millis, int perHour, int perMinute)
	{
		this.millis = millis;
		this.perHour = perHour;
		this.perMinute = perMinute;
	}

	/**
	 * converts a duration in milliseconds into a count of this resolution's steps
	 */
	public double toUnitCount(long units)
	{
		return ((double) units) / this.millis;
	}

}
