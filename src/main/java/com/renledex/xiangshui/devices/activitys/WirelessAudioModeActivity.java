/*
 * Lets the user choose between two wireless audio modes for the device in extra_device. On a tap
 * the tick moves at once and a setting request goes to the server. The per-user local value is
 * written only when the reply has status 0. On failure the tick is restored from that local value.
 * mMethod holds the mode on screen, and onHttpCallback saves it.
 */
package com.renledex.xiangshui.devices.activitys;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 无线音频方式(1 蓝牙, 2 DLNA): 存到服务器的设备设置 collectType，成功后存本地
 * wireless_auto_mode_&lt;type&gt;，设备详情页回来时显示。
 */
public class WirelessAudioModeActivity extends BaseNetActivity {
    private Device mDevice;
    /**
     * The mode currently shown, 1 or 2. While a request is pending it can differ from the saved
     * value.
     */
    private int mMethod;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wireless_audio_mode);
        ButterKnife.inject(this);
        mHeaderView.setTitle(getString(R.string.wireless_audio_mode));
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        findViewById(R.id.wireless_rl_bluetooth).setOnClickListener(this);
        findViewById(R.id.wireless_rl_dlan).setOnClickListener(this);
        // Defaults to 2 when nothing has been saved for this user and device type.
        showMethod(SPUtils.getWithUserId("wireless_auto_mode_" + mDevice.deviceType, 2));
    }

    private void showMethod(int method) {
        mMethod = method;
        findViewById(R.id.wireless_im_bluetooth).setVisibility(method == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.wireless_im_dlan).setVisibility(method == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the Bluetooth row maps to 2; only the two rows have this listener.
        int method = v.getId() == R.id.wireless_rl_bluetooth ? 1 : 2;
        // Tapping the mode already shown sends nothing.
        if (method == mMethod) return;
        showMethod(method);
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", mDevice.deviceId);
        // deviceType is sent as a short, while settingValue is sent as a string.
        params.put("deviceType", mDevice.deviceType);
        params.put("settingItem", "collectType");
        params.put("settingValue", String.valueOf(method));
        // 1024 is the request code that onHttpCallback matches on.
        NetUtils.executPost(mContext, 1024, WebUrlConfig.NOX2_GESTURE_INFO_SET, params, ResultCommon.class);
    }

    @Override
    protected void onHttpCallback(int requestCode, BaseBean obj) {
        if (requestCode != 1024) return;
        hideLoading();
        ResultCommon result = (ResultCommon) obj;
        // A null result is treated as a failure and shows the generic fail text.
        if (result != null && result.getStatus() == 0) {
            SPUtils.saveWithUserId("wireless_auto_mode_" + mDevice.deviceType, mMethod);
            DialogUtil.showTips(mContext, getString(R.string.save_data_success));
        } else {
            // 没存上则回到原来的方式
            showMethod(SPUtils.getWithUserId("wireless_auto_mode_" + mDevice.deviceType, 2));
            DialogUtil.showTips(mContext, result == null ? getString(R.string.save_data_fail) : result.getMsg());
        }
    }
}
