/*
 * Turns one ILineData into a polyline with a dot on each point, scaled by the two shared axes. It
 * reads the scales at draw time, so LineChart must set them before calling drawGraph. Points are
 * taken in list order and are assumed to rise in x.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.renledex.xiangshui.reports.view.graphview.interfs.IAxisData;
import com.renledex.xiangshui.reports.view.graphview.interfs.ILineData;

import java.util.ArrayList;

/**
 * Brief Description: 折线渲染器. 画布原点在坐标系左下角且 y 轴向上(见 LineChart),
 * 点坐标乘以各轴 scale 得像素. rate 为动画进度 0..1: SYNC 所有点一起从 0 升到原值, ASYNC 从左到右逐段画出.
 */
public class LineRender extends ChartRender {

    private final ILineData lineData;
    private final IAxisData xAxisData;
    private final IAxisData yAxisData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineRender(ILineData lineData, IAxisData xAxisData, IAxisData yAxisData) {
        this.lineData = lineData;
        this.xAxisData = xAxisData;
        this.yAxisData = yAxisData;
    }

    @Override
    public void drawGraph(Canvas canvas, float rate) {
        ArrayList<PointF> value = lineData.getValue();
        // Empty or missing data draws nothing.
        if (value == null || value.isEmpty()) {
            return;
        }
        boolean sync = lineData.getLineAnimated() != LineAnimated.ASYNC;
        float xs = xAxisData.getAxisScale(), ys = yAxisData.getAxisScale();
        // ASYNC 时只画到 x 范围的 rate 处
        float xEnd = value.get(0).x + (value.get(value.size() - 1).x - value.get(0).x) * rate;
        mPaint.setColor(lineData.getColor());
        mPaint.setStrokeWidth(lineData.getPaintWidth());
        Path path = new Path();
        for (int i = 0; i < value.size(); i++) {
            PointF p = value.get(i);
            // In SYNC mode every point is drawn at rate times its height, so the whole line rises
            // together.
            float x = p.x, y = sync ? p.y * rate : p.y;
            if (!sync && i > 0 && x > xEnd) {
                PointF pre = value.get(i - 1);
                // The divisor is positive: the previous point was at or before xEnd, and this one
                // is past it.
                float t = (xEnd - pre.x) / (x - pre.x);
                // The line stops where it crosses xEnd. From (0, 40) to (2, 80) with xEnd 1, t is
                // 0.5 and the end point is at y 60. No dot is drawn there, and later points are
                // skipped.
                path.lineTo(xEnd * xs, (pre.y + (p.y - pre.y) * t) * ys);
                break;
            }
            if (i == 0) {
                path.moveTo(x * xs, y * ys);
            } else {
                path.lineTo(x * xs, y * ys);
            }
            mPaint.setStyle(Paint.Style.FILL);
            // Dots are filled with a radius of twice the line width.
            canvas.drawCircle(x * xs, y * ys, lineData.getPaintWidth() * 2, mPaint);
        }
        // The style switches back to STROKE because the dots left the paint in FILL mode.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, mPaint);
    }
}
