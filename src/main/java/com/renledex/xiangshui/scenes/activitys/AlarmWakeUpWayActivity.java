/*
 * Edits two on/off wake-up options of an alarm and hands them back to the calling screen. The
 * incoming extras preset the two switches, and any nonzero value counts as on. Pressing save reads
 * the switches, writes them back under the same keys as 1 or 0, returns RESULT_OK and closes. Only
 * the save path sets a result.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;

/**
 * How an aroma lamp's alarm wakes besides the ring: light and/or aroma. Takes and, on save,
 * returns "light_wakeup_switch" and "xiangxun_wakeup_switch" (1 on, 0 off).
 */
public class AlarmWakeUpWayActivity extends BaseActivity {
    private SlipButton sbLight;
    private SlipButton sbAroma;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_wakeup_way);
        ButterKnife.inject(this);
        mHeaderView.setTitle(R.string.scenes_wakeup_way);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                Intent data = new Intent();
                data.putExtra("light_wakeup_switch", sbLight.isChecked() ? 1 : 0);
                data.putExtra("xiangxun_wakeup_switch", sbAroma.isChecked() ? 1 : 0);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // The switches are looked up after the save listener is set. The listener reads them only
        // when it is tapped, which comes after init has run to here.
        sbLight = (SlipButton) findViewById(R.id.wakeup_way_light);
        sbAroma = (SlipButton) findViewById(R.id.wakeup_way_aroma);
        sbLight.setChecked(getIntent().getIntExtra("light_wakeup_switch", 0) != 0);
        sbAroma.setChecked(getIntent().getIntExtra("xiangxun_wakeup_switch", 0) != 0);
    }

    @Override
    public void onClick(View v) {
    }
}
