/*
 * Checks for app and device firmware updates and decides whether to show an upgrade prompt. The
 * static checkUpdate(SleepCallBack, Context) runs CheckUpdateTask, which posts the app's language
 * and version code to the update URL. On a status-0 reply it writes the app version fields into
 * GlobalInfo.appVerInfo, hands the device version array to JsonParser, and reports 0 or 256 to the
 * callback. checkUpdate(BaseActivity, short) compares GlobalInfo.getDeviceVersion against a
 * per-user ignored version kept in the activity's preferences, and routes types 2, 12 and 23 to
 * updateNoxPro or updateNoxPro2. Every shown dialog sets GlobalInfo.mClickedCloseUpdate, which the
 * device check reads first.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseTask;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUpdateUtil {
    private static final String TAG = CheckUpdateUtil.class.getSimpleName();

    /**
     * The task is built with the application instance rather than the caller's context, and its
     * outcome is delivered only through cb.
     */
    public static void checkUpdate(SleepCallBack cb, Context ctx) {
        SleepaceApplication app = SleepaceApplication.getInstance();
        CheckUpdateTask task = new CheckUpdateTask(cb, app);
        task.execute();
    }

    /**
     * Background check whose Boolean result is true only when the server answered with status 0
     * and the data block was read without an exception.
     */
    private static final class CheckUpdateTask extends BaseTask<Void, Void, Boolean> {
        private SleepCallBack cb;

        CheckUpdateTask(SleepCallBack cb,Context ctx) {
            super(ctx);
            this.cb = cb;
        }

        @Override
        protected void onPreExe() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // With no network the server is never contacted; false flows to onPostExecute and is
            // reported as 256.
            if (!NetUtils.isNetworkConnected(SleepaceApplication.getInstance()))
                return false;
            HashMap<String, Object> values = new HashMap<>();
            // The language is settled before it is read for the "lang" field, so the request is
            // built after restartAppWhenLanguageChange has run.
            if (TextUtils.isEmpty(LanguageUtil.languageAssign)){
                LanguageUtil.restartAppWhenLanguageChange(SleepaceApplication.getInstance());
            }
            values.put("lang", LanguageUtil.languageAssign);
            values.put("platform", "1");
            // The int cast drops any fraction of curVerCode, so a code of 105 is sent as "105".
            values.put("appVer", String.valueOf((int) GlobalInfo.appVerInfo.curVerCode));
            values.put("status", String.valueOf(3));
            values.put("channelId", "10800");
            try {
                // A null reply skips parsing and ends in the final false.
                String res = NetUtils.post(WebUrlConfig.URL_CHECK_UPDATE, values, false);
                LogUtil.e(TAG, "-------doInBackground--------" + "res:  " + res);
                if (res != null) {
                    final JSONObject jsObj = new JSONObject(res);
                    final int status = jsObj.optInt("status");
                    // Any status other than 0 is treated as failure; only 0 reaches the parsing
                    // below.
                    if (status == 0) {
                        // If "data" is absent, data is null and the next call throws; the catch
                        // below turns that into false.
                        JSONObject data = jsObj.optJSONObject("data");
                        //apk update
                        JSONObject appInfo = data.optJSONObject("newestApp");
                        if (appInfo != null) {
                            // The opt getters fill missing keys with 0 or "", so a partial
                            // newestApp entry leaves zeros and empty strings in appVerInfo rather
                            // than failing.
                            GlobalInfo.appVerInfo.newVerCode = appInfo.optInt("appVerCode");
                            GlobalInfo.appVerInfo.newVerName = appInfo.optString("appVerName");
                            GlobalInfo.appVerInfo.updateInfo = appInfo.optString("descr");
                            GlobalInfo.appVerInfo.fileUrl = appInfo.optString("url");
                            GlobalInfo.appVerInfo.fileLen = appInfo.optInt("fileLen");
                        }
                        // upgradeType is read even when newestApp is absent, and becomes 0 if the
                        // key is missing.
                        GlobalInfo.appVerInfo.updateType = data.optInt("upgradeType");
                        //update device info
                        JSONArray verArray = data.optJSONArray("deviceVersions");
                        JsonParser.parseVersionInfoArray(verArray);
                        return true;
                    }
                }
            }catch (Exception e){
            }
            // Reached on no reply, a non-zero status, or any exception from the post or the JSON
            // parsing.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Maps the result to a callback code: true gives 0, false gives 256.
            super.onPostExecute(result);
            if (cb != null) {
                cb.sleepCallBack(result?0:256, "");
            }
        }

        @Override
        public void onCancel() {
            // Cancellation reports 256, the same code as a failed check, so callers cannot tell
            // the two apart.
            super.onCancel();
            if (cb != null) {
                cb.sleepCallBack(256, "");
            }
        }
    }

    /**
     * Returns true only when an upgrade dialog was shown. Once any dialog here has set
     * mClickedCloseUpdate, every later call returns false while the flag stays set.
     */
    public static boolean checkUpdate(BaseActivity ctx, short devType) {
        if (!NetUtils.isNetworkConnected(ctx))
            return false;
        if (GlobalInfo.mClickedCloseUpdate) {
            return false;
        }
        final Device device = GlobalInfo.user.getDevice(devType);
        VersionInfo verInfo = GlobalInfo.getDeviceVersion(devType);
        // The key joins the user id and the type as text, for example user 42 and type 2 give
        // "422". The 0.0f default means nothing has been ignored yet.
        float recordVer = ctx.mSp.getFloat("" + GlobalInfo.user.getUserId() + devType, 0.0f);
        // Type 2 goes to updateNoxPro and types 12 and 23 go to updateNoxPro2. Any other type
        // continues to the BLE path, and a non-BLE type ends in false.
        if (2 == devType) {
            return updateNoxPro(verInfo, recordVer, ctx, device);

        }else if (12 == devType || 23 == devType) {
            return updateNoxPro2(verInfo, recordVer, ctx, device);
        }
        if (DeviceType.isBleDevice(devType)) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                return false;
            }
            // A version the user ignored is stored by its code, so a newVerCode of 30 with 30
            // recorded shows nothing, while 31 prompts again.
            if (verInfo.hasNewVersion() && verInfo.newVerCode != recordVer) {
                //当前监测产品为nox，监测模式下不检测蓝牙设备升级
                if (SceneUtils.hasNox() && SceneUtils.getMonitorDeviceType(100) == devType)
                    return false;
                // Upgrade opens UpgradeActivity with the device and request code 1015. Ignore
                // records the version so the comparison above suppresses it. Close does nothing,
                // but the flag set below already blocks further prompts.
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(ctx, UpgradeActivity.class);
                        intent.putExtra("device", device);
                        ctx.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        // newVerCode is read again from GlobalInfo at click time, not taken from
                        // the verInfo that triggered the dialog.
                        ctx.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + devType,
                                GlobalInfo.getDeviceVersion(devType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {
                    }
                };
                UpgradeDialog dialog = new UpgradeDialog(ctx, devType);
                dialog.setOperationListener(listener);
                dialog.show();
                // The flag is set as soon as the dialog is shown, before the user picks any
                // option.
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            }
        }
        return false;
    }

    /**
     * True when the device has a new version and either it is not the scene-100 monitor device, or
     * the scene's sleep-help device type is neither 2 nor 12. For example, a monitor device with
     * sleep help of type 2 gives false.
     */
    public static boolean showUpdateTips(short devType) {
        if (GlobalInfo.getDeviceVersion(devType).hasNewVersion()) {
            //当前监测产品不是该升级产品时提示升级
            boolean show = SceneUtils.getMonitorDeviceType(100) != devType;
            //监测产品为该产品时，睡眠辅助未使用夜康才提示升级
            if (!show) {
                show = SceneUtils.getSleepHelpDeviceType(100) != 2 && SceneUtils.getSleepHelpDeviceType(100) != 12;
            }
            return show;
        }
        return false;
    }

    /**
     * Same as showUpdateTips, except the monitor case checks the sleep-help and alarm device types
     * against 2 only; a sleep-help type of 12 does not suppress it here.
     */
    public static boolean hasNewVersion(short devType) {
        if (GlobalInfo.getDeviceVersion(devType).hasNewVersion()) {
            //当前监测产品不是该升级产品时提示升级
            boolean show = SceneUtils.getMonitorDeviceType(100) != devType;
            if (!show) {//监测产品为该产品时，查看睡眠辅助和闹钟是否使用了夜康
                show = SceneUtils.getSleepHelpDeviceType(100) != 2
                        && SceneUtils.getAlarmDeviceType(100) != 2;
            }
            return show;
        }
        return false;
    }

    /**
     * Like the BLE path, this prompts only for an unignored new version. It also needs the Nox
     * manager to be CONNECTED and the Nox to be online.
     */
    public static boolean updateNoxPro(VersionInfo verInfo, float recordVer, BaseActivity ctx, final Device device) {
        if (verInfo.hasNewVersion() && verInfo.newVerCode != recordVer) {
            NoxManager manager = (NoxManager) DeviceManager.getManager(ctx, device);
            LogUtil.log(TAG+" checkUpdateNox nox isConnect:"+manager.isConnected()+",noxOnlie:"+manager.isNoxOnline()
            +",bleOnline:"+manager.isBleOnline());
            // Returning here neither shows a dialog nor sets mClickedCloseUpdate, so a later call
            // can still prompt once the device is online.
            if (manager.getConnectionState() != CONNECTION_STATE.CONNECTED || !manager.isNoxOnline()) {
                return false;
            }
            //在场景中
            if (SceneUtils.hasDevice(100, device.deviceType)) {
                // When the device is in scene 100, the scene's monitor device may need upgrading
                // too. A Reston qualifies if it has a new version, the scene status is false and
                // BLE is online. A SleepDot qualifies if it has a new version, isInSleepdotRange
                // is false and BLE is online. Any other type yields null.
                short bleDevType = SceneUtils.getMonitorDeviceType(100);
                VersionInfo bleVer = GlobalInfo.getDeviceVersion(bleDevType);
                //使用雷斯顿或sleepdot蓝牙监测时，蓝牙设备可能需要一并升级
                LogUtil.log(TAG+" updateNoxPro bleVer:"+bleVer+",inRange:"+SceneUtils.isInSleepdotRange(null)
                        +",bleOnline:"+manager.isBleOnline());
                final Device bleDevice = DeviceType.isReston(bleDevType)
                        ? ((bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus() && manager.isBleOnline()) ? GlobalInfo.user.getDevice(bleDevType) : null)
                        : (DeviceType.isSleepDot(bleDevType)
                        ? ((bleVer.hasNewVersion() && !SceneUtils.isInSleepdotRange(null) && manager.isBleOnline()) ? GlobalInfo.user.getDevice(bleDevType) : null) : null);
                if (bleDevice != null&&manager.isBleOnline()) {
                }

                final BaseActivity context = ctx;
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        // The monitor device is passed as "bleDevice" only when one was selected
                        // above, so the upgrade screen can handle both devices. "extra_from" marks
                        // this class as the caller.
                        Intent intent = new Intent(context, NoxUpgradeActivity.class);
                        if(bleDevice!=null)
                            intent.putExtra("bleDevice", bleDevice);
                        intent.putExtra("extra_from",CheckUpdateUtil.class.getSimpleName());
                        intent.putExtra("noxDevice", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {

                    }
                };
                UpgradeDialog dialog = new UpgradeDialog(context, device.deviceType);
                dialog.setOperationListener(listener);
                dialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            } else {//没有在场景中，不存在其他升级提醒，则直接提示升级
                // Outside the scene no monitor device is considered, so the intent carries only
                // "noxDevice" and no "extra_from".
                final BaseActivity context = ctx;

                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(context, NoxUpgradeActivity.class);
                        intent.putExtra("noxDevice", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {

                    }
                };
                UpgradeDialog dialog = new UpgradeDialog(context, device.deviceType);
                dialog.setOperationListener(listener);
                dialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike updateNoxPro, this has no connection or online check; the manager is used only for
     * the log line.
     */
    public static boolean updateNoxPro2(VersionInfo verInfo, float recordVer, BaseActivity ctx, final Device device) {
        if (verInfo.hasNewVersion() && verInfo.newVerCode != recordVer) {
            Nox2WManager manager = (Nox2WManager) DeviceManager.getManager(ctx, device);
            LogUtil.log(TAG+" checkUpdateNox nox isConnect:"+manager.isConnected());
            //在场景中
            if (SceneUtils.hasDevice(100, device.deviceType)) {
                short bleDevType;
                Device bleDevice = null;
                //使用雷斯顿或sleepdot蓝牙监测且其有新版本时，不提示夜康升级
                if ((bleDevType = SceneUtils.getMonitorDeviceType(100)) == 1 ||
                        bleDevType == 9 || bleDevType == 10 || bleDevType == 16) {
                    // Monitor types 1 and 9 count as pending when they have a new version and the
                    // scene status is false. Types 10 and 16 count as pending when they have a new
                    // version and isInSleepdotRange is false.
                    VersionInfo bleVer = GlobalInfo.getDeviceVersion(bleDevType);
                    bleDevice = (bleDevType == 1 || bleDevType == 9)
                            ? ((bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus()) ? GlobalInfo.user.getDevice(bleDevType) : null)
                            : ((bleVer.hasNewVersion() && !SceneUtils.isInSleepdotRange(null)) ? GlobalInfo.user.getDevice(bleDevType) : null);
                }
                // A pending monitor-device upgrade suppresses this prompt without setting
                // mClickedCloseUpdate, so the check can run again later.
                if (bleDevice != null) {
                    return false;
                }

                final BaseActivity context = ctx;
                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        // The device is passed under "extra_device"; only this in-scene branch
                        // adds "extra_from".
                        Intent intent = new Intent(context, Nox2WUpgradeActivity.class);
                        intent.putExtra("extra_device", device);
                        intent.putExtra("extra_from", CheckUpdateUtil.class.getSimpleName());
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {

                    }
                };
                UpgradeDialog dialog = new UpgradeDialog(context, device.deviceType);
                dialog.setOperationListener(listener);
                dialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            } else {//没有在场景中，不存在其他升级提醒，则直接提示升级
                // Outside the scene the dialog is shown directly, and its intent omits
                // "extra_from".
                final BaseActivity context = ctx;

                UpgradeDialog.OperationListener listener = new UpgradeDialog.OperationListener() {
                    @Override
                    public void onUpgrade() {
                        Intent intent = new Intent(context, Nox2WUpgradeActivity.class);
                        intent.putExtra("extra_device", device);
                        context.startActivityForResult(intent, 1015);
                    }

                    @Override
                    public void onIgnor() {
                        context.mSp.edit().putFloat("" + GlobalInfo.user.getUserId() + device.deviceType,
                                GlobalInfo.getDeviceVersion(device.deviceType).newVerCode).commit();
                    }

                    @Override
                    public void onClose() {

                    }
                };
                UpgradeDialog dialog = new UpgradeDialog(context, device.deviceType);
                dialog.setOperationListener(listener);
                dialog.show();
                GlobalInfo.mClickedCloseUpdate = true;
                return true;
            }
        }
        return false;
    }
}
