/*
 * Runs Wi-Fi setup for a light reached over Bluetooth. init registers mCallback and immediately
 * opens WifiAccountActivity; its result supplies the SSID and password, which a worker thread
 * packs into the command 46 payload and sends with a 30 second wait. Success stores the name
 * locally, posts it to the server, sets mWifiSent and calls netSet; the 7017 callback that follows
 * runs done, which disconnects and opens the device detail page. A failed send shows a retry
 * button that starts again from the Wi-Fi account screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.ByteUtils;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Nox2W / NoxSA(Wi-Fi) 配网(extra_device, extra_from): WifiAccountActivity 给出手机当前的 Wi-Fi 和密码并连上蓝牙，
 * 再经蓝牙把网络发给灯(命令 46 网络设置, 操作 2: ssid 32 字节 | 密码 64 字节, 回复状态 0 为已连上)，
 * 然后 netSet() 给出服务器(NoxSA)，断开蓝牙，回到设备详情。
 */
public class Nox2WConfigurationActivity extends BaseActivity {
    /**
     * Request code that ties onActivityResult to the Wi-Fi account screen.
     */
    private static final int REQ_WIFI_ACCOUNT = 1;
    private static final byte CMD_NET_SET = 46;
    private static final byte NET_SET_WIFI = 2;

    private BleDevice mDevice;
    private Nox2WManager mManager;
    private TextView mTvTips;
    private Button mBtnNext;
    private String mSsid;
    /** 网络已发给灯，等 netSet 的回复(7017)后断开蓝牙 */
    private boolean mWifiSent;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox2w_configuration);
        ButterKnife.inject(this);
        mDevice = (BleDevice) getIntent().getSerializableExtra("extra_device");
        mHeaderView.setTitle(getString(R.string.configure_wifi));
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mManager = (Nox2WManager) DeviceManager.getManager(this, mDevice);
        mManager.registCallBack(mCallback, TAG);
        // The flow starts straight away; the Next button stays hidden until a failure offers a
        // retry.
        toWifiAccount();
    }

    private void toWifiAccount() {
        mTvTips.setText(R.string.tips_connect_family_wifi);
        mBtnNext.setVisibility(View.GONE);
        Intent intent = new Intent(this, WifiAccountActivity.class);
        intent.putExtra("extra_device", mDevice);
        startActivityForResult(intent, REQ_WIFI_ACCOUNT);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnNext) toWifiAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_WIFI_ACCOUNT) return;
        // Cancelling or backing out of the account screen ends the whole setup.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        mSsid = data.getStringExtra(WifiAccountActivity.EXTRA_SSID);
        final String psw = data.getStringExtra(WifiAccountActivity.EXTRA_PSW);
        mTvTips.setText(R.string.tips_connecting_wifi);
        showLoading(R.string.tips_connecting_wifi);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Payload size is 1 operation byte + 32 SSID bytes + 64 password bytes = 97, so
                // array() returns the whole payload only when to32Bytes and to64Bytes return
                // exactly 32 and 64 bytes.
                ByteBuffer b = ByteBuffer.allocate(97).put(NET_SET_WIFI)
                        .put(ByteUtils.to32Bytes(ByteUtils.str2Byte(mSsid))).put(ByteUtils.to64Bytes(ByteUtils.str2Byte(psw)));
                // requestDevice waits up to 30000 ms for the answer, which is why it runs on its
                // own thread; the result is then handed back to the UI thread.
                final CallbackData cd = mManager.requestDevice(CMD_NET_SET, new Nox2Packet.BytesPacket(b.array()), 30000);
                LogUtil.log(TAG + " wifi set ssid:" + mSsid + ",res:" + cd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cd.isSuccess()) onWifiSet();
                        else onFail();
                    }
                });
            }
        }).start();
    }

    private void onWifiSet() {
        // The per-device-type keys record the chosen network and that the change worked; onFail
        // writes false to the same result key.
        SPUtils.saveWithUserId("wifi_name" + mDevice.deviceType, mSsid);
        SPUtils.saveWithUserId("wifi_name_change_result" + mDevice.deviceType, true);
        final HashMap<String, Object> args = new HashMap<>();
        args.put("deviceId", mDevice.deviceId);
        args.put("deviceType", mDevice.deviceType);
        args.put("wifiName", mSsid);
        // The server update runs on its own thread and its result is not checked, so setup goes on
        // regardless.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtils.post(WebUrlConfig.URL_EDIT_DEVICE_WIFI_NAME, args);
            }
        }).start();
        // The flag is set before netSet so that the 7017 callback answering it is accepted; a 7017
        // arriving at any other time is ignored.
        mWifiSent = true;
        mManager.netSet();
    }

    private void onFail() {
        // The worker thread's result can arrive after the page is gone, so a dead activity is left
        // alone.
        if (!ActivityUtil.isActivityAlive(this)) return;
        hideLoading();
        SPUtils.saveWithUserId("wifi_name_change_result" + mDevice.deviceType, false);
        mTvTips.setText(R.string.nox2_wifi_connect_faile_tips);
        mBtnNext.setText(R.string.retry);
        mBtnNext.setVisibility(View.VISIBLE);
    }

    /** 灯从蓝牙断开后连上家里的 Wi-Fi，详情页经局域网再连它 */
    private void done() {
        if (!ActivityUtil.isActivityAlive(this)) return;
        hideLoading();
        // The disconnect comes only after netSet has been answered, so the light has its server
        // settings before the link drops.
        mManager.disconnect();
        BindResultDialog.goNoxBleDetailActivity(this, mDevice);
        finish();
    }

    private final BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            if (cd.getType() == 7017 && mWifiSent) {
                // Cleared at once so a repeated 7017 cannot run done twice.
                mWifiSent = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        done();
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the manager from calling back into a destroyed page.
        mManager.unRegistCallBack(mCallback);
    }
}
