/*
 * Guides the user to join the device's own open Wi-Fi network by hand, then moves on to
 * NoxHandConfiguration2Activity with the same Intent extras. When Next is pressed and the phone is
 * already on a network whose SSID starts with the device prefix, it goes straight on. Otherwise it
 * shows a non-cancelable dialog, scans, and waits up to 30 s for scan results. The receiver joins
 * the first matching SSID as an open network and then waits 10 s. The shared connectTimeoutTask
 * makes the final call: it goes on if the phone is now on the device network, and otherwise opens
 * ConnectNoxWiFiFailActivity. Whether the dialog is showing marks whether an attempt is still
 * running.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.List;

/**
 * NOX手动配网界面-1
 *
 */
public class NoxHandConfiguration1Activity extends BaseActivity {

    private TextView tvTips;
    private ImageView ivPic;
    private Button btnNextStep;

    private WifiManager wifiManager;
    private LoadingDialog connectDialog;
    /**
     * Main-thread handler that schedules and cancels connectTimeoutTask.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_quickconfig1);
        // Injection is undone in onDestroy through ButterKnife.reset.
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {

        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnNextStep = (Button) findViewById(R.id.btn_next);
    }

    public void initListener() {

        btnNextStep.setOnClickListener(this);
    }

    public void initUI() {

        mHeaderView.setTitle(getString(R.string.hand_setting));
        tvTips.setText(R.string.tips_hand_setting);
        ivPic.setImageResource(R.drawable.device_pic_nox_handsetting);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectDialog = new LoadingDialog(mContext);
        // The dialog cannot be dismissed by the user. Only the receiver or the timeout closes it,
        // and its showing state is checked as "attempt in progress".
        connectDialog.setCancelable(false);
        connectDialog.setCanceledOnTouchOutside(false);
        connectDialog.setMessage(R.string.tips_connecting_wifi);
        if (!wifiManager.isWifiEnabled()) {
            // Wi-Fi is switched on as soon as the screen opens, so a scan can run when Next is
            // pressed.
            wifiManager.setWifiEnabled(true);
        }

        LogUtil.log(TAG + " initUI extras:" + getIntent().getExtras());
    }

    @Override
    public void onClick(View v) {
        if (v == btnNextStep) {
            // If the phone is already on the device network, no scan is needed.
            if (canNextStep()) {
                nextStep();
            } else {
                connectNoxWifi();
            }
        }
    }

    private void connectNoxWifi() {
        LogUtil.log(TAG + " connectNoxWifi-----------");
        connectDialog.show();
        // Registered for each attempt and unregistered by the receiver on its first result.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        // Bounds the whole scan. If no results arrive in 30 s, the timeout task decides what
        // happens next.
        handler.postDelayed(connectTimeoutTask, 30000);
    }

    private void connectNoxFail() {
        Intent intent = new Intent(mContext, ConnectNoxWiFiFailActivity.class);
        // Passes the same extras along so the failure screen receives the same data as this
        // screen.
        intent.putExtras(getIntent().getExtras());
        startActivity4I(intent);
    }

    /**
     * 监听Wi-Fi扫描结果，找`Sleepace Nox`
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters at once so each attempt handles only one scan-result broadcast.
            unregisterReceiver(this);
            String ssid = getNoxWiFi(wifiManager.getScanResults());
            // A closed dialog means the timeout already ended this attempt, so late results are
            // ignored.
            if (!connectDialog.isShowing()) {
                LogUtil.log(TAG + " onReceive-----timeout-------ssid:" + ssid);
                return;
            }
            LogUtil.log(TAG + " onReceive-------ok-----ssid:" + ssid);
            // Cancels the 30 s scan timeout. A new 10 s timeout is posted below if joining starts.
            handler.removeCallbacks(connectTimeoutTask);
            if (TextUtils.isEmpty(ssid)) {
                connectDialog.dismiss();
                connectNoxFail();
            } else {
                boolean connect = connectWiFi(ssid);
                LogUtil.log(TAG + " onReceive connect res:" + connect);
                if (!connect) {
                    connectDialog.dismiss();
                    connectNoxFail();
                } else {
                    // Success is not reported here. After 10 s, connectTimeoutTask checks
                    // canNextStep and either goes on or shows the failure screen.
                    handler.postDelayed(connectTimeoutTask, 10 * 1000);
                }
            }
        }
    };

    /**
     * 连接超时
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Acts only while an attempt is running. A run after the receiver already failed and
            // closed the dialog does nothing.
            if (connectDialog != null && connectDialog.isShowing()) {
                LogUtil.log(TAG + " connectTimeoutTask-------1");
                connectDialog.dismiss();
                if (canNextStep()) {
                    nextStep();
                } else {
                    connectNoxFail();
                }
            } else {
                LogUtil.log(TAG + " connectTimeoutTask-------2");
            }
        }
    };

    /**
     * 从扫描结果中找`Sleepace Nox`
     * @return 返回`Sleepace Nox`或者为null
     */
    private String getNoxWiFi(List<ScanResult> results) {
        // Returns the first scan result whose SSID has the device prefix, in the order the
        // platform lists them. It returns null for a null or empty list or when nothing matches.
        int size = 0;
        String noxWiFi = null;
        if (results != null) {
            size = results.size();
        }
        LogUtil.log(TAG + " getNoxWiFi size:" + size);
        if (size > 0) {
            for (ScanResult result : results) {
                if (!TextUtils.isEmpty(result.SSID)) {
                    if (result.SSID.startsWith("Sleepace Nox")) {
                        noxWiFi = result.SSID;
                        break;
                    }
                }
            }
        }
        return noxWiFi;
    }

