/*
 * Subclass that adds nothing, so layouts can refer to the swipe list under this name.
 */
package com.renledex.xiangshui.common.views.medicaSwipeMenuListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 按原侧滑列表库的名字使用的 MedicaSwipMenuListView
 */
public class SwipeMenuListView extends MedicaSwipMenuListView {

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
