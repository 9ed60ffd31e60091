/*
 * Lets callers set a report's start time and timezone, switch its type and read the current type.
 */
package com.renledex.xiangshui.common.interfs;

/**
 * A report screen: day (1), week (2) or month (3) report from a start time.
 */
public interface IReportData {
    void setStarttime(int starttime);

    void changeReport(int type);

    void setReportDate(int startTime, float timezone);

    int getReportType();
}
