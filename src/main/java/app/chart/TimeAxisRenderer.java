/*
 * Draws a time-based x axis with hourly tick marks, time labels on every third full hour and,
 * optionally, weekday names at midnight. drawLabels first builds the tick times with
 * computeTickTimes. It then walks them twice through forEachTick: a measuring pass that records
 * label extents, and a drawing pass that shortens labels when any extents overlap and draws each
 * tick through drawDaySplit. Tick objects must be LocalDateTime when timezoneMode is LOCAL and
 * DateTime otherwise, because each step casts on that mode. Tick positions are chart units that
 * the left-axis transformer turns into pixels.
 */
package app.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.renlalio.trident.app.stats.TimezoneMode;
import com.renlalio.trident.app.ui.widget.mpchart.TimeChart;
import com.freestylelibre3.app.de.R;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import org.apache.commons.lang3.Range;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function3;

import net.danlew.android.joda.DateUtils;

public class TimeAxisRenderer extends XAxisRenderer {

    private static final String TAG = "u1.f";

    /**
     * Pixel lengths of a tick below the axis line (and, scaled by a factor, above it). The major
     * length is used for hours divisible by three.
     */
    private static final int timeMinorTickLength = 5;
    private static final int timeMajorTickLength = 10;
    /**
     * Placeholder label for full hours not divisible by three. Being a space, it still has a
     * measured width in the overlap check.
     */
    private static final String MINOR_TICK = " ";

    private final TimeChart chart;
    /**
     * Set through setTimezoneMode, this picks both the expected tick object type and which
     * conversion path is used.
     */
    private TimezoneMode timezoneMode = TimezoneMode.UTC_AS_LOCAL;
    private final Paint todayPaint;
    private final Paint yesterdayPaint;
    /**
     * Gates the weekday names and the taller midnight tick in drawDaySplit.
     */
    private boolean showDaySplit = false;

    public enum TickMode {
        BY_TIME_ONLY,
        BY_DATE_AND_TIME
    }

    public TimeAxisRenderer(TimeChart c) {
        super(c.getViewPortHandler(), c.getXAxis(), c.getTransformer(YAxis.AxisDependency.LEFT));
        chart = c;
        // Both day paints copy the label paint. Today's text is left-aligned so it starts just
        // after midnight, and yesterday's is right-aligned so it ends just before it.
        todayPaint = new Paint(mAxisLabelPaint);
        todayPaint.setTextAlign(Paint.Align.LEFT);
        todayPaint.setColor(mXAxis.getTextColor());
        yesterdayPaint = new Paint(mAxisLabelPaint);
        yesterdayPaint.setTextAlign(Paint.Align.RIGHT);
        yesterdayPaint.setColor(mXAxis.getTextColor());

    }

    /**
     * Records the horizontal span a label would cover, from its x start to start plus its measured
     * width. drawLabels compares neighbouring spans for overlap.
     */
    private void addLabelRange(List<Range<Float>> labels, String lbl, Float start) {
        labels.add(
                Range.between(
                        start,
                        start + mAxisLabelPaint.measureText(lbl))
        );
    }

    /**
     * Tick handler for the measuring pass: it accepts every tick and draws nothing.
     */
    private static Boolean acceptTick(Object d, Integer li, Integer pos) {
        return Boolean.TRUE;
    }

    /**
     * Draws with the shared label paint at the axis y. The x is the tick pixel, possibly pulled
     * left for the last label.
     */
    private void drawLabel(Canvas c, float y, String lbl, Float start) {
        c.drawText(lbl, start, y, mAxisLabelPaint);
    }

    /**
     * Adapts forEachTick's tick callback to drawDaySplit. The pts array is the one forEachTick
     * just filled, so points[0] holds the current tick's pixel x, and the axis y is the content
     * bottom.
     */
    private Boolean drawDaySplitAt(Canvas c, float[] pts, Object dt, Integer len, Integer pos) {
        return drawDaySplit(
                c,
                dt,
                mAxisLabelPaint, // paint
                len,
                pos,
                pts,
                chart.getViewPortHandler().contentBottom());
    }

    /**
     * Offset in chart units from the midnight tick at which weekday names are placed: after it for
     * today, before it for yesterday.
     */
    private static final float MIN_FROM_MIDNIGHT = 15.0f;

