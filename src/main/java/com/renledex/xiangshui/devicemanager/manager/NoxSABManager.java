/*
 * A BLE variant of the NoxSAW lamp manager. getInstance keeps one shared instance, and on every
 * call it sets the write/notify service and characteristic UUIDs again and forces the BLE connect
 * type. login repeats the NoxSAW login sequence but does not call start() and does not take the
 * early BLE return. release clears the instance so the next getInstance builds a new one.
 */
package com.renledex.xiangshui.devicemanager.manager;

import android.content.Context;

import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class NoxSABManager extends NoxSAWManager {

    protected NoxSABManager(Context context) {
        super(context);
    }


    private static NoxSABManager sManager;

    static synchronized NoxSABManager getInstance(Context context) {
        if (sManager == null)
            sManager = new NoxSABManager(context);
        sManager.initUUID(Constants.UUID_SLEEPACE_WRITE_SERVICE, Constants.UUID_SLEEPACE_NOTIFY_SERVICE,
                Constants.UUID_SLEEPACE_WRITE_CHARACTER, Constants.UUID_SLEEPACE_NOTIFY_CHARACTER);
        sManager.mConnectType = DeviceManager.ConnectType.BLE;
        return sManager;
    }

    @Override
    public void release() {
        super.release();
        sManager = null;
    }

    @Override
    public synchronized void connectDevice() {
        connectDevice(DeviceManager.ConnectType.BLE);
    }

    /**
     * Calls setUserCfg up to six times and stops at the first result that passes
     * checkCallbackDataStatus. Only after that does it run time sync, the version query, alarms,
     * post-bind config (if the user owns this device type) and the work-mode query. With a user id
     * of 0 or less, the untouched CallbackData is reported and mIsLogin follows its isSuccess().
     */
    @Override
    public boolean login() {
        LogUtil.log(TAG + " login device:" + device);
        CallbackData res = new CallbackData();
        if (GlobalInfo.user.getUserId() > 0) {
            // 0 when the system is in simplified Chinese, 1 otherwise.
            byte systemLanguage = (byte) (SleepUtil.isSimpleChinese() ? 0 : 1);
            for (int i = 0; i < 6; i++) {
                res = setUserCfg(GlobalInfo.user.getUserId(), systemLanguage);
                LogUtil.log(TAG + " login res:" + res + ",i:" + i);
                if (checkCallbackDataStatus(res)) break;
            }
            if (checkCallbackDataStatus(res)) {
                setSyncTime();
                getDeviceVerSync();
                configAlarmsSyn();
                if (GlobalInfo.user.hasDevice(getDeviceType())) configDeviceAfterBindSync();
                workModeGetSyn();
            }
        }
        dataCallback(res);
        mIsLogin = res.isSuccess();
        return res.isSuccess();
    }
}
