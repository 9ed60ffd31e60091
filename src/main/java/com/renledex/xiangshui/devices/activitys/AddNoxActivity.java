/*
 * Shows the start screen for adding a Nox device, or for switching its Wi-Fi, and offers quick or
 * manual network setup. init lays out the view, binds the widgets, wires the clicks and sets the
 * title, tip and picture. onResume installs the header's back behaviour. Each setup button
 * forwards this screen's own intent extras, tagged with a setup type, to its configuration screen.
 * Manual setup first requires a home Wi-Fi connection.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;

public class AddNoxActivity extends BaseActivity {
    private HeaderView mHeaderView;
    private Button btnQuick;
    private Button btnHand;

    private TextView tvTips;
    private ImageView ivPic;

    /**
     * Intent extra key. When it is true, the title reads as switching Wi-Fi instead of adding a
     * device.
     */
    public static final String CHANGE_WIFI = "CHANGE_WIFI";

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
        // The order matters: findView must run after the layout is set, and before initListener
        // and initUI, which dereference the fields it fills.
        setContentView(R.layout.activity_add_nox);
        ButterKnife.inject(this);
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnQuick = (Button) findViewById(R.id.btn_quick_configuration);
        btnHand = (Button) findViewById(R.id.btn_hand_setting);
        mHeaderView = (HeaderView) findViewById(R.id.header);

    }

    public void initListener() {
        // The activity itself is the listener, and onClick tells the buttons apart by comparing
        // view identity.
        btnQuick.setOnClickListener(this);
        btnHand.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mHeaderView!=null) {
            // This runs on every resume, replacing any earlier listener. Back finishes this screen
            // in all cases. When the caller was NoxConfigurationActivity, it first reopens the
            // Wi-Fi detail screen for the user's Nox.
            mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
                @Override
                public void onLeftClick(View v) {
                    if (mFrom.equals(NoxConfigurationActivity.class.getSimpleName())) {
                        Intent intent = new Intent(AddNoxActivity.this, NoxWifiDetailActivity.class);
                        // CLEAR_TOP removes the activities above an existing detail screen in the
                        // task instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("extra_device", GlobalInfo.user.getNox1());
                        intent.putExtra("extra_last_position", 20);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }

    public void initUI() {

        if (getIntent().getBooleanExtra(CHANGE_WIFI, false)) {
            mHeaderView.setTitle(getString(R.string.switch_wifi));
        } else {
            mHeaderView.setTitle(getString(R.string.add_device_, getString(R.string.nox)));
        }

        tvTips.setText(R.string.add_luna_tips);
        ivPic.setImageResource(R.drawable.device_pic_nox_addnox);

        LogUtil.log(TAG + " initUI extras:" + getIntent().getExtras());
    }


    @Override
    public void onClick(View view) {
        if (view == btnQuick) { // 快速配网
            Intent intent = new Intent(mContext,
                    NoxQuickConfiguration1Activity.class);
            // The caller's extras, such as CHANGE_WIFI, carry on to the next screen, with "type"
            // added.
            Bundle bundle = getIntent().getExtras();
            bundle.putString("type", "oneKey");
            intent.putExtras(bundle);
            startActivity4I(intent);
        }
        if (view == btnHand) { // 手动配网
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID() == null ? "" : wifiInfo.getSSID()
                    .replace("\"", "");
            // Manual setup is blocked when there is no Wi-Fi, or when the phone is joined to a
            // network named with the device's prefix. The user is asked to join the home Wi-Fi
            // instead.
            if (!NetUtils.isWifiConnected(mContext) || ssid.startsWith("Sleepace Nox")) { // 没有连接家庭WiFi
                DialogUtil.showTips(mContext,
                        R.string.tips_connect_family_wifi);
            } else {
                Intent intent = new Intent(mContext,
                        NoxHandConfiguration1Activity.class);
                Bundle bundle = getIntent().getExtras();
                bundle.putString("type", "hand");
                bundle.putString("ssid", wifiInfo.getSSID());
                intent.putExtras(bundle);
                startActivity4I(intent);
            }
        }
    }
}
