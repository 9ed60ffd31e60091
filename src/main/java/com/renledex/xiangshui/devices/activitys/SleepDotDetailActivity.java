/*
 * Reuses RestOnDetailActivity and overrides only its three monitoring-time hooks. The title, the
 * target page and the subtitle change, and everything else is inherited.
 */
package com.renledex.xiangshui.devices.activitys;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.AutoStartClock;

/**
 * 睡眠纽扣详情: 与 RestOn 详情相同，只是设置的是监测时段(SleepTimeActivity)。
 */
public class SleepDotDetailActivity extends RestOnDetailActivity {

    @Override
    protected int monitorTimeTitle() {
        return R.string.monitor_time;
    }

    @Override
    protected Class<?> monitorTimeActivity() {
        return SleepTimeActivity.class;
    }

    @Override
    protected String monitorTimeText(AutoStartClock c) {
        // Always shows a start-end range built with the parent's time formatting. Unlike the
        // parent, it ignores flag.
        return time(c.startHour, c.startMinute) + "-" + time(c.endHour, c.endMinute);
    }
}
