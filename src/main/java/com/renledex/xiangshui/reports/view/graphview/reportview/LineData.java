/*
 * Line data whose points come from BarLineCurveData. It only adds which animation mode LineRender
 * uses.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import com.renledex.xiangshui.reports.view.graphview.interfs.ILineData;

/**
 * Brief Description: 折线数据, 点取自 BarLineCurveData, 默认同步动画
 */
public class LineData extends BarLineCurveData implements ILineData {

    /**
     * LineRender treats every mode other than ASYNC like SYNC.
     */
    private LineAnimated lineAnimated = LineAnimated.SYNC;

    @Override
    public void setAnimatedMod(LineAnimated aLineAnimated) {
        lineAnimated = aLineAnimated;
    }

    @Override
    public LineAnimated getLineAnimated() {
        return lineAnimated;
    }
}
