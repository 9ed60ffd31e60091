/*
 * Second screen of the factory-reset flow, which RestoreFactorySettingsActivity opens after a
 * successful reset, passing the device and an extra_from value. On start it looks up the user's
 * device of the passed type, gets its INoxManager, registers a callback and reconnects if needed,
 * since the first screen disconnects before opening this one. The layout text and picture are then
 * chosen by device type. The button routes on: types 12 and 23 go to Nox2WConfigurationActivity,
 * and type 24 goes to the BLE detail screen through BindResultDialog.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.GlobalInfo;

public class RestoreFactorySettings2Activity extends BaseActivity {
    @InjectView(R.id.res_pic)
    ImageView resPic;
    @InjectView(R.id.restore_bt_reset_next)
    Button btNext;
    @InjectView(R.id.restore_tv_warms)
    TextView restoreTvWarms;

    /**
     * Resolved from GlobalInfo.user by the passed type instead of being taken from the intent;
     * every branch on this screen reads its deviceType.
     */
    private BleDevice mBleDevice;

    private INoxManager mINoxManager;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restore_factory_setting_2);
        ButterKnife.inject(this);
        initData();
        initView();
    }

    private void initData() {
        // The intent must carry a Device under extra_device; only its deviceType is used, and a
        // missing extra makes that read throw.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        mBleDevice = (BleDevice) GlobalInfo.user.getDevice(device.deviceType);
        mINoxManager = (INoxManager) DeviceManager.getManager(this,
                mBleDevice);
        // The callback is registered before connectDevice so the state change that call causes can
        // reach baseCallback.
        mINoxManager.registCallBack(baseCallback, TAG);
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            mINoxManager.connectDevice();
        }
    }

    private void initView() {
        btNext.setOnClickListener(this);
        // Types 12 and 23 keep the layout's warning text and show a next-step label. Type 24 gets
        // a confirm label and its own warning, and any other type keeps the layout defaults.
        if (mBleDevice.deviceType == 23 || mBleDevice.deviceType == 12) {
            btNext.setText(R.string.next_step);
        } else if (mBleDevice.deviceType == 24) {
            btNext.setText(R.string.confirm);
            restoreTvWarms.setText(R.string.sa_ble_reset2);
        }
        // The default picture also covers type 12; only 24 and 23 replace it.
        int resId = R.drawable.device_pic_nox2_addnox2;
        if (mBleDevice.deviceType == 24) {
            resId = R.drawable.device_pic_aroma_sa1001_2_factory_setting;
        } else if (mBleDevice.deviceType == 23) {
            resId = R.drawable.device_pic_aroma_sa1001_factory_setting1;
        }
        // The picture spans the window width minus 9dp on each side, at a 3:2 ratio. For example,
        // a 1080px window where dp2px(9) gives 27 yields a width of 1026 and a height of 684.
        int width = SleepaceApplication.getInstance().getWindowsWandH(mContext)[0] - DensityUtil.dp2px(9) * 2;
        ViewGroup.LayoutParams layoutParams = resPic.getLayoutParams();
        layoutParams.height = width * 2 / 3;
        layoutParams.width = width;
        resPic.setLayoutParams(layoutParams);
        resPic.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_bt_reset_next:
                nextStep();
                break;
        }
    }

    private void nextStep() {
        // Types 12 and 23 forward the incoming extra_from and the resolved device to
        // configuration, type 24 opens the detail screen, and other types do nothing on tap.
        if (mBleDevice.deviceType == 12 || mBleDevice.deviceType == 23) {
            Intent intent = new Intent(this, Nox2WConfigurationActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("extra_device", mBleDevice);
            startActivity(intent);
        } else if (mBleDevice.deviceType == 24) {
            BindResultDialog.goNoxBleDetailActivity(this, mBleDevice);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * Registered under TAG in initData; data callbacks are ignored, and state changes are only
     * posted to the UI thread.
     */
    private BaseCallback baseCallback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {

        }

        @Override
        public void onStateChange(IDeviceManager manager, String deviceId, final CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != CONNECTION_STATE.CONNECTED) {

                    }
                }
            });
        }
    };

}
