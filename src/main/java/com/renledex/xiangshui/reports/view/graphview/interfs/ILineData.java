package com.renledex.xiangshui.reports.view.graphview.interfs;

import com.renledex.xiangshui.reports.view.graphview.reportview.LineAnimated;

/**
 * Brief Description:线属性定义
 * <p/>
 * Detailed Description:
 *
 */
public interface ILineData extends IBarLineCurveData {
    /**
     * 设置动画模式。同步和异步模式
     *
     * @param aLineAnimated
     */
    public void setAnimatedMod(LineAnimated aLineAnimated);

    /**
     * 获取动画模式
     *
     * @return
     */
    public LineAnimated getLineAnimated();
}
