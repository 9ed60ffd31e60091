/*
 * Welcome screen shown after sign-up. It greets the user by app name and offers two choices: skip
 * to MainActivity, or start adding a device in SelectDeviceActivity2. Each choice passes a
 * go_to_device flag to the target screen. It then asks the application to drop every other
 * activity and closes itself. The back key also leads to MainActivity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2;

/**
 * 用户引导页.
 */

public class GuideActivity extends BaseActivity {

    /**
     * Used as an intent extra name, not only as a preference key: false when skipping, true when
     * adding a device.
     */
    public static final String SP_KEY_SHOULD_GO_TO_DEVICE = "go_to_device";
    @InjectView(R.id.tv_welcome)
    TextView tvWelcome;
    @InjectView(R.id.btn_ignor)
    Button btIgnor;
    @InjectView(R.id.btn_add)
    Button btAdd;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_guide);
        // Injection must follow setContentView so the annotated views exist; the matching reset is
        // in onDestroy.
        ButterKnife.inject(this);

        initUI();
    }

    private void initUI() {
        // The welcome string takes the app name as its format argument.
        String welcome = String.format(getString(R.string
                .welcome_sleepace), getString(R.string.app_name));
        tvWelcome.setText(welcome);
        btIgnor.setOnClickListener(this);
        btAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener in initUI, so one of the two branches sets
        // the intent.
        Intent intent = null;
        if (v == btIgnor) {
            intent = new Intent(GuideActivity.this, MainActivity.class);
            intent.putExtra(SP_KEY_SHOULD_GO_TO_DEVICE, false);
        } else if (v == btAdd) {
            // 设置添加设备的方式
            mSp.edit().putString("add_device_from_key",
                    "add_device_from_register").commit();
            intent = new Intent(GuideActivity.this, SelectDeviceActivity2.class);
            intent.putExtra("extra_from", TAG);
            intent.putExtra(SP_KEY_SHOULD_GO_TO_DEVICE, true);
        }
        startActivity4I(intent);
        // The next screen is started first. All other activities except GuideActivity are then
        // popped, and finish removes this one.
        mApp.popAllActivityExceptOne(GuideActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view references once the activity is destroyed.
        ButterKnife.reset(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity instead of just leaving, so skipping via back matches the ignore
        // button's destination.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(MainActivity.class);
            finish();
        }

        return false;
    }
}