    /**
     * Converts each tick time to chart units, then to pixels in pts, and skips ticks whose rounded
     * pixel x falls outside chartVisibleRange. A visible tick on a full hour divisible by three
     * passes its label and x to labelHandler. Every visible tick goes to tickHandler with its tick
     * length and chart-unit position. Exceptions from either handler are swallowed, so one failing
     * tick does not stop the rest.
     */
    private void forEachTick(
            float chartW,
            float[] pts, Range<Integer> chartVisibleRange,
            List<Object> dateTimes,
            boolean skipDupLabels,
            BiConsumer<String, Float> labelHandler,
            Function3<Object, Integer, Integer, Boolean> tickHandler
    ) {
        // Stays true until the first visible three-hour label has been handed on, which lets the
        // shortening rule keep that first label full.
        boolean firstTick = true;
        for (int i = 0; i < dateTimes.size(); i++) {

            Object dt = dateTimes.get(i);

            int pos; // position on chart
            if (timezoneMode == TimezoneMode.LOCAL) {
                pos = localTimeToPixel((LocalDateTime) dt, TickMode.BY_DATE_AND_TIME);
            } else {
                pos = dateTimeToPixel((DateTime) dt);
            }
            // Only x is converted. The value is offset by half a chart unit before the transform.
            pts[0] = pos + 0.5f;
            mTrans.pointValuesToPixel(pts);

            if (chartVisibleRange.contains(Math.round(pts[0]))) {
                float xpos = pts[0];

                int hour, minute;
                if (timezoneMode == TimezoneMode.LOCAL) {
                    hour = ((LocalDateTime) dt).getHourOfDay();
                    minute = ((LocalDateTime) dt).getMinuteOfHour();
                } else {
                    hour = ((DateTime) dt).getHourOfDay();
                    minute = ((DateTime) dt).getMinuteOfHour();
                }
                // With skipDupLabels true, labels are shortened except for the first label (unless
                // it falls at hour 9 or 21) and labels at hours 0 and 12. Example in 12-hour mode:
                // visible labels at 6, 9, 12 and 15 give full labels at 6 and 12, and hour-only
                // "9" and "3".
                boolean drawHours = !skipDupLabels;
                if (!drawHours && firstTick)
                    if (hour != 9 && hour != 21)
                        drawHours = true;
                if (!drawHours)
                    if (hour == 0 || hour == 12)
                        drawHours = true;

                String label = formatLabel(dt, drawHours);

                // Length depends only on the hour, so an off-hour start tick in a third hour is
                // still major.
                int len = hour % 3 == 0 ?
                        timeMajorTickLength
                        :
                        timeMinorTickLength;


                if (hour % 3 == 0 && minute == 0) {

                    // Pulls the last label left so it ends at chartW. With chartW 1000, a label 40
                    // wide and xpos 990, 990 + 20 > 1000, so xpos becomes 980.
                    if (i == dateTimes.size() - 1 &&
                            xpos + (mAxisLabelPaint.measureText(label) * 0.5f) > chartW) {
                        xpos = chartW - (mAxisLabelPaint.measureText(label) * 0.5f);
                    }

                    try {
                        labelHandler.accept(label, xpos);
                    } catch (Exception e) {
                        // a failing label handler is ignored
                    }


                    firstTick = false;
                }
                try {
                    tickHandler.apply(dt, len, pos);
                } catch (Exception e) {
                    // a failing tick handler is ignored
                }

            }
        }
    }

    /**
     * When 24-hour time is forced by a resource or set on the device, the system formatter is used
     * and drawHours is ignored. Otherwise drawHours picks the morning or afternoon pattern
     * resource by whether the hour is before 12. Without drawHours only the 12-hour hour number is
     * printed.
     */
    public static String formatTimeLabel(Context context, LocalTime lt, boolean drawHours) {
        String lng = context.getString(R.string.amTimeAxisFormat);
        String dng = context.getString(R.string.pmTimeAxisFormat);
        if (context.getResources().getBoolean(R.bool.force24HourTimes) ||
                DateFormat.is24HourFormat(context)) {
            return DateUtils.formatDateTime(
                    context,
                    lt,
                    17025
            );
        } else {
            return drawHours ? (lt.getHourOfDay() < 12 ?
                    DateTimeFormat.forPattern(lng).print(lt)
                    :
                    DateTimeFormat.forPattern(dng).print(lt)
            ) : DateTimeFormat.forPattern("h").print(lt);
        }

    }

    // Full time label every three hours, a minor mark on the other full hours
    private String formatLabel(Object lt, boolean drawHours) {
        // A tick not on a full hour, such as an unaligned start tick, gets an empty label.
        String label = "";
        int hr;
        int min;
        if (timezoneMode == TimezoneMode.LOCAL) {
            hr = ((LocalDateTime) lt).getHourOfDay();
            min = ((LocalDateTime) lt).getMinuteOfHour();
        } else {
            hr = ((DateTime) lt).getHourOfDay();
            min = ((DateTime) lt).getMinuteOfHour();
        }

        if (hr % 3 == 0 && min == 0) {
            LocalTime lt2;
            if (timezoneMode == TimezoneMode.LOCAL) {
                lt2 = ((LocalDateTime) lt).toLocalTime();
            } else {
                lt2 = ((DateTime) lt).toLocalTime();
            }
            label = formatTimeLabel(chart.getContext(), lt2, drawHours);
        } else if (min == 0) {
            label = MINOR_TICK;
        }

        return label;

    }

