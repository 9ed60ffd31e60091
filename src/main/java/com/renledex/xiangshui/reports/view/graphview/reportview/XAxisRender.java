/*
 * Draws the x-axis labels from the axis data's getTextViewStr strings, one per index, each centred
 * on a computed x position. Week data spaces labels by interval times scale, while other data uses
 * half the scale. Each label is drawn on a vertically flipped canvas, and the flip is undone
 * before the next label.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.renledex.xiangshui.reports.view.graphview.interfs.IXAxisData;

/**
 * Brief Description:x轴的渲染器
 * <p/>
 * Detailed Description:
 *
 */
public class XAxisRender extends AxisRender {

    /**
     * Read again on every draw, so label, interval and scale changes appear on the next drawGraph.
     */
    private IXAxisData xAxisData;

    /**
     * 画笔
     */
    private Paint mPaint = new Paint();

    /**
     * 点
     */
    private PointF mPoint = new PointF();

    /**
     * Colour and text size are fixed here; the stroke width is copied once, so later setPaintWidth
     * calls do not reach this paint.
     */
    public XAxisRender(IXAxisData aXAxisData) {
        xAxisData = aXAxisData;
        mPaint.setColor(Color.parseColor("#888888"));
        mPaint.setTextSize(33);
        mPaint.setStrokeWidth(aXAxisData.getPaintWidth());
    }

    @Override
    public void drawGraph(Canvas canvas) {
        for (int i = 0; i < xAxisData.getTextViewStr().length; i++) {
            boolean isWeek = xAxisData.getIsWeekData();
            // The save and restore around each label keep the vertical flip from stacking across
            // iterations.
            canvas.save();
            canvas.scale(1, -1);
            // Week spacing, for example interval 2, scale 10 and i = 3, gives x = 60.
            float xPos = xAxisData.getInterval() * i * xAxisData.getAxisScale();
            // ascent is negative, so ascent -30, descent 8 and axis length 500 give -22 - 5 = -27;
            // negating it below puts the label at y = 27 in the flipped space.
            float yPos = mPaint.descent() + mPaint.ascent() - ((xAxisData.getAxisLength()) / 100.0F);
            if (!isWeek) {
                // Other data ignores the interval, so scale 10 and i = 3 give x = 15.
                xPos = (float) (i * 0.5 * xAxisData.getAxisScale());
            }
            mPoint.x = xPos;
            mPoint.y = -yPos;
            // Each label is passed as a one-element array so textCenter draws it alone at mPoint.
            textCenter(new String[]{xAxisData.getTextViewStr()[i]},mPaint,canvas, mPoint, Paint.Align.CENTER);
            canvas.restore();
        }
    }
}
