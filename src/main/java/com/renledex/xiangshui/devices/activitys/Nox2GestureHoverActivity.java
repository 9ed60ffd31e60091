/*
 * Lets the user set the device's hover gesture to "music" or "invalid", sends the choice to the
 * device, then to the server, and closes. mSettingValue holds the pending choice and mGestureInfo
 * the confirmed one; any difference between them makes finish and saveConfig ask to save.
 * saveConfig checks the network, Bluetooth or Wi-Fi, and the device connection before it calls
 * gestrureSet. The device's 7004 reply updates mGestureInfo, posts request 1024 and rewrites the
 * cache; a successful 1024 reply stores the value per user and closes. The callback is registered
 * in init and unregistered in onDestroy.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.control.view.CircleTransform;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.Nox2GestureItem;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * nox2 悬浮设置
 */
public class Nox2GestureHoverActivity extends BaseNetActivity {


    /**
     * Read from the "extra_device" intent extra; init throws if it is absent.
     */
    private Device mDevice;
    private INoxManager mNoxManager;
    /**
     * 设置项的值
     */
    private String mSettingValue = "invalid";
    /**
     * The confirmed hover item. It is assigned in the first onResume, from the cache or from
     * defaults, and its value changes only after the device accepts a save.
     */
    private Nox2GestureItem mGestureInfo;

