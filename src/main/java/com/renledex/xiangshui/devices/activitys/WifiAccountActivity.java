/*
 * Collects the Wi-Fi password for the network the phone is on now, and makes sure the BLE device
 * given in the launching intent is connected before handing the SSID and password back as the
 * activity result. init casts the device's manager to Nox2WManager and starts a disconnect on a
 * background thread. onResume registers the connection callback and fills in the current SSID, and
 * onPause unregisters it. The next button checks for Wi-Fi, then that Bluetooth is on, then the
 * connection state, and asks for a BLE connection when needed. A CONNECTED callback, or an
 * existing connection, sets RESULT_OK and calls finish, which always puts both extras into the
 * result.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager.ConnectType;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.NetUtils.NetworkType;

/**
 * 填写wifi的用户名、密码页面
 */
public class WifiAccountActivity extends BaseActivity {

    /**
     * Extra keys under which finish returns the SSID and the trimmed password.
     */
    public static final String EXTRA_SSID = "extra_ssid";
    public static final String EXTRA_PSW  = "extra_psw";
    
    @InjectView(R.id.tv_cur_wifi)
    TextView       mTvCurWifi;
    @InjectView(R.id.et_wifi_pwd)
    EditText       mEtWifiPwd;
    @InjectView(R.id.im_password_visible)
    ImageView      mImPswVisable;
    @InjectView(R.id.btn_next)
    Button         mBtnSubmit;

    private BleDevice mBleDevice;
    private Nox2WManager mManager;
    /**
     * Makes sure a run of DISCONNECT events shows the failure dialog only once; showLoading clears
     * it so each new connect attempt can show one dialog.
     */
    private boolean isShowDisconnectTip;
    
    /**
     * Stays RESULT_CANCELED unless a BLE connection is confirmed, so leaving by back press returns
     * canceled but still carries the SSID and password extras.
     */
    int mResultCode = Activity.RESULT_CANCELED;

    @Override
    public void showLoading() {
	super.showLoading();
	isShowDisconnectTip = false;
    }

    BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager deviceManager, String macAddress, final CONNECTION_STATE state) {
            LogUtil.logE(TAG + "   状态回调：" + state);
            // The state callback may arrive off the main thread, so the dialog, finish and loading
            // changes are posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Events are ignored unless the manager's current connection type is BLE.
                    if(mManager.mConnectType != ConnectType.BLE) {
                        return;
                    }

                    if (state == CONNECTION_STATE.CONNECTED) {
                        mResultCode = Activity.RESULT_OK;
                        // finish also calls hideLoading, so the extra call after it repeats that
                        // step.
                        finish();
                        hideLoading();

                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        if (!isShowDisconnectTip) {
                            isShowDisconnectTip = true;
                            DialogUtil.showConnectFailDialg(mBleDevice.deviceType, WifiAccountActivity.this);
                        }
                        hideLoading();
                    }
                }
            });
        }
        
        
        @Override
        public void onDataCallback(CallbackData data) {
        }
    };
    
    

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_wifi_account);
        ButterKnife.inject(this);

        mHeaderView.setTitle(getString(R.string.configure_wifi));

        // Precondition: the intent must carry a serializable BleDevice under "extra_device",
        // otherwise init throws and the page never opens.
        mBleDevice = (BleDevice) getIntent().getSerializableExtra("extra_device");
        if (mBleDevice == null) {
            throw new RuntimeException(TAG + "  蓝牙设备为空，无法初始化");
        }
        // The manager returned for this device is assumed to be a Nox2WManager, and a different
        // type fails the cast.
        mManager = (Nox2WManager) DeviceManager.getManager(mContext, mBleDevice);
        
        // disconnect runs on its own thread and is not awaited, so init carries on at once and
        // does not block the UI.
        new Thread(){

            @Override
            public void run() {
                super.run();
                mManager.disconnect();
            }
            
        }.start();
        

        // Next stays disabled until afterTextChanged sees more than 7 characters: 7 characters
        // keep it off and 8 turn it on. The count includes spaces that finish later trims away.
        mBtnSubmit.setEnabled(false);

        mEtWifiPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int size = s.length();
                mBtnSubmit.setEnabled(size > 7);
            }
        });

        // The field starts masked, with the eye icon unselected to match.
        mImPswVisable.setSelected(false);
        mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered only between onResume and onPause, so state changes that
        // happen while paused are not delivered.
        mManager.registCallBack(mCallback, TAG);
        // Re-reading on each resume updates the label after the user switches networks elsewhere.
        getWifiInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.unRegistCallBack(mCallback);
    }

    private void getWifiInfo() {
        NetworkType netType = NetUtils.getNetworkType(mContext);
        if (netType != NetUtils.NetworkType.NETTYPE_WIFI) {// 非wifi状态
            // Without Wi-Fi the label shows the "not found" text and is disabled. finish reads the
            // label, so this text is what it would return as the SSID.
            mTvCurWifi.setText(R.string.wifi_unfound);
            mTvCurWifi.setEnabled(false);
        } else {
            WifiManager wifimanager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifimanager.getConnectionInfo();
            String ssid = null;
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
            }
            LogUtil.log(TAG + " initUI ssid:" + ssid + ",wifiInfo:" + wifiInfo);
            if (!TextUtils.isEmpty(ssid)) {
                // getSSID wraps the name in double quotes, so "\"Home\"" becomes Home.
                ssid = ssid.replace("\"", "");
            }
            mTvCurWifi.setText(ssid);
            mTvCurWifi.setEnabled(true);
        }
    }

    @OnClick({ R.id.btn_next, R.id.im_password_visible })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_password_visible:
            // Selected means the password is shown in plain text and unselected means it is
            // masked.
            mImPswVisable.setSelected(!mImPswVisable.isSelected());
            if (mImPswVisable.isSelected()) {
                mEtWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                mEtWifiPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            mEtWifiPwd.setSelection(mEtWifiPwd.getText().length());
            break;

        case R.id.btn_next:
            NetworkType netType = NetUtils.getNetworkType(mContext);
            if (netType != NetUtils.NetworkType.NETTYPE_WIFI) {// 非wifi状态
                DialogUtil.showTips(mContext, R.string.wifi_not_connected);
            } else {
                // Checks run in order: Wi-Fi first, then Bluetooth on, then whether the device is
                // already connected.
                if (mManager.isBluetoothOpen()) {
                    if (!mManager.isConnected()) {
                        mManager.connectDevice(ConnectType.BLE);
                        showLoading();
                    } else {
                        mResultCode = Activity.RESULT_OK;
                        finish();
                    }
                } else {
                    Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The request code is matched in onActivityResult. If the user declines,
                    // nothing further happens and the page stays open.
                    startActivityForResult(enabler, 2457);
                }
            }

            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A connection is started only when the user granted the Bluetooth enable request.
        if (requestCode == 2457 && resultCode == Activity.RESULT_OK) {
            mManager.connectDevice(ConnectType.BLE);
            showLoading();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        hideLoading();
        String pwd = mEtWifiPwd.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra(EXTRA_SSID, mTvCurWifi.getText().toString().trim());
        data.putExtra(EXTRA_PSW, pwd);

        LogUtil.logE(TAG + "   设置SSID:" + mTvCurWifi.getText());
        setResult(mResultCode, data);
        super.finish();
    }

}
