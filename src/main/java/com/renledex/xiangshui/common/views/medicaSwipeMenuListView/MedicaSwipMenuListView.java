/*
 * A ListView whose rows slide left to reveal a row of menu buttons. setAdapter wraps the caller's
 * adapter so that each row view becomes a SwipeMenuLayout holding the row content and a menu built
 * by the SwipeMenuCreator. For each gesture, dispatchTouchEvent decides whether the list scrolls
 * normally or takes the gesture over, either to drag a row sideways or to close an open menu. Rows
 * report opening and closing back through onRowMenuChanged, so at most one row is tracked as open,
 * and taps on menu buttons come back through onMenuItemClick with the row's adapter position.
 */
package com.renledex.xiangshui.common.views.medicaSwipeMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * 可左滑出菜单的列表. 每行包成 SwipeMenuLayout, 菜单由 SwipeMenuCreator 创建,
 * 点菜单按钮回调 OnMenuItemClickListener(行的适配器位置, 菜单, 按钮下标).
 */
public class MedicaSwipMenuListView extends ListView {

    /** 当前是否有行的菜单处于打开状态 */
    public static boolean status;

    /**
     * The only states are none and horizontal swipe. A swipe listener can force none through
     * setTouchState to cancel a drag.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    /**
     * The system touch slop in pixels. Movement beyond it on an axis decides which direction the
     * gesture takes.
     */
    private final int mTouchSlop;
    private int mTouchState;
    private float mDownX, mDownY, mLastX;
    /**
     * Adapter position under the finger at ACTION_DOWN, passed to the swipe listener callbacks.
     */
    private int mTouchPosition;
    /**
     * The row under the finger for the current gesture. It is cleared once the gesture turns
     * vertical or the swipe is refused.
     */
    private SwipeMenuLayout mTouchView;
    /**
     * The row whose menu is open or opening, kept up to date by onRowMenuChanged.
     */
    private SwipeMenuLayout mOpenView;
    /** 本次手势已由列表接管(横滑或收起已打开的菜单) */
    private boolean mTakenOver;

    public MedicaSwipMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /** 0 让本次横滑停止(菜单收回) */
    public void setTouchState(int state) {
        // Meant to be called from OnSwipeListener callbacks. dispatchTouchEvent re-reads the state
        // right after onSwipeStart and onSwipePre, so setting 0 there stops the swipe.
        mTouchState = state;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping lets getView turn each row into a SwipeMenuLayout. Null is passed through, so
        // clearing the adapter still works.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    public void smoothOpenMenu(int position) {
        // Only rows that are on screen are children, so an off-screen position finds no child and
        // nothing opens.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            // Another open row is closed first, so only one menu shows at a time.
            if (mOpenView != null && mOpenView != child) {
                mOpenView.smoothCloseMenu();
            }
            ((SwipeMenuLayout) child).smoothOpenMenu();
        }
    }

    public void smoothCloseMenu() {
        if (mOpenView != null) {
            mOpenView.smoothCloseMenu();
        }
    }

    /**
     * Rows call this when an animation starts toward open or closed. A closing row clears the
     * field only if it is the tracked row, so a late close from an older row does not drop a newer
     * open row.
     */
    void onRowMenuChanged(SwipeMenuLayout row, boolean open) {
        if (open) {
            mOpenView = row;
        } else if (mOpenView == row) {
            mOpenView = null;
        }
        // Copies the tracking state into the static flag, which can be read from outside.
        status = mOpenView != null;
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        // With no listener set, keepOpen is false and the menu closes after the tap.
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        if (!keepOpen) {
            row.smoothCloseMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts from a clean state, and state from the previous gesture is
                // discarded.
                mTakenOver = false;
                mTouchState = TOUCH_STATE_NONE;
                mDownX = mLastX = x;
                mDownY = y;
                // pointToPosition returns INVALID_POSITION, which is -1, outside the rows. The
                // child lookup then gives null and no row can be swiped.
                mTouchPosition = pointToPosition((int) x, (int) y);
                View child = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchView = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A down outside the open menu, even on that row's own content, is consumed
                // entirely. The menu closes, the list neither scrolls nor clicks, and mTakenOver
                // swallows the rest of the gesture.
                if (mOpenView != null && !mOpenView.menuContains(x, y)) {
                    // 有菜单打开时, 点别处只收起菜单
                    mOpenView.smoothCloseMenu();
                    mTakenOver = true;
                    mTouchView = null;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTakenOver && mTouchView != null) {
                    // Vertical movement is checked first, so a diagonal drag past the slop on both
                    // axes counts as a scroll and the row is dropped for this gesture.
                    if (Math.abs(y - mDownY) > mTouchSlop) {
                        mTouchView = null;
                    } else if (Math.abs(x - mDownX) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_X;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mTouchPosition);
                        }
                        if (mTouchState == TOUCH_STATE_X) {
                            mTakenOver = true;
                            // A cancel is sent to the normal ListView handling so any pressed
                            // state or pending click on the row is dropped before the list starts
                            // consuming the moves itself.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                        } else {
                            // The listener reset the state during onSwipeStart, so the gesture
                            // falls back to normal list handling.
                            mTouchView = null;
                        }
                    }
                }
                // A gesture that has been taken over never reaches super, including the close-only
                // gesture started at ACTION_DOWN.
                if (mTakenOver) {
                    if (mTouchView != null && mTouchState == TOUCH_STATE_X) {
                        // dx is positive when the finger moves left, which opens the menu further.
                        // For example, moving from x 300 to x 280 gives a dx of 20.
                        float dx = mLastX - x;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipePre((int) dx);
                            mOnSwipeListener.onSwipeMoving(mTouchPosition);
                        }
                        // Checked again because onSwipePre or onSwipeMoving may have set the state
                        // to 0. That freezes the row where it is until the finger lifts.
                        if (mTouchState == TOUCH_STATE_X) {
                            mTouchView.swipe(dx);
                        }
                    }
                    mLastX = x;
                    return true;
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTakenOver) {
                    mTakenOver = false;
                    if (mTouchView != null) {
                        // A completed drag snaps open or closed depending on how much of the menu
                        // is showing. A drag stopped by the listener closes the menu instead.
                        if (mTouchState == TOUCH_STATE_X) {
                            mTouchView.settle();
                        } else {
                            mTouchView.smoothCloseMenu();
                        }
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeEnd(mTouchPosition);
                        }
                    }
                    mTouchState = TOUCH_STATE_NONE;
                    // The up event is consumed so that no click fires on the row after a swipe or
                    // a close.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** 把每行包成带菜单的 SwipeMenuLayout */
    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter. Every data call is passed through to it, so counts, ids, view
         * types and observers behave exactly as the wrapped adapter defines them.
         */
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register directly on the wrapped adapter, so its notifyDataSetChanged
            // reaches the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled row keeps its layout and menu and only rebinds the content. The menu is
            // closed first, without animation, so a reused row never shows a menu left open at
            // another position.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                layout.closeMenu();
                mAdapter.getView(position, layout.getContentView(), parent);
            } else {
                // A new row gets a fresh menu from the creator. With no creator the menu is empty,
                // its width is 0, and swiping reveals nothing.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menu, MedicaSwipMenuListView.this);
            }
            // The position is refreshed on every bind, so menu taps report the row's current
            // adapter position.
            layout.setPosition(position);
            return layout;
        }
    }

    public interface OnMenuItemClickListener {
        /** 返回 true 时菜单保持打开 */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeMoving(int position);

        void onSwipeEnd(int position);

        /** 横滑中每次移动前回调, subX 为本次左移的像素 */
        void onSwipePre(int subX);
    }
}
