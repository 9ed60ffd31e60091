/*
 * Shows how many whole days have passed since the time stored per user under a key for this device
 * type. Pressing replace stores the current time and redraws the count.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.SPUtils;

/**
 * 香薰工作时间: 当前香薰从 aroma_remind_local_time&lt;type&gt; 起已用的天数(满 30 天控制页提醒更换)，
 * 换上新香薰后从现在重新计时。
 */
public class AromaManagerActivity extends BaseActivity {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Device mDevice;
    private TextView mTvWorkTime;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aroma_manager);
        ButterKnife.inject(this);
        mHeaderView.setTitle(getString(R.string.sa_work_time));
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        mTvWorkTime = (TextView) findViewById(R.id.aroma_tv_work_time);
        findViewById(R.id.aroma_btn_replace).setOnClickListener(this);
        showWorkTime();
    }

    private String key() {
        return "aroma_remind_local_time" + mDevice.deviceType;
    }

    private void showWorkTime() {
        // The current time is passed as the default, so when SPUtils falls back to it the count is
        // 0 days.
        long since = SPUtils.getWithUserId(key(), System.currentTimeMillis());
        // Integer division rounds down: 47 hours gives 1 day. Math.max turns a stored time in the
        // future into 0 rather than a negative count.
        long days = Math.max(0, (System.currentTimeMillis() - since) / DAY);
        mTvWorkTime.setText(getString(R.string.aroma_work_days, days));
    }

    @Override
    public void onClick(View v) {
        // Only the replace button has this listener, so every click restarts the count.
        SPUtils.saveWithUserId(key(), System.currentTimeMillis());
        showWorkTime();
        DialogUtil.showTips(mContext, R.string.aroma_replaced);
    }
}
