/*
 * Shows one monitoring device's settings and opens firmware update, the monitoring-time page, the
 * FAQ web page, or unbinding. The device comes from the intent, but the account's own copy of the
 * same type replaces it when one exists. onResume refreshes the firmware and monitoring-time text
 * every time the screen returns, so changes made on the pages it opens appear. monitorTimeTitle,
 * monitorTimeActivity and monitorTimeText are the hooks a subclass overrides. Unbinding runs in
 * this order: a confirm dialog, then UnBindTask in the background, then local clean-up only on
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
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.FirmwareUpdateActivity;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测设备详情(RestOn、枕头, extra_device): 固件、设备名、MAC、自动监测、常见问题、解绑。
 * SleepDotDetailActivity 把自动监测换成监测时段。
 */
public class RestOnDetailActivity extends BaseActivity {
    /**
     * Protected so subclasses can read it. After init it may be the account's copy rather than the
     * intent's.
     */
    protected Device mDevice;
    /**
     * Version, scene, alarm and monitor-config lookups are all keyed on this type, which stays
     * fixed even when mDevice is swapped.
     */
    protected short deviceType;
    /**
     * Kept as fields because onResume rewrites their subtitles on every return.
     */
    private SettingItem mSiFirmware, mSiMonitorTime;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_monitor_setting);
        ButterKnife.inject(this);
        // The next line dereferences this value, so callers must always pass extra_device.
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        deviceType = mDevice.deviceType;
        // 优先用户的设备(地址、版本是最新的)
        if (GlobalInfo.user.getDevice(deviceType) != null) mDevice = GlobalInfo.user.getDevice(deviceType);
        mHeaderView.setTitle(SleepUtil.getProductName(deviceType));
        mSiFirmware = (SettingItem) findViewById(R.id.monitor_si_firmware);
        mSiMonitorTime = (SettingItem) findViewById(R.id.monitor_si_time);
        SettingItem name = (SettingItem) findViewById(R.id.monitor_si_device_name);
        name.setSubTitle(mDevice.deviceName);
        name.setAccessory(0);
        SettingItem mac = (SettingItem) findViewById(R.id.monitor_si_mac);
        mac.setSubTitle(mDevice.address);
        mac.setAccessory(0);
        // The title comes from the hook, so a subclass can show its own label without touching
        // init.
        mSiMonitorTime.setTitle(getString(monitorTimeTitle()));
        // The name and MAC rows are not in this list, so they are display only.
        for (int id : new int[]{R.id.monitor_si_firmware, R.id.monitor_si_time, R.id.monitor_si_questions, R.id.monitor_tv_delete}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        VersionInfo vi = GlobalInfo.getDeviceVersion(deviceType);
        // A newer version shows the update text in COLOR_2. Otherwise a curVerCode above 0 shows V
        // plus curVerName. Zero means no version is known, which is shown as not-connected text
        // with the type name. UnBindTask resets the code to 0.
        if (vi.hasNewVersion()) {
            mSiFirmware.setSubTitle(getString(R.string.have_new_update));
            mSiFirmware.setSubTitleTextColor(getResources().getColor(R.color.COLOR_2));
        } else {
            mSiFirmware.setSubTitle(vi.curVerCode > 0 ? "V" + vi.curVerName
                    : String.format(getString(R.string.not_connect), SleepUtil.getDeviceTypeName(deviceType)));
            mSiFirmware.setSubTitleTextColor(getResources().getColor(R.color.COLOR_4));
        }
        // The local config is read again on each resume rather than cached, so a value changed on
        // the time page shows on return.
        mSiMonitorTime.setSubTitle(monitorTimeText(AutoStartHelper.getMonitorConfigFromLocal(deviceType)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monitor_si_firmware:
                toUpdate();
                break;
            case R.id.monitor_si_time:
                // The target page gets the device under the key device, not extra_device.
                Intent intent = new Intent(this, monitorTimeActivity());
                intent.putExtra("device", mDevice);
                startActivity4I(intent);
                break;
            case R.id.monitor_si_questions:
                SleepUtil.go2CommonQuestionWeb(this, deviceType);
                break;
            case R.id.monitor_tv_delete:
                deleteDevice();
                break;
        }
    }

    protected int monitorTimeTitle() {
        return R.string.auto_start_monitor;
    }

    /** 设置自动监测或监测时段的页面，读 "device" */
    protected Class<?> monitorTimeActivity() {
        return AutoStartActivity.class;
    }

    protected String monitorTimeText(AutoStartClock c) {
        // Only flag 1 counts as on and shows the start time. Any other flag shows the off text,
        // and the end time is never shown here.
        return c.flag == 1 ? time(c.startHour, c.startMinute) : getString(R.string.sleep_remind_off);
    }

    protected String time(int h, int m) {
        // In 24-hour mode formatMinute formats the whole time. Otherwise the hour comes from
        // getHour12, the minutes go through DF_2, and the AM or PM text is chosen by isAM on the
        // hour and minute.
        if (TimeUtill.HourIs24()) return TimeUtill.formatMinute(h, m);
        return TimeUtill.getHour12(h) + ":" + StringUtil.DF_2.format(m) + getString(TimeUtill.isAM(h, m) ? R.string.am : R.string.pm);
    }

    private void toUpdate() {
        // Passes the cached version values, so the update page starts from what this screen
        // showed. have_new_version and need_to_hide both carry hasNewVersion.
        VersionInfo vi = GlobalInfo.getDeviceVersion(deviceType);
        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
        intent.putExtra("from", "deviceDetail");
        intent.putExtra("device", mDevice);
        intent.putExtra("current_version", vi.curVerCode);
        intent.putExtra("new_version", vi.newVerCode);
        intent.putExtra("have_new_version", vi.hasNewVersion());
        intent.putExtra("new_version_tips", vi.updateInfo);
        intent.putExtra("need_to_hide", vi.hasNewVersion());
        startActivity4I(intent);
    }

    /** 正在监测的情景设备不能解绑 */
    private void deleteDevice() {
        // Unbinding is refused only when scene 100's monitor type equals this type and the scene
        // status is on. Every other case goes on to the confirm dialog.
        if (SceneUtils.getMonitorDeviceType(100) == deviceType && GlobalInfo.getSceneStatus()) {
            DialogUtil.showWarningType(this, getString(R.string.can_not_be_delete), getString(R.string.device_need_stop_scene_before_delete), getString(R.string.confirm), true);
            return;
        }
        // A bottom dialog that reuses the account-exit layout, so its title and confirm texts are
        // replaced in setView.
        CommonDialog dialog = new CommonDialog(this, R.style.DateDialog, R.layout.dialog_view_account_exit, 1f);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.common_dialog_style);
        dialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View view) {
                view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the task starts; the task then shows its own
                        // loading view.
                        dialog.dismiss();
                        new UnBindTask(RestOnDetailActivity.this).execute();
                    }
                });
                view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                String tips = SleepUtil.appNamePlaceHolder(RestOnDetailActivity.this, getString(R.string.unbind_device_tips));
                ((TextView) view.findViewById(R.id.dialog_exit_title)).setText(tips);
                ((TextView) view.findViewById(R.id.dialog_exit_confirm)).setText(getString(R.string.delete_device));
            }
        });
        dialog.show();
    }

    /** 服务器解绑，情景的监测设备换成手机，再重新取设备和情景 */
    private class UnBindTask extends BaseTask<Void, Void, Boolean> {
        /**
         * Set only when the server refuses, so onPostExecute can show the server's message instead
         * of the generic fail text.
         */
        String errMsg;

        UnBindTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExe() {
            showLoading(R.string.waiting);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> args = new HashMap<>();
                args.put("deviceType", String.valueOf(deviceType));
                args.put("deviceId", mDevice.deviceId);
                String res = NetUtils.post(WebUrlConfig.URL_UNBIND_DEVICE, args);
                LogUtil.log(TAG + " unbind res:" + res);
                // A null reply fails with no errMsg, so the generic unbind-fail text is shown.
                if (res == null) return false;
                JSONObject obj = new JSONObject(res);
                // Any non-zero status is a refusal, and its msg is kept for the tip.
                if (obj.optInt("status") != 0) {
                    errMsg = obj.optString("msg");
                    return false;
                }
                // The cached version is cleared, so version lookups for this type now show not
                // connected.
                GlobalInfo.getDeviceVersion(deviceType).curVerCode = 0;
                // If scene 100 monitored this type, its monitor is switched to the user id with
                // type -1 and saved. The result of that post is not checked, so the unbind still
                // counts as done.
                if (SceneUtils.getMonitorDeviceType(100) == deviceType) {
                    SceneBase scene = SceneUtils.getScene(100);
                    scene.changeMonitorDevice(String.valueOf(GlobalInfo.user.getUserId()), (short) -1);
                    HashMap<String, Object> sceneArgs = new HashMap<>();
                    sceneArgs.put("scene", SceneUtils.toJson(scene));
                    NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, sceneArgs);
                }
                // The device list is fetched again. An empty or non-zero-status reply leaves the
                // saved list as it is, while status 0 without data saves and parses an empty
                // string.
                String deviceRes = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                if (!TextUtils.isEmpty(deviceRes)) {
                    JSONObject deviceObj = new JSONObject(deviceRes);
                    if (deviceObj.optInt("status") == 0) {
                        JSONArray data = deviceObj.optJSONArray("data");
                        String dataStr = data == null ? "" : data.toString();
                        SPUtils.saveWithUserId("deviceInfo", dataStr);
                        JsonParser.parseDeviceInfo(dataStr, false);
                    }
                }
                // Scene info is fetched again, and the type's local monitor config is deleted
                // last.
                SceneUtils.parseSceneInfos(NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null));
                AutoStartHelper.deleteMonitorConfigLocal(deviceType);
                return true;
            } catch (Exception e) {
                LogUtil.log(TAG + " unbind err:" + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            hideLoading();
            if (!ok) {
                DialogUtil.showTips(mContext, TextUtils.isEmpty(errMsg) ? getString(R.string.unbind_fail) : errMsg);
                return;
            }
            // Runs only after success, on the UI thread. It resets the guide preferences, releases
            // the device's manager if there is one, and removes the device and its alarms from the
            // user and the local alarm store.
            SleepUtil.initGuideDialogSp(mDevice);
            IDeviceManager manager = DeviceManager.getManager(mContext, mDevice);
            if (manager != null) manager.release();
            GlobalInfo.user.deleteDevice(mDevice);
            GlobalInfo.user.deleteAlarm(deviceType);
            AlarmUtils.alarmDeleteLocalByType(deviceType);
            // When the last device is gone, two scene preference flags are reset to false. commit
            // writes them synchronously before the screen closes.
            if (GlobalInfo.user.getDeviceCount() == 0) {
                SharedPreferences.Editor editor = mSp.edit();
                editor.putBoolean(SceneUtils.KEY_SP_IS_FIRST_CLICK_SLEEP_SCENE, false);
                editor.putBoolean(SceneUtils.KEY_SP_ADD_NEW_DEVICE, false);
                editor.commit();
            }
            finish();
        }
    }
}
