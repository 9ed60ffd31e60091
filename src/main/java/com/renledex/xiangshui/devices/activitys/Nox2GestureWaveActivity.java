/*
 * Edits the wave gesture setting of the device passed as extra_device, with three mutually
 * exclusive choices. init binds views, registers mCallback with the device manager and connects if
 * needed, then initData loads the cached gesture JSON and checks the saved value. Row taps only
 * change mSettingValue; saveConfig checks network, Bluetooth or Wi-Fi and the connection before
 * sending one item to the device. The 7004 callback then updates the cache and posts to the
 * server, and the server's 1024 reply closes the page. finish intercepts leaving with an unsaved
 * choice.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * nox2 挥手设置: 切换音乐(music)、切换灯光颜色(scene)或无效(invalid)。
 * 先发给设备(7004)，成功后存到服务器和本地缓存 sp_key_gesture_info。
 */
public class Nox2GestureWaveActivity extends BaseNetActivity {
    /**
     * VALUES, ROWS and CHECKS are parallel arrays: index i ties a stored setting value to its
     * clickable row and its check mark, so all three must keep the same order and length.
     */
    private static final String[] VALUES = {"music", "scene", "invalid"};
    private static final int[] ROWS = {R.id.gesture_wave_rl_music, R.id.gesture_wave_rl_scene, R.id.gesture_wave_rl_disable};
    private static final int[] CHECKS = {R.id.gesture_wave_im_music, R.id.gesture_wave_im_scene, R.id.gesture_wave_im_disable};

