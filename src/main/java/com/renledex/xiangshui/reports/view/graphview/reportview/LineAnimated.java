package com.renledex.xiangshui.reports.view.graphview.reportview;

/**
 * Brief Description:动画方式
 * <p/>
 * Detailed Description:
 *
 */
public enum LineAnimated {
    /**
     * 同步动画
     */
    SYNC,

    /**
     * 异步动画
     */
    ASYNC
}
