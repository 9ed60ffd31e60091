/*
 * Shows the second setup step for sleep-dot devices, telling the user how to wake the pillow
 * buckle before the Bluetooth search. It reads the same "extra_device_type" extra as the previous
 * screen and picks the type-16 picture or the default one. The red-light link opens a
 * WebViewActivity description page, and the next button starts SearchBleDeviceActivity with all
 * incoming extras. ButterKnife is injected in init and reset in onDestroy.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.utils.SleepUtil;

public class AddMilkyStep2Activity extends BaseActivity {
	private TextView tvTips;
	private ImageView ivPic;
	private Button btnNext;
	private TextView tvRedLightFlash;
	/**
	 * This is -1 when the extra is absent, and onClick reads it only after initUI has set it.
	 */
	private int mDeviceType;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the bindings made by ButterKnife.inject in init.
		ButterKnife.reset(this);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_device);
		ButterKnife.inject(this);
		findView();
		initListener();
		initUI();
	}
	
	public void findView() {
		tvTips = (TextView) this.findViewById(R.id.tv_tips);
		ivPic = (ImageView) this.findViewById(R.id.iv_pic);
		btnNext = (Button) this.findViewById(R.id.btn_next);
		tvRedLightFlash = (TextView) this.findViewById(R.id.tv_red_light_flash);
	}

	public void initListener() {
		btnNext.setOnClickListener(this);
		tvRedLightFlash.setOnClickListener(this);
	}

	public void initUI() {
		mDeviceType = getIntent().getShortExtra("extra_device_type", (short) -1);
		btnNext.setText(R.string.next_step);
		String deviceTypeName = SleepUtil.getDeviceTypeName(mDeviceType);
		// Type 16 gets its own wake picture. Every other type, including -1, shows the default
		// sleep-dot picture.
		if(mDeviceType == 16) {
			ivPic.setImageResource(R.drawable.device_pic_dot2_wakedot2);
		} else {
			ivPic.setImageResource(R.drawable.device_pic_dot_wakedot);
		}
		mHeaderView.setTitle(getString(R.string.wake_pillow_buckle,deviceTypeName));
		tvTips.setText(getString(R.string.tips_wake_pillow_buckle,deviceTypeName));	
		tvRedLightFlash.setVisibility(View.VISIBLE);
		tvRedLightFlash.setText(R.string.red_light_flash);
	}

	@Override
	public void onClick(View v) {
		if (v == btnNext) {
			go2SeachBleDevice();
		} else if (v == tvRedLightFlash) {
			// The sleep-dot page is the default, so any type other than 16 opens it. Only 16
			// switches to the sleepdot2 page.
			String redLightUrl = SleepUtil.getDescUrl("sleepdot_redled");
			if(mDeviceType == 10) {
				redLightUrl = SleepUtil.getDescUrl("sleepdot_redled");
			} else if(mDeviceType == 16){
				redLightUrl =SleepUtil.getDescUrl("sleepdot2_redled");
			}
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("extra_url", 	 redLightUrl);
			intent.putExtra("extra_describe_url",true);
			startActivity(intent);
		}
	}
	private void go2SeachBleDevice(){
		Intent nextIntent = new Intent(mContext, SearchBleDeviceActivity.class);
		// All incoming extras, including the device type, are passed on to the search screen.
		nextIntent.putExtras(getIntent().getExtras());
		startActivity4I(nextIntent);
	}
}
