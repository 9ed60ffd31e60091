/*
 * Holds one series' points, as given to setValue, alongside the name and style inherited from
 * ChartData.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import android.graphics.PointF;

import com.renledex.xiangshui.reports.view.graphview.interfs.IBarLineCurveData;

import java.util.ArrayList;

/**
 * Brief Description: Bar Line Curve数据类型定义
 * <p/>
 * Detailed Description:
 *
 */
public class BarLineCurveData extends ChartData implements IBarLineCurveData {

    /**
     * BarLine 数据
     */
    protected ArrayList<PointF> value;

    /**
     * Keeps the caller's list itself, so later edits to that list appear in the series; null is
     * stored as given.
     */
    @Override
    public void setValue(ArrayList<PointF> aValue) {
        value = aValue;
    }

    @Override
    public ArrayList<PointF> getValue() {
        // Returns the same list reference, or null until setValue has been called.
        return value;
    }
}
