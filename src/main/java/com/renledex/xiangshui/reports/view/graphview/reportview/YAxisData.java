/*
 * Concrete y-axis settings object that adds nothing to AxisData.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import com.renledex.xiangshui.reports.view.graphview.interfs.IYAxisData;

public class YAxisData extends AxisData implements IYAxisData {
}
