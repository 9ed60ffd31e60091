/*
 * Lets the user pick a start and end time with four wheels: start hour, start minute, end hour and
 * end minute. KEYS and WHEELS line up by index, so index i names both the intent extra and the
 * wheel's view id. Save returns each wheel's position as a byte extra under the same key.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;

/**
 * 选择一段时间（开始与结束的时、分）。传入并返回 byte 型的 startHour/startMinute/endHour/endMinute，
 * tips 为显示在上方的说明。
 */
public class SelectStartEndTimeActivity extends BaseActivity {
    private static final String[] KEYS = {"startHour", "startMinute", "endHour", "endMinute"};
    private static final int[] WHEELS = {R.id.wv_start_hour, R.id.wv_start_minute, R.id.wv_end_hour, R.id.wv_end_minute};
    private final WheelView[] wheels = new WheelView[4];

    @Override
    public void onClick(View v) {
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_start_end_time);
        // The header is looked up directly here, without ButterKnife.inject.
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.control_select_time_title);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                Intent data = new Intent();
                for (int i = 0; i < wheels.length; i++) {
                    data.putExtra(KEYS[i], (byte) wheels[i].getCurrentItem());
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_select_time_tips)).setText(getIntent().getStringExtra("tips"));
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = (WheelView) findViewById(WHEELS[i]);
            // Even indexes are hours with 24 items and odd ones are minutes with 60. The adapters
            // start at 0, so an item index equals its value: an incoming startHour of 7 selects
            // item 7, and saving writes 7 back.
            wheels[i].setAdapter(i % 2 == 0 ? new NumericWheelAdapter(0, 23) : new NumericWheelAdapter(0, 59));
            wheels[i].setCurrentItem(getIntent().getByteExtra(KEYS[i], (byte) 0));
        }
    }
}
