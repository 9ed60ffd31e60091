/*
 * Drives a firmware upgrade screen that flashes an attached Bluetooth device first, when one is
 * passed in and online, and then the Nox device, both through the same NoxManager. initUI starts
 * an UpgradeTask at once if the manager is connected, or connects first and lets the state
 * callback start it. The task sends the firmware command. The registered callback turns device
 * notifications into progress values for onProgressUpdate, which moves the ScoreBar, arms timeouts
 * and finally calls onUpgradeSuccess or onUpgradeFail. The bar's last step is kept for the device
 * coming back online after rebooting, and isUpgradeOver decides whether the screen may be left.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.SocketFrame;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devices.activitys.NoxWifiDetailActivity;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.util.HashMap;

/***
 *
 *固件升级: 先升级蓝牙设备(如有), 再升级NOX
 *
 */
public class NoxUpgradeActivity extends BaseActivity {
    /**
     * Intent extra keys read in initUI; the Nox extra is required, since initUI dereferences it,
     * while the Bluetooth one may be absent.
     */
    public static final String EXTRA_BLE = "bleDevice";
    public static final String EXTRA_NOX = "noxDevice";

    /**
     * Values passed as the first element to onProgressUpdate; PROGRESS_UPGRADE is followed by the
     * progress value as the second element.
     */
    private static final int UPGRADE_FAIL = -1;
    private static final int PROGRESS_UPGRADE = 1;
    /**升级超时**/
    private static final int WAIT_TIMEOUT = 30 * 1000;


    private ImageView vFail;
    private ScoreBar proBar;
    private TextView tvProgressTitle, tvProgressMsg, tvFailReason;
    private Button btnOk, btnNextTime;

    /**
     * Current task, replaced by a new instance for each start or retry because an AsyncTask can be
     * executed only once; callbacks also check it so that notifications arriving before any
     * upgrade has begun are ignored.
     */
    private UpgradeTask upgradeTask;
    /**设备未连接时,先连接设备,连接后再升级;**/
    private boolean connect4Upgrade = false;
    private NoxManager noxManager;
    private Nox noxDevice;
    private BleDevice bleDevice;
    private VersionInfo noxVer;
    private VersionInfo bleVer;

    /**NOX升级失败时的重试次数**/
    private int retryUpgradeNoxCount = 0;