    /**
     * Always starts with the chart's start time, whatever its minute. It then steps from that
     * time, truncated to its minute, by the chart resolution until the end time (exclusive),
     * keeping only instants at minute 0 and second 0. Example with a one-minute resolution and
     * start 10:20:30: stepping begins from 10:20:00, so 10:21:00 onward is tried and 11:00:00 is
     * the next one added.
     */
    private List<Object> computeTickTimes() {
        List<Object> dateTimes = new ArrayList<>();
        long endTimeInt = chart.getEndTimeAsMillis();
        long startTime = chart.getStartTimeAsMillis();
        Object lt = chart.getStartTime();
        LocalDateTime lt2 = new LocalDateTime();
        int secondsToSubtract;
        if (timezoneMode == TimezoneMode.LOCAL) {
            lt2 = (LocalDateTime) lt;
            dateTimes.add(lt);
            secondsToSubtract = lt2.getSecondOfMinute();
        } else {
            long millis = ((DateTime) lt).getMillis();
            // Rebuilt from its millis, so hour and minute are read in Joda's default time zone, as
            // are the later ticks.
            lt = new DateTime(millis);
            dateTimes.add(lt);
            secondsToSubtract = ((DateTime) lt).getSecondOfMinute();
        }

        // Subtracting the start's seconds makes each step land on a whole-minute boundary relative
        // to the start.
        long time = startTime - secondsToSubtract * 1000L;
        while (true) {
            time += chart.getChartResolution().millis;
            if (time >= endTimeInt) {
                break;
            }
            if (timezoneMode == TimezoneMode.LOCAL) {
                // In LOCAL mode the offset is added to the start LocalDateTime, so no zone
                // conversion is involved.
                lt = lt2.plusMillis((int) (time - startTime));
                if (((LocalDateTime) lt).getMinuteOfHour() == 0 && ((LocalDateTime) lt).getSecondOfMinute() == 0)
                    dateTimes.add(lt);
            } else {
                long millis = time;
                lt = new DateTime(millis);
                if (((DateTime) lt).getMinuteOfHour() == 0 && ((DateTime) lt).getSecondOfMinute() == 0)
                    dateTimes.add(lt);
            }

        }
        return dateTimes;
    }

    /**
     * Returns a chart-unit position, not pixels. The time of day in millis minus the chart start
     * millis is converted by the chart resolution and rounded. Throws unless timezoneMode is
     * LOCAL.
     */
    public int localTimeToPixel(LocalDateTime lt, TickMode tickMode) {
        if (timezoneMode != TimezoneMode.LOCAL) {
            throw new IllegalArgumentException("for non-LOCAL timezone, cannot handle joda LocalDateTime");
        }
        // getMillisOfDay() gives lt's time as an offset relative to
        // midnight of the day of that lt time.
        int posy = (int) Math.round(chart.getChartResolution().toUnitCount(lt.getMillisOfDay() - chart.getStartTimeAsMillis()));
        // with BY_DATE_AND_TIME, add the full days since the chart's start day
        // to the fraction of the current day.
        if (tickMode == TickMode.BY_DATE_AND_TIME) {
            // The chart's start time must be a LocalDateTime here. For example, a tick one
            // calendar day after the start date adds the unit count of 86,400,000 ms.
            int days = Days.daysBetween(((LocalDateTime) chart.getStartTime()).toLocalDate(), lt.toLocalDate()).getDays();
            posy += (int) Math.round(chart.getChartResolution().toUnitCount(days * 1000L * 60 * 60 * 24));
        }
        return posy;
    }

    public TimezoneMode getTimezoneMode() {
        return this.timezoneMode;
    }

    public void setShowDaySplit(boolean show) {
        this.showDaySplit = show;
    }

    public void setTimezoneMode(TimezoneMode timezoneMode) {
        this.timezoneMode = timezoneMode;
    }

