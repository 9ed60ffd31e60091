/*
 * Axis state shared between LineChart and LineRender. LineChart writes the scale and length on
 * each draw, and LineRender multiplies data coordinates by the scale to get pixels.
 */
package com.renledex.xiangshui.reports.view.graphview.interfs;

/**
 * 坐标轴数据: 刻度文字, 刻度间隔(数据单位), 每数据单位的像素数(scale)和轴长(像素)
 */
public interface IAxisData extends IBaseData {

    public void setTextViewStr(String[] str);

    public String[] getTextViewStr();

    public void setIsWeekData(boolean isWeek);

    public boolean getIsWeekData();

    public void setInterval(float interval);

    public float getInterval();

    public void setAxisScale(float scale);

    public float getAxisScale();

    public void setAxisLength(float length);

    public float getAxisLength();
}
