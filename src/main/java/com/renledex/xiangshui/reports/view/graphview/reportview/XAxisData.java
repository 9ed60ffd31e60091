/*
 * Concrete x-axis settings object that adds nothing to AxisData.
 */
package com.renledex.xiangshui.reports.view.graphview.reportview;

import com.renledex.xiangshui.reports.view.graphview.interfs.IXAxisData;

public class XAxisData extends AxisData implements IXAxisData {
}
