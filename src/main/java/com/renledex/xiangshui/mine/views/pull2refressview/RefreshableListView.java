/*
 * Starts a pull-up load through OnPullUpUpdateTask in two cases: when the list stops scrolling at
 * its bottom, or when a release there follows an upward drag. mUpdating blocks repeat starts until
 * the adapter reports a change or no more is set. Every change of either flag goes through
 * setUpdating or setNomoreMessage to the onUpdateStateChanged hook.
 */
package com.renledex.xiangshui.mine.views.pull2refressview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 上拉加载的列表: 滚到底部(或在底部继续上拉)时调用 OnPullUpUpdateTask.onUpdateStart;
 * 加载中不重复触发, 适配器数据变化或 setNomoreMessage(true) 后结束加载状态; 没有更多时不再触发.
 * 列表顶部有一个不可点的空头部, 所以数据行的位置从 1 开始.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    private OnPullUpUpdateTask mTask;
    private boolean mUpdating;
    private boolean mNoMore;
    private float mDownY;
    private final int mTouchSlop;
    private ListAdapter mAdapter;

    /**
     * Any notifyDataSetChanged on the adapter ends the loading state, whether or not rows were
     * added.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setUpdating(false);
        }
    };

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Because of this empty header, getCount is never 0 once an adapter is set.
        addHeaderView(new View(context), null, false);
        setOnScrollListener(this);
    }

    public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
        mTask = task;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, so the old adapter can no longer
        // end the loading state.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
    }

    /** true: 没有更多数据, 不再触发加载 (结束加载状态); false: 还有更多, 加载中的状态不变 */
    public void setNomoreMessage(boolean noMore) {
        mNoMore = noMore;
        setUpdating(mUpdating && !noMore);
    }

    protected boolean isUpdating() {
        return mUpdating;
    }

    protected boolean isNoMore() {
        return mNoMore;
    }

    private void setUpdating(boolean updating) {
        mUpdating = updating;
        onUpdateStateChanged();
    }

    /** 加载状态或"没有更多"变化时调用 */
    protected void onUpdateStateChanged() {
    }

    private boolean atBottom() {
        // getCount includes the header and any footer. With 10 data rows, the header and one
        // footer, the count is 12, and the list is at the bottom once position 11 is visible.
        return getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
    }

    private void startUpdate() {
        // No task, a load in progress or no more data each make this a no-op.
        if (mTask == null || mUpdating || mNoMore) {
            return;
        }
        setUpdating(true);
        mTask.onUpdateStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownY - ev.getY() > mTouchSlop && atBottom()) {
            startUpdate();
        }
        // The event still goes to ListView, so normal scrolling is unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && atBottom()) {
            startUpdate();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnPullUpUpdateTask {
        void onUpdateStart();
    }
}
