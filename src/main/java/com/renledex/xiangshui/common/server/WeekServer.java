/*
 * Collects the distinct week keys (week-year * 100 + week) or month keys (year * 100 + month) of a
 * member's sleep summaries, keeping the order in which getAllSummary returns them.
 */
package com.renledex.xiangshui.common.server;

import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.ArrayList;
import java.util.List;

/**
 * 周/月报告：找出成员有睡眠记录的周（yyyyww）或月（yyyymm）。
 */
public class WeekServer {

    /**
     * @return List&lt;Integer&gt;，不重复的周或月，按记录时间排序（asc 为 true 时由早到晚）
     */
    public Object queryExitDataOfDate(int memberId, boolean isWeek, boolean asc) {
        List<Integer> keys = new ArrayList<Integer>();
        List<Summary> summs = new SummaryDao().getAllSummary(memberId, asc);
        if (summs != null) {
            for (Summary s : summs) {
                short[] info = TimeUtill.getSleepTimeInfo(s.getStartTime(), s.getTimezone());
                // Weeks use info[3], not info[0]: Monday 2019-12-30 is in week 1 of 2020, so its
                // key is 202001, not 201901.
                Integer key = (isWeek ? info[3] * 100 + info[2] : info[0] * 100 + info[1]);
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }
}
