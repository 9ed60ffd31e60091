/*
 * Marker type for y-axis settings that adds nothing to IAxisData.
 */
package com.renledex.xiangshui.reports.view.graphview.interfs;

public interface IYAxisData extends IAxisData {
}
