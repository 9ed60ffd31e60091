/*
 * Shows where to place a BLE device and offers to set the monitoring time or keep the defaults,
 * reusing the auto-start layout. initData reads the BleDevice from the "device" extra and must run
 * before initUI, which reads its type. Setting the time forwards every extra to SleepTimeActivity.
 * Keeping the defaults releases the link when applicable, routes by the stored add-flow origin and
 * finishes. Back is swallowed.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

public class SetSleepTimeActivity extends BaseActivity {

    private BleDevice bleDevice;
    private TextView tvTips;
    private ImageView ivPic;
    private Button btnSetTime;
    private TextView tvUseDefault;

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

        initData();
        findView();
        initListener();
        initUI();
    }

    private void initData() {
        bleDevice = (BleDevice) getIntent().getSerializableExtra("device");
    }

    public void findView() {
        tvTips = (TextView) findViewById(R.id.tv_tips);
        ivPic = (ImageView) findViewById(R.id.iv_pic);
        btnSetTime = (Button) findViewById(R.id.set_now);
        tvUseDefault = (TextView) findViewById(R.id.tv_later_on);
    }

    public void initListener() {
        btnSetTime.setOnClickListener(this);
        tvUseDefault.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.set_position));
        // The device type's display name fills the placeholder in the tip text.
        String tip = String.format(getString(R.string.tips_set_position), SleepUtil.getDeviceTypeName(bleDevice.deviceType));
        tvTips.setText(tip);
        // Type 10 gets a fixed picture, and types 16 and 17 get a picture scaled to the screen
        // width. Any other type keeps the layout's default image.
        if (bleDevice.deviceType == 10) {
            ivPic.setImageResource(R.drawable.device_pic_dot_placedot);
        } else if (bleDevice.deviceType == 16 || bleDevice.deviceType == 17) {
            Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.device_pic_dot2_placedot2);
            int height = map.getHeight();
            int imgWidth = map.getWidth();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            ViewGroup.LayoutParams layoutParams = ivPic.getLayoutParams();
//            显示的图片框的宽度和屏幕一样宽
            layoutParams.width = screenWidth;
//            显示的图片框的高度=原图片高度/原图片宽度*屏幕宽度
            layoutParams.height = (int) ((height) * ((double) screenWidth / (imgWidth + 0.5)));
            ivPic.setImageBitmap(map);
        }
        btnSetTime.setText(R.string.set_monite_time);
        tvUseDefault.setText(R.string.use_default_setting);
    }


    @Override
    public void onClick(View v) {
        if (v == btnSetTime) {
            Intent intent = new Intent(mContext, SleepTimeActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity4I(intent);
        } else if (v == tvUseDefault) {
            LogUtil.log(TAG + " goBack nox:" + GlobalInfo.user.hasNox());
            releaseBle();
            // The origin is read before the reset, so this exit routes by the origin recorded at
            // the start of the flow, and the key returns to the list default for later flows.
            String add_device_from = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
            mSp.edit().putString("add_device_from_key", "add_device_from_add_device_list").commit();
            if (add_device_from.equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(SetSleepTimeActivity.this, true);
            } else {
                BindResultDialog.goMainActivity(SetSleepTimeActivity.this);
            }
            finish();
        }
    }

    private void releaseBle() {
        // Disconnects only when getSleepHelpDeviceType(100) returns 2; otherwise the link stays
        // open.
        if (SceneUtils.getSleepHelpDeviceType(100) == 2) {
            DeviceManager.getManager(mContext, bleDevice).disconnect();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
