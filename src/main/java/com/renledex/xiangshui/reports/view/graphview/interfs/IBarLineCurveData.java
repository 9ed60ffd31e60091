/*
 * Series type for bar, line and curve charts that adds a list of PointF values to IChartData's
 * name and style.
 */
package com.renledex.xiangshui.reports.view.graphview.interfs;

import android.graphics.PointF;

import java.util.ArrayList;

public interface IBarLineCurveData extends IChartData {
    /**
     * 设置数据
     *
     * @param aValue
     */
    public void setValue(ArrayList<PointF> aValue);

    /**
     * 获取数据
     *
     * @return
     */
    public ArrayList<PointF> getValue();
}
