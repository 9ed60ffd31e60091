/*
 * The same report as the short record, with the night title in place of the nap title.
 */
package com.renledex.xiangshui.reports.fragments;

import com.renledex.xiangshui.R;

/** a night's sleep record */
public class DayNightReportFragment extends DaySmallReportFragment {

    @Override
    protected int titleRes() {
        return R.string.scenes_report_night;
    }
}
