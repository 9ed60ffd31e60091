/*
 * Binds one device to the user's account on a background thread, then refreshes the stored device
 * list, then shows the outcome. doInBackground builds the request fields by device kind and posts
 * the bind. On an accepted status it parses version info, fetches the device list, saves it per
 * user and parses it. It returns true even if that refresh fails. onPostExecute hides loading,
 * closes some connections, and shows either BindResultDialog, which navigates and finishes the
 * screen on dismiss, or an error tip.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.AHBEnlivenInvigorateManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindAHBDeviceTask extends BaseTask<Void, Integer, Boolean> {

    private static final String TAG = BindAHBDeviceTask.class.getSimpleName();

    /**
     * Holds the server message from a rejected bind. It stays null after network failures or
     * exceptions, and the default text is shown instead.
     */
    private String errMsg;
    private BaseActivity mContext;
    private AHBDevice ahbDevice;

    public BindAHBDeviceTask(BaseActivity context, AHBDevice device) {
        super(context);
        this.mContext = context;
        this.ahbDevice = device;
    }

    @Override
    protected void onPreExe() {

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Map<String, Object> args = new HashMap<>();
            // Enliven and Invigorate devices use their device name as both id and name.
            if (DeviceType.isAHBEnliven(ahbDevice.deviceType)||DeviceType.isAHBInvigorate(ahbDevice.deviceType)) {
                args.put("deviceId", ahbDevice.deviceName);
                args.put("deviceName", ahbDevice.deviceName);
                args.put("deviceType", ahbDevice.getDeviceType4Http());
            } else if (DeviceType.isAHBBase(ahbDevice.deviceType)) {
                // Bases send the mattress type value as the name. As custom they send the first
                // part of a divided base's id, or the whole name otherwise.
                args.put("deviceId", ahbDevice.deviceName);
                args.put("deviceName", ahbDevice.mattressType.getValue());
                args.put("deviceType", ahbDevice.getDeviceType4Http());
                if (ahbDevice.isDividedBase()) {
                    String[] ss = AHBBaseManager.splitDividedBaseId(ahbDevice.deviceName);
                    args.put("custom", ss[0]);
                } else {
                    args.put("custom", ahbDevice.deviceName);
                }
            } else {
                // Remaining kinds are mattresses, bound under the user id plus "_pump". Single
                // mattresses add custom 0 for LEFT and 1 for RIGHT, matching how
                // AHBDevice.setCustom reads "0".
                args.put("deviceId", GlobalInfo.user.getUserId() + "_pump");
                args.put("deviceName", ahbDevice.mattressType.getValue());
                args.put("deviceType", ahbDevice.getDeviceType4Http());
                if (DeviceType.isAHBSingleMattress(ahbDevice.deviceType)) {
                    args.put("custom", ahbDevice.side == AHBMattressPacket.Side.LEFT ? 0 : 1);
                }
            }
            args.put("macAddr", ahbDevice.address);
            args.put("deviceVersion", "1.0");
            String res = NetUtils.post(WebUrlConfig.URL_BIND_DEVICE, args);
            LogUtil.log(TAG + " bind args:" + args + ",res:" + res);
            // A null response skips everything and returns false with errMsg unset.
            if (res != null) {
                JSONObject json = new JSONObject(res);
                int status = json.optInt("status");
                // Status 0 and 2015 both count as bound. The device-list refresh after it cannot
                // turn the result to false.
                if (status == 0 || status == 2015) {
                    JsonParser.parseVersionInfoData(json.optJSONObject("data"));
                    res = NetUtils.post(WebUrlConfig.URL_DEVICE_LIST, null);
                    LogUtil.log(TAG + " deviceRes:" + res);
                    if (res != null) {
                        json = new JSONObject(res);
                        status = json.optInt("status");
                        if (status == 0) {
                            JSONArray data = json.optJSONArray("data");
                            // A missing data array is saved as an empty string, which replaces the
                            // previously stored list.
                            String deviceInfo = "";
                            if (data != null) {
                                deviceInfo = data.toString();
                            }
                            SPUtils.saveWithUserId("deviceInfo", deviceInfo);
                            JsonParser.parseDeviceInfo(deviceInfo, false);
                        }
                    }
                    return true;
                } else {
                    // Any other status is logged as a failed bind before its message is kept.
                    StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                            5, ahbDevice.deviceType, mContext.getString(R.string.bind_device_fail2));
                    errMsg = json.optString("msg");
                }
            }
        } catch (Exception e) {
            // Network or JSON exceptions fall through to false. errMsg keeps whatever it already
            // held.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // If the screen is gone, nothing is shown and loading is left as it is.
        if (!ActivityUtil.isActivityAlive(mContext)) {
            return;
        }

        mContext.hideLoading();
        if (aBoolean) {
            // After a successful bind, the BLE connection is closed for divided bases of that
            // support type and for Enliven/Invigorate devices. Other devices stay connected.
            if (ahbDevice.isDividedBase() && ahbDevice.deviceSupportType==100){
                AHBBaseManager manager = AHBBaseManager.getInstance(mContext);
                manager.disconnect();
            }
            if((DeviceType.isAHBEnliven(ahbDevice.deviceType)||DeviceType.isAHBInvigorate(ahbDevice.deviceType))){
                AHBEnlivenInvigorateManager.getInstance(mContext).disconnect();
            }
            BindResultDialog dialog = new BindResultDialog(mContext, ahbDevice);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    // The stored origin chooses where to go. The default value returns to the
                    // device screen, and any other value calls goMainActivity with 4. The screen
                    // finishes either way.
                    String from = mContext.mSp.getString("add_device_from_key","add_device_from_add_device_list");
                    if (from.equals("add_device_from_add_device_list")) {
                        BindResultDialog.goDeviceActivity(mContext, true);
                    } else {
                        BindResultDialog.goMainActivity(mContext, 4);
                    }
                    mContext.finish();
                }
            });
            dialog.show();
        } else {
            // Falls back to the generic bind_fail text when the server gave no message.
            if (TextUtils.isEmpty(errMsg)) {
                errMsg = mContext.getString(R.string.bind_fail);
            }
            DialogUtil.showTips(mContext, errMsg);
        }
    }
}
