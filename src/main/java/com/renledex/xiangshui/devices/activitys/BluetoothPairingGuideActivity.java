/*
 * Shows tips naming the bound device's type and name, and offers the system Bluetooth settings.
 * The header's left button, Next and the hardware back key all go through done(). done() records
 * the adding origin, opens either the device list or the main screen, and then closes this guide.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * After a Bluetooth lamp (Nox2 11, aroma lamp 24) is bound: pairing it with the phone in the
 * system's Bluetooth settings, so it plays the phone's music; then back where adding started
 * (extra_from holds BindResultDialog's add_device_from value).
 */
public class BluetoothPairingGuideActivity extends BaseActivity {

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bluetooth_pairing_guide);
        ButterKnife.inject(this);
        // The device extra is required: a null would throw when the tips text is built.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        mHeaderView.setTitle(getString(R.string.bt_pairing_title));
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                done();
            }
        });
        ((TextView) findViewById(R.id.tv_tips)).setText(getString(R.string.bt_pairing_tips,
                SleepUtil.getDeviceTypeName(device.deviceType), device.deviceName));
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_setting) {
            // Settings opens on top of this activity, which stays on the stack, so the user comes
            // back to the guide.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else if (v.getId() == R.id.btn_next) {
            done();
        }
    }

    private void done() {
        // The stored origin is set to the device-list value before the branch. The branch reads
        // mFrom, not this preference, so the write does not change the choice made here. commit
        // writes it synchronously before the next activity starts.
        mSp.edit().putString(BindResultDialog.ADD_DEVICE_FROM_KEY, BindResultDialog.ADD_DEVICE_FROM_ADD_DEVICE_LIST).commit();
        // equals is called on the constant, so a null mFrom goes to the main screen.
        if (BindResultDialog.ADD_DEVICE_FROM_ADD_DEVICE_LIST.equals(mFrom)) {
            BindResultDialog.goDeviceActivity(this, true);
        } else {
            BindResultDialog.goMainActivity(this);
        }
        // Finishing after starting the next screen takes the guide out of the back stack.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default handling, which would close the activity
        // without navigating, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            done();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
