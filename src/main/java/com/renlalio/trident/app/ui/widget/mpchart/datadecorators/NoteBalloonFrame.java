package com.renlalio.trident.app.ui.widget.mpchart.datadecorators;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renlalio.trident.app.views.charts.ChartHost;
import com.renlalio.trident.app.views.charts.LLLineChartView;
import com.freestylelibre3.app.de.R;

/**
 * Frame that positions a note balloon (a scroll view with a pointer tail) above a point of an
 * LLLineChartView, using the line chart and point position reported by its ChartHost.
 *
 * In layout, the chart position and the ChartHost point are used to position and size the
 * _scroll_ view and to place the balloon pointer.
 */
public class NoteBalloonFrame extends FrameLayout {
    private static final String TAG = NoteBalloonFrame.class.getName();

    private static final int DEFAULT_H_MARGIN = 10; // spacing between the edge of this frame (a margin)
    protected ChartHost source;
    private ScrollView balloonScroll;
    private LinearLayout balloonContents;

    public NoteBalloonFrame(Context context) {
        this(context, null, -1);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NoteBalloonFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Returning false leaves the touch unconsumed, so the frame's normal touch handling still
        // runs after the source is refreshed.
        setOnTouchListener(new DismissTouchListener());
    }

    protected class DismissTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (source != null) source.refresh();
            return false;
        }
    }

    /**
     * Compute vertical offset of the line-chart element by summing the tops of its ancestors up to
     * and including this frame's parent. Assumes nothing within placed margins.
     */
    private int computeTopOffset(LLLineChartView lineChart) {
        // Requires lineChart to sit somewhere under this frame's parent, since the loop only stops
        // on reaching it. Example: chart top 40 inside a container at top 100 inside the parent at
        // top 0 gives 140.
        int offsetY = 0;
        ViewGroup parent = (ViewGroup) getParent();
        ViewGroup traverse = (ViewGroup) lineChart.getParent(); // parent of lineChart
        offsetY += lineChart.getTop();
        while (!traverse.equals(parent)) { // keep adding parent's top offset
            offsetY += traverse.getTop();
            traverse = (ViewGroup) traverse.getParent(); // move ptr up
        }
        offsetY += traverse.getTop(); // the parent's own top is included as well
        return offsetY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looked up from the root view, so the ids may be anywhere in the window; setReferenceView
        // relies on these fields and must run after attachment.
        balloonScroll = (ScrollView) getRootView().findViewById(R.id.balloon_scroll);
        balloonContents = (LinearLayout) getRootView().findViewById(R.id.balloon_contents);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (isInEditMode()) {
            super.onLayout(changed, left, top, right, bottom);
        }
        // Outside edit mode the frame never lays out its children through FrameLayout; only the
        // balloon scroll view is placed below.
        if (source == null && !isInEditMode()) return;

        // default values, used in edit mode
        float pointX = 100f;
        float pointY = 200f;
        int chartWidth = 500;

        if (!isInEditMode() && source.getLineChart() != null) {
            LLLineChartView lineChart = source.getLineChart();
            int offsetY = computeTopOffset(lineChart);
            int lineX = lineChart.getLeft();
            pointX = lineChart.getLeft() + source.getX();
            pointY = offsetY + source.getY();
            chartWidth = lineChart.getMeasuredWidth();
        }

        ScrollView scroller = (ScrollView) findViewById(R.id.balloon_scroll);
        if (scroller.getVisibility() != GONE || isInEditMode()) { // balloon visible
            int scrollW = scroller.getMeasuredWidth();
            int scrollH = scroller.getMeasuredHeight();

            int scrollX1 = DEFAULT_H_MARGIN;
            // The balloon's bottom sits on the point, and its top is clamped to the margin.
            // Example: pointY 200 and scrollH 300 give top 10, so the balloon is 190 high.
            int scrollY1 = Math.max(DEFAULT_H_MARGIN, (int) pointY - scrollH);
            float deltaW2 = scrollW / 2f;
            int scrollX2 = Math.round(pointX - deltaW2);
            int scrollX3 = Math.round(pointX + deltaW2);
            int scrollY3 = Math.round(pointY);
            // The balloon is centred on the point unless it would cross a margin, and then it is
            // pinned to that edge. Example: chartWidth 500, scrollW 200, pointX 450 give 350..550,
            // which is pinned to 290..490.
            if (scrollX2 <= DEFAULT_H_MARGIN || scrollX3 >= chartWidth - DEFAULT_H_MARGIN) {
                if (scrollX3 >= chartWidth - DEFAULT_H_MARGIN) {
                    scrollX1 = Math.max(DEFAULT_H_MARGIN, chartWidth - scrollW - DEFAULT_H_MARGIN);
                    scrollX3 = chartWidth - DEFAULT_H_MARGIN;
                }
                else {
                    scrollX1 = DEFAULT_H_MARGIN;
                    scrollX3 = Math.min(scrollW + DEFAULT_H_MARGIN, chartWidth - DEFAULT_H_MARGIN);
                }
            } else {
                scrollX1 = scrollX2;
            }
            View scrollContents = scroller.getChildAt(0);
            scrollContents.layout(0, 0, scrollW, scrollH); // relative to parent, _not_ absolute

            scroller.layout(scrollX1, scrollY1, scrollX3, scrollY3);
            int paddX = Math.round(scroller.getPaddingLeft() / 2f);
            // The tail's x is the point relative to the balloon's left, shifted by half the left
            // padding plus 1. A new drawable is built on every layout.
            ShapeDrawable balloon = new ShapeDrawable(new BalloonShape(pointX - scrollX1 + paddX + 1.0f));
            scroller.setBackground(balloon);
        }
    }

    /**
     * Sets the chart host the balloon is anchored to and attaches the balloon scroll view to it.
     */
    public void setReferenceView(ChartHost source) {
        this.source = source;
        // Previous contents are dropped on every call, including when the source is null.
        balloonContents.removeAllViews();
        if (source == null || source.getChartData() == null) { // source is gone, or has no data; deactivate all
            balloonScroll.setVisibility(GONE);
            balloonContents.setVisibility(GONE);
        } else { // attach balloon
            source.attachScrollView(balloonScroll);
        }
    }

}
