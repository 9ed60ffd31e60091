/*
 * Base class for the chart renderers. Its one helper draws a block of text lines centered on a
 * point.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * Brief Description: 渲染基类
 */
public abstract class Render {

    /**
     * 以 point 为中心画多行文字: 水平按 align 对齐 point.x, 整块文字垂直居中于 point.y
     */
    protected void textCenter(String[] strings, Paint paint, Canvas canvas, PointF point, Paint.Align align) {
        paint.setTextAlign(align);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // The first baseline sits (n-1)/2 line heights above the center, then shifts by half of
        // (ascent + descent) to center the glyphs. With 3 lines of height 20, the first baseline
        // is 20 px above that of a single centered line.
        float baseline = point.y - (strings.length - 1) * lineHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < strings.length; i++) {
            canvas.drawText(strings[i], point.x, baseline + i * lineHeight, paint);
        }
    }
}
