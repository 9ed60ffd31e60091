/*
 * Asks the user, after adding a device, whether to set automatic start now or later. The device
 * comes from the "device" intent extra and must be present, because initUI reads its type. Setting
 * now forwards all of this screen's extras to AutoStartActivity. Later releases the BLE link when
 * applicable, routes to the device list or the main screen from the stored add-flow origin, and
 * finishes. The back key is swallowed, so it does not leave this screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class SetAutoStartActivity extends BaseActivity {

    private TextView tvTips;
    private ImageView ivPic;
    private Button btnSetAutoStart;
    private TextView tvLaterOn;

    private Device device;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_sleephelper_model);
        ButterKnife.inject(this);

        device = (Device) getIntent().getSerializableExtra("device");
        findView();
        initListener();
        initUI();
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnSetAutoStart = (Button) findViewById(R.id.set_now);
        tvLaterOn = (TextView) findViewById(R.id.tv_later_on);
    }

    public void initListener() {
        btnSetAutoStart.setOnClickListener(this);
        tvLaterOn.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.title_set_auto_start));
        String deviceTypeName = SleepUtil.getDeviceTypeName(device.deviceType);
        String tip = getString(R.string.device_m_auto_start_tip1, deviceTypeName);
        tvTips.setText(tip);
        // The Chinese picture is used only for the exact "zh-cn" language value, and every other
        // value gets the English one.
        int piciconResID = "zh-cn".equals(LanguageUtil.languageAssign) ? R.drawable.device_pic_reston_setmonitortime : R.drawable.device_pic_reston_setmonitortime_en;
        ivPic.setImageResource(piciconResID);
        btnSetAutoStart.setText(R.string.set_now);
        tvLaterOn.getPaint().setAntiAlias(true);
    }


    @Override
    public void onClick(View v) {
        if (v == btnSetAutoStart) {
            Intent intent = new Intent(mContext, AutoStartActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity4I(intent);
        } else if (v == tvLaterOn) {
            LogUtil.log(TAG + " goBack nox:" + GlobalInfo.user.hasNox());
            releaseBle();
            // The origin is read before being reset to the list default, so this exit uses the
            // value set when the flow began, while later flows start from the default.
            String add_device_from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
            mSp.edit().putString("add_device_from_key", "add_device_from_add_device_list").commit();
            if (add_device_from.equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(SetAutoStartActivity.this, true);
            } else {
                BindResultDialog.goMainActivity(SetAutoStartActivity.this);
            }
            finish();
        }
    }

    private void releaseBle() {
        // Disconnects only when getSleepHelpDeviceType(100) returns 2; otherwise the connection is
        // left open.
        if (SceneUtils.getSleepHelpDeviceType(100) == 2) {
            DeviceManager.getManager(mContext, device).disconnect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
