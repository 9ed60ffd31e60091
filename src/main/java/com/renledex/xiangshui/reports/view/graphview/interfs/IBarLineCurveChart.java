package com.renledex.xiangshui.reports.view.graphview.interfs;

/**
 * Chart that needs axis labels and units set before computeXAxis and computeYAxis lay out the
 * axes.
 */
public interface IBarLineCurveChart {
    /**
     * 计算x轴坐标
     */
    public void computeXAxis();

    /**
     * 计算y轴坐标
     */
    public void computeYAxis();

    /**
     * 设置x轴坐标下的标注数据
     * @param data
     */
    public void setXAxisText(String[] data);

    /**
     * 设置x轴单位数据
     * @param unit
     */
    public void setXAxisUnit(String unit);

    /**
     * 设置y轴单位数据
     * @param aUnit
     */
    public void setYAxisUnit(String aUnit);
    /**
     * 设置是否为周曲线时
     * @param isWeek
     */
    public void setIsWeekData(boolean isWeek);
}
