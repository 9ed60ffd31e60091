/*
 * ImageSpan with an extra alignment value 2. For it, getSize stretches the line's font metrics so
 * the drawable fits around the text's vertical middle, and draw translates the drawable to that
 * same middle. Both methods use the same center computation. Other alignments keep the plain
 * ImageSpan behavior.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片span; 对齐方式 2 时图片与文字垂直居中(其余对齐同 ImageSpan)
 */
public class MyImageSpan extends ImageSpan {

    private static final int ALIGN_TEXT_CENTER = 2;

    public MyImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (getVerticalAlignment() != ALIGN_TEXT_CENTER) {
            return super.getSize(paint, text, start, end, fm);
        }
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            // 行高至少容纳图片, 以文字中线为中心
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            // Text middle between ascent (negative) and descent. For example, ascent -40 and
            // descent 10 give -40 + 50/2 = -15.
            int centerY = pfm.ascent + (pfm.descent - pfm.ascent) / 2;
            // With a 60 px image: top = min(-40, -15 - 30) = -45. The next line gives bottom =
            // max(10, -15 + 30) = 15.
            fm.ascent = fm.top = Math.min(pfm.ascent, centerY - rect.height() / 2);
            fm.descent = fm.bottom = Math.max(pfm.descent, centerY + rect.height() / 2);
        }
        // The span width is the bounds' right edge, which equals the drawable width when its left
        // bound is 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (getVerticalAlignment() != ALIGN_TEXT_CENTER) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            return;
        }
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Baseline y plus half of ascent + descent is the text middle. Subtracting half the image
        // height puts the image's center on that middle.
        int transY = y + (fm.ascent + fm.descent) / 2 - d.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
