/*
 * Each page loads its text off the UI thread. onCreateView calls findData, which reads the member
 * id, runs the subclass's loadReport on a new thread and posts the result back to tvReport.
 * setReportTitleTime must be called before the view is created, since the first load reads
 * reportTitleTime at that point.
 */
package com.renledex.xiangshui.reports.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.fragment.BaseFragment;

/**
 * One page of ReportFragment's pager: the report of its title time (a day record's start time, or a
 * week yyyyww / month yyyymm key), read from the local records on a background thread.
 */
public abstract class BaseReportFragment extends BaseFragment {
    protected int reportTitleTime;
    protected float timezone;
    protected TextView tvReport;

    public void setReportTitleTime(int reportTitleTime, float timezone) {
        this.reportTitleTime = reportTitleTime;
        this.timezone = timezone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_page, container, false);
        tvReport = (TextView) v.findViewById(R.id.report_page_text);
        findData();
        return v;
    }

    /** reloads the page's report */
    public void findData() {
        // Read on the calling thread, so a later change of current member does not affect a load
        // already running.
        final int memberId = SleepaceApplication.getInstance().getCurrentUserMemberID();
        new Thread() {
            public void run() {
                final String text = loadReport(memberId);
                // Skips the update when no view was ever created.
                if (tvReport == null) return;
                tvReport.post(new Runnable() {
                    public void run() {
                        tvReport.setText(text);
                    }
                });
            }
        }.start();
    }

    /** the report text of the member at reportTitleTime (runs off the UI thread) */
    protected abstract String loadReport(int memberId);

    /** text res formatted with first, then seconds as hours and minutes (the app's, the page may be gone) */
    protected String text(int res, Object first, int seconds) {
        // Splits seconds into hours and minutes: 27000 gives 7 and 30, and 5400 gives 1 and 30;
        // leftover seconds are dropped.
        return SleepaceApplication.getInstance().getString(res, first, seconds / 3600, seconds % 3600 / 60);
    }
}
