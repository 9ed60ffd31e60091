/*
 * Opens the daily tab of the report page for the friend passed in SynDataActivity.EXTRA_USER, then
 * closes itself at once so Back skips this screen.
 */
package com.renledex.xiangshui.reports.activitys;

import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.ReportWebViewActivity;
import com.renledex.xiangshui.common.activitys.SynDataActivity;
import com.renledex.xiangshui.common.bean.User;

/**
 * 好友的报告：SynDataActivity 下载完好友的历史数据后打开，转到该好友的报告页（日报）。
 */
public class FriendReportActivity extends BaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        User friend = (User) getIntent().getSerializableExtra(SynDataActivity.EXTRA_USER);
        startReportWebViewActivity(ReportWebViewActivity.class, friend.getUserId(), ReportWebViewActivity.TAB_DAILY);
        finish();
    }

    /**
     * No views are shown, so there is nothing to click.
     */
    @Override
    public void onClick(View v) {
    }
}
