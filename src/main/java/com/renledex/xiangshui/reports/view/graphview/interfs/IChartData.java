package com.renledex.xiangshui.reports.view.graphview.interfs;

/**
 * Style data that also carries a display name.
 */
public interface IChartData extends IBaseData {

    /**
     * Brief Description: 设置名字
     * <p/>
     * Detailed Description:
     * @param name
     */
    public void setName(String name);

    public String getName();

}
