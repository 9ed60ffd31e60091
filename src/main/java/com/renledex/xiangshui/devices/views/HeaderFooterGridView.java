/*
 * A GridView whose only change is how it measures its height.
 */
package com.renledex.xiangshui.devices.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的网格: 按全部格子的高度展开, 自身不滚动
 */
public class HeaderFooterGridView extends GridView {

    public HeaderFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView measure every row. The >> 2 keeps the size within
        // the 30 bits a MeasureSpec leaves after its mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