    private Device mDevice;
    private INoxManager mNoxManager;
    /**
     * The whole cached gesture object; mGestureInfo is its wave entry, so changing mGestureInfo
     * and then serializing mGesture writes the new value into the cache.
     */
    private Nox2Gesture mGesture;
    /** 已保存的挥手设置 */
    private Nox2GestureItem mGestureInfo;
    /**
     * The value currently checked on screen; it differs from mGestureInfo's value exactly while
     * there are unsaved changes.
     */
    private String mSettingValue;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_wave_setting);
        ButterKnife.inject(this);
        mHeaderView.setTitle(getString(R.string.gesture_wave));
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                // The header's right button takes the same save path as the save button of the
                // unsaved-changes dialog.
                saveConfig();
            }
        });
        setRightSaveFunction();
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        // Without the Device the manager cannot be looked up, so the page fails at once.
        if (mDevice == null) {
            throw new RuntimeException("使用：" + TAG + "要传入Device");
        }
        mNoxManager = (INoxManager) DeviceManager.getManager(mContext, mDevice);
        // Registered under TAG here and removed in onDestroy; through it the page receives the
        // device's answer to gestrureSet.
        mNoxManager.registCallBack(mCallback, TAG);
        if (!mNoxManager.isConnected()) {
            mNoxManager.connectDevice();
        }
        initData();
    }

    /** 读缓存；没有挥手配置时默认切换音乐 */
    private void initData() {
        String gestureInfo = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
        // An empty cache gives a fresh Nox2Gesture whose wave entry is then built below.
        mGesture = TextUtils.isEmpty(gestureInfo) ? new Nox2Gesture() : new Gson().fromJson(gestureInfo, Nox2Gesture.class);
        mGestureInfo = mGesture.getWave();
        if (mGestureInfo == null) {
            mGestureInfo = new Nox2GestureItem();
            mGestureInfo.setDeviceId(mDevice.deviceId);
            mGestureInfo.setDeviceType(mDevice.deviceType);
            mGestureInfo.setUserId(GlobalInfo.user.getUserId());
            mGestureInfo.setSettingItem("wave");
            mGestureInfo.setSettingValue("music");
            mGesture.setWave(mGestureInfo);
        }
        select(mGestureInfo.getSettingValue());
    }

    /**
     * Records the choice and shows only the check mark whose VALUES entry equals it; a value not
     * in VALUES hides all three marks.
     */
    private void select(String value) {
        mSettingValue = value;
        for (int i = 0; i < VALUES.length; i++) {
            findViewById(CHECKS[i]).setVisibility(VALUES[i].equals(value) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            // Taps only change the selection; nothing is sent until saveConfig runs.
            if (v.getId() == ROWS[i]) select(VALUES[i]);
        }
    }

    @Override
    public void finish() {
        // Leaving with a selection that differs from the saved value asks whether to save. Save
        // runs saveConfig, which closes the page only after the server confirms; not saving calls
        // the super finish directly, so this check is not run again.
        if (mGestureInfo != null && !mSettingValue.equals(mGestureInfo.getSettingValue())) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.setBtnLeftName(getString(R.string.no_save));
            dialogBean.setBtnRightName(getString(R.string.save));
            dialogBean.setContent(getString(R.string.content_modify_save));
            DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    Nox2GestureWaveActivity.super.finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    saveConfig();
                }
            });
        } else {
            super.finish();
        }
    }

    /** 网络、蓝牙(12 为同一 Wi-Fi)和连接都好时才发给设备 */
    private void saveConfig() {
        // An unchanged selection needs no send; since the values match, finish closes without the
        // dialog.
        if (mSettingValue.equals(mGestureInfo.getSettingValue())) {
            finish();
        } else if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
        } else if (mDevice.deviceType != 12 && !BluetoothUtil.isBluetoothEnabled()) {
            // Asks the system to turn Bluetooth on, with request code 2457; nothing is sent on
            // this path.
            startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2457);
        } else if (mDevice.deviceType == 12 && Nox2WManager.checkNoxWSsid(this, mDevice.deviceType)) {
            // 提示已由 checkNoxWSsid 弹出
        } else if (!mNoxManager.isConnected()) {
            // Reached only when the earlier checks passed but the manager is not connected.
            DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
        } else {
            // A copy made by a Gson round trip carries the new value to the device, so
            // mGestureInfo keeps the saved value until the device accepts; if the device refuses,
            // the page still counts as unsaved.
            Nox2GestureItem item = new Gson().fromJson(new Gson().toJson(mGestureInfo), Nox2GestureItem.class);
            item.setSettingValue(mSettingValue);
            ArrayList<Nox2GestureItem> list = new ArrayList<>();
            list.add(item);
            // The loading indicator stays until the 7004 answer fails or the server answers
            // request 1024.
            showLoading();
            mNoxManager.gestrureSet(list);
        }
    }

    @Override
    protected void onHttpCallback(int requestCode, BaseBean obj) {
        // Only request 1024, the server save posted from mCallback, is handled here; status 0
        // counts as success.
        if (requestCode == 1024) {
            hideLoading();
            ResultCommon result = (ResultCommon) obj;
            if (result != null && result.getStatus() == 0) {
                DialogUtil.showTips(mContext, getString(R.string.save_data_success));
                // By now mGestureInfo holds mSettingValue, so finish closes without the
                // unsaved-changes dialog.
                finish();
            } else {
                // A null result shows the generic failure text, otherwise the server's message;
                // the local cache already holds the new value either way.
                DialogUtil.showTips(mContext, result == null ? getString(R.string.save_data_fail) : result.getMsg());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the manager from calling back into a destroyed page.
        mNoxManager.unRegistCallBack(mCallback);
    }

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String deviceId, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(final CallbackData data) {
            // Only type 7004, the answer to gestrureSet, is handled; the work touches views and
            // the page's fields, so it is posted to mHandler.
            if (data.getType() != 7004) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!data.isSuccess()) {
                        hideLoading();
                        DialogUtil.showTips(mContext, R.string.save_data_fail);
                        return;
                    }
                    // 设备已接受，记下新值再存服务器
                    mGestureInfo.setSettingValue(mSettingValue);
                    // The cache is written before the server call, so device and local cache agree
                    // even if the post fails.
                    SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", new Gson().toJson(mGesture));
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("seqid", mGestureInfo.getSeqid());
                    params.put("deviceId", mGestureInfo.getDeviceId());
                    params.put("deviceType", mGestureInfo.getDeviceType());
                    params.put("settingItem", mGestureInfo.getSettingItem());
                    params.put("settingValue", mSettingValue);
                    NetUtils.executPost(mContext, 1024, WebUrlConfig.NOX2_GESTURE_INFO_SET, params, ResultCommon.class);
                }
            });
        }
    };
}
