/*
 * Adds a footer text to the pull-up list and keeps it in step with the loading state through the
 * onUpdateStateChanged hook.
 */
package com.renledex.xiangshui.mine.views.pull2refressview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 带底部提示的上拉加载列表: 提示"上拉加载更多" / "加载中" / "没有更多"
 */
public class PullToRefreshListView extends RefreshableListView {

    private final TextView mHint;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout footer = new FrameLayout(context);
        mHint = new TextView(context);
        mHint.setGravity(Gravity.CENTER);
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHint.setTextColor(getResources().getColor(R.color.COLOR_4));
        footer.addView(mHint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable and counts as the last row, so the list only counts as at
        // its bottom once this hint is in view.
        addFooterView(footer, null, false);
        setBottomVisableHeight(50);
        onUpdateStateChanged();
    }

    /** 底部提示区高度, 单位 dp */
    public void setBottomVisableHeight(int heightDp) {
        // Converts dp to pixels: 50 dp at density 3.0 gives a minimum height of 150 pixels.
        mHint.setMinHeight((int) (heightDp * getResources().getDisplayMetrics().density));
    }

    public void setHintVisibility(int visibility) {
        mHint.setVisibility(visibility);
    }

    @Override
    protected void onUpdateStateChanged() {
        // Guards calls that come before mHint is assigned, such as one from the superclass
        // constructor. No more wins over loading, which wins over the idle hint.
        if (mHint != null) {
            mHint.setText(isNoMore() ? R.string.views1_no_more : isUpdating() ? R.string.views1_loading_more : R.string.views1_pull_up_more);
        }
    }
}
