/*
 * Holds only the enum that names where a report's data came from.
 */
package com.renledex.xiangshui.reports.util;

/**
 * 报告图表工具。
 */
public class ReportGraphsUtils {
    /** 报告数据来源：无枕头、仅枕头、枕头与其它监测设备 */
    public enum DataType {
        DATA_NO_PILLOW, DATA_PILLOW, DATA_PILLOW_AND_OTHER
    }
}
