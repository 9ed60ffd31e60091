package com.renledex.xiangshui.reports.view.graphview.reportview;

/**
 * Brief Description: 点的形状
 * <p/>
 * Detailed Description:
 *
 */
public enum PointShape {
    /**
     * 圆形
     */
    CIRCLE,
    /**
     * 方形
     */
    RECT,
    /**
     * 点
     */
    SOLIDROUND
}
