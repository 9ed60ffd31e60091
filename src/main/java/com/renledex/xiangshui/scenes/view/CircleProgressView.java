/*
 * Custom view that draws a ring-shaped progress indicator. setProgress stores the value and
 * invalidates. onDraw then derives every size from the smaller view side and paints a full
 * background ring, a progress arc and the percentage text in the center.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * 同步数据的圆形进度: 底环上按百分比画弧, 中间显示 "n%"
 */
public class CircleProgressView extends View {

    private int progress;
    /**
     * One paint is reused for ring, arc and text, so onDraw sets style and color again before each
     * use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param progress 0..100 */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 15;
        // The radius leaves one stroke width of margin so the ring stays inside the view. For
        // example, a 150 px view gives stroke 10 and radius 75 - 10 = 65.
        float r = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getResources().getColor(R.color.COLOR_4));
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(getResources().getColor(R.color.COLOR_2));
        // Starts at -90 degrees (the top) and sweeps 3.6 degrees per percent. For example,
        // progress 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * progress / 100, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 5);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centers the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
