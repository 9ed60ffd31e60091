/*
 * Sets which of light, music and aroma the device's center key turns on, using three switches
 * shown in that order. save() either sends at once or sets connectedSave and connects, and the
 * state callback resumes with send(). A successful type-7013 reply first writes the switch states
 * to user-scoped preferences, then starts UploadTask. Only a successful upload closes the screen.
 * If the upload fails, the device and the local value already hold the new setting while the
 * server does not, and the user can save again.
 */
package com.renledex.xiangshui.control.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 香薰灯中心键设置：按中心键时开启灯光、音乐、香薰中的哪几项。先设到设备（7013），再存到服务器
 * （设置项 centerButton，值为开启项的名字），本地存为 key_center_key_value&lt;type&gt; = "灯光,音乐,香薰" 的 true/false。
 */
public class AromaLightCenterKeySetActivity extends BaseActivity {
    /**
     * Names are paired with the switches by index, so their order must match the switches array.
     */
    private static final String[] NAMES = {"light", "music", "aroma"};
    private SlipButton[] switches;
    private Device mDevice;
    private INoxManager noxManager;
    /**
     * Marks a save waiting for a connection. The next CONNECTED sends it and DISCONNECT fails it,
     * and either outcome clears the flag.
     */
    private boolean connectedSave;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aroma_center_key_set);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.control_center_key_title);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
        switches = new SlipButton[]{(SlipButton) findViewById(R.id.sb_center_key_light),
                (SlipButton) findViewById(R.id.sb_center_key_music), (SlipButton) findViewById(R.id.sb_center_key_aroma)};
        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        // With nothing stored, all three switches default to on.
        String[] values = SPUtils.getWithUserId(key("key_center_key_value"), "true,true,true").split(",");
        for (int i = 0; i < switches.length; i++) {
            // A missing entry counts as on, and any text other than "true" counts as off. For
            // example, "false,true" gives off, on, on.
            switches[i].setChecked(i >= values.length || "true".equals(values[i]));
        }
        noxManager = (INoxManager) DeviceManager.getManager(this, mDevice);
        noxManager.registCallBack(callback, TAG);
    }

    /**
     * Every key of this screen is suffixed with the device type, so each type keeps its own
     * setting.
     */
    private String key(String name) {
        return name + mDevice.deviceType;
    }

    private void save() {
        if (DialogUtil.jugetBeforeDeviceOpt(this, mDevice.deviceType, null, null)) {
            return;
        }
        showLoading();
        if (noxManager.isConnected()) {
            send();
        } else {
            connectedSave = true;
            noxManager.connectDevice();
        }
    }

    private void send() {
        // The arguments follow switch order: light, music, aroma.
        noxManager.buttonFuctionSet(switches[0].isChecked(), switches[1].isChecked(), switches[2].isChecked());
    }

    private void fail() {
        hideLoading();
        DialogUtil.showConnectFailDialg(mDevice.deviceType, this);
    }

    private final BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (connectedSave && state == CONNECTION_STATE.CONNECTED) {
                        connectedSave = false;
                        send();
                    } else if (connectedSave && state == CONNECTION_STATE.DISCONNECT) {
                        connectedSave = false;
                        fail();
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            // Every reply that is not type 7013 is dropped before reaching the UI thread.
            if (cd.getType() != 7013) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!cd.isSuccess()) {
                        fail();
                        return;
                    }
                    // Builds the same "true,false,true" form that init() splits.
                    StringBuilder value = new StringBuilder();
                    for (SlipButton sb : switches) {
                        value.append(value.length() > 0 ? "," : "").append(sb.isChecked());
                    }
                    // The local value is written before the upload, so it holds even when the
                    // upload later fails.
                    SPUtils.saveWithUserId(key("key_center_key_value"), value.toString());
                    new UploadTask().execute();
                }
            });
        }
    };

    /** 存到服务器的设备设置（与登录时 SleepUtil.parseSetInfos 读回的 centerButton 一致） */
    private class UploadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            StringBuilder value = new StringBuilder();
            // Joins the names of the checked switches, e.g. light and aroma give "light,aroma".
            // With none checked the value is empty.
            for (int i = 0; i < NAMES.length; i++) {
                if (switches[i].isChecked()) {
                    value.append(value.length() > 0 ? "," : "").append(NAMES[i]);
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            // The seqid defaults to 0 when none is stored. A positive seqid from a successful
            // reply replaces it.
            map.put("seqid", SPUtils.getWithUserId(key("key_center_key_seqid"), 0L));
            map.put("deviceId", mDevice.deviceId);
            map.put("deviceType", mDevice.deviceType);
            // The setting item name comes from preferences, falling back to centerButton.
            map.put("settingItem", SPUtils.getWithUserId(key("key_center_key_setting_item"), "centerButton"));
            map.put("settingValue", value.toString());
            String res = NetUtils.post(WebUrlConfig.NOX2_GESTURE_INFO_SET, map);
            LogUtil.log(TAG + " center key upload:" + res);
            try {
                JSONObject json = new JSONObject(res);
                // A non-zero or missing status fails the upload. A null or malformed reply throws
                // and also gives false.
                if (json.optInt("status", -1) != 0) {
                    return false;
                }
                JSONObject data = json.optJSONObject("data");
                // Only a positive seqid is stored, so a reply without data keeps the earlier one.
                if (data != null && data.optLong("seqid") > 0) {
                    SPUtils.saveWithUserId(key("key_center_key_seqid"), data.optLong("seqid"));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Success returns RESULT_OK and closes. Failure keeps the screen open with the
            // switches unchanged.
            hideLoading();
            if (ok) {
                setResult(RESULT_OK);
                finish();
            } else {
                DialogUtil.showTips(mContext, R.string.net_failed_try_layter);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps later device replies from reaching this finished screen.
        noxManager.unRegistCallBack(callback);
    }
}
