/*
 * A vertical number wheel that draws a window of rows around the selected index and scrolls by a
 * pixel offset. Touch moves and scroller steps all go through scrollBy, which adds to mOffset and
 * moves the selected index each time the offset passes half a row, so the index and the offset
 * together give the exact position. On release, a fast finger starts a fling. Otherwise, or once
 * the fling ends, settle animates the leftover offset back to zero, and only after that second
 * phase does computeScroll report the value to the listener.
 */
package com.renledex.xiangshui.common.views.replaceWheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.renledex.xiangshui.R;

/**
 * 数值滚轮. setCurrentItem 按下标定位; getCurrentItem 返回居中项的值(适配器里的数, 如小时 1..12,
 * 上午为 10000), getInitPosition 返回居中项下标. 拖动或甩动停稳后, 以该值回调 OnItemSelectedListener.
 */
public class WheelView extends View {

    /**
     * The number of rows that sets the measured height. Drawing paints one extra row above and
     * below, so rows scrolling in are already drawn.
     */
    private static final int VISIBLE_ITEMS = 5;
    /** 显示类型: 分钟数(智能唤醒范围 / 稍后提醒), 带分钟单位 */
    private static final int TYPE_MINUTE = 4, TYPE_LAZY_MINUTE = 7;
    /** 显示类型: 拼接基座编号, 显示为 4 位 */
    private static final int TYPE_BASE_ID = 8;

    private NumericWheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    /**
     * Adapter index of the row in the centre, kept in range by normalize once an adapter is set.
     */
    private int mSelected;
    /** 内容相对居中项的偏移, 正值表示正滚向下一项 */
    private float mOffset;
    private boolean mCyclic = true;
    /**
     * Row height is the text size times this factor. At 20 sp and density 3 the text is 60 px, so
     * a row is 120 px.
     */
    private float mLineSpacing = 2f;
    /**
     * Multiplies the centring gap. 1 keeps the text centred, 0 pins it to the left edge, and 2
     * right-aligns it.
     */
    private float mRate = 1f;
    private int mType;
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private float mLastY;
    /**
     * The scroller's y at the previous frame. The scroller reports absolute positions starting
     * from 0, so the difference between frames is what gets applied.
     */
    private int mLastScrollerY;
    /**
     * mMoving means computeScroll should drive the scroller. mSettling tells whether the running
     * scroll is the final snap, or a fling that a snap must still follow.
     */
    private boolean mMoving, mSettling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mCenterPaint.setColor(getResources().getColor(R.color.COLOR_2));
        mOuterPaint.setColor(getResources().getColor(R.color.COLOR_4));
        mLinePaint.setColor(getResources().getColor(R.color.COLOR_7));
        setTextSize(20);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // Keeps the current index valid for the new item count, wrapping or clamping it as
        // normalize decides.
        mSelected = normalize(mSelected);
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** 按下标定位, 不回调监听 */
    public void setCurrentItem(int index) {
        // Stops any fling or snap, so it cannot move the wheel off the new position or fire the
        // listener afterwards.
        mScroller.forceFinished(true);
        mMoving = false;
        mOffset = 0;
        mSelected = normalize(index);
        invalidate();
    }

    /** 居中项的值; 尚无适配器时为下标 */
    public int getCurrentItem() {
        // With no items there is nothing to look up, so the raw index is returned.
        return count() == 0 ? mSelected : mAdapter.getItem(mSelected);
    }

    /** 居中项的下标 */
    public int getInitPosition() {
        return mSelected;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        // Applies the range rule for the new mode to the current index again.
        mSelected = normalize(mSelected);
        invalidate();
    }

    /** 字号, 单位 sp */
    public void setTextSize(float size) {
        // Converts sp to pixels, so the text, and with it the row height, follows the user's font
        // scale.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mCenterPaint.setTextSize(px);
        mOuterPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        mLineSpacing = multiplier;
        requestLayout();
        invalidate();
    }

