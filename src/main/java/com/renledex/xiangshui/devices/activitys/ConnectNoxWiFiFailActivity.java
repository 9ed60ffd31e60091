/*
 * Guides the user to join the device's Wi-Fi hotspot in the system Wi-Fi settings, then checks the
 * result when they come back. A click on the button shows a reminder; confirming it sets
 * isBackFromSetting and opens system settings. The next onResume sees the flag and posts a check
 * on the button that runs 3 seconds later. If the phone's SSID matches, the check moves on to
 * NoxHandConfiguration2Activity with this activity's extras; otherwise a dialog offers to repeat
 * the click. onDestroy removes the pending check.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

public class ConnectNoxWiFiFailActivity extends BaseActivity {
    private TextView tvTips;
    private ImageView ivPic;
    private Button btnGo2Set;

    private WifiManager wifiManager;
    /**
     * Set only in the reminder's confirm callback and cleared by the first onResume that sees it,
     * so ordinary resumes never start a Wi-Fi check.
     */
    private boolean isBackFromSetting;
    /**
     * Kept in a field so onDestroy can remove the same instance from the button's queue.
     */
    private Runnable checkWifiRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkWifiRunnable != null) {
            // Removing the pending check stops it from showing dialogs or starting activities
            // after this activity is destroyed.
            btnGo2Set.removeCallbacks(checkWifiRunnable);
        }
        ButterKnife.reset(this);

    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_quickconfig1);
        ButterKnife.inject(this);
        // The Wi-Fi service is taken from the application context rather than from this activity.
        wifiManager = (WifiManager) SleepaceApplication.getInstance().getApplicationContext().getSystemService(WIFI_SERVICE);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnGo2Set = (Button) findViewById(R.id.btn_next);
    }

    public void initListener() {
        btnGo2Set.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.select_wifi_title));
        ivPic.setImageResource(R.drawable.device_pic_nox_choicewifi);
        // This title call runs after the one above, so this text is the one that stays shown.
        mHeaderView.setTitle(getString(R.string.title_select_wifi_1, SleepUtil.getDeviceTypeName(2)));
        String stringText = SleepUtil.singleAppNamePlaceHolder(this, getString(R.string.select_wifi_tip_remind_1, "Sleepace Nox***"));
        tvTips.setText(stringText);
        btnGo2Set.setText(R.string.set_wifi_button_title);
        LogUtil.log(TAG + " initUI extras:" + getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBackFromSetting) {
            isBackFromSetting = false;
            showLoading();
            // 从系统WiFi设置返回后，稍等再检查是否已连上设备热点
            checkWifiRunnable = new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    if (canNextStep()) {
                        nextStep();
                    } else {
                        String devName = SleepUtil.getDeviceTypeName(2);
                        String lightBell = "Sleepace Nox";
                        DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.connected_wifi_failed_tips, devName, lightBell), getString(R.string.cancel), getString(R.string.btn_set_up), new DialogUtil.AlertDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Repeats the button click, which shows the reminder again and
                                // leads back to system Wi-Fi settings.
                                btnGo2Set.performClick();
                            }
                        });
                    }
                }
            };
            // The 3000 ms wait is posted on the button's view queue, so the check runs on the UI
            // thread after the delay.
            btnGo2Set.postDelayed(checkWifiRunnable, 3000);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btnGo2Set) {
            DialogUtil.showWarningTips(this, getString(R.string.nox_ap_reminder), getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isBackFromSetting = true;
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity4I(intent);
                }
            });
        }
    }

    /**
     * Returns true only when Wi-Fi is connected and the SSID, with its quotes removed, starts with
     * "Sleepace Nox". For example, an SSID of "\"Sleepace Nox_01\"" becomes Sleepace Nox_01 and
     * passes. A null SSID becomes "" and fails.
     */
    private boolean canNextStep() {
        boolean canNext = false;
        if (NetUtils.isWifiConnected(mContext)) {
            WifiInfo wi = wifiManager.getConnectionInfo();
            String ssid = wi.getSSID() == null ? "" : wi.getSSID().replace("\"", "");
            LogUtil.log(TAG + " canNextStep ssid:" + ssid);
            if (ssid.startsWith("Sleepace Nox")) {
                canNext = true;
            }
        }
        return canNext;
    }

    private void nextStep() {
        WifiInfo wi = wifiManager.getConnectionInfo();
        String ssid = wi.getSSID() == null ? "" : wi.getSSID().replace("\"", "");
        LogUtil.log(TAG + " nextStep ssid:" + ssid);
        Intent it2 = new Intent(mContext, NoxHandConfiguration2Activity.class);
        // Passes this activity's extras on unchanged to the next configuration step.
        it2.putExtras(getIntent().getExtras());
        startActivity4I(it2);
    }


}