    /**
     * Key under which the saved hover value is stored per user after the server confirms it.
     */
    public static final String KEY_HOVER_SETTINGVALUE = "hover_seting_value";
    @InjectView(R.id.gesture_control_im_music_control)
    ImageView mImMusicControl;
    @InjectView(R.id.gesture_control_im_disable)
    ImageView mImDisable;
    @InjectView(R.id.iv_pic)
    ImageView mIvPic;


    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox2_gesture_float_setting);
        ButterKnife.inject(this);
        // The header's right button saves directly; it does not go through the change prompt in
        // finish.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                saveConfig();
            }
        });
        setRightSaveFunction();

        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        if (mDevice == null) {
            throw new RuntimeException("使用：" + TAG + "要传入Device");
        }
        mNoxManager = (INoxManager) DeviceManager.getManager(mContext, mDevice);
        mNoxManager.registCallBack(mCallback, TAG);
        // A connection is started early so that a later save can reach the device; saveConfig
        // still checks the state itself.
        if (!mNoxManager.isConnected()) {
            mNoxManager.connectDevice();
        }
        Picasso.with(this).load(R.drawable.device_pic_nox2_handstop).transform(new CircleTransform()).into(mIvPic);
    }

    @Override
    protected void onHttpCallback(int requestCode, BaseBean obj) {
        // 1024 is the server update request that is posted only after the device accepted the new
        // value.
        if (requestCode == 1024) {
            hideLoading();
            ResultCommon resultCommon = (ResultCommon) obj;
            // A null result only hides the loading view; no message is shown and the activity
            // stays open.
            if (resultCommon != null) {
                if (resultCommon.getStatus() == 0) {
                    DialogUtil.showTips(mContext, getString(R.string.save_data_success));
                   SPUtils.saveWithUserId(KEY_HOVER_SETTINGVALUE,mSettingValue);
                    // mGestureInfo already holds mSettingValue, set on the device's reply, so
                    // finish sees no change and closes without asking.
                    finish();
                } else {
                    DialogUtil.showTips(mContext, resultCommon.getMsg());
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loads the cached configuration once, so a resume (e.g. back from the Bluetooth prompt)
        // keeps the user's unsaved choice.
        if (mGestureInfo == null) initData();
    }

    /**
     * The whole gesture configuration. The device callback serializes it back into the cache after
     * a successful set.
     */
    Nox2Gesture mGesture;

    private void initData() {
        // The cached JSON is keyed by user and device type; Nox2GestureSettingActivity and this
        // activity's device callback write it.
        String gestureInfo = SPUtils.getWithUserIdAndDeviceType(mDevice.deviceType, "sp_key_gesture_info", "");
        if (!TextUtils.isEmpty(gestureInfo)) {
            mGesture = new Gson().fromJson(gestureInfo, Nox2Gesture.class);
            mGestureInfo = mGesture.getHover();
            String settingValue = mGestureInfo.getSettingValue();
            // Any value other than these two leaves both checkmarks and mSettingValue unchanged.
            switch (settingValue) {
                case "invalid":
                    selectDisable();
                    break;
                case "music":
                    selectMusicControl();
                    break;
            }
        }

        // With no cache, the default item is "music", the same as the selection made below, so
        // nothing counts as changed yet.
        if (mGestureInfo == null) {
            LogUtil.logTemp(TAG + "使用默认的手势配置");
            mGestureInfo = new Nox2GestureItem();
            mGesture = new Nox2Gesture();
            mGestureInfo.setDeviceId(mDevice.deviceId);
            mGestureInfo.setDeviceType(mDevice.deviceType);
            mGestureInfo.setUserId(GlobalInfo.user.getUserId());
            mGestureInfo.setSettingItem("hover");
            mGestureInfo.setSettingValue("music");
            mGesture.setHover(mGestureInfo);
            selectMusicControl();
        }
    }


    @OnClick({R.id.gesture_control_rl_disable, R.id.gesture_control_rl_music_control})
    @Override
    public void onClick(View v) {
        // Only the pending selection changes here; nothing is sent until saveConfig runs.
        switch (v.getId()) {
            case R.id.gesture_control_rl_disable:
                selectDisable();
                break;
            case R.id.gesture_control_rl_music_control:
                selectMusicControl();
                break;
        }
    }

    private void selectDisable() {
        mImMusicControl.setVisibility(View.GONE);
        mImDisable.setVisibility(View.VISIBLE);
        mSettingValue = "invalid";
    }

    private void selectMusicControl() {
        mImMusicControl.setVisibility(View.VISIBLE);
        mImDisable.setVisibility(View.GONE);
        mSettingValue = "music";
    }

    @Override
    public void finish() {

        // Any unsaved choice raises a prompt. "No save" calls the base finish directly, which
        // skips this check; "Save" runs saveConfig.
        if (!mSettingValue.equals(mGestureInfo.getSettingValue())) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.setBtnLeftName(getString(R.string.no_save));
            dialogBean.setBtnRightName(getString(R.string.save));
            dialogBean.setContent(getString(R.string.content_modify_save));
            DialogUtil.showUnifiedDialog(mContext, dialogBean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    Nox2GestureHoverActivity.super.finish();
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


    private void saveConfig() {
        // An unchanged value needs no save, and finish then closes at once because both values
        // match.
        if (this.mSettingValue.equals(mGestureInfo.getSettingValue())) {
            this.finish();
        } else if (!NetUtils.isNetworkConnected(mContext)) {
            // Without a network, the left button closes without saving and the right button runs
            // saveConfig again.
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    Nox2GestureHoverActivity.super.finish();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    saveConfig();
                    dialog.dismiss();
                }

                @Override
                public void onConfirm() {
                }

            });
        } else {
            //使能 蓝牙
            if (mDevice.deviceType != 12) {
                //蓝牙未开启时请求开启
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    // The save stops here and the user must save again. Because mGestureInfo is
                    // already set, the onResume that follows keeps the pending choice.
                    startActivityForResult(intent, 2457);
                    return;
                }
            } else {
                // For device type 12, the save continues only if the phone's current SSID equals
                // this stored name. On mobile data a no-Wi-Fi tip is shown. Other network types go
                // on to the connection check.
                String saveWifiName = SPUtils.getWithUserId("wifi_name12", "");
                if (NetUtils.isWifiConnected(this)) {
                    String curWifiName = DialogUtil.getWifiSsid(this);
                    if (!curWifiName.equals(saveWifiName)) {
                        hideLoading();
                        String tips = getString(R.string.noxw_different_wifi, saveWifiName);
                        DialogUtil.showWarningTips(this, tips, getString(R.string.confirm));
                        return;
                    }
                } else {
                    if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                        hideLoading();
                        DialogUtil.showNoWifiTips(this);
                        return;
                    }
                }
            }


            // Not connected at all: the connect-fail dialog; still connecting: the short tip.
            if (mNoxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
            } else {
                if (!mNoxManager.isConnected()) {
                    DialogUtil.showTips(mContext, R.string.device_no_connect);
                } else {
                    // A copy carries the new value; mGestureInfo takes it only once the device
                    // accepts it.
                    Nox2GestureItem item = new Gson().fromJson(new Gson().toJson(mGestureInfo), Nox2GestureItem.class);
                    item.setSettingValue(mSettingValue);
                    ArrayList<Nox2GestureItem> list = new ArrayList<>();
                    list.add(item);
                    // A one-item list carries only the hover setting; the device's answer arrives
                    // in mCallback as data type 7004.
                    mNoxManager.gestrureSet(list);
                    // The loading view stays until a failed 7004 reply or the 1024 server reply
                    // hides it.
                    showLoading();
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in init, so the manager stops calling back
        // into a destroyed activity.
        mNoxManager.unRegistCallBack(mCallback);
    }

    /**
     * Connection state changes are ignored; only the gesture-set reply is handled.
     */
    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String deviceId, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(final CallbackData data) {
            int dataType = data.getType();

            if (dataType == 7004) {
                // The handling is posted to mHandler, so the dialogs, the request and the cache
                // write run on that handler's thread rather than the callback's.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.isSuccess()) {
                            // Setting the confirmed value before the request lets finish close
                            // without a prompt once the 1024 reply arrives.
                            mGestureInfo.setSettingValue(mSettingValue);
                            HashMap<String, Object> params = new HashMap<>();
                            // seqid and the other identifiers come from the confirmed item, so the
                            // server updates the same setting record that was loaded.
                            params.put("seqid", mGestureInfo.getSeqid());
                            params.put("deviceId", mGestureInfo.getDeviceId());
                            params.put("deviceType", mGestureInfo.getDeviceType());
                            params.put("settingItem", mGestureInfo.getSettingItem());
                            params.put("settingValue", mSettingValue);
                            NetUtils.executPost(mContext, 1024, "/pro/config/device/setting/update", params, ResultCommon.class);
                            if(mGesture!=null){
                                String gestureInfo = new Gson().toJson(mGesture);
                                // The cache is rewritten as soon as the device accepts, before the
                                // server replies. It therefore matches the device even if the
                                // server update fails.
                                SPUtils.saveWithUserIdAndDeviceType(mDevice.deviceType,"sp_key_gesture_info",gestureInfo);
                            }

                        } else {
                            hideLoading();
                            DialogUtil.showTips(mContext, R.string.save_data_fail);
                        }
                    }
                });
            }
        }
    };
}
