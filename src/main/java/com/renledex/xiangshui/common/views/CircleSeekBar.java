/*
 * Circular seek bar whose progress is an angle clamped to 0..360. Drawing and touch share
 * radius(), so the ring the user sees is also the ring that accepts drags. A drag starts only on
 * an ACTION_DOWN near the ring, follows ACTION_MOVE and ends on UP or CANCEL. The listener is told
 * at each of these steps.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * 圆形拖动条: 进度 0..360 即从正上方顺时针的角度. 圆环上画已走过的弧和拖动球.
 */
public class CircleSeekBar extends View {

    private static final int MAX = 360;

    private int mProgress;
    private Drawable mThumb;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private OnSeekBarChangeListener mListener;
    /**
     * True between an accepted ACTION_DOWN and the following UP or CANCEL. Moves outside that
     * window leave the progress unchanged.
     */
    private boolean mTracking;

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 6 * getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(width);
        mBackPaint.setColor(getResources().getColor(R.color.COLOR_7));
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(width);
        mFrontPaint.setStrokeCap(Paint.Cap.ROUND);
        mFrontPaint.setColor(getResources().getColor(R.color.COLOR_1));
    }

    public void setProgressThumb(int resId) {
        mThumb = getResources().getDrawable(resId);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamps the value, so setProgress(400) stores 360 and setProgress(-10) stores 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressFrontColor(int color) {
        mFrontPaint.setColor(color);
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    private float radius() {
        float thumb = mThumb == null ? mFrontPaint.getStrokeWidth() : Math.max(mThumb.getIntrinsicWidth(), mThumb.getIntrinsicHeight());
        // The radius is half the smaller content side minus half the thumb size. A 200x200 view
        // without padding and a 40 px thumb gives 100 - 20 = 80.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - thumb / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, mBackPaint);
        // Canvas angles run clockwise from 3 o'clock. Starting at -90 therefore begins the arc at
        // 12 o'clock and sweeps mProgress degrees clockwise.
        canvas.drawArc(mOval, -90, mProgress, false, mFrontPaint);
        // The thumb sits at the end of the arc. Progress 90 gives angle 0, which places the thumb
        // at (cx + r, cy) on the right of the ring.
        double a = Math.toRadians(mProgress - 90);
        int tx = (int) (cx + r * Math.cos(a)), ty = (int) (cy + r * Math.sin(a));
        if (mThumb != null) {
            int hw = mThumb.getIntrinsicWidth() / 2, hh = mThumb.getIntrinsicHeight() / 2;
            mThumb.setBounds(tx - hw, ty - hh, tx + hw, ty + hh);
            mThumb.draw(canvas);
        } else {
            canvas.drawCircle(tx, ty, mFrontPaint.getStrokeWidth(), mFrontPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只在圆环附近按下才开始拖动
                float d = (float) Math.hypot(dx, dy), r = radius();
                // With r = 80, a press is accepted only between 53.3 and 106.7 px from the centre.
                // Returning false leaves the rest of the gesture to other views.
                if (Math.abs(d - r) > r / 3) {
                    return false;
                }
                mTracking = true;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch();
                }
                // 继续按移动处理
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    // atan2(dx, -dy) measures clockwise from straight up. A touch right of centre
                    // gives 90, one below gives 180, and one to the left gives -90, which becomes
                    // 270.
                    int p = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
                    setProgress(p < 0 ? p + MAX : p);
                    if (mListener != null) {
                        mListener.onProgressChanged(mProgress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch();
    }
}
