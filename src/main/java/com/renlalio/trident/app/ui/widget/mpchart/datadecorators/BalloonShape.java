/*
 * Paints a speech balloon over the whole canvas: a white rounded box with a light gray border and
 * a drop shadow, and a triangular tail below it. The tail's tip touches the bottom edge at the
 * horizontal offset given at construction.
 */
package com.renlalio.trident.app.ui.widget.mpchart.datadecorators;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * Balloon shape with a pointer tail, used by NoteBalloonFrame.
  */
public class BalloonShape extends Shape {
    private static final int strokeColor = Color.LTGRAY;
    private static final int fillColor = Color.WHITE;
    private static final int shadowColor = Color.BLACK;
    private final float deltaXFromLeftEdge;

    public BalloonShape(float deltaXFromLeftEdge) {
        this.deltaXFromLeftEdge = deltaXFromLeftEdge;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Paint strokePaint = new Paint(paint);
        strokePaint.setStrokeWidth(3f);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        Paint fillPaint = new Paint(paint);
        fillPaint.setColor(fillColor);
        fillPaint.setStrokeWidth(3f);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        Paint shadowPaint = new Paint(fillPaint);
        shadowPaint.setShadowLayer(5f, 5f, 3f, shadowColor);
        // The bottom 30 pixels are kept for the tail: the box ends at height minus 30, and the
        // tail tip reaches the full height.
        int looseTail = 30;
        int canvasH = canvas.getHeight();
        int canvasW = canvas.getWidth();
        RectF mainBox = new RectF(0f, 0f, canvasW, canvasH - looseTail);
        float corner = 15f;
        canvas.drawRoundRect(mainBox, corner, corner, shadowPaint);
        canvas.drawRoundRect(mainBox, corner, corner, strokePaint);
        int makeInt = Math.round(deltaXFromLeftEdge);
        // Base corners sit 30 pixels either side of the tip but collapse onto the tip's x when
        // that would cross an edge; with an offset of 20, the left corner stays at 20 since 20 -
        // 30 is not above 0.
        Point point1 = new Point(makeInt - looseTail > 0 ? makeInt - looseTail : makeInt, canvasH - looseTail - 1);
        Point point2 = new Point(makeInt + looseTail < canvasW ? makeInt + looseTail : makeInt, canvasH - looseTail - 1);
        Point point3 = new Point(makeInt, canvasH);
        Path triangle = new Path();
        triangle.moveTo(point1.x, point1.y);
        triangle.lineTo(point2.x, point2.y);
        triangle.lineTo(point3.x, point3.y);
        triangle.lineTo(point1.x, point1.y);
        shadowPaint.setShadowLayer(5f, 2f, 0f, shadowColor);
        canvas.drawPath(triangle, shadowPaint);
        // The outline path leaves out the base edge, so only the two slanted sides get a gray
        // border and the tail opens into the box.
        triangle.rewind();
        triangle.moveTo(point2.x, point2.y);
        triangle.lineTo(point3.x, point3.y);
        triangle.lineTo(point1.x, point1.y);
        canvas.drawPath(triangle, strokePaint);
    }

}
