/*
 * Looks up one summary record by member and reportTitleTime and turns it into text. The title
 * format is chosen by titleRes, so a subclass can swap it.
 */
package com.renledex.xiangshui.reports.fragments;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.StringUtil;

/** a short (daytime) sleep record: when it started and how long it lasted */
public class DaySmallReportFragment extends BaseReportFragment {

    @Override
    protected String loadReport(int memberId) {
        Summary summ = new SummaryDao().queryData(memberId, reportTitleTime);
        // No record gives the no-report text, formatted with null and 0 seconds.
        return summ == null ? text(R.string.home_no_report, null, 0)
                : text(titleRes(), StringUtil.getDate(summ.getStartTime()), summ.getDuration());
    }

    protected int titleRes() {
        return R.string.scenes_report_nap;
    }
}
