/*
 * Drives a Wi-Fi firmware upgrade as one AsyncTask, started from init and again from the retry
 * button. The background step waits for a connection and sends the start command. It then polls
 * the status every two seconds until the lamp reports it is done, waits for the lamp to come back
 * online and compares the reported version with the target. Progress and the outcome are shown on
 * the UI thread, and while the task runs the buttons are hidden and the back key only shows a tip.
 * On success mVer is marked current, then saved, uploaded and returned as the activity result.
 */
package com.renledex.xiangshui.common.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.reports.view.ScoreBar;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.UploadDeviceVersionTask;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Nox2W / NoxSA(Wi-Fi) 固件升级(extra_device, extra_from): 灯自己经 Wi-Fi 下载固件。
 * 经管理器发命令 50(升级)，内容: 操作 1 开始 | short 新版本号x100 | short 长度 + 固件地址;
 * 无内容的 50 (updateStatusGet) 取状态: 状态(0 空闲, 1 升级中, 2 完成并重启, 3 失败) | 进度%。
 * 重启后重新连上且版本已是新版本即为成功。
 */
public class Nox2WUpgradeActivity extends BaseActivity {
    /**
     * Passed as the first value of each publishProgress call; onProgressUpdate only reads the
     * second value, the bar position.
     */
    private static final int PROGRESS = 1;
    private static final int FAIL = -1;
    /** 没有新进度、重启后未上线的最长等待 */
    private static final long WAIT_TIMEOUT = 30 * 1000, ONLINE_TIMEOUT = 90 * 1000;

    private ImageView vFail;
    private ScoreBar proBar;
    private TextView tvProgressTitle, tvProgressMsg;
    private Button btnOk, btnNextTime;

