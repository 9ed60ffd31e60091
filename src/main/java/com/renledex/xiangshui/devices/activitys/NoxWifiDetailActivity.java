/*
 * Shows and edits the settings of one Nox device reached over Wi-Fi: firmware, MAC address, name,
 * network, timed sleep, night light, help and unbinding. init inflates the layout and binds views,
 * initData resolves the Nox, its clock-sleep and light settings and its manager, then initUI fills
 * the title and both time summaries. onResume refreshes version, name, address and Wi-Fi text on
 * every return. Clicks open other screens, two for a result that onActivityResult writes back, or
 * start UnBindTask, which talks to the server off the main thread and closes the screen on
 * success.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.renledex.xiangshui.control.activity.SmallNightLightActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoxWifiDetailActivity extends BaseActivity {
    public static final String EXTRA_LAST_POSITION = "extra_last_position";
    public static final int STATUS_BACK_SETTING = 20;

    /**
     * Copied from the device in the intent; it keys the version info, the product title, the Wi-Fi
     * name and sleep-config preferences, and the extras sent to child screens.
     */
    private short deviceType;//设备类型

    @InjectView(R.id.nox_setting_si_fireware_ver)
    SettingItem mSiFirewareVer;
    @InjectView(R.id.nox_setting_si_mac_address)
    SettingItem nox_setting_si_mac_address;
    @InjectView(R.id.nox_setting_si_device_id)
    SettingItem mSiDeviceId;
    @InjectView(R.id.nox_setting_si_clock_sleep)
    SettingItem mSiClockSleep;
    @InjectView(R.id.nox_setting_si_smalllight)
    SettingItem mSiSmallLight;
    @InjectView(R.id.nox_setting_switch_wifi)  //切换wifi
    RelativeLayout mSwitchWifi;
    @InjectView(R.id.nox_setting_tv_delete)   //解除绑定
    TextView mTvDelete;
    @InjectView(R.id.tv_wifi)    //显示wifi名称
    TextView mTvWifi;

    /**
     * Prefers the user's stored device of this type over the serialized copy in the intent, so
     * settings held by the shared user object are the ones shown.
     */
    private Nox nox;
    private NoxClockSleep noxClockSleep;
    /**
     * Filled from the Nox's own light; when that is null, from the config saved per device id.
     * setSmallLightTime returns early while it is null.
     */
    private NoxLight smallLight;//小夜灯
    /**
     * Device type of scene 100's sleep helper, read once in initData; UnBindTask compares it with
     * deviceType to decide whether that scene must be cleared on the server.
     */
    private short sleepHelperDeviceType;//睡眠助手设备类型

    /**
     * Manager for the shown Nox, obtained in initData and released after a successful unbind.
     */
    private INoxManager mINoxManager;

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: the layout must exist before injection, and initData must resolve nox and
        // its settings before initUI formats them.
        setContentView(R.layout.activity_device_nox_setting);
        ButterKnife.inject(this);
        initData();
        initUI();
    }

    @Override
    @OnClick({R.id.nox_setting_si_fireware_ver, R.id.nox_setting_si_smalllight,
            R.id.nox_setting_tv_delete, R.id.nox_setting_switch_wifi,
            R.id.nox_setting_si_clock_sleep, R.id.nox_setting_si_questions})
    public void onClick(View view) {
        // One handler serves every clickable item; its cases must stay in step with the ids listed
        // in @OnClick and bound by the view injector.
        switch (view.getId()) {
            case R.id.nox_setting_si_fireware_ver: {
                toUpdate();//进入更新页面
                break;
            }
            case R.id.nox_setting_si_clock_sleep: {
                toClockSleepActivity();//进入定时入睡设定
                break;
            }
            case R.id.nox_setting_switch_wifi: {
                toChangeWifi();//切换wifi页面
                break;
            }
            case R.id.nox_setting_si_smalllight: {
                smallLightSetting();//小夜灯设定
                break;
            }
            case R.id.nox_setting_tv_delete: {
                deleteDevice();//解除绑定
                break;
            }
            case R.id.nox_setting_si_questions: {
                toQuestions();//进入常见问题
                break;
            }
        }
    }

    /**
     * 小夜灯设置
     */
    private void smallLightSetting() {
        // Request code 1021 pairs with onActivityResult, which reads the new light config back
        // under extra_light_config.
        Intent intent = new Intent(this, SmallNightLightActivity.class);
        intent.putExtra("extra_device_type", deviceType);
        startActivityForResult(intent, 1021);
    }

    /**
     * 解除绑定
     */
    private void deleteDevice() {
        // Unbinding is refused while this Nox is scene 100's sleep-aid device and a scene is
        // running; the user then only sees a warning.
        boolean can = canUnbind();
        if (can) {
            CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.common_dialog_style);
            dialog.setMethod(new CommonDialog.Method() {
                @Override
                public void setView(final CommonDialog dialog, View view) {

                    view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // The task is created only after confirming, so its constructor reads
                            // the scene state at that moment.
                            UnBindTask task = new UnBindTask(NoxWifiDetailActivity.this, nox);
                            task.execute();
                        }
                    });

                    view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    String content = getString(R.string.unbind_device_tips);
                    // The tip text holds an app-name placeholder that SleepUtil fills in before
                    // display.
                    content = SleepUtil.appNamePlaceHolder(NoxWifiDetailActivity.this, content);

                    ((TextView) view.findViewById(R.id.dialog_exit_title)).setText(content);
                    ((TextView) view.findViewById(R.id.dialog_exit_confirm)).setText(getString(R.string.delete_device));
                }
            });
            dialog.show();

        } else {
            DialogUtil.showWarningType(this, getString(R.string.can_not_be_delete), getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
        }
    }

    private boolean canUnbind() {
        // Scene 100 is read as a SceneSleep. The cast below assumes that scene exists; with no
        // sleep-aid device found, unbinding is allowed.
        SceneSleep scene = (SceneSleep) SceneUtils.getScene(100);
        Device device = SceneUtils.getDevice(scene.getSleepAidDeviceId());

        // Returns false only when all three hold: a sleep-aid device exists, its device id equals
        // this Nox's, and GlobalInfo reports a scene running. Example: the sleep-aid device is
        // this Nox but no scene runs, so the result is true and the confirm dialog opens.
        return !(device != null && nox.deviceId.equals(device.deviceId) && GlobalInfo.getSceneStatus());
    }

    /**
     * 常见问题
     */
    private void toQuestions() {
        SleepUtil.go2CommonQuestionWeb(this, deviceType);
    }

    /**
     * 切换Wi—fi
     */
    private void toChangeWifi() {
        // Reuses the add-device screen, flagged with CHANGE_WIFI and extra_from; no result is
        // awaited, and onResume re-reads the saved Wi-Fi name when the user comes back.
        Intent intent = new Intent(this, AddNoxActivity.class);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("CHANGE_WIFI", true);
        intent.putExtra("extra_from", "deviceDetail");
        startActivity(intent);//进入切换wifi页面
    }

    /**
     * 进入定时入睡设定
     */
    private void toClockSleepActivity() {
        Intent intent = new Intent(NoxWifiDetailActivity.this, ClockSleepActivity.class);
        Bundle bundle = new Bundle();
        // deviceType is widened to int here, while the night-light and Wi-Fi screens receive it as
        // a short extra.
        bundle.putInt("deviceType", deviceType);
        bundle.putString("deviceId", nox.deviceId);
        intent.putExtras(bundle);
        // Request code 1042 pairs with onActivityResult, which reads the updated NoxClockSleep
        // back under extra_nox_clock_sleep.
        startActivityForResult(intent, 1042);
    }

    /**
     * 进入固件更新设备页面
     */
    private void toUpdate() {
        // Version info for this device type, shared through GlobalInfo; the same object drives the
        // firmware subtitle in onResume.
        VersionInfo vi = GlobalInfo.getDeviceVersion(deviceType);
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", nox);
        intent.putExtra("current_version", vi.curVerCode);
        intent.putExtra("new_version", vi.newVerCode);
        // have_new_version and need_to_hide both carry the same hasNewVersion() value.
        intent.putExtra("have_new_version", vi.hasNewVersion());
        intent.putExtra("new_version_tips", vi.updateInfo);
        intent.putExtra("need_to_hide", vi.hasNewVersion());
        startActivity4I(intent);
    }

    public void initData() {
        // The caller must pass the device as a Serializable under extra_device.
        Device device = (Device) getIntent().getSerializableExtra("extra_device");
        deviceType = device.deviceType;
        if (device instanceof Nox) {
            // The user's stored device for this type is used when present; otherwise the intent's
            // copy stands in.
            nox = (Nox) GlobalInfo.user.getDevice(deviceType);
            if (null == nox) {
                nox = (Nox) device;
            }
            noxClockSleep = new NoxClockSleep();
            noxClockSleep = nox.noxClockSleep;
            smallLight = nox.smallLight;
            if (smallLight == null) {
                // Key is the device id plus a fixed suffix, read through the user-scoped
                // preference helper.
                String config = SPUtils.getWithUserId(device.deviceId + "_key_small_light_config", "");
                smallLight = JsonParser.parseNoxLightConfig(config);
            }
            mINoxManager = (INoxManager) DeviceManager.getManager(this, nox);
        }
        // Read whatever kind of device was passed, since UnBindTask needs it for the scene check.
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
    }

    private void setSmallLightTime() {
        if (null == smallLight) {
            return;
        }

        String pref = getString(R.string.sleep_remind_off);
        // lightFlag 1 means on; any other value shows the off text.
        if (smallLight.lightFlag == 1) {
            if (TimeUtill.HourIs24()) {
                // 24-hour clock: both ends go through formatMinute and are joined with a hyphen.
                String startTimeStr = TimeUtill.formatMinute(smallLight.startHour, smallLight.startMinute);
                String endTimeStr = TimeUtill.formatMinute(smallLight.endHour, smallLight.endMinute);
                pref = startTimeStr + "-" + endTimeStr;
            } else {
                String s = TimeUtill.isAM(smallLight.startHour, smallLight.startMinute) ? getString(R.string.am) : getString(R.string.pm);
                String e = TimeUtill.isAM(smallLight.endHour, smallLight.endMinute) ? getString(R.string.am) : getString(R.string.pm);
                // 12-hour clock: each end is getHour12(hour), a colon, the DF_2-formatted minute
                // and the am/pm text chosen by isAM on hour and minute. Example: start 22:05 gives
                // getHour12(22), ":", DF_2.format(5) and the pm string.
                String startTimeStr = TimeUtill.getHour12(smallLight.startHour) + ":" + StringUtil.DF_2.format(smallLight.startMinute) + s;
                String endTimeStr = TimeUtill.getHour12(smallLight.endHour) + ":" + StringUtil.DF_2.format(smallLight.endMinute) + e;
                pref = startTimeStr + "-" + endTimeStr;
            }
            mSiSmallLight.setSubTitle(pref);
        } else {
            mSiSmallLight.setSubTitle(getResources().getString(R.string.sleep_remind_off));
        }
    }

    private void initUI() {
        // The title comes from the device type; nox.deviceName is shown in the device id item by
        // onResume instead.
        mHeaderView.setTitle(SleepUtil.getProductName(deviceType));
        setSmallLightTime();//小夜灯
        setClockSleepTime();//定时入睡
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionInfo vi = GlobalInfo.getDeviceVersion(deviceType);
        // Three cases: a newer firmware shows the update text in COLOR_2; otherwise a known
        // version (curVerCode above 0) shows "V" plus its name, and curVerCode 0, as set by
        // UnBindTask, shows the not-connected text, both in COLOR_4.
        if (vi.hasNewVersion()) {
            mSiFirewareVer.setSubTitle(getString(R.string.have_new_update));
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        } else {
            if (vi.curVerCode > 0) {
                mSiFirewareVer.setSubTitle("V" + vi.curVerName);
            } else {
                mSiFirewareVer.setSubTitle(String.format(getString(R.string.not_connect), getString(R.string.nox)));
            }
            mSiFirewareVer.setSubTitleTextColor(getResources().getColor(R.color.COLOR_4));
        }
        // Refreshed on every resume so changes made on child screens to the shared nox show up
        // here.
        mSiDeviceId.setSubTitle(nox.deviceName);
        mSiDeviceId.setAccessory(0);
        nox_setting_si_mac_address.setSubTitle(nox.address);
        nox_setting_si_mac_address.setAccessory(0);

        String wifiName_tmp = "wifi_name" + deviceType;
        String wifiName = null;
        // Reads the Wi-Fi name saved under "wifi_name" plus the device type, with nox.wifiName as
        // the default and as the fallback for null.
        wifiName = SPUtils.getWithUserId(wifiName_tmp, nox.wifiName);
        if (wifiName == null) {
            wifiName = nox.wifiName;
        }
        mTvWifi.setText(wifiName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are applied; a canceled child screen leaves the current settings
        // and subtitles untouched, and an applied result is expected to carry its config extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1021) {
                smallLight = (NoxLight) data.getSerializableExtra("extra_light_config");
                setSmallLightTime();
            } else if (requestCode == 1042) {// 返回定时入睡设置
                noxClockSleep = (NoxClockSleep) data.getSerializableExtra("extra_nox_clock_sleep");
                setClockSleepTime();
            }
        }
    }

    /**
     * 定时入睡设定
     **/
    private void setClockSleepTime() {
        String clockSleep = this.getString(R.string.sleep_remind_off);
        // Same formatting as setSmallLightTime but driven by isClockSleep; noxClockSleep comes
        // from nox in initData or from the 1042 result.
        if (noxClockSleep.isClockSleep) {
            String startTimeStr;
            String endTimeStr;
            if (TimeUtill.HourIs24()) {
                startTimeStr = TimeUtill.formatMinute(noxClockSleep.startHour, noxClockSleep.startMinute);
                endTimeStr = TimeUtill.formatMinute(noxClockSleep.endHour, noxClockSleep.endMinute);
            } else {
                String s = TimeUtill.isAM(noxClockSleep.startHour, noxClockSleep.startMinute) ? getString(R.string.am) : getString(R.string.pm);
                String e = TimeUtill.isAM(noxClockSleep.endHour, noxClockSleep.endMinute) ? getString(R.string.am) : getString(R.string.pm);
                startTimeStr = TimeUtill.getHour12(noxClockSleep.startHour) + ":" + StringUtil.DF_2.format(noxClockSleep.startMinute) + s;
                endTimeStr = TimeUtill.getHour12(noxClockSleep.endHour) + ":" + StringUtil.DF_2.format(noxClockSleep.endMinute) + e;
            }
            clockSleep = startTimeStr + "-" + endTimeStr;
        }
        mSiClockSleep.setSubTitle(clockSleep);
    }

    /**
     * 解绑nox异步
     */
    public class UnBindTask extends BaseTask<Void, Void, Boolean> {
        /**
         * Server message kept when the unbind reply has a non-zero status; it stays null for a
         * null reply or a JSON error, so onPostExecute falls back to unbind_fail.
         */
        String errMsg;
        Context context;
        Device device;
        boolean isSleepHelperDevice;

        UnBindTask(Context context, Device device) {
            super(context);
            this.context = context;
            this.device = device;

            // Computed at construction, before doInBackground clears scene 100's sleep-aid device
            // and reloads scenes, so it reflects the state before unbinding and decides the later
            // broadcast.
            isSleepHelperDevice = SceneUtils.getSleepHelpDeviceType(100) == device.deviceType;
        }

        @Override
        protected void onPreExe() {
            // The loading indicator shown here is hidden in onPostExecute on both outcomes.
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> kvs = new HashMap<>();
                kvs.put("deviceType", String.valueOf(device.deviceType));
                kvs.put("deviceId", device.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, kvs);
                LogUtil.e(TAG, " unbind res:" + res);

                if (null != res) {
                    JSONObject obj = new JSONObject(res);
                    // Status 0 is success; only then does the follow-up work run and the method
                    // return true.
                    if (obj.optInt("status") == 0) {
                        //清除该设备的版本号信息
                        GlobalInfo.getDeviceVersion(device.deviceType).curVerCode = 0;

                        //删除场景中的绑定设备
                        if (deviceType == sleepHelperDeviceType) {
                            // Runs only when this device type matches scene 100's sleep helper
                            // type: the scene's sleep-aid device is set to -1 for the current
                            // user, its alarm devices are removed, and the whole scene is posted
                            // back without checking the reply.
                            SceneBase scene = SceneUtils.getScene(100);
                            scene.changeSleepAidDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                            scene.removeAlarmDevice();

                            HashMap<String, Object> params2 = new HashMap<>();
                            params2.put("scene", SceneUtils.toJson(scene));
                            NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, params2);
                        }

                        //获取设备信息
                        String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                        LogUtil.log(TAG + " deviceRes:" + deviceRes);

                        // The device list is refreshed so GlobalInfo matches the server; an empty
                        // reply or non-zero status skips the refresh but the method still returns
                        // true below.
                        if (!TextUtils.isEmpty(deviceRes)) {
                            JSONObject deviceObj = new JSONObject(deviceRes);
                            if (deviceObj.optInt("status") == 0) {
                                JSONArray data = deviceObj.optJSONArray("data");
                                // When the reply has no data array, dataStr stays empty and that
                                // is what gets saved and parsed.
                                String dataStr = "";
                                if (null != data) {
                                    dataStr = data.toString();
                                }
                                SPUtils.saveWithUserId("deviceInfo", dataStr);
                                JsonParser.parseDeviceInfo(dataStr, false);

                                // Walks the user's devices after parseDeviceInfo; types 2, 11 and
                                // 12 are cast to Nox and get their night-light config fetched one
                                // request at a time. The local nox below shadows the activity's
                                // field of the same name.
                                for (int i = 0, deviceCount = GlobalInfo.user.getDevices().size(); i < deviceCount; i++) {
                                    Device _device = GlobalInfo.user.getDevices().get(i);

                                    switch (_device.deviceType) {
                                        case 2:
                                        case 11:
                                        case 12:
                                            HashMap<String, Object> noxParams = new HashMap<>();
                                            noxParams.put("deviceId", _device.deviceId);

                                            String config = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_GET, noxParams);
                                            LogUtil.log(TAG + " bind ok device:" + _device + ",config:" + config);

                                            Nox nox = (Nox) _device;
                                            nox.smallLight = JsonParser.parseNoxLightConfig(config);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }

                        //获取场景
                        String checkRes = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                        // Scenes are reloaded from the server after the possible scene update
                        // above, and the raw reply is handed to parseSceneInfos.
                        LogUtil.log(TAG + " sceneRes:" + checkRes);
                        SceneUtils.parseSceneInfos(checkRes);

                        //保存助眠音量到本地
                        if (User.sleepHelperConfigs.size() > 0) {
                            // Saves the first sleep-helper config's volume only when at least one
                            // config exists.
                            SPUtils.save("sp_key_sleephelper_volume", User.sleepHelperConfigs.get(0).getVolume());
                        }

                        // Drops the stored sleep configs kept under this device type.
                        SPUtils.removeWithUserId("sp_sleep_configs" + deviceType);

                        return true;
                    } else {
                        errMsg = obj.optString("msg");
                    }
                }
            } catch (JSONException exp) {
                // A malformed reply ends up here and the task returns false.
                exp.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideLoading();

            // On success local state is torn down in order: guide-dialog preferences, optional
            // broadcast, manager release, then the device, its alarms, its gesture info and local
            // alarms are removed before the screen closes.
            if (result) {
                //初始化设备状态提示窗配置
                SleepUtil.initGuideDialogSp(device);
                if (isSleepHelperDevice) {
                    Intent i = new Intent("action_home_fragment_album_list_changed");
                    // Sent only when the device was scene 100's sleep helper when the task was
                    // built.
                    sendBroadcast(i);
                }
                mINoxManager.release();
                GlobalInfo.user.deleteDevice(device);
                GlobalInfo.user.deleteAlarm(deviceType);
                SPUtils.removeWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info");
                AlarmUtils.alarmDeleteLocalByType(deviceType);

                // With no devices left, both scene guide flags in mSp are reset to false and
                // committed.
                if (GlobalInfo.user.getDeviceCount() == 0) {//删除全部设备后第一次点击睡眠场景引导
                    SharedPreferences.Editor editor = mSp.edit();
                    editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                    editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                    editor.commit();
                }
                finish();
            } else {
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.unbind_fail);
                }
                // Shows the server message, or the generic unbind failure text when there was
                // none; the screen stays open.
                DialogUtil.showTips(context, errMsg);
            }
        }
    }
}
