/*
 * Shows the current wave and hover gesture settings of a device and opens the screen that edits
 * the chosen one. Each resume asks the server for the settings with request 1036. A non-null reply
 * is cached as JSON under the user and device type; when the data is null, the cached copy is
 * shown instead. Both rows pass the same device to the activity they open.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.HashMap;

public class Nox2GestureSettingActivity extends BaseNetActivity {


    @InjectView(R.id.gesture_control_si_wake_hand)
    SettingItem mSiWakeHand;
    @InjectView(R.id.gesture_control_si_float_stop)
    SettingItem mSiFloatStop;

    private Device mDevice;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_setting);
        ButterKnife.inject(this);
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        if (mDevice == null) {
            // The device is required because the request, the cache key and both child screens
            // depend on it.
            throw new RuntimeException("使用：" + TAG + "要传入Device");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the subtitles after a child screen saves a change.
        initData();
    }

    private void initData() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", mDevice.deviceId);
        params.put("deviceType", mDevice.deviceType);
        NetUtils.executGet(mContext, 1036, "/pro/config/device/setting/info/v2", params, ResultNox2Gesture.class);
    }

    @OnClick({R.id.gesture_control_si_float_stop, R.id.gesture_control_si_wake_hand})
    @Override
    public void onClick(View v) {
        // The child screens read the device from the same "extra_device" key.
        Bundle b = new Bundle();
        b.putSerializable("extra_device", mDevice);
        switch (v.getId()) {
            case R.id.gesture_control_si_float_stop:
                startActivityWithBundle(Nox2GestureHoverActivity.class, b);
                break;
            case R.id.gesture_control_si_wake_hand:
                startActivityWithBundle(Nox2GestureWaveActivity.class, b);
                break;
        }
    }

    @Override
    protected void onHttpCallback(int requestCode, BaseBean obj) {
        if (requestCode == 1036) {
            hideLoading();
            // A null response leaves both rows showing their previous subtitles.
            if (obj == null) {
                return;
            }
            ResultNox2Gesture resultNox2Gesture = (ResultNox2Gesture) obj;
            Nox2Gesture gesture = resultNox2Gesture.getData();
            Gson gson = new Gson();
            String gestureInfo;
            if (gesture != null) {
                gestureInfo = gson.toJson(gesture);
                SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", gestureInfo);
            } else {
                gestureInfo = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
                if (!TextUtils.isEmpty(gestureInfo)) {
                    gesture = gson.fromJson(gestureInfo, Nox2Gesture.class);
                }
            }

            refressView(gesture);
        }
    }

    /**
     * Both getWave and getHover are read, so a gesture with either item missing cannot be shown
     * here.
     */
    private void refressView(Nox2Gesture gesture) {
        if (gesture == null) {
            return;
        }
        String waveValue = gesture.getWave().getSettingValue();
        // invalid : 无效；music : 音乐控制；scene : 场景控制
        switch (waveValue) {
            case "music":
                mSiWakeHand.setSubTitle(getString(R.string.change_music));
                break;
            case "scene":
                mSiWakeHand.setSubTitle(getString(R.string.change_light_color));
                break;
            case "invalid":
                mSiWakeHand.setSubTitle(getString(R.string.disable));
                break;
        }

        String hoverValue = gesture.getHover().getSettingValue();
        // Hover supports only these two values; any other value leaves the subtitle unchanged.
        switch (hoverValue) {
            case "invalid":
                mSiFloatStop.setSubTitle(getString(R.string.disable));
                break;
            case "music":
                mSiFloatStop.setSubTitle(getString(R.string.play_stop_music));
                break;
        }
    }
}
