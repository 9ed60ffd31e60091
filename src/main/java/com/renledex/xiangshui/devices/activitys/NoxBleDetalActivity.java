/*
 * Shows and drives the settings screen for one device chosen by the intent. `initData` resolves
 * the device and its small-light config, and `initUI` shows or hides rows by device type. Each
 * `onResume` refreshes the rows and registers a connection callback, which `onPause` unregisters.
 * Clicks go through one `onClick` switch, either to screens for firmware, alarms, Wi-Fi, gestures
 * and light timing, or to two background tasks. `UnBindTask2` unbinds the device on the server,
 * reloads device and scene data, clears local settings and finishes the screen. `SyncLogTask`
 * downloads two log files from the device's saved IP.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.control.activity.AromaLightTimingOpenActivity;
import com.renledex.xiangshui.control.activity.SmallNightLightActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.ClockListActivity;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoxBleDetalActivity extends BaseActivity {
    /**
     * Request code for the small night light screen. `onActivityResult` matches it to read the
     * light config that screen returns.
     */
    private static final int REQ_SMALL_LIGHT_SET = 1021;
    /**
     * Set by `initManager` when it has to start a connection, so the next CONNECTED callback
     * refreshes the version row once. A DISCONNECT clears the flag without a refresh.
     */
    private boolean mConnectedUpdateVersion;
    private INoxManager mINoxManager;
    /**
     * Read in `onResume` with a default of 2. Any value other than 1 or 2 leaves the wireless-mode
     * subtitle null.
     */
    int method;//1,表示蓝牙，2表示DLAN
    @InjectView(R.id.nox_setting2_si_fireware_ver)
    SettingItem mSiFirewareVer;

    @InjectView(R.id.nox_setting2_si_device_id)
    SettingItem mSiDeviceId;

    @InjectView(R.id.nox_setting2_si_alarm)
    SettingItem mSiAlarm;

    @InjectView(R.id.nox_setting2_si_wireless_auto)
    SettingItem mWirelessAuto;
    @InjectView(R.id.nox_setting2_si_restore_factory)
    SettingItem mRestoreFactory;

    @InjectView(R.id.nox_setting2_si_mac_address)
    SettingItem mMacID;

    @InjectView(R.id.sa_last_time)
    SettingItem mSaLastTime;

    @InjectView(R.id.nox_setting2_si_changewifi)
    RelativeLayout mSiChangeWifi;

    @InjectView(R.id.sa_timing_open)
    SettingItem mSaTimingOpen;
    @InjectView(R.id.nox_setting_si_smalllight)
    SettingItem mSiSmallLight;
    @InjectView(R.id.nox_setting_si_gesture_control)
    SettingItem mSiGestureControl;
    @InjectView(R.id.nox_setting2_tv_delete)
    TextView mTvDelete;
    @InjectView(R.id.tv_wifi)
    TextView mTvWifi;

    /**
     * `mDevice` and `nox` come from the same `user.getDevice(deviceType)` lookup in `initData`,
     * cast to `BleDevice` and `Nox` respectively.
     */
    private BleDevice mDevice;
    private Nox nox;
    /**
     * Connection state handling is posted with `runOnUiThread` because `updateVersionInfo` writes
     * to views. `onDataCallback` is left empty, so only state changes matter here.
     */
    private BaseCallback baseCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager manager, String deviceId, final CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The flag is cleared before refreshing, so only the first connect after
                    // `initManager` started one triggers a refresh. Later reconnects leave the row
                    // as it is.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedUpdateVersion) {
                            mConnectedUpdateVersion = false;
                            updateVersionInfo();
                        }
                    }
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (mConnectedUpdateVersion) {
                            mConnectedUpdateVersion = false;
                        }
                    }
                }

            });

        }

        @Override
        public void onDataCallback(CallbackData data) {

        }
    };
    private Handler handler = new Handler();
    private int timeOut = 35000;
    private NoxLight smallLight;
    private String wifiName;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_nox_ble_setting);
        ButterKnife.inject(this);
        initData();
        initUI();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.eThrowable(
                TAG,
                "onActivityResult============ resultCode:"
                        + resultCode
                        + "requestCode:"
                        + requestCode);
        // Only a RESULT_OK return from the light screen replaces `smallLight` with the serialized
        // config in its extra. A cancelled screen keeps the old config on display.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SMALL_LIGHT_SET) {
                smallLight = (NoxLight) data.getSerializableExtra("extra_light_config");
                setSmallLightTime();
            }
        }
    }

    public void initData() {
        // The intent's device only supplies `deviceType` and `deviceId`. The live device objects
        // are fetched from the global user by type.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        deviceType = device.deviceType;
        mDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
        // Uses the same scene id 100 that `canUnbind` and `UnBindTask2` use. `UnBindTask2`
        // compares this value with `deviceType`.
        sleepSceneHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        nox = (Nox) GlobalInfo.user.getDevice(deviceType);
        // No small-light config is loaded when `nox` is null or the type is a Nox SA. `smallLight`
        // then stays null, and `setSmallLightTime` returns without changing the subtitle.
        if (nox == null || DeviceType.isNoxSa(deviceType)) {
            return;
        } else {
            smallLight = nox.smallLight;
            // Falls back to the JSON cached per device id under `_key_small_light_config`, the
            // same key `UnBindTask2` writes after fetching configs. When nothing was cached, an
            // empty string is parsed.
            if (smallLight == null) {
                String cfg = SPUtils.getWithUserId(device.deviceId + "_key_small_light_config", "");
                smallLight = JsonParser.parseNoxLightConfig(cfg);
            }
        }

    }

    private void initUI() {
        mHeaderView.setTitle(SleepUtil.getProductName(deviceType));
        mMacID.setSubTitle(nox.address);
        mMacID.setAccessory(0);
        // Types 23 and 24 show the work-time and timed-opening rows instead of the small light
        // row. Every other type shows only the small light row of these three.
        if (deviceType == 23 || deviceType == 24) {
            mSaLastTime.setTitle(getString(R.string.sa_work_time));
            mSaLastTime.setVisibility(View.VISIBLE);
            mSaTimingOpen.setVisibility(View.VISIBLE);
            mSiSmallLight.setVisibility(View.GONE);
        } else {
            mSaLastTime.setVisibility(View.GONE);
            mSaTimingOpen.setVisibility(View.GONE);
            mSiSmallLight.setVisibility(View.VISIBLE);
        }
        // These rules apply in order. Every type except 12 first hides Wi-Fi change, wireless
        // mode, factory reset and MAC. Types 23 and 24 then turn some rows back on. For example,
        // type 23 ends with Wi-Fi change, reset and MAC visible but wireless mode hidden, while
        // type 24 shows only reset.
        if (deviceType != 12) {
            mSiChangeWifi.setVisibility(View.GONE);
            mWirelessAuto.setVisibility(View.GONE);
            mRestoreFactory.setVisibility(View.GONE);
            mMacID.setVisibility(View.GONE);
        }
        if (deviceType == 23) {
            mSiChangeWifi.setVisibility(View.VISIBLE);
            mRestoreFactory.setVisibility(View.VISIBLE);
            mMacID.setVisibility(View.VISIBLE);
        } else if (deviceType == 24) {
            mSiChangeWifi.setVisibility(View.GONE);
            mRestoreFactory.setVisibility(View.VISIBLE);
            mMacID.setVisibility(View.GONE);
        }

        // Gesture control is offered only for types 11 and 12.
        if (deviceType == 11 || deviceType == 12) {
            mSiGestureControl.setVisibility(View.VISIBLE);
        } else {
            mSiGestureControl.setVisibility(View.GONE);
        }
        setSmallLightTime();
    }

    /**
     * Shows `smallLight` as a time range when `lightFlag` is 1, and the off string otherwise; a
     * null `smallLight` changes nothing. In 24-hour mode both ends use `formatMinute`. In 12-hour
     * mode each end is `getHour12(hour)`, a colon, the minute formatted by `DF_2`, and an am or pm
     * string chosen by `TimeUtill.isAM`.
     */
    private void setSmallLightTime() {
        if (smallLight == null) {
            return;
        }
        if (smallLight.lightFlag == 1) {
            String time = "";
            if (TimeUtill.HourIs24()) {
                time = TimeUtill.formatMinute(smallLight.startHour, smallLight.startMinute) + "-" + TimeUtill.formatMinute(smallLight.endHour, smallLight.endMinute);
            } else {
                String start = TimeUtill.isAM(smallLight.startHour, smallLight.startMinute) ? getString(R.string.am) : getString(R.string.pm);
                String end = TimeUtill.isAM(smallLight.endHour, smallLight.endMinute) ? getString(R.string.am) : getString(R.string.pm);
                time = (TimeUtill.getHour12(smallLight.startHour) + ":" + (StringUtil.DF_2.format(smallLight.startMinute) + start + "-" + TimeUtill.getHour12(smallLight.endHour) + ":" + StringUtil.DF_2.format(smallLight.endMinute) + end));
            }
            mSiSmallLight.setSubTitle(time);
        } else {
            mSiSmallLight.setSubTitle(getResources().getString(R.string.sleep_remind_off));
        }
    }

    /**
     * Gets the manager for `mDevice` and registers the callback under `TAG`. It starts a
     * connection only when not already CONNECTED, and then arms `mConnectedUpdateVersion`. This
     * runs on every `onResume` and is paired with `unInitManager` in `onPause`.
     */
    private void initManager() {
        mINoxManager = (INoxManager) DeviceManager.getManager(this, mDevice);
        mINoxManager.registCallBack(baseCallback, TAG);
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            mINoxManager.connectDevice();
            mConnectedUpdateVersion = true;
        }
    }

    /**
     * The null check covers `onPause` running before any manager was obtained. The manager is only
     * unregistered here; `release` is called only by `UnBindTask2` after a successful unbind.
     */
    private void unInitManager() {
        if (mINoxManager != null) {
            mINoxManager.unRegistCallBack(baseCallback);
        }
    }

    @OnClick({R.id.nox_setting2_si_fireware_ver, R.id.nox_setting2_si_questions, R.id.nox_setting2_si_alarm,
            R.id.nox_setting2_si_changewifi, R.id.nox_setting2_si_wireless_auto, R.id.nox_setting2_si_restore_factory, R.id.nox_setting2_tv_delete,
            R.id.sa_last_time, R.id.nox_setting_si_smalllight, R.id.nox_setting_si_gesture_control, R.id.sa_timing_open, R.id.nox_sync_log})
    @Override
    public void onClick(View v) {
        // Every id handled here must also appear in the `@OnClick` list and in the injector, or
        // clicks on it never arrive. Log sync starts a task directly instead of opening a screen.
        switch (v.getId()) {
            case R.id.nox_setting2_si_fireware_ver:
                toUpdate();
                break;
            case R.id.nox_setting2_si_questions:
                toQuestions();
                break;
            case R.id.nox_setting2_si_alarm:
                setAlarm();
                break;
            case R.id.nox_setting2_si_changewifi:
                changeWifi();
                break;
            case R.id.nox_setting2_si_restore_factory:
                restoreFactorySet();
                break;
            case R.id.nox_setting2_si_wireless_auto:
                wirelessSet();
                break;
            case R.id.nox_setting2_tv_delete:
                deleteDevice();
                break;
            case R.id.nox_setting_si_gesture_control:
                gestureControl();
                break;
            case R.id.sa_timing_open:
                aromaTimeOpenList();
                break;
            case R.id.nox_setting_si_smalllight:
                smallLightSetting();
                break;
            case R.id.sa_last_time:
                saAromaLastTime();
                break;
            case R.id.nox_sync_log:
                new SyncLogTask(mContext).execute();
                break;
        }
    }

    private void smallLightSetting() {
        Intent it = new Intent(this, SmallNightLightActivity.class);
        it.putExtra("extra_device_type", deviceType);
        // Opened for a result so that `onActivityResult` can pick up the edited light config and
        // refresh the subtitle.
        startActivityForResult(it,REQ_SMALL_LIGHT_SET);
    }

    private void aromaTimeOpenList() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        startActivityWithBundle(AromaLightTimingOpenActivity.class, bundle);
    }

    private void saAromaLastTime() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        startActivityWithBundle(AromaManagerActivity.class, bundle);
    }


    private void wirelessSet() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        startActivityWithBundle(WirelessAudioModeActivity.class, bundle);
    }

    private void restoreFactorySet() {
        // Records where the add-device flow started, the same value `changeWifi` stores. `commit`
        // writes synchronously, so the value is stored before the next screen starts.
        mSp.edit().putString("add_device_from_key", "add_device_from_nox2w_detail").commit();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        startActivityWithBundle(RestoreFactorySettingsActivity.class, bundle);
    }

    private void changeWifi() {

        // Saves the Wi-Fi name shown now as the previous name. `onResume` shows it instead of
        // `wifi_name` when `wifi_name_change_result` is false.
        SPUtils.saveWithUserId("device_pre_wifi_name" + deviceType, wifiName);
        mSp.edit().putString("add_device_from_key", "add_device_from_nox2w_detail").commit();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        bundle.putString("extra_from", TAG);
        startActivityWithBundle(Nox2WConfigurationActivity.class, bundle);
    }

    private void deleteDevice() {
        // Unbinding is refused with a warning while `canUnbind` is false. Otherwise a bottom
        // dialog asks for confirmation, and only its confirm button starts `UnBindTask2` on
        // `mDevice`.
        if (canUnbind()) {
            CommonDialog accountDialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1f);
            Window window = accountDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            accountDialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dialog, View view) {
                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            UnBindTask2 task = new UnBindTask2(NoxBleDetalActivity.this, mDevice);
                            task.execute();

                        }
                    });
                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The unbind tips text gets the app name filled in by `appNamePlaceHolder`
                    // before it is shown as the dialog title.
                    String tips = getString(R.string.unbind_device_tips);
                    tips = SleepUtil.appNamePlaceHolder(NoxBleDetalActivity.this, tips);
                    ((TextView) view.findViewById(R.id.dialog_exit_title)).setText(tips);
                    ((TextView) view.findViewById(R.id.dialog_exit_confirm)).setText(getString(R.string.delete_device));
                }
            });
            accountDialog.show();
        } else {
            DialogUtil.showWarningType(this, getString(R.string.can_not_be_delete), getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }

    }

    /**
     * Assumes scene 100 exists; when SceneUtils.getDevice finds no aid device, unbinding is
     * allowed.
     */
    private boolean canUnbind() {
        SceneSleep scene = (SceneSleep) SceneUtils.getScene(100);
        String sleepAidDeviceId = scene.getSleepAidDeviceId();
        Device device = SceneUtils.getDevice(sleepAidDeviceId);
        // Returns false only when the scene's aid device has this device's id and `GlobalInfo`
        // reports the scene as running. A different aid device allows the unbind.
        if (device != null && mDevice.deviceId.equals(device.deviceId)) {
            //如果是一样的，那么判断是否正在进行情景模式
            if (GlobalInfo.getSceneStatus()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set in `initData` from the intent's device. It drives row visibility, the version lookup and
     * the per-type preference keys such as `wifi_name`.
     */
    private short deviceType;
    private short sleepSceneHelperDeviceType;//睡眠助手设备类型
    private void toQuestions() {
        SleepUtil.go2CommonQuestionWeb(this, deviceType);
    }

    private void gestureControl() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_device", mDevice);
        startActivityWithBundle(Nox2GestureSettingActivity.class, bundle);
    }

    private void setAlarm() {
        startActivity(new Intent(this, ClockListActivity.class));
    }

    /**
     * Opens the firmware screen with the cached version info for `mDevice`'s type. `need_to_hide`
     * is given the same value as `have_new_version`.
     */
    private void toUpdate() {
        //升级界面
        VersionInfo version = GlobalInfo.getDeviceVersion(mDevice.deviceType);
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", mDevice);
        intent.putExtra("current_version", version.curVerCode);
        intent.putExtra("new_version", version.newVerCode);
        intent.putExtra("have_new_version", version.hasNewVersion());
        intent.putExtra("new_version_tips", version.updateInfo);
        intent.putExtra("need_to_hide", version.hasNewVersion());
        startActivity4I(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default of 2 means the DLAN label shows until another mode has been saved for this
        // device type.
        method = SPUtils.getWithUserId("wireless_auto_mode_" + mDevice.deviceType, 2);
        String value = null;
        if (method == 1) {
            value = getString(R.string.wirless_method_bluetooth);
        } else if (method == 2) {
            value = getString(R.string.wirless_method_dlan);
        } else {
            value = null;
        }
        mWirelessAuto.setSubTitle(value);
        // Each resume re-registers the callback and may start a connection. `updateVersionInfo`
        // runs right away, so the row shows cached info without waiting for the connection.
        initManager();
        updateVersionInfo();
        mSiDeviceId.setSubTitle(mDevice.deviceName);
        wifiName = SPUtils.getWithUserId("wifi_name" + deviceType, "");
        String preWifiName = SPUtils.getWithUserId("device_pre_wifi_name" + deviceType, "");
        // When the last Wi-Fi change is recorded as false, the label shows the name saved before
        // the change. The default of true shows the current `wifi_name`.
        Boolean preName = SPUtils.getWithUserId("wifi_name_change_result" + deviceType, true);
        mTvWifi.setText(preName ? wifiName : preWifiName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops connection callbacks from reaching this activity while it is
        // paused. `onResume` registers again.
        unInitManager();
    }

    /**
     * There are three outcomes. A newer version shows the update text in COLOR_2. Otherwise, a
     * positive `curVerCode` shows `curVerName` in COLOR_4, prefixed with "V" only for type 24, so
     * "1.2" becomes "V1.2". A code of 0 or less shows the not-connected text with the nox2 name.
     */
    private void updateVersionInfo() {
        VersionInfo version = GlobalInfo.getDeviceVersion(deviceType);
        if (version.hasNewVersion()) {
            mSiFirewareVer.setSubTitle(getString(R.string.have_new_update));
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        } else {
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_4));
            if (version.curVerCode > 0) {
                if (deviceType != 24) {
                    mSiFirewareVer.setSubTitle("" + version.curVerName);
                } else {
                    mSiFirewareVer.setSubTitle("V" + version.curVerName);
                }
            } else {
                mSiFirewareVer.setSubTitle(String.format(getString(R.string.not_connect),
                        getString(R.string.nox2)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the injected view fields through `NoxBleDetalActivity$$ViewInjector.reset`.
        ButterKnife.reset(this);
    }

    /**
     * Unbinds the given device, which is `mDevice` from the dialog, and on success clears local
     * state and closes the screen. `isSleepHelperDevice` is computed at construction, before the
     * unbind changes the scene.
     */
    public class UnBindTask2 extends BaseTask<Void, Void, Boolean> {
        Device device;
        Context context;
        boolean isSleepHelperDevice;
        String errMsg;

        UnBindTask2(Context context, Device device) {
            super(context);
            this.context = context;
            this.device = device;

            isSleepHelperDevice = SceneUtils.getSleepHelpDeviceType(100) == device.deviceType;
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //解绑设备
                HashMap<String, Object> m2 = new HashMap<>();
                // Sends `deviceType` as a string plus `deviceId`. A null response skips all later
                // steps and returns false with no `errMsg`.
                m2.put("deviceType", String.valueOf(device.deviceType));
                m2.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, m2);
                LogUtil.log(TAG + " unbind res:" + res);
                if (res != null) {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.optInt("status");
                    // Status 0 means success. Any other status keeps the server's `msg` for the
                    // failure dialog.
                    if (status == 0) {
                        GlobalInfo.getDeviceVersion(device.deviceType).curVerCode = 0;//当前版本号置为0
                        // This compares the activity's `deviceType` with the type saved in
                        // `initData`, not the task device's type. On a match, scene 100 loses its
                        // aid device (type -1) and its alarm device, and the updated scene is
                        // posted.
                        if (deviceType == sleepSceneHelperDeviceType) {
                            //删除模式中的云端绑定
                            SceneBase sceneSleep = SceneUtils.getScene(100);
                            sceneSleep.changeSleepAidDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                            sceneSleep.removeAlarmDevice();
                            m2 = new HashMap<>();
                            m2.put("scene", SceneUtils.toJson(sceneSleep));
                            NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, m2);
                        }
                        // Reloads the full device list, caches it under `deviceInfo` and re-parses
                        // it into `GlobalInfo.user`. An empty response or a nonzero status skips
                        // the light configs.
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.log(TAG + " deviceRes:" + deviceRes);
                        if (!TextUtils.isEmpty(deviceRes)) {
                            jsonObject = new JSONObject(deviceRes);
                            status = jsonObject.optInt("status");
                            if (status == 0) {
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                String deviceInfo = "";
                                if (jsonArray != null) {
                                    deviceInfo = jsonArray.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                                JsonParser.parseDeviceInfo(deviceInfo, false);
                                int size = GlobalInfo.user.getDevices().size();
                                // Only types 2, 11 and 12 fetch a small light config; other types
                                // continue to the next device. Each result is parsed onto the
                                // `Nox` and cached, with null stored as an empty string. The
                                // loop's local `device` hides the task field only inside the loop.
                                for (int i = 0; i < size; i++) {
                                    Device device = GlobalInfo.user.getDevices().get(i);
                                    //遍历设备取得小夜灯信息
                                    short type = device.deviceType;
                                    switch (type) {
                                        case 2:
                                        case 11:
                                        case 12:
                                            //其他类型的设备不需要获取小夜灯配置
                                            break;
                                        default:
                                            continue;
                                    }
                                    m2 = new HashMap<>();
                                    m2.put("deviceId", device.deviceId);
                                    String result = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, m2);
                                    LogUtil.log(TAG + " device:" + device + ",config:" + result);
                                    Nox nox = (Nox) device;
                                    nox.smallLight = JsonParser.parseNoxLightConfig(result);
                                    SPUtils.saveWithUserId(device.deviceId + "_key_small_light_config",
                                            result == null ? "" : result);
                                }
                            }
                        }
                        // Scenes are reloaded whatever the device-list outcome. The volume of the
                        // first sleep helper config is then saved again under a global key.
                        String sceneRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                        LogUtil.log(TAG + " sceneRes:" + sceneRes);
                        SceneUtils.parseSceneInfos(sceneRes);
                        //睡眠助手音量使用第一个模式的音量,解绑的时候重新存入一次
                        if (User.sleepHelperConfigs.size() > 0) {
                            //睡眠助手的配置
                            SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                        }

                        //删除本地监测配置
                        AutoStartHelper.deleteMonitorConfigLocal(device.deviceType);
                        //删除情景宗本地配置
                        SPUtils.removeWithUserId("sp_sleep_configs" + deviceType);
                        // True is returned only after all cleanup steps. A `JSONException` at any
                        // step falls through to false.
                        return true;
                    } else {
                        errMsg = jsonObject.optString("msg");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            hideLoading();
            if (aBoolean) {
                SleepUtil.initGuideDialogSp(device);
                // For a sleep helper device this broadcasts the album-list change. For types 12
                // and 23 it also clears the music-running flag.
                if (isSleepHelperDevice) {
                    Intent intent = new Intent("action_home_fragment_album_list_changed");
                    sendBroadcast(intent);
                    //关闭循环播放
                    if (device.deviceType == 12
                            || device.deviceType == 23) {
                        GlobalInfo.mIsMuiscRunnging = false;
                    }
                }
                // A `Nox2WManager` is stopped with `connectStop` before the shared `release` call.
                if (mINoxManager instanceof Nox2WManager) {
                    Nox2WManager manager = (Nox2WManager) mINoxManager;
                    if (manager != null) {
                        manager.connectStop();
                    }
                }
                mINoxManager.release();
                // `deleteAlarm` and `alarmDeleteLocalByType` use the activity's `deviceType`,
                // while the gesture and SAWB removals use the task device's type.
                GlobalInfo.user.deleteAlarm(deviceType);
                //解绑的时候清除手势信息
                SPUtils.removeWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info");
                //清除保存sawb自动配网信息
                SPUtils.removeSAWBDeviceInfos(device.deviceType);
                //删除本地该类型设备的闹钟
                AlarmUtils.alarmDeleteLocalByType(deviceType);
                //没有设备时清除首次点击睡眠助手标记
                if (GlobalInfo.user.getDeviceCount() == 0) {
                    // When no devices remain, the first-click and add-new-device scene flags are
                    // reset to false.
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    editor.commit();
                }
                //finish跳转
                finish();
            } else {
                //解绑失败的提示框
                if (TextUtils.isEmpty(errMsg)) {
                    // Falls back to the generic `unbind_fail` text when the server sent no message
                    // or the request never got a status.
                    errMsg = getString(R.string.unbind_fail);
                }
                DialogUtil.showTips(context, errMsg);
            }
        }
    }

    // 同步Log
    private class SyncLogTask extends BaseTask<Void, Void, Boolean> {

        public SyncLogTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a saved device IP nothing is fetched and the task reports failure.
            String ip = SPUtils.getWithUserId("key_nox2w_ip", "");
            if( !TextUtils.isEmpty(ip) ) {
                String stdout = "http://" + ip + "/stdout.log";
                String stderr = "http://" + ip + "/stderr.log";
                // The timestamp pattern names each saved file "stderr_", then year through second
                // joined by underscores, then ".log".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

                HttpURLConnection connection = null;
                try {
                    // `stdout.log` is only written to the app log, never saved, and its status
                    // does not affect the result.
                    connection = (HttpURLConnection) new URL(stdout).openConnection();
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        // The body is read as GBK text line by line, and each line is appended
                        // with a trailing newline.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        String stdoutRes = sb.toString();
                        LogUtil.log(TAG + " sync log stdoutRes:" + stdoutRes);
                    }

                    // The same `connection` variable is reused for `stderr.log`. Its text is
                    // logged and also written to a timestamped file by `LogUtil.saveLog`.
                    connection = (HttpURLConnection) new URL(stderr).openConnection();
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
                        StringBuffer sb = new StringBuffer();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                            sb.append("\n");
                        }
                        String stderrRes = sb.toString();
                        LogUtil.log(TAG + " sync log stderrRes:" + stderrRes);

                        LogUtil.saveLog("stderr_" + sdf.format(new Date()) + ".log", stderrRes);
                    }
                    // Success means the stderr log, the one that is saved, was fetched.
                    return connection.getResponseCode() == HttpURLConnection.HTTP_OK;

                } catch (IOException e) {
                    // An `IOException` from either request ends with false after the `finally`
                    // block.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loader and dialogs are touched only if `mContext` is still alive, since the
            // activity may have closed during the download.
            if (ActivityUtil.isActivityAlive(mContext)) {
                hideLoading();
                if (result) {
                    DialogUtil.showTips(mContext, R.string.sync_log_success);
                } else {
                    DialogUtil.showTips(mContext, R.string.sync_log_fail);
                }
            }
        }
    }
}