    /**
     * Each handler reposts its work onto the UI thread with runOnUiThread before touching views or
     * task state.
     */
    private BaseCallback callback = new BaseCallback() {

        @Override
        public void onStateChange(final IDeviceManager deviceManager,
                                  final String macAddress, final CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange-----------state:" + state
                    + ",deviceManager:" + deviceManager);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A disconnect while waiting to connect for the upgrade ends it as failed,
                    // charged to the Bluetooth device if one is queued, since it would have gone
                    // first, otherwise to the Nox. Any other disconnect triggers a reconnect after
                    // 2 seconds.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        if (connect4Upgrade) {
                            connect4Upgrade = false;
                            Device device = null;
                            VersionInfo ver = null;
                            if(bleDevice != null) {
                                device = bleDevice;
                                ver = bleVer;
                            }else{
                                device = noxDevice;
                                ver = noxVer;
                            }
                            onUpgradeFail(ver, device);
                        } else {
                                proBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        noxManager.connectDevice();
                                    }
                                }, 2000);
                        }

                    } else if (state == CONNECTION_STATE.CONNECTED) {
                        // The first connection after initUI starts the upgrade here; unlike
                        // initUI's connected path, the Bluetooth device is kept even if it is not
                        // online.
                        if (connect4Upgrade) {
                            connect4Upgrade = false;
                            /*** 在NOX中登记设备 **/
                            noxManager.attendDeviceNetWork(noxDevice.deviceId, noxDevice.deviceType);
                            upgradeTask = new UpgradeTask();
                            upgradeTask.execute();
                        } else {
                            // Later reconnects only wake whatever waits on lock.
                            synchronized (lock) {
                                lock.notify();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {

            if(cd.getType() != 7){
                LogUtil.log(TAG + " onDataCallback cd:" + cd);
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (cd.getType() == 256) {
                        // Notify type 32 reports the result of the upgrade command. A failure
                        // while the Nox is being flashed reruns the command on this thread, at
                        // most 3 times per task since the constructor resets the counter, and
                        // restarts the 30-second timeout; other results are ignored.
                        if (cd.getNotifyType() == 32) {
                            if(!cd.isSuccess() && upgradeTask!=null &&
                                    upgradeTask.curUpgradeDevice == noxDevice &&
                                    retryUpgradeNoxCount < 3){
                                upgradeTask.onPreExecute();
                                upgradeTask.doInBackground();
                                retryUpgradeNoxCount++;
                                proBar.removeCallbacks(upgradeTask.timeoutTask);
                                proBar.postDelayed(upgradeTask.timeoutTask, WAIT_TIMEOUT);
                            }
                            return;
                        } else if (cd.getNotifyType() == 33) {

                            // Notify type 33 carries a progress frame; message type -1 means the
                            // link dropped and fails the upgrade.
                            SocketFrame sm = (SocketFrame) (cd.getResult());
                            if (sm.getMsgType() == -1) {//DISCONNECT
                                if (upgradeTask != null) {
                                    upgradeTask.onProgressUpdate(UPGRADE_FAIL);
                                }
                            } else {
                                // Frame layout as read here: bytes 0-1 a short that is read and
                                // discarded, 2-15 the device id as 14 characters, 16-17 the device
                                // type, 18 a status code, 19 the progress. Only progress affects
                                // the screen; the rest is logged.
                                byte[] content = sm.getMsgContent();
                                ByteUtils.byte2short(content, 0);
                                String deviceId = new String(content, 2, 14);
                                short deviceType = ByteUtils.byte2short(content, 16);
                                byte statusCode = content[18];
                                // progress comes from a signed byte, so values above 127 read as
                                // negative and are dropped by the check below.
                                int progress = content[19];

                                LogUtil.log(TAG + " firmware upgrade deviceId:" + deviceId
                                        + ",type:" + deviceType + ",status:" + statusCode
                                        + ",progress:" + progress);

                                if (upgradeTask != null) {

                                    // Clamps device progress below the top: with a max of 100, a
                                    // reported 100 becomes 99, which onProgressUpdate treats as
                                    // the reboot stage; the full value is set only when the device
                                    // comes back online.
                                    if(progress > proBar.getMax()-1){//最大进度保留给设备重启后上线
                                        progress = proBar.getMax()-1;
                                    }
                                    // Only increases above zero are forwarded, so repeated or late
                                    // frames never move the bar back.
                                    if (progress > 0 && progress > proBar.getProgress()) {
                                        upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, progress);
                                    }
                                }
                            }
                        }
                    } else if (cd.getType() == 1025) {
                        // Type 1025 is accepted only during the reboot stage, with the bar at
                        // max-1, and with a result byte of 1, taken as the upgraded device being
                        // back online; it cancels the online timeout and completes the step.
                        if(upgradeTask != null && proBar.getProgress()==proBar.getMax()-1 &&
                                ((Byte) (cd.getResult()) == 1)){
                            if(upgradeTask.curUpgradeDevice == noxDevice){
                                // When SceneUtils.hasRestOn() is true, the Nox step completes only
                                // on an event whose device type matches the Bluetooth device; with
                                // no Bluetooth device such events never complete it, leaving the
                                // online timeout to do so.
                                if(SceneUtils.hasRestOn()){//休灯开启时，要判断上线的设备是否为蓝牙设备
                                    if(bleDevice!= null && cd.getDeviceType() == bleDevice.deviceType){
                                        proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                        upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                                    }
                                }else {
                                    proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                    upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                                }
                            }else if(upgradeTask.curUpgradeDevice == bleDevice){
                                // The Bluetooth version is marked current here, before
                                // onProgressUpdate switches the task over to the Nox.
                                LogUtil.logTemp(TAG + "   Nox升级蓝牙设备成功");
                                bleVer.curVerCode = bleVer.newVerCode;
                                bleVer.curVerName = bleVer.newVerName;
                                proBar.removeCallbacks(upgradeTask.onLineTimeoutTask);
                                upgradeTask.onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {

    }

    /**
     * Views must be found before initUI, which may start the task that updates them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        findView();
        initListener();
        initUI();
    }

    protected void findView() {
        vFail = (ImageView) findViewById(R.id.iv_fail);
        proBar = (ScoreBar) findViewById(R.id.cv_progress);

        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
        tvFailReason = (TextView) findViewById(R.id.tv_see_fail_reason);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNextTime = (Button) findViewById(R.id.btn_next_time);
    }

    protected void initListener() {
        btnOk.setOnClickListener(this);
        btnNextTime.setOnClickListener(this);
    }

    /**
     * Reads the devices, looks up their target versions in GlobalInfo, registers the callback and
     * then either starts the upgrade or connects first. bleVer stays null when no Bluetooth device
     * is given.
     */
    protected void initUI() {
        Intent intent = getIntent();
        noxDevice = (Nox) intent.getSerializableExtra(EXTRA_NOX);
        bleDevice = (BleDevice) intent.getSerializableExtra(EXTRA_BLE);

        noxVer = GlobalInfo.getDeviceVersion(noxDevice.deviceType);
        if (bleDevice != null) {
            bleVer = GlobalInfo.getDeviceVersion(bleDevice.deviceType);
        }

        noxManager = (NoxManager) DeviceManager.getManager(this, noxDevice);
        noxManager.registCallBack(callback, TAG);

        LogUtil.log(TAG + " initUI from:" + mFrom + ",connS:" + noxManager.getConnectionState()
                + ",noxVer:" + noxVer + ",bleVer:" + bleVer
                + ",noxDevice:" + noxDevice + ",bleDevice:" + bleDevice);

        // Already connected: a Bluetooth device that is not online is dropped together with its
        // version, so only the Nox is flashed.
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            if (bleDevice != null && noxManager != null
                    && !noxManager.isBleOnline()) {//蓝牙设备不在线时，不升级蓝牙设备
                bleDevice = null;
                bleVer = null;
            }

            noxManager.attendDeviceNetWork(noxDevice.deviceId, noxDevice.deviceType);
            upgradeTask = new UpgradeTask();
            upgradeTask.execute();
        } else {
            connect4Upgrade = true;
            noxManager.connectDevice();
        }
    }

    /**
     * Unregisters so the manager stops calling into this destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noxManager != null) {
            noxManager.unRegistCallBack(callback);
        }
    }


    /**
     * Leaving is refused with a tip while an upgrade runs. Once over, screens started from
     * CheckUpdateUtil or NoxWifiDetailActivity simply finish; otherwise the saved
     * add_device_from_key value chooses the device screen or the main screen, with the device
     * screen as the default when the key is unset.
     */
    private void goBack() {
        LogUtil.log(TAG + " goBack from:" + mFrom);
        if (isUpgradeOver) {
            if (CheckUpdateUtil.class.getSimpleName().equals(mFrom)
                    || NoxWifiDetailActivity.class.getSimpleName().equals(mFrom)) {
                finish();
            }else{
                if(mSp.getString("add_device_from_key", "add_device_from_add_device_list")
                        .equals("add_device_from_add_device_list")){
                    BindResultDialog.goDeviceActivity(this, true);
                }else{
                    BindResultDialog.goMainActivity(this);
                }
            }
        } else {
            DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnOk) {
            // The tag set by onUpgradeSuccess or onUpgradeFail decides what the button does; no
            // tag means neither has run yet.
            Object tag = v.getTag();
            if (tag != null) {
                if ("ok".equals(tag)) {
                    goBack();
                } else if ("retry".equals(tag)) {
                    // A retry after the Nox step failed resumes at the Nox, so an already flashed
                    // Bluetooth device is not flashed again; in every other case onPreExecute
                    // starts from the Bluetooth device if there is one.
                    UpgradeTask lastTask = upgradeTask;
                    upgradeTask = new UpgradeTask();
                    if (lastTask != null && lastTask.curUpgradeDevice == noxDevice) {
                        upgradeTask.curUpgradeDevice = noxDevice;
                        upgradeTask.curUpgradeVer = noxVer;
                    }
                    upgradeTask.execute();
                }
            }
        } else if (v == btnNextTime) {
            goBack();
        }
    }

    /**
     * Shows the success state and records the Nox's new version; it is reached only with the Nox
     * as current device, so v is noxVer. Saves versions under a key built from the device type,
     * uploads the Nox version and returns the new version to the caller with RESULT_OK.
     */
    private void onUpgradeSuccess(VersionInfo v, Device d) {
        btnOk.setText(R.string.confirm);
        btnOk.setTag("ok");
        btnOk.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.GONE);
        vFail.setImageResource(R.drawable.device_icon_upgrade_success);
        vFail.setVisibility(View.VISIBLE);

        String dName = getDeviceName(v.deviceType);
        String title = getString(R.string.dev_upgrade_success_, dName);
        tvProgressTitle.setText(title);
        tvProgressMsg.setText("");

        // bleVer is non-null only while a Bluetooth device is part of this upgrade, and by this
        // point that device has finished, so its new version is saved alongside.
        if (bleVer != null) {
            bleVer.curVerCode = bleVer.newVerCode;
            bleVer.curVerName = bleVer.newVerName;
            SPUtils.save("sp_key_device_version_" + bleDevice.deviceType, bleVer.newVerName);
        }

        v.curVerCode = noxVer.newVerCode;
        v.curVerName = noxVer.newVerName;
        SPUtils.save("sp_key_device_version_" + noxDevice.deviceType, noxVer.newVerName);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", noxDevice.deviceType);
        params.put("deviceId", noxDevice.deviceId);
        params.put("deviceVersion", noxVer.newVerName);
        new UploadDeviceVersionTask(params).execute();

        Intent data = new Intent();
        data.putExtra("curVerCode", v.curVerCode);
        data.putExtra("curVerName", v.curVerName);
        setResult(RESULT_OK, data);

        isUpgradeOver = true;
    }

    /**
     * Shows the failure state, choosing the message by the failed device's type: types 2 and 12
     * share one message, 10 and 16 another, and every other type gets a generic one naming the
     * device. The button turns into a retry.
     */
    private void onUpgradeFail(VersionInfo v, Device d) {
        vFail.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.GONE);

        String msg;
        String dName = getDeviceName(d.deviceType);
        String title = getString(R.string.dev_upgrade_fail_, dName);
        switch (d.deviceType) {
            case 2:
                msg = getString(R.string.nox1_update_fail1);
                break;
            case 10:
                msg = getString(R.string.tips_bind_milky_err);
                break;
            case 12:
                msg = getString(R.string.nox1_update_fail1);
                break;
            case 16:
                msg = getString(R.string.tips_bind_milky_err);
                break;
            default:
                msg = getString(R.string.err_dev_upgrade_fail_, dName);
                break;
        }

        tvProgressTitle.setText(title);
        tvProgressMsg.setText(msg);
        btnOk.setTag("retry");
        btnOk.setText(R.string.retry);
        btnOk.setVisibility(View.VISIBLE);
        btnNextTime.setVisibility(View.VISIBLE);

        // Marks the upgrade over so the back key and the next-time button can leave the screen.
        isUpgradeOver = true;
    }

    @Override
    protected void onNetworkDisconnect() {
        super.onNetworkDisconnect();
        if(upgradeTask != null
                && proBar.getProgress()>0
                && proBar.getProgress()<proBar.getMax()-1){
            upgradeTask.onProgressUpdate(UPGRADE_FAIL);
        }
    }

    private String getDeviceName(short deviceType) {
        String deviceName = SleepUtil.getDeviceTypeName(deviceType);
        return deviceName;
    }

    /**
     * Back goes through goBack, and the key is always consumed so it cannot close the screen
     * during an upgrade.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Notified by reconnect events in the callback.
     */
    private final Object lock = new Object();
    /**
     * Starts true so back works before any task exists, for example while waiting for the first
     * connection; each UpgradeTask constructor sets it false.
     */
    private boolean isUpgradeOver = true;

    /**
     * Runs one device step after another: onPreExecute picks the device and resets the screen,
     * doInBackground sends the firmware command, and onProgressUpdate reacts to progress.
     * Callbacks and retries call onPreExecute and doInBackground directly on the UI thread to
     * start the next step within the same instance.
     */
    private final class UpgradeTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Fails the upgrade when no progress arrives for WAIT_TIMEOUT; every intermediate progress
         * cancels and re-posts it.
         */
        private Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(UPGRADE_FAIL);
            }
        };

        /**升级时，设备一直不上线**/
        private Runnable onLineTimeoutTask = new Runnable() {
            // If the device never reports online after rebooting, the step is completed as if it
            // had.
            @Override
            public void run() {
                onProgressUpdate(PROGRESS_UPGRADE, proBar.getMax());
            }
        };

        /**当升级蓝牙设备时，先赋值蓝牙固件信息**/
        VersionInfo curUpgradeVer = null;
        /**
         * Null until onPreExecute chooses; set beforehand only when a retry resumes at the Nox.
         */
        Device curUpgradeDevice = null;

        /**
         * Each new task resets the Nox retry budget and blocks leaving the screen.
         */
        UpgradeTask() {
            retryUpgradeNoxCount = 0;
            isUpgradeOver = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears a possible earlier failure; the icon is preset to the failure image so a
            // later onUpgradeFail only has to show it.
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);

            tvFailReason.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);

            // First step is the Bluetooth device if any, else the Nox; a device already set is
            // kept.
            if(curUpgradeDevice == null){
                if (bleDevice != null) {
                    curUpgradeDevice = bleDevice;
                    curUpgradeVer = bleVer;
                } else {
                    curUpgradeDevice = noxDevice;
                    curUpgradeVer = noxVer;
                }
            }
            String dName = getDeviceName(curUpgradeDevice.deviceType);
            String proTitle = getString(R.string.upgrade_, dName);
            String proMsg;
            if(curUpgradeDevice == noxDevice){
                proMsg = getString(R.string.tips_upgrade_dev_nox);
            }else{
                proMsg = getString(R.string.tips_upgrade_dev_, dName);
            }
            tvProgressTitle.setText(proTitle);
            tvProgressMsg.setText(proMsg);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Progress 0 reaches the intermediate branch of onProgressUpdate, which arms the
            // 30-second timeout before any frame arrives.
            publishProgress(PROGRESS_UPGRADE, 0);
            // The version is sent as a short of newVerCode times 100, rounded, so 1.23 becomes
            // 123.
            short curVerCode = (short) Math.round(curUpgradeVer.newVerCode * 100.0F);
            noxManager.updateFireware(curUpgradeDevice.deviceId, curVerCode, curUpgradeDevice.deviceType,
                    3);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Late events after the activity has gone are dropped.
            if (!ActivityUtil.isActivityAlive(NoxUpgradeActivity.this)) return;

            int type = values[0];
            if (type == UPGRADE_FAIL) {
                proBar.removeCallbacks(timeoutTask);
                proBar.removeCallbacks(onLineTimeoutTask);
                onUpgradeFail(curUpgradeVer, curUpgradeDevice);
                StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,
                        StatisticsLog.getCurrentPlayTime(),7,curUpgradeDevice.deviceType,getString(R.string.update_device_fail));
            } else if (type == PROGRESS_UPGRADE) {
                proBar.removeCallbacks(timeoutTask);
                int progress = values[1];
                proBar.setProgress(progress);

                String dName = getDeviceName(curUpgradeVer.deviceType);

                // At max-1 the reboot stage waits 60 seconds for the Nox and WAIT_TIMEOUT for
                // Bluetooth before onLineTimeoutTask completes the step.
                if (progress == proBar.getMax() - 1) {//进入设备自动重启的阶段，需要等待一段时间
                    tvProgressTitle.setText(getString(R.string.tips_reboot_title_, dName));
                    tvProgressMsg.setText(getString(R.string.tips_reboot_msg_, dName));
                    if (curUpgradeDevice == noxDevice) {
                        proBar.postDelayed(onLineTimeoutTask, 60 * 1000);
                    } else {
                        proBar.postDelayed(onLineTimeoutTask, WAIT_TIMEOUT);
                    }
                } else if (progress == proBar.getMax()) {//升级完成

                    // Clears updateType on the version just flashed.
                    curUpgradeVer.updateType = 0;
                    // After Bluetooth, the same task moves to the Nox and reruns setup and the
                    // command; the statistics below then record the Nox's type.
                    if (curUpgradeDevice == bleDevice) {//升级完蓝牙设备,继续升级NOX
                        curUpgradeDevice = noxDevice;
                        curUpgradeVer = noxVer;
                        onPreExecute();
                        doInBackground();
                    } else {
                        onUpgradeSuccess(curUpgradeVer, curUpgradeDevice);
                    }
                    StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,
                            StatisticsLog.getCurrentPlayTime(),7,curUpgradeDevice.deviceType,getString(R.string.update_device_success));
                } else {
                    // Any other progress records an event with the update_time_out text and
                    // re-arms the 30-second timeout.
                    StatisticsLog.statisticsOperationAction(7,StatisticsLog.getUserId(),-1,
                            StatisticsLog.getCurrentPlayTime(),7,curUpgradeDevice.deviceType,getString(R.string.update_time_out));
                    proBar.postDelayed(timeoutTask, WAIT_TIMEOUT);
                }
            }
        }
    }
}