    /** 文字水平位置: 1 居中, 0 靠左, 2 靠右, 用于几个滚轮的文字向中间聚拢 */
    public void setRate(float rate) {
        mRate = rate;
        invalidate();
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int normalize(int index) {
        int n = count();
        if (n == 0) {
            return index;
        }
        // A cyclic index wraps with a double modulo so negatives land in range. With 12 items, -1
        // gives 11 and 12 gives 0. A non-cyclic index is clamped to 0 through n-1.
        return mCyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
    }

    private float itemHeight() {
        // Rows are sized from the text size, so changing either the text size or the spacing
        // resizes the rows.
        return mCenterPaint.getTextSize() * mLineSpacing;
    }

    private String label(int index) {
        int v = mAdapter.getItem(index);
        // Type-specific labels override the adapter text. The minute types append the minute unit
        // string to the raw value.
        if (mType == TYPE_MINUTE || mType == TYPE_LAZY_MINUTE) {
            return v + getContext().getString(R.string.minu_unit);
        } else if (mType == TYPE_BASE_ID) {
            // Padded with zeros to four digits, so 7 becomes 0007.
            return String.format("%04d", v);
        }
        return mAdapter.getItemText(getContext(), index);
    }

    /** 滚动 dy 像素; 非循环时到头返回 true */
    private boolean scrollBy(float dy) {
        float h = itemHeight();
        int n = count();
        mOffset += dy;
        // Each time the offset passes half a row, the next item becomes centred and one row height
        // is taken off, which keeps the offset within half a row either side. With h at 120 and an
        // offset of 70, the index goes up by one and the offset becomes -50.
        while (mOffset > h / 2) {
            if (!mCyclic && mSelected >= n - 1) {
                // At the last item of a non-cyclic wheel, the offset is pinned at half a row and
                // true is returned so callers can stop a fling.
                mOffset = h / 2;
                return true;
            }
            mSelected = normalize(mSelected + 1);
            mOffset -= h;
        }
        while (mOffset < -h / 2) {
            if (!mCyclic && mSelected <= 0) {
                mOffset = -h / 2;
                return true;
            }
            mSelected = normalize(mSelected - 1);
            mOffset += h;
        }
        return false;
    }

    private void settle() {
        mSettling = true;
        mMoving = true;
        mLastScrollerY = 0;
        // Scrolls by minus the rounded offset over 200 ms. mLastScrollerY starts at 0 so that
        // computeScroll applies the scroller's distances as deltas, which brings the offset close
        // to zero before it is cleared outright.
        mScroller.startScroll(0, 0, 0, -Math.round(mOffset), 200);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or with no items, touches are not claimed and pass on to other views.
        if (!isEnabled() || count() == 0) {
            return false;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mMoving = false;
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops a parent such as a ScrollView from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, which advances to later items.
                scrollBy(mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000);
                float vy = mTracker.getYVelocity();
                // The tracker is released on every up or cancel and created again on the next
                // event.
                mTracker.recycle();
                mTracker = null;
                if (Math.abs(vy) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    mSettling = false;
                    mMoving = true;
                    mLastScrollerY = 0;
                    // The velocity is negated to match the direction scrollBy uses. The very wide
                    // bounds leave the limits to scrollBy, which stops the scroller at a
                    // non-cyclic end.
                    mScroller.fling(0, 0, 0, (int) -vy, 0, 0, -1000000, 1000000);
                    invalidate();
                } else {
                    settle();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (!mMoving) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // A true result means a non-cyclic end was reached, so the fling ends early and the
            // next frame moves on to settle.
            if (scrollBy(y - mLastScrollerY)) {
                mScroller.forceFinished(true);
            }
            mLastScrollerY = y;
            postInvalidateOnAnimation();
        } else if (!mSettling) {
            settle();
        } else {
            // A finished snap ends the motion. Any rounding left in the offset is cleared before
            // the value is reported.
            mMoving = false;
            mOffset = 0;
            invalidate();
            if (mListener != null) {
                mListener.onItemSelected(getCurrentItem());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textW = 0;
        for (int i = 0; i < count(); i++) {
            // The width fits the widest label over all items, plus one text size of extra room.
            // Every item is measured here, so a large adapter makes measuring slower.
            textW = Math.max(textW, (int) mCenterPaint.measureText(label(i)));
        }
        int w = textW + getPaddingLeft() + getPaddingRight() + (int) mCenterPaint.getTextSize();
        // The height holds five rows, for example 5 times 120 px, which is 600 px before padding.
        int h = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float h = itemHeight();
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, mLinePaint);
        canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, mLinePaint);
        // half is 3, so seven rows are drawn, from three above the centre to three below it.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = mSelected + k;
            if (mCyclic) {
                index = normalize(index);
            } else if (index < 0 || index >= n) {
                continue;
            }
            // Row k sits k row heights from the centre and is shifted up by the offset.
            float y = cy + k * h - mOffset;
            // Only the row within half a row of the centre is drawn with the centre paint.
            Paint p = Math.abs(y - cy) < h / 2 ? mCenterPaint : mOuterPaint;
            String text = label(index);
            float x = (getWidth() - p.measureText(text)) / 2f * mRate;
            // Subtracting half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(text, x, y - (p.descent() + p.ascent()) / 2, p);
        }
    }
}
