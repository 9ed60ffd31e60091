package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.Canvas;

/**
 * Brief Description:轴渲染基类
 * <p/>
 * Detailed Description:
 */
public abstract class AxisRender extends Render {

    /**
     * Brief Description: 画坐标轴
     * <p/>
     * Detailed Description:
     * @param canvas
     */
    public abstract void drawGraph(Canvas canvas);
}