    /**
     * Runs two passes over the same tick times. The first only measures labels. If any two
     * neighbouring spans overlap, the second pass shortens labels. The shared points array carries
     * each tick's pixel x from forEachTick to drawDaySplit.
     */
    @Override
    protected void drawLabels(Canvas c, float fixedPosition, com.github.mikephil.charting.utils.MPPointF pts) {
        List<Range<Float>> labelXRanges;
        boolean drawHours;
        todayPaint.setTypeface(mXAxis.getTypeface());
        yesterdayPaint.setTypeface(mXAxis.getTypeface());

        float[] points = new float[2];
        points[0] = 0;
        points[1] = 0;

        // Visible pixel range from the chart view's left and right edges. Ticks outside it are
        // skipped in both passes.
        var xRange = Range.between(chart.getLeft(), chart.getRight());

        var tickTimes = computeTickTimes();
        labelXRanges = new ArrayList<>();

        forEachTick(
                c.getWidth(),
                points, xRange,
                tickTimes, false,
                (lbl, pos) -> addLabelRange(labelXRanges, lbl, pos),
                (d, li, i) -> acceptTick(d, li, i)
        );
        drawHours = false;
        // Only adjacent spans are compared, in tick order, and the first overlap is enough.
        for (int xrange1 = 1; xrange1 < labelXRanges.size(); xrange1++) {
            if (labelXRanges.get(xrange1).isOverlappedBy(labelXRanges.get(xrange1 - 1))) {
                drawHours = true;
                break;
            }
        }
        forEachTick(
                c.getWidth(),
                points, xRange,
                tickTimes, drawHours,
                (lbl, pos) -> drawLabel(c, fixedPosition, lbl, pos),
                (d, li, i) -> drawDaySplitAt(c, points, d, li, i)
        );
    }

    /**
     * @param axisY An invisible horizontal line onto which our normal time ticks are drawn - hence
     *              its y position.
     * @return true
     */
    protected Boolean drawDaySplit(Canvas c, Object dateTime,
                                   Paint axisLabelsPaint, float len, int position,
                                   float[] points, float axisY) {

        boolean daySplit = false;
        int hour;
        if (timezoneMode == TimezoneMode.LOCAL) {
            hour = ((LocalDateTime) dateTime).getHourOfDay();
        } else {
            hour = ((DateTime) dateTime).getHourOfDay();
        }
        float xPos = points[0];
        // Major ticks use the renderer's label paint. Shorter ticks use the paint passed in, which
        // the shown caller also sets to the label paint.
        Paint p = len >= timeMajorTickLength ? mAxisLabelPaint : axisLabelsPaint;
        float dayPartLabelYPos = 1;
        float tickFactor = 1;
        if (showDaySplit) {
            if (hour == 0) {
                daySplit = true;
                tickFactor = 2.5f;
            }
        }
        // The line reaches len below axisY and tickFactor × len above it. With showDaySplit on and
        // the tick at hour 0, the factor is 2.5, so a major tick of 10 spans from axisY − 25 to
        // axisY + 10.
        c.drawLine(xPos, axisY - tickFactor * len, xPos, axisY + len, p);
        if (daySplit) {
            // The clip to the content rect is scoped by save/restore, so weekday text beyond the
            // content edges is cut without affecting later drawing.
            c.save();
            c.clipRect(mViewPortHandler.getContentRect());

            // Weekday names sit at the top of the normal tick, len above the axis.
            dayPartLabelYPos = axisY - len;


            // Today's weekday is placed MIN_FROM_MIDNIGHT units after the midnight tick and
            // converted to pixels.
            float xPosDate = position + MIN_FROM_MIDNIGHT;
            float yPosDate = 0;
            float[] ptsDate = {xPosDate, yPosDate};
            chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(ptsDate);

            String todayStr;
            if (timezoneMode == TimezoneMode.LOCAL) {
                todayStr = ((LocalDateTime) dateTime).toString("EEE");
            } else {
                todayStr = ((DateTime) dateTime).toString("EEE");
            }
            c.drawText(todayStr, ptsDate[0], dayPartLabelYPos, todayPaint);

            // Outside LOCAL mode, the previous day's name comes from one hour before midnight and
            // is placed MIN_FROM_MIDNIGHT units before the tick. LOCAL mode draws only today's
            // name.
            if (timezoneMode != TimezoneMode.LOCAL) {
                DateTime dt = ((DateTime) dateTime).minusHours(1);
                xPosDate = position - MIN_FROM_MIDNIGHT;
                ptsDate = new float[]{xPosDate, yPosDate};
                chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(ptsDate);
                String yesterdayStr = dt.toString("EEE");
                c.drawText(yesterdayStr, ptsDate[0], dayPartLabelYPos, yesterdayPaint);
            }
            c.restore();

        }
        return true;
    }

    /**
     * Returns a chart-unit position. LOCAL mode routes through localTimeToPixel with date and
     * time. Otherwise the millis since the chart start are converted by the chart resolution and
     * rounded.
     */
    public int dateTimeToPixel(DateTime dt) {

        int posy;
        if (timezoneMode == TimezoneMode.LOCAL) {
            posy = localTimeToPixel(dt.toLocalDateTime(), TickMode.BY_DATE_AND_TIME);
        } else {
            posy = (int) Math.round(chart.getChartResolution().toUnitCount(dt.getMillis() - chart.getStartTimeAsMillis()));
        }
        return posy;
    }
}
