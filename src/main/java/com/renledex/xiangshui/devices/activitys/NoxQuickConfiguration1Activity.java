/*
 * Collects the home Wi-Fi password and passes it, with the network name, to
 * NoxConfigurationActivity. In quick mode the name is re-read from the phone's current Wi-Fi on
 * every resume and checked before leaving. In manual mode it is taken once from the ssid extra and
 * passed on without that check. Both modes copy all incoming extras forward, so whatever the
 * caller put in also reaches the next screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.NetUtils;

/**
 * Nox Wi-Fi setup: the home network's password. Quick setup (type oneKey) takes the network the
 * phone is on; the manual one (NoxHandConfiguration2Activity, type hand, the phone now on the
 * Nox's hotspot) the one it was on before (extra ssid, quoted). Next: NoxConfigurationActivity
 * with ssid and psw.
 */
public class NoxQuickConfiguration1Activity extends BaseActivity {
    private TextView tvSsid;
    private EditText etPassword;
    private boolean hand;
    private String ssid;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nox_wifi_password);
        ButterKnife.inject(this);
        // Any type other than the exact string hand, including a missing extra, means quick mode.
        hand = "hand".equals(getIntent().getStringExtra("type"));
        mHeaderView.setTitle(getString(hand ? R.string.hand_setting : R.string.nox_quick_setting));
        ((TextView) findViewById(R.id.tv_tips)).setText(hand ? R.string.nox_hand_psw_tips : R.string.nox_quick_tips);
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_next).setOnClickListener(this);
        String extra = getIntent().getStringExtra("ssid");
        // Quotes are stripped from the extra, so a quoted name such as "Home" is shown and sent as
        // Home. In quick mode the empty string lasts only until onResume fills it.
        ssid = hand && extra != null ? extra.replace("\"", "") : "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is re-read on each resume, so a network change made in system settings shows up
        // when the user returns.
        if (!hand) ssid = DialogUtil.getWifiSsid(this);
        tvSsid.setText(ssid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_next) return;
        // Quick mode stops here if Wi-Fi is off, no name could be read, or the name starts with
        // the rejected prefix. Manual mode never runs this check.
        if (!hand && (!NetUtils.isWifiConnected(this) || ssid.isEmpty() || ssid.startsWith("Sleepace Nox"))) {
            DialogUtil.showTips(this, R.string.tips_connect_family_wifi);
            return;
        }
        Intent intent = new Intent(this, NoxConfigurationActivity.class);
        // The incoming extras are copied first, so the ssid and psw put after them override any
        // extras of the same name.
        intent.putExtras(getIntent().getExtras());
        intent.putExtra("ssid", ssid);
        intent.putExtra("psw", etPassword.getText().toString());
        startActivity4I(intent);
    }
}
