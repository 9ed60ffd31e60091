/*
 * Draws a pill-shaped on/off switch whose fill colour and knob side follow one boolean, toggled by
 * a click unless an outside click listener owns the toggling. setChecked is the only place the
 * state changes. It redraws and notifies the listener only on a real change, so a click and a
 * change made in code are reported the same way.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renledex.xiangshui.R;

/**
 * 滑动开关. 点按切换状态(若外部设了点击监听, 由外部调用 setChecked 切换);
 * 状态真正改变时(包括 setChecked)回调 OnCheckChangedListener.
 */
public class SlipButton extends View {

    private boolean mChecked;
    private OnCheckChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the view receive clicks, so performClick runs even when no click listener is
        // attached.
        setClickable(true);
    }

    public void SetOnChangedListener(OnCheckChangedListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value again does nothing, so the listener never gets a repeated
        // callback.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        if (mListener != null) {
            mListener.onCheckChanged(this, checked);
        }
    }

    @Override
    public boolean performClick() {
        // With an outside click listener, that listener must call setChecked itself. The click
        // still goes to super so the listener and accessibility see it.
        if (!hasOnClickListeners()) {
            setChecked(!mChecked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The preferred size is 50 by 30 dp, for example 150 by 90 px at density 3, which
        // resolveSize then fits to the parent's spec.
        setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Track width is capped at twice the height so both ends stay semicircular. A 200x60 inner
        // area gives a 120-wide track, and the next line centres it with 40 px on each side.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 2f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - w) / 2f;
        float top = getPaddingTop();
        float r = h / 2f;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(getResources().getColor(mChecked ? R.color.green : R.color.COLOR_7));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob sits at the right end when checked and at the left end otherwise. Its radius is
        // 2 dp less than half the track height, which leaves a rim.
        float cx = mChecked ? left + w - r : left + r;
        canvas.drawCircle(cx, top + r, r - 2 * getResources().getDisplayMetrics().density, mPaint);
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(SlipButton slipButton, boolean isChecked);
    }
}
