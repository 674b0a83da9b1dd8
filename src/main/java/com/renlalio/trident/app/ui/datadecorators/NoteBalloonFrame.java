/*
 * Overlay frame that places a scrolling note balloon above a line chart owned by a ChartHost.
 * setReferenceView stores the host and either hides the balloon or gives the host the balloon's
 * scroll view. It needs the views found in onAttachedToWindow, so it must be called only after the
 * frame is attached. onLayout then measures where the chart sits relative to this frame's parent.
 * It centres the balloon on that horizontal anchor, clamps it inside the chart width and ends its
 * bottom at the chart's top. Touches ask the host to refresh and are passed on unconsumed.
 */
package com.renlalio.trident.app.ui.datadecorators;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renlalio.trident.app.ui.widget.mpchart.datadecorators.BalloonShape;
import com.renlalio.trident.app.views.charts.ChartHost;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.freestylelibre3.app.de.R;

public class NoteBalloonFrame extends FrameLayout {
    private static final String TAG = NoteBalloonFrame.class.getName();
    private static final int DEFAULT_H_MARGIN = 10;
    protected ChartHost source;
    private ScrollView balloonScroll;
    private LinearLayout balloonContents;

    public NoteBalloonFrame(Context context) {
        this(context, null, -1);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs)
    { this(context, attrs, -1); }

    public NoteBalloonFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(new BalloonTouchListener());
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        balloonScroll = (ScrollView) getRootView().findViewById(R.id.balloon_scroll);
        balloonContents = (LinearLayout) getRootView().findViewById(R.id.balloon_contents);
    }

    /**
     * Sums the top offsets from the chart up through each ancestor, including this frame's parent.
     * For example, a chart at 20 inside a container at 50 whose parent is this frame's parent, at
     * top 0, gives 70. The chart must sit below this frame's parent in the hierarchy, or the loop
     * never reaches it.
     */
    private int computeTopOffset(LLLineChartView lineChart) {
        int topOffset = 0;

        ViewGroup myParent = (ViewGroup) getParent();
        ViewGroup parent = (ViewGroup) lineChart.getParent();

        topOffset += lineChart.getTop();

        while (!parent.equals(myParent)) {
            topOffset += parent.getTop();
            parent = (ViewGroup) parent.getParent();
        }

        topOffset += parent.getTop();

        return topOffset;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LLLineChartView lineChart;
        // The superclass layout runs only in the editor preview. At run time the balloon is
        // positioned solely by the code below.
        if (isInEditMode()) {
            super.onLayout(changed, left, top, right, bottom);
        }

        if ((source == null) && !isInEditMode()) {
            return;
        }

        // These are placeholder geometry values used only in edit mode. With a host that has a
        // chart, they are replaced by real offsets.
        float chartXOffset = 100;
        float chartYOffset = 200;
        int chartXSize = 500;

        if (!isInEditMode() && source.getLineChart() != null) {
            lineChart = source.getLineChart();
            int chartTopOffset = computeTopOffset(lineChart);
            chartXOffset = source.getX();
            chartXOffset += lineChart.getLeft();
            chartYOffset = chartTopOffset;
            chartYOffset += source.getY();
            chartXSize = lineChart.getMeasuredWidth();
        }

        ScrollView balloon = (ScrollView) findViewById(R.id.balloon_scroll);

        if ((balloon.getVisibility() == View.GONE) && !isInEditMode()) {
            return;
        }

        int balloonXSize = (int) balloon.getMeasuredWidth();
        int balloonYSize = (int) balloon.getMeasuredHeight();
        // The balloon is centred on the anchor x and its bottom sits at the chart top. Its top
        // stays at least DEFAULT_H_MARGIN from the frame's top even if the balloon is taller than
        // the space above the chart.
        int balloonLeft = (int) Math.round(chartXOffset - ((float) balloonXSize / 2));
        int balloonTop = Math.max(DEFAULT_H_MARGIN, (int) chartYOffset - balloonYSize);
        int balloonRight = (int) Math.round(chartXOffset + ((float) balloonXSize / 2));
        int balloonBottom = (int) Math.round(chartYOffset);

        // The balloon is kept inside the chart width with a margin of 10 on each side, and the
        // right edge wins when both sides overflow. For example, take an anchor of 100, a width of
        // 240 and a chart width of 500. The balloon starts as -20..220, so the left edge is
        // clamped to 10 and the right edge becomes min(250, 490) = 250.
        if ((balloonLeft <= DEFAULT_H_MARGIN) || (balloonRight >= (chartXSize - DEFAULT_H_MARGIN))) {
            if (balloonRight >= (chartXSize - DEFAULT_H_MARGIN)) {
                balloonLeft = Math.max(DEFAULT_H_MARGIN, (chartXSize - DEFAULT_H_MARGIN) - balloonXSize);
                balloonRight = chartXSize - DEFAULT_H_MARGIN;
            } else if (balloonLeft <= DEFAULT_H_MARGIN) {
                balloonLeft = DEFAULT_H_MARGIN;
                balloonRight = Math.min(DEFAULT_H_MARGIN + balloonXSize, (chartXSize - DEFAULT_H_MARGIN));
            }
        }

        // The content child is laid out at the balloon's measured size before the balloon is
        // placed, since no superclass layout does this at run time.
        balloon.getChildAt(0).layout(0, 0, balloonXSize, balloonYSize);
        balloon.layout(balloonLeft, balloonTop, balloonRight, balloonBottom);
        int offset = Math.round ( (float) balloon.getPaddingLeft() / 2);
        // The background is rebuilt on every layout. BalloonShape receives the anchor x relative
        // to the balloon's left edge, plus half the left padding and 1. In the example above with
        // a left padding of 8, that is 100 - 10 + 4 + 1 = 95.
        ShapeDrawable balloonBackground = new ShapeDrawable(new BalloonShape(chartXOffset - balloonLeft + offset + 1));
        balloon.setBackground(balloonBackground);
    }

    public void setReferenceView(ChartHost newSource)
    {
        source = newSource;

        // Old balloon contents are cleared on every call, including when the host is switched to
        // null.
        balloonContents.removeAllViews();

        // With no host or no chart data, both views are hidden and the host never receives the
        // scroll view. onLayout then returns early because the balloon is GONE.
        if ((newSource == null) || (source.getChartData() == null)) {
            balloonScroll.setVisibility(View.GONE);
            balloonContents.setVisibility(View.GONE);

            return;
        }

        newSource.attachScrollView(balloonScroll);
    }

    /**
     * Every touch event, not only taps, calls refresh on the current host. Returning false leaves
     * the event for other handlers.
     */
    protected class BalloonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // does not perform click action, so always return false
            // so that other handlers can handle event
            if (source != null) {
                source.refresh();
            }
            return false;
        }
    }
}
