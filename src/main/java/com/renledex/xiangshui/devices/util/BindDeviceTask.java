/*
 * Binds a device to the current account off the UI thread, then refreshes the saved bound-device
 * list. The constructor builds the request fields and put adds more. doInBackground posts the bind
 * and parses the answers, and onPostExecute shows the result dialog or a tip. A loading view is
 * shown in onPreExe and hidden in onCancel and onPostExecute. Subclasses hook in through
 * onResultDismissed and onBindFail, and onBindFail also runs on cancel.
 */
package com.renledex.xiangshui.devices.util;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds a found monitor, lamp or the patch to the account (the AHB furniture has BindAHBDeviceTask):
 * URL_BIND_DEVICE, then the bound-device list is fetched again and BindResultDialog shown.
 */
public class BindDeviceTask extends BaseTask<Void, Integer, Boolean> {
    private static final String TAG = BindDeviceTask.class.getSimpleName();

    protected final BaseActivity mContext;
    private final Device device;
    private final DeviceManager manager;
    /**
     * Posted as is by doInBackground. A put only reaches the request if it happens before that
     * read.
     */
    private final Map<String, Object> args = new HashMap<>();
    /**
     * Set only when the server refuses the bind, and then shown instead of the generic text. It
     * stays null on a network or parse failure.
     */
    private String errMsg;

    /** manager: the device's connected manager, which then gets the scene settings; null if none */
    public BindDeviceTask(BaseActivity context, Device device, DeviceManager manager) {
        super(context);
        mContext = context;
        this.device = device;
        this.manager = manager;
        args.put("deviceId", device.deviceId);
        // Fallbacks keep the request complete: the id stands in for an empty name, an empty string
        // for a null address and "1.0" for an empty version.
        args.put("deviceName", TextUtils.isEmpty(device.deviceName) ? device.deviceId : device.deviceName);
        args.put("deviceType", device.deviceType);
        args.put("macAddr", device.address == null ? "" : device.address);
        args.put("deviceVersion", TextUtils.isEmpty(device.versionName) ? "1.0" : device.versionName);
    }

    /** another field of the bind request, e.g. the Nox's wifiName */
    public BindDeviceTask put(String key, Object value) {
        // A key already set by the constructor is overwritten.
        args.put(key, value);
        return this;
    }

    @Override
    protected void onPreExe() {
        mContext.showLoading();
    }

    @Override
    public void onCancel() {
        mContext.hideLoading();
        // A cancelled bind goes through the same onBindFail hook as a refused one.
        onBindFail();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            String res = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
            LogUtil.log(TAG + " bind args:" + args + ",res:" + res);
            // No answer from the server is a plain failure with no message.
            if (res == null) return false;
            JSONObject json = new JSONObject(res);
            int status = json.optInt("status");
            // 2015: already bound to this account
            if (status != 0 && status != 2015) {
                // Any status other than 0 or 2015 logs a failed bind action and keeps the server
                // message for the tip.
                StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                        5, device.deviceType, mContext.getString(R.string.bind_device_fail2));
                errMsg = json.optString("msg");
                return false;
            }
            // Version info from the bind answer is parsed before the device list is fetched again.
            JsonParser.parseVersionInfoData(json.optJSONObject("data"));
            // The list refresh is best effort. A null or non-zero answer leaves the saved list
            // unchanged, but the bind still returns true.
            res = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
            if (res != null && (json = new JSONObject(res)).optInt("status") == 0) {
                JSONArray data = json.optJSONArray("data");
                // A missing data array is saved and parsed as an empty string.
                String deviceInfo = data == null ? "" : data.toString();
                SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                JsonParser.parseDeviceInfo(deviceInfo, false);
            }
            // Runs on this worker thread, and only after the server accepted the bind.
            if (manager != null) manager.configDeviceAfterBindSync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // When the activity is gone, nothing is shown and onBindFail is not called.
        if (!ActivityUtil.isActivityAlive(mContext)) return;
        mContext.hideLoading();
        if (ok) {
            BindResultDialog dialog = new BindResultDialog(mContext, device);
            // OK only dismisses for the lamps and the patch; the other kinds go on from the dialog
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onResultDismissed();
                }
            });
            dialog.show();
        } else {
            // errMsg is only set by a refused status, so every other failure shows
            // R.string.bind_fail.
            DialogUtil.showTips(mContext, TextUtils.isEmpty(errMsg) ? mContext.getString(R.string.bind_fail) : errMsg);
            onBindFail();
        }
    }

    /** After the result dialog: the device tab, or the main screen when adding came after registering. */
    protected void onResultDismissed() {
        // The entry point saved under ADD_DEVICE_FROM_KEY picks the target screen. A missing value
        // counts as coming from the add-device list.
        String from = mContext.mSp.getString(BindResultDialog.ADD_DEVICE_FROM_KEY, BindResultDialog.ADD_DEVICE_FROM_ADD_DEVICE_LIST);
        if (BindResultDialog.ADD_DEVICE_FROM_ADD_DEVICE_LIST.equals(from)) {
            BindResultDialog.goDeviceActivity(mContext, true);
        } else {
            BindResultDialog.goMainActivity(mContext);
        }
        // The binding activity always closes after navigating, whichever screen was chosen.
        mContext.finish();
    }

    /**
     * Empty hook for subclasses, called on a refused or failed bind and on cancel.
     */
    protected void onBindFail() {
    }
}
