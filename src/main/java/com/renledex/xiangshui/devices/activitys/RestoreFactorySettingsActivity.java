/*
 * First screen of the factory-reset flow. It shows a warning, a help link for types 23 and 24, and
 * a reset button that puts the device into RecoveryMode.ALL. A tap first checks network, Bluetooth
 * or Wi-Fi conditions by device type. It then sends the recovery request at once if connected, or
 * sets mConnectedRecovery and connects so that baseCallback sends it on CONNECTED. A type 19
 * callback tagged with this screen ends the wait: success disconnects and opens
 * RestoreFactorySettings2Activity, and failure shows the connect-fail dialog. The callback is
 * registered in onResume and removed in onPause, so results are handled only while the screen is
 * in front.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.nox2.RecoveryMode;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

public class RestoreFactorySettingsActivity extends BaseActivity {

    @InjectView(R.id.restore_tv_warms)
    TextView mTvWarms;
    @InjectView(R.id.restore_bt_reset)
    Button btRes;

    @InjectView(R.id.tv_restore_tips)
    TextView mTvUnRestoreTips;

    private INoxManager mINoxManager;
    /**
     * Set when a reset tap had to connect first. It tells baseCallback to send the recovery
     * request on the next CONNECTED, or to give up with a fail dialog on DISCONNECT; other states
     * leave it set.
     */
    private boolean mConnectedRecovery;

    private short deviceType;

    private BleDevice bleDevice;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_restore_factory_setting);
        ButterKnife.inject(this);
        // initData must run first because initUI and initManager both read bleDevice.
        initData();
        initUI();
        initEvent();
        initManager();
    }

    private void initUI() {
        ((TextView) findViewById(R.id.tv_restore_tips)).setOnClickListener(new Clickable());

        if (bleDevice.deviceType == 24) {
            mTvWarms.setText(getString(R.string.sa_ble_reset1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mINoxManager.registCallBack(baseCallback, TAG);
        // The help link is shown only for types 24 and 23, which are also the only types Clickable
        // has a URL for.
        boolean isNeedUnResetUI = ((bleDevice.deviceType == 24) || (bleDevice.deviceType == 23));
        mTvUnRestoreTips.setVisibility(isNeedUnResetUI ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mINoxManager != null && baseCallback != null) {
            mINoxManager.unRegistCallBack(baseCallback);
        }
    }

    private void initManager() {
        // The cast needs the manager for bleDevice to be a Nox2WManager for every type this screen
        // is opened with, or it throws ClassCastException.
        mINoxManager = (Nox2WManager) DeviceManager.getManager(this, bleDevice);
        if (mINoxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            mINoxManager.connectDevice();
        }
    }

    private void initEvent() {
        btRes.setOnClickListener(this);
    }

    private void initData() {
        deviceType = ((Device) getIntent().getSerializableExtra("extra_device")).deviceType;
        bleDevice = (BleDevice) GlobalInfo.user.getDevice(deviceType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_bt_reset:
                resetDevice();
                break;
        }
    }

    private void resetDevice() {
        // Types 12 and 23 need a network connection; without one the tap ends with a tip and
        // nothing is sent to the device.
        if (needNetwork(deviceType) && !NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
            return;
        }

        if (deviceType == 24) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                // With Bluetooth off, the tap only asks to enable it; onActivityResult just calls
                // super, so the user has to tap reset again.
                startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2457);
                return;
            }
        } else if (deviceType == 23 || deviceType == 12) {
            // For types 23 and 12 on Wi-Fi, a true result from checkNoxWSsid stops here; off Wi-Fi
            // but on mobile data, a no-Wi-Fi tip is shown instead. For example, type 12 on mobile
            // data passes the network check above, is not on Wi-Fi, and stops at showNoWifiTips.
            if (NetUtils.isWifiConnected(this)) {
                if (Nox2WManager.checkNoxWSsid(this, deviceType)) {
                    return;
                }
            } else {
                if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                    DialogUtil.showNoWifiTips(this);
                    return;
                }
            }
        }

        // When connected, the spinner goes up and the request is sent now. Otherwise the flag is
        // set before connectDevice so the CONNECTED callback finds it.
        if (mINoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            showLoading();
            mINoxManager.recoveryMode(RecoveryMode.ALL);
        } else {
            mConnectedRecovery = true;
            mINoxManager.connectDevice();
            showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    private BaseCallback baseCallback = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {
            // Data for other senders is ignored, and of this screen's callbacks only type 19 is
            // handled, as the recovery result.
            if (!callbackData.getSender().equals(TAG)) return;
            if (callbackData.getType() == 19) {
                hideLoading();
                if (callbackData.isSuccess()) {
                    // This disconnect is matched by the second screen, which reconnects when its
                    // manager is not connected.
                    mINoxManager.disconnect();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_device", bleDevice);
                    bundle.putString("extra_from", getIntent().getStringExtra("extra_from"));
                    startActivityWithBundle(RestoreFactorySettings2Activity.class, bundle);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showConnectFailDialg(deviceType, RestoreFactorySettingsActivity.this);
                        }
                    });
                }
            }
        }

        @Override
        public void onStateChange(IDeviceManager manager, String deviceId, final CONNECTION_STATE state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // CONNECTED and DISCONNECT matter only while a reset waits on a connection;
                    // clearing the flag first makes each wait end once.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        if (mConnectedRecovery) {
                            mConnectedRecovery = false;
                            mINoxManager.recoveryMode(RecoveryMode.ALL);
                        }

                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        if (mConnectedRecovery) {
                            mConnectedRecovery = false;
                            hideLoading();
                            DialogUtil.showConnectFailDialg(deviceType, RestoreFactorySettingsActivity.this);
                        }
                    }
                }
            });
        }
    };

    /**
     * 判断是否需后台访问
     */
    private boolean needNetwork(short deviceType) {
        return deviceType == 23 || deviceType == 12;
    }

    /**
     * One onClick(View) method satisfies both ClickableSpan and View.OnClickListener; initUI uses
     * it as a plain click listener on the tips text.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RestoreFactorySettingsActivity.this, WebViewActivity.class);
            // The URL stays empty for types other than 23 and 24, but onResume hides the tips text
            // for those types.
            String url = "";
            if (RestoreFactorySettingsActivity.this.deviceType == 23) {
                url = SleepUtil.getDescUrl("fragrance1001_reset");
            } else if (RestoreFactorySettingsActivity.this.deviceType == 24) {
                url = SleepUtil.getDescUrl("sa1001_2_reset");
            }
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_need_host", false);
            intent.putExtra("extra_show", false);
            intent.putExtra("extra_from", TAG);
            startActivity4I(intent);
        }
    }
}
