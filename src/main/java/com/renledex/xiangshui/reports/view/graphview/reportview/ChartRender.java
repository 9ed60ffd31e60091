package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.Canvas;

/**
 * Brief Description: 图表渲染基类
 * <p/>
 * Detailed Description:
 *
 */
public abstract class ChartRender extends Render {

    /**
     * Brief Description:画图
     * <p/>
     * Detailed Description:
     * @param canvas
     * @param rate
     */
    public abstract void drawGraph(Canvas canvas, float rate);

}