    private Device mDevice;
    private Nox2WManager mManager;
    private VersionInfo mVer;
    private UpgradeTask mTask;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upgrade);
        vFail = (ImageView) findViewById(R.id.iv_fail);
        proBar = (ScoreBar) findViewById(R.id.cv_progress);
        tvProgressTitle = (TextView) findViewById(R.id.tv_progress_title);
        tvProgressMsg = (TextView) findViewById(R.id.tv_progress_msg);
        findViewById(R.id.tv_see_fail_reason).setVisibility(View.GONE);
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnNextTime = (Button) findViewById(R.id.btn_next_time);
        btnOk.setOnClickListener(this);
        btnNextTime.setOnClickListener(this);

        mDevice = (Device) getIntent().getSerializableExtra("extra_device");
        // mVer supplies fileUrl and newVerCode for the command and is used without a null check,
        // so a version entry must exist for this device type.
        mVer = GlobalInfo.getDeviceVersion(mDevice.deviceType);
        // The cast needs a device served by Nox2WManager; any other manager type throws
        // ClassCastException here.
        mManager = (Nox2WManager) DeviceManager.getManager(this, mDevice);
        LogUtil.log(TAG + " init from:" + mFrom + ",ver:" + mVer + ",device:" + mDevice);
        // The upgrade begins as soon as the screen opens; this screen has no confirm step.
        start();
    }

    private void start() {
        mTask = new UpgradeTask();
        mTask.execute();
    }

    private boolean isUpgrading() {
        // A task that is pending or running counts as upgrading, which stops goBack() from closing
        // the screen during the upgrade.
        return mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    private void goBack() {
        if (isUpgrading()) {
            DialogUtil.showTips(mContext, R.string.upgrading_not_exit);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is "retry" only after a failure. After a success it is "ok", so the same button
        // then leaves the screen.
        if (v == btnOk && "retry".equals(v.getTag())) {
            start();
        } else if (v == btnOk || v == btnNextTime) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private String deviceName() {
        return SleepUtil.getDeviceTypeName(mDevice.deviceType);
    }

    /** 等灯连上(不在连接中就再连一次)，最多 timeout 毫秒 */
    private boolean waitConnected(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        // Polls every 3 s, so the wait can run past timeout by up to one sleep. connectDevice is
        // called again only when the manager is not already connecting. The result reads the state
        // once more after the loop, so a link made during the last sleep still counts.
        while (!mManager.isConnected() && System.currentTimeMillis() < end) {
            if (mManager.getConnectionState() != CONNECTION_STATE.CONNECTING) mManager.connectDevice();
            SystemClock.sleep(3000);
        }
        return mManager.isConnected();
    }

    private final class UpgradeTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            vFail.setVisibility(View.GONE);
            vFail.setImageResource(R.drawable.device_icon_upgrade_defeated);
            proBar.setProgress(0);
            proBar.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.GONE);
            btnNextTime.setVisibility(View.GONE);
            tvProgressTitle.setText(getString(R.string.upgrade_, deviceName()));
            tvProgressMsg.setText(getString(R.string.tips_upgrade_dev_, deviceName()));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            publishProgress(PROGRESS, 0);
            if (!waitConnected(WAIT_TIMEOUT)) return false;
            // A null fileUrl is sent with length zero instead of failing here.
            byte[] url = ByteUtils.str2Byte(mVer.fileUrl == null ? "" : mVer.fileUrl);
            // The layout is 1 + 2 + 2 + url bytes, hence 5 + url.length, and ByteBuffer writes
            // big-endian. Example: newVerCode 1.23 is sent as 123, and a 40-byte url gives a
            // 45-byte payload.
            ByteBuffer b = ByteBuffer.allocate(5 + url.length).put((byte) 1)
                    .putShort((short) Math.round(mVer.newVerCode * 100)).putShort((short) url.length).put(url);
            CallbackData cd = mManager.requestDevice((byte) 50, new Nox2Packet.BytesPacket(b.array()));
            LogUtil.log(TAG + " upgrade start:" + cd);
            // If the lamp rejects the command or does not answer, the task fails without polling.
            if (!cd.isSuccess()) return false;
            // 下载和写入进度，直到灯报完成后重启
            int last = 0;
            // lastChange moves only when the percent rises, so a lamp that keeps answering with
            // the same percent still fails after WAIT_TIMEOUT. The same constant also limits the
            // first connection wait.
            long lastChange = System.currentTimeMillis();
            while (true) {
                SystemClock.sleep(2000);
                cd = mManager.updateStatusGet();
                if (cd.isSuccess() && cd.getResult() instanceof Nox2Packet.BytesPacket) {
                    byte[] st = ((Nox2Packet.BytesPacket) cd.getResult()).data;
                    // Fewer than two status bytes counts as a failure, the same as status 3.
                    if (st.length < 2 || st[0] == 3) return false;
                    if (st[0] == 2) break;
                    // Only increases are shown, so a lower report never moves the bar backwards.
                    if (st[1] > last) {
                        last = st[1];
                        lastChange = System.currentTimeMillis();
                        // Capped at max − 2 so that max − 1 stays free for the reboot stage; with
                        // a max of 100, a report of 100 shows as 98.
                        publishProgress(PROGRESS, Math.min(last, proBar.getMax() - 2));
                    }
                } else if (!mManager.isConnected() && last >= 100) {
                    break; // 写完后灯已断开重启
                }
                // A gap of more than WAIT_TIMEOUT since the last rise fails the task, whether or
                // not replies keep coming.
                if (System.currentTimeMillis() - lastChange > WAIT_TIMEOUT) return false;
            }
            // onProgressUpdate takes max − 1 as the signal to switch to the reboot texts.
            publishProgress(PROGRESS, proBar.getMax() - 1);
            // After this pause the result is true only if the lamp reconnects within
            // ONLINE_TIMEOUT and reports a versionCode of at least newVerCode. The 0.001 slack
            // absorbs float error, so 1.2299999 still passes for 1.23.
            SystemClock.sleep(5000);
            // 重启后上线，登录时读到的版本应是新版本
            return waitConnected(ONLINE_TIMEOUT) && mManager.getDevice().versionCode >= mVer.newVerCode - 0.001f;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The task can outlive the screen; updates that arrive after the screen is gone are
            // dropped.
            if (!ActivityUtil.isActivityAlive(Nox2WUpgradeActivity.this)) return;
            proBar.setProgress(values[1]);
            if (values[1] == proBar.getMax() - 1) {
                tvProgressTitle.setText(getString(R.string.tips_reboot_title_, deviceName()));
                tvProgressMsg.setText(getString(R.string.tips_reboot_msg_, deviceName()));
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The same guard applies to the result, so the statistics log below is also skipped
            // once the screen is gone.
            if (!ActivityUtil.isActivityAlive(Nox2WUpgradeActivity.this)) return;
            vFail.setVisibility(View.VISIBLE);
            proBar.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            if (ok) {
                onSuccess();
            } else {
                tvProgressTitle.setText(getString(R.string.dev_upgrade_fail_, deviceName()));
                // Device type 12 gets its own failure text.
                tvProgressMsg.setText(mDevice.deviceType == 12 ? getString(R.string.nox1_update_fail1)
                        : getString(R.string.err_dev_upgrade_fail_, deviceName()));
                // Puts btnOk into the retry mode that onClick checks, while btnNextTime offers
                // leaving instead.
                btnOk.setTag("retry");
                btnOk.setText(R.string.retry);
                btnNextTime.setVisibility(View.VISIBLE);
            }
            // Logged for both outcomes; the final text tells success from failure.
            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(), 7,
                    mDevice.deviceType, getString(ok ? R.string.update_device_success : R.string.update_device_fail));
        }
    }

    private void onSuccess() {
        vFail.setImageResource(R.drawable.device_icon_upgrade_success);
        tvProgressTitle.setText(getString(R.string.dev_upgrade_success_, deviceName()));
        tvProgressMsg.setText("");
        btnOk.setTag("ok");
        btnOk.setText(R.string.confirm);
        // Copies the new version into the current fields and sets updateType to 0. The name is
        // then saved under a key per device type, so type 12 uses "sp_key_device_version_12".
        mVer.updateType = 0;
        mVer.curVerCode = mVer.newVerCode;
        mVer.curVerName = mVer.newVerName;
        SPUtils.save("sp_key_device_version_" + mDevice.deviceType, mVer.curVerName);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceType", mDevice.deviceType);
        params.put("deviceId", mDevice.deviceId);
        params.put("deviceVersion", String.valueOf(mVer.curVerName));
        // Tells the server the new version in the background; its outcome does not change the
        // result set below.
        new UploadDeviceVersionTask(params).execute();
        Intent data = new Intent();
        data.putExtra("curVerCode", mVer.curVerCode);
        data.putExtra("curVerName", mVer.curVerName);
        // The result is set, but the screen stays open until the user taps confirm or back.
        setResult(RESULT_OK, data);
    }
}
