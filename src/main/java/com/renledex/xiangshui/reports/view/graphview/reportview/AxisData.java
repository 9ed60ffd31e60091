/*
 * Plain storage for IAxisData, with the paint fields inherited from ChartData. Nothing is derived
 * here: LineChart sets the values and the renderers read them back.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import com.renledex.xiangshui.reports.view.graphview.interfs.IAxisData;

/**
 * Brief Description: 坐标轴数据基类, 画笔样式同 ChartData
 */
public class AxisData extends ChartData implements IAxisData {

    /**
     * It starts as an empty array, not null, so LineChart can read its length before setXAxisText
     * is called and fall back to a one-unit x range.
     */
    private String[] textViewStr = new String[0];
    private boolean isWeekData;
    private float interval;
    /**
     * It stays 0 until LineChart.onDraw sets it, so anything drawn before then collapses to the
     * origin.
     */
    private float axisScale;
    private float axisLength;

    @Override
    public void setTextViewStr(String[] str) { textViewStr = str; }

    @Override
    public String[] getTextViewStr() { return textViewStr; }

    @Override
    public void setIsWeekData(boolean isWeek) { isWeekData = isWeek; }

    @Override
    public boolean getIsWeekData() { return isWeekData; }

    @Override
    public void setInterval(float interval) { this.interval = interval; }

    @Override
    public float getInterval() { return interval; }

    @Override
    public void setAxisScale(float scale) { axisScale = scale; }

    @Override
    public float getAxisScale() { return axisScale; }

    @Override
    public void setAxisLength(float length) { axisLength = length; }

    @Override
    public float getAxisLength() { return axisLength; }
}
