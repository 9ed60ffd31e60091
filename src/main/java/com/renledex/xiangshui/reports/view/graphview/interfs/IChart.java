package com.renledex.xiangshui.reports.view.graphview.interfs;

/**
 * Styling for the coordinate axes, separate from the styling of the data series.
 */
public interface IChart {

    /**
     * Brief Description: 设置坐标系线条颜色
     * <p/>
     * Detailed Description:
     *
     * @param axisColor
     */
    public void setAxisColor(int axisColor);

    /**
     * Brief Description: 设置坐标系画笔粗细
     * <p/>
     * Detailed Description:
     *
     * @param paintWidth
     */
    public void setAxisWidth(float paintWidth);

    /**
     * Brief Description: 设置坐标系文字大小
     * <p/>
     * Detailed Description:
     *
     * @param textSize
     */
    public void setAxisTextSize(float textSize);
}
