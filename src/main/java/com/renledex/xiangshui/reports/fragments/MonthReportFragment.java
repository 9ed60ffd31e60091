/*
 * Reuses the week report's counting and matching but keys records by month (info[1]) instead of
 * week (info[2]).
 */
package com.renledex.xiangshui.reports.fragments;

/** the records of a month (key yyyymm) */
public class MonthReportFragment extends WeekReportFragment {

    @Override
    protected boolean isWeek() {
        return false;
    }
}
