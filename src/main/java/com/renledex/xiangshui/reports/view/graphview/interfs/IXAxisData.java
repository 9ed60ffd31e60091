/*
 * Marker type for x-axis settings that adds nothing to IAxisData.
 */
package com.renledex.xiangshui.reports.view.graphview.interfs;

public interface IXAxisData extends IAxisData {
}