    /**
     * 判断是否可以下一步，当前手机连接上`Sleepace Nox`就可以进行下一步操作
     */
    private boolean canNextStep() {
        boolean flag = true;
        if (NetUtils.isWifiConnected(mContext)) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // The platform reports SSIDs in double quotes, so they are removed before the prefix
            // check. For example, "\"MyNet\"" becomes "MyNet", and a null SSID becomes "".
            String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
            LogUtil.log(TAG + " canNextStep ssid:" + ssid);
            if (!ssid.startsWith("Sleepace Nox")) {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 进入下一步，透传当前界面的参数
     */
    private void nextStep() {
        // The SSID is only logged here. The next screen gets the unchanged extras of this Intent.
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
        LogUtil.log(TAG + " nextStep ssid:" + ssid);
        Intent intent = new Intent(mContext, NoxHandConfiguration2Activity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity4I(intent);
    }


    /**
     * Joins the given SSID as an open network. It replaces any saved profile with the same SSID,
     * disables the network named in the "ssid" extra (except on one device model), and returns the
     * result of enableNetwork.
     */
    public boolean connectWiFi(String NOX_ssid) {
        if(!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
        // Type 0 builds an open configuration, so the null password is not used.
        WifiConfiguration config = createWifiInfo(NOX_ssid, null, 0);

        WifiConfiguration tempConfig = isWiFiExsits(NOX_ssid);
        LogUtil.log(TAG + " connectWiFi isWiFiExsits tempConfig:" + (tempConfig == null));
        if (tempConfig != null) {// create again
            // A stale saved profile for the same SSID is removed so the new open configuration is
            // the one added.
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        // addNetwork returns -1 when it fails, and enableNetwork then fails as well.
        int netID = wifiManager.addNetwork(config);

        String original1_ssid = getIntent().getStringExtra("ssid");
        if (!TextUtils.isEmpty(original1_ssid)) {
            // The saved profile list stores quoted SSIDs, so the quotes are removed before
            // isWiFiExsits adds them back.
            original1_ssid = original1_ssid.replace("\"", "");
        }
        WifiConfiguration original_config = isWiFiExsits(original1_ssid);
        if (original_config != null && !SleepUtil.isMeizuM1()) {
            wifiManager.disableNetwork(original_config.networkId);
        }

        // SleepUtil chooses whether enabling the device network also disables every other saved
        // network.
        boolean disableOthers = SleepUtil.needDisableOthers();
        LogUtil.log(TAG + " connectWiFi netID:" + netID + ",original2 SSID:" + original1_ssid + ",temp:" + (original_config == null) + ",disableOthers:" + disableOthers);
        return wifiManager.enableNetwork(netID, disableOthers);

    }

    /**
     * @param ssid
     * @param password
     * @param type     0: 无密码  其他: WPA
     * @return
     */
    public static WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        LogUtil.log("createWifiInfo brand:" + Build.BRAND + ",model:" + Build.MODEL + ",ver:" + Build.VERSION.SDK_INT);
        // 初始化WifiConfiguration
        WifiConfiguration config = new WifiConfiguration();
        if (type == 0) { // WIFICIPHER_NOPASS
            config.allowedAuthAlgorithms.clear();
            config.allowedPairwiseCiphers.clear();
            config.allowedProtocols.clear();
            config.allowedKeyManagement.clear();
            config.allowedGroupCiphers.clear();
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.status = WifiConfiguration.Status.ENABLED;
            // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
            config.SSID = "\"" + ssid + "\"";
            if (SleepUtil.isSamsungSMC5000() || SleepUtil.isGoogleNexus6()
                    || SleepUtil.isHuaWeiSTFAL00() || SleepUtil.isHuaWeiEVAAL00()
                    || Build.VERSION.SDK_INT >= 24) {
                // On API 24 and later, and on the models SleepUtil lists, the open configuration
                // also gets an empty quoted WEP key at index 0.
                config.wepKeys[0] = "\"\"";
                config.wepTxKeyIndex = 0;
            }
        } else {
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            if (!SleepUtil.isGoogleNexus6()) {
                // RSN is added to the allowed protocols except on one model that SleepUtil checks.
                config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            }
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
            config.SSID = "\"" + ssid + "\"";
            // The pre-shared key is also wrapped in double quotes, the form used for a plain-text
            // passphrase.
            config.preSharedKey = "\"" + password + "\"";
        }
        return config;
    }

    /**
     * Looks up a saved network by comparing its stored SSID with the quoted form of ssid. It
     * returns null when nothing matches or when the platform returns no list.
     */
    private WifiConfiguration isWiFiExsits(String ssid) {
        List<WifiConfiguration> listWiFi = wifiManager.getConfiguredNetworks();
        if (listWiFi != null) {
            for (WifiConfiguration config : listWiFi) {
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        }

        return null;
    }
}
