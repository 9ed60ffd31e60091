/*
 * Shows the first setup screen for adding or installing a Bluetooth device, chosen by the short
 * "extra_device_type" intent extra. init sets the layout and then runs initData, findView,
 * initListener and initUI in that order, because initUI and the listeners use the views that
 * findView looks up. initUI picks the title, tip text, picture and whether the red-light link is
 * visible for each type, and for types 23 and 24 starts a frame animation through DialogUtil. The
 * red-light link opens a WebViewActivity description page, and the next button moves on to
 * AddMilkyStep2Activity or SearchBleDeviceActivity, forwarding all original extras.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * 添加蓝牙设备
 */
public class AddBleDeviceActivity extends BaseActivity {
	/**
	 * This is -1 when the intent has no type extra, which sends initUI and onClick into their
	 * final else branches.
	 */
	private short deviceType;
	private ImageView ivPic;
	private TextView tvTips;
	private Button btnNext;
	private TextView tvRedLightFlash;
	private String pageTitle;
	private String msgTitle;
	private String msgContent;
	private ImageView ivReplay;
	private RelativeLayout rlContainer;
	/**
	 * These are the three animation frames passed to DialogUtil for type 23. The next array serves
	 * type 24 the same way.
	 */
	private int[] pics_saw = new int[]{R.drawable.device_pic_aroma_sa1001_add1,R.drawable.device_pic_aroma_sa1001_add2,R.drawable.device_pic_aroma_sa1001_add3};
	private int[] pics_sab = new int[]{R.drawable.device_pic_aroma_sa1001_2_add1,R.drawable.device_pic_aroma_sa1001_2_add2,R.drawable.device_pic_aroma_sa1001_2_add3};
	/**
	 * width is the screen width and wh is the first type-23 frame's height scaled to that width,
	 * both set in initData.
	 */
	int width,wh;
	/**
	 * This handler is passed to DialogUtil so the frame animation can schedule its steps.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}
	
	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_device);
		initData();
		findView();
		initListener();
		initUI();
	}
	
	private void initData(){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), pics_saw[0]);
		//获取bitmap大小
		int bm_height = bitmap.getHeight();
		int bm_width = bitmap.getWidth();
		width = SleepaceApplication.getWindowsWandH(AddBleDeviceActivity.this)[0];
		// Adding 0.5 forces floating-point division. For example, a 600x400 bitmap on a 1080-wide
		// screen gives 1080/600.5 ≈ 1.7985, then 400 × that ≈ 719.4, truncated to 719.
		wh = (int) (bm_height * (width/(bm_width + 0.5)));
	}
	
	public void findView() {
		mHeaderView = (HeaderView) this.findViewById(R.id.header);
		tvTips = (TextView) this.findViewById(R.id.tv_tips);
		tvRedLightFlash = (TextView) this.findViewById(R.id.tv_red_light_flash);
		ivPic = (ImageView) this.findViewById(R.id.iv_pic);
		btnNext = (Button) this.findViewById(R.id.btn_next);
		tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
		ivReplay = (ImageView) this.findViewById(R.id.iv_replay);
		rlContainer = (RelativeLayout) this.findViewById(R.id.rl_black_container);
	}

	public void initListener() {
		tvRedLightFlash.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	public void initUI() {
		btnNext.setText(R.string.next_step);
		// The type is read here, so onClick only sees the right value after initUI has run.
		deviceType = getIntent().getShortExtra("extra_device_type", (short) -1);
		// Types 12 and 11 share the same tip and picture and hide the red-light link, and types 23
		// and 24 hide it too.
		if(deviceType == 12) {
			mHeaderView.setTitle(getString(R.string.add_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(R.string.tips_add_nox2);
			tvRedLightFlash.setVisibility(View.GONE);
			ivPic.setImageResource(R.drawable.device_pic_nox2_addnox2);
		}else if(deviceType == 23) {
			mHeaderView.setTitle(getString(R.string.add_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(getString(R.string.sa_add_detail,SleepUtil.getDeviceTypeName(deviceType)));
			tvRedLightFlash.setVisibility(View.GONE);
			ivPic.setImageResource(R.drawable.device_pic_aroma_sa1001_add1);
		}else if(deviceType == 24) {
			mHeaderView.setTitle(getString(R.string.add_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(getString(R.string.sa1001_2_add_detail,SleepUtil.getDeviceTypeName(deviceType)));
			tvRedLightFlash.setVisibility(View.GONE);
			ivPic.setImageResource(R.drawable.device_pic_aroma_sa1001_2_add1);
		}else if(deviceType == 11) {
			mHeaderView.setTitle(getString(R.string.add_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(R.string.tips_add_nox2);
			tvRedLightFlash.setVisibility(View.GONE);
			ivPic.setImageResource(R.drawable.device_pic_nox2_addnox2);
		} else if(deviceType == 10) {
			mHeaderView.setTitle(getString(R.string.install_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(R.string.tips_install_pillow_buckle);
			tvRedLightFlash.setVisibility(View.VISIBLE);
			tvRedLightFlash.setText(R.string.red_light_flash);
			ivPic.setImageResource(R.drawable.device_pic_dot_installdot);
			pageTitle = getString(R.string.sleepdot_red_light_flash);
			msgTitle = pageTitle;
			msgContent = getString(R.string.red_light_flash_desc);
		} else if(deviceType == 16){
			mHeaderView.setTitle(getString(R.string.install_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(R.string.tips_install_pillow_buckle);
			tvRedLightFlash.setVisibility(View.VISIBLE);
			tvRedLightFlash.setText(R.string.red_light_flash);
			ivPic.setImageResource(R.drawable.device_pic_dot2_installdot2);
			pageTitle = getString(R.string.sleepdot_red_light_flash);
			msgTitle = pageTitle;
			msgContent = getString(R.string.red_light_flash_desc);
		}else if(deviceType == 3) {
			mHeaderView.setTitle(getString(R.string.install_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(R.string.pillow_install_detail);
			tvTips.setText(getString(R.string.pillow_install_detail));
			tvRedLightFlash.setVisibility(View.VISIBLE);
			tvRedLightFlash.setText(R.string.red_light_flash);
			ivPic.setImageResource(R.drawable.device_pic_install_xiangshuipillow);
			pageTitle = getString(R.string.red_light_flash);
			msgTitle = pageTitle;
			msgContent = getString(R.string.red_light_flash_desc);
		}else if(22 == deviceType){
			mHeaderView.setTitle(getString(R.string.install_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(getString(R.string.install_reston_tips, SleepUtil.getDeviceTypeName(deviceType)));
			tvRedLightFlash.setVisibility(View.VISIBLE);
			tvRedLightFlash.setText(R.string.red_light_flash);
			ivPic.setImageResource(R.drawable.device_pic_install_reston_z400t);
			pageTitle = getString(R.string.red_light_flash);
			msgTitle = pageTitle;
			msgContent = getString(R.string.red_light_flash_desc);
		} else {
			mHeaderView.setTitle(getString(R.string.install_device_,SleepUtil.getDeviceTypeName(deviceType)));
			tvTips.setText(getString(R.string.install_reston_tips, SleepUtil.getDeviceTypeName(deviceType)));
			tvRedLightFlash.setVisibility(View.VISIBLE);
			tvRedLightFlash.setText(R.string.red_light_flash);
			ivPic.setImageResource(R.drawable.device_pic_reston_install_reston);
			pageTitle = getString(R.string.red_light_flash);
			msgTitle = pageTitle;
			msgContent = getString(R.string.red_light_flash_desc);
		}
		tvTips.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Only the two types with frame arrays get an animation, using ivReplay and rlContainer
		// from the layout.
		if(deviceType == 23){
			DialogUtil.functionShowAnimation(deviceType, AddBleDeviceActivity.this,  ivPic, rlContainer, ivReplay, pics_saw,handler);
		}else if(deviceType == 24){
			DialogUtil.functionShowAnimation(deviceType, AddBleDeviceActivity.this,  ivPic, rlContainer, ivReplay, pics_sab,handler);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == tvRedLightFlash) {
			// Type 11 hides this link in initUI and has no page here. Each other branch opens
			// WebViewActivity with a type-specific description key and the describe flag set.
			if(deviceType == 11) {
				// no red-light description page for this device
			} else if(deviceType == 10) {
				String redLightUrl =SleepUtil.getDescUrl("sleepdot_redled");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", 	 redLightUrl);
				intent.putExtra("extra_describe_url",true);
				startActivity(intent);
			}else if(deviceType  == 16){
				String redLightUrl =SleepUtil.getDescUrl("sleepdot2_redled");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", 	 redLightUrl);
				intent.putExtra("extra_describe_url",true);
				startActivity(intent);
			} else if(deviceType == 3) {
				String redLightUrl =SleepUtil.getDescUrl("pillow_redled");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", 	 redLightUrl);
				intent.putExtra("extra_describe_url",true);
				startActivity(intent);
			} else if(22 == deviceType){
				String redLightUrl =SleepUtil.getDescUrl("restonz4_redled");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", redLightUrl);
				intent.putExtra("extra_describe_url",true);
				startActivity(intent);
			} else {
				String redLightUrl = SleepUtil.getDescUrl("reston_redled");
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("extra_url", 	 redLightUrl);
				intent.putExtra("extra_describe_url",true);
				startActivity(intent);
			}
		} else if(v==btnNext) {
			// Types that DeviceType.isSleepDot accepts get an extra wake-up step first. All others
			// go straight to the Bluetooth search.
			if(DeviceType.isSleepDot(deviceType)) {
				Intent nextIntent = new Intent(mContext, AddMilkyStep2Activity.class);
				nextIntent.putExtras(getIntent().getExtras());
				startActivity4I(nextIntent);
			}else{
				go2SeachBleDevice();
			}
		}
	}
	private void go2SeachBleDevice(){
		Intent nextIntent = new Intent(mContext, SearchBleDeviceActivity.class);
		// Forwarding every extra keeps extra_device_type available to the next screen.
		nextIntent.putExtras(getIntent().getExtras());
		startActivity4I(nextIntent);
	}
}
