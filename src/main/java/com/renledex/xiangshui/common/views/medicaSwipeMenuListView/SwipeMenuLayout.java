/*
 * One list row that holds the row content plus a horizontal strip of menu buttons placed just past
 * its right edge. How far the row is open is a single number, mOpenX, the pixels of menu showing.
 * setOpenX clamps that number and shifts both children left by it, so the content slides out as
 * the menu slides in. The list calls swipe during a drag and settle on release, and animateTo
 * tells the list the target state before it animates so the list can track the open row.
 */
package com.renledex.xiangshui.common.views.medicaSwipeMenuListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 侧滑列表的一行: 行内容加右侧隐藏的菜单, 左滑露出菜单
 */
public class SwipeMenuLayout extends ViewGroup {

    private final View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private final MedicaSwipMenuListView mList;
    /**
     * The adapter position, set at each bind and used when reporting menu taps.
     */
    private int mPosition;
    /** 菜单露出的宽度 */
    private int mOpenX;
    /**
     * The running open or close animation. It is cancelled before a new one starts, so two
     * animations never compete over mOpenX.
     */
    private ValueAnimator mAnimator;

    SwipeMenuLayout(View contentView, SwipeMenu menu, MedicaSwipMenuListView list) {
        super(contentView.getContext());
        Context context = contentView.getContext();
        mContentView = contentView;
        mMenu = menu;
        mList = list;
        mMenuView = new LinearLayout(context);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setBackground(item.getBackground());
            tv.setText(item.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setTextColor(item.getTitleColor());
            // Copied into a final local so each click listener reports its own button index.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mList.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            // Each button gets the item's pixel width and the full row height.
            mMenuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        }
        LayoutParams lp = contentView.getLayoutParams();
        // The content keeps its own height if it had layout params, and wraps its content
        // otherwise.
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // AbsListView params are set so that ListView accepts the row without replacing its
        // params.
        setLayoutParams(new android.widget.AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return mContentView;
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public boolean isOpen() {
        // Any partly shown menu counts as open, including one in the middle of an animation.
        return mOpenX > 0;
    }

    /** 点 (x, y)(列表坐标)是否落在露出的菜单上 */
    boolean menuContains(float x, float y) {
        // Compares x against getRight minus the open width. With a row whose right edge is at 1080
        // and 240 px open, any x from 840 on within the row's vertical band hits the menu.
        return isOpen() && y >= getTop() && y < getBottom() && x >= getRight() - mOpenX;
    }

    /** 手指左移 dx 像素 */
    void swipe(float dx) {
        // A positive dx shows more of the menu. The sum is clamped in setOpenX, so dragging past
        // either end stops there.
        setOpenX(mOpenX + (int) dx);
    }

    /** 手指抬起: 露出过半则打开, 否则收起. 返回是否打开 */
    boolean settle() {
        // The threshold is half the menu width. With a 240 px menu, 121 px showing opens fully and
        // 120 px closes.
        boolean open = mOpenX > mMenuView.getMeasuredWidth() / 2;
        animateTo(open ? mMenuView.getMeasuredWidth() : 0);
        return open;
    }

    public void smoothOpenMenu() {
        animateTo(mMenuView.getMeasuredWidth());
    }

    public void smoothCloseMenu() {
        animateTo(0);
    }

    public void closeMenu() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setOpenX(0);
        // Resets the row at once when it is reused, and clears it from the list's tracking if it
        // was the open row.
        mList.onRowMenuChanged(this, false);
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Reported when the animation starts, not when it ends, so the list treats the row as open
        // or closed while it animates.
        mList.onRowMenuChanged(this, target > 0);
        // Always runs for 200 ms from the current opening to the target, however far apart they
        // are.
        mAnimator = ValueAnimator.ofInt(mOpenX, target).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenX((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOpenX(int x) {
        // Clamped to the measured menu width. Before the first measure that width is 0, so nothing
        // opens.
        mOpenX = Math.max(0, Math.min(mMenuView.getMeasuredWidth(), x));
        mContentView.setTranslationX(-mOpenX);
        // Both children move together by translation and the layout is untouched, so no relayout
        // is needed on each frame.
        mMenuView.setTranslationX(-mOpenX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
        int h = mContentView.getMeasuredHeight();
        // The menu width is unconstrained, so it comes out as the sum of the button widths. Its
        // height is forced to the content height so the buttons fill the row.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // The row takes the full given width and the content's height, and the menu adds no
        // height.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        mContentView.layout(0, 0, w, mContentView.getMeasuredHeight());
        // Placed just beyond the right edge, where it stays hidden until translated left.
        mMenuView.layout(w, 0, w + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
    }
}
