/*
 * Draws a ring whose colored arc shows progress out of max, with the progress number centered
 * inside. Everything is sized from the smaller side of the view on each onDraw. setProgress and
 * the color setter redraw right away. max has no setter, so the ring always measures against 100.
 */
package com.renledex.xiangshui.reports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * 圆环进度条: 灰色底环上从12点方向顺时针画出 progress/max 的弧, 中间写当前值(评分或升级进度)
 */
public class ScoreBar extends View {

    private int max = 100;
    private int progress;
    /**
     * A fixed translucent grey for the full background ring.
     */
    private int circleBgColor = Color.parseColor("#33888888");
    private int circleProgressColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public ScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleProgressColor = getResources().getColor(R.color.COLOR_2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 120 × 120 view gets a 10 px stroke and a 55 px radius. The radius is inset by half the
        // stroke so the ring fits inside the view.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float r = size / 2 - stroke / 2;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(circleBgColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        mPaint.setColor(circleProgressColor);
        // The arc starts at -90°, which is 12 o'clock, and sweeps clockwise: 75 of 100 gives 270°.
        // The max check avoids division by zero.
        canvas.drawArc(mOval, -90, max > 0 ? 360f * progress / max : 0, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(size / 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of (descent + ascent), which is negative, moves the baseline down so
        // the digits are centered vertically on cy.
        canvas.drawText(String.valueOf(progress), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        circleProgressColor = color;
        invalidate();
    }
}
