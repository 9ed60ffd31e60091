/*
 * Counts a member's summaries whose key, built as in WeekServer, equals reportTitleTime, and
 * reports that count with their mean duration, or the no-report text when none match.
 */
package com.renledex.xiangshui.reports.fragments;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.List;

/** the records of a week (key yyyyww, as WeekServer makes them): how many, and their mean length */
public class WeekReportFragment extends BaseReportFragment {

    @Override
    protected String loadReport(int memberId) {
        List<Summary> summs = new SummaryDao().getAllSummary(memberId, true);
        int count = 0, total = 0;
        for (int i = 0; summs != null && i < summs.size(); i++) {
            Summary s = summs.get(i);
            short[] info = TimeUtill.getSleepTimeInfo(s.getStartTime(), s.getTimezone());
            if ((isWeek() ? info[3] * 100 + info[2] : info[0] * 100 + info[1]) == reportTitleTime) {
                count++;
                total += s.getDuration();
            }
        }
        // The count == 0 case is checked first, so the mean never divides by zero; the mean uses
        // integer division, so durations 7 and 8 give 7.
        return count == 0 ? text(R.string.home_no_report, null, 0) : text(R.string.scenes_report_period, count, total / count);
    }

    /**
     * A subclass that returns false switches the key to year * 100 + month.
     */
    protected boolean isWeek() {
        return true;
    }
}
