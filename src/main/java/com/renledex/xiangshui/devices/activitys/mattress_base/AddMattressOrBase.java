/*
 * Guides adding a mattress, base or Enliven/Invigorate device. Step 1 shows an intro with one
 * button. Pressing it checks Bluetooth and, based on what the user already has bound, opens a
 * left/right step-2 screen, opens the mattress-type screen, or starts a scan. Scan results come
 * through the found listener into a list of unique addresses. When the scan stops, the state
 * callback handles zero, one or several results by connecting, binding, warning or handing off to
 * a base picker. On CONNECTED it starts BindAHBDeviceTask, which hides the loading view and
 * reports the result.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BleSignalComparator;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.Collections;

public class AddMattressOrBase extends BaseActivity {

	/**
	 * Intent keys shared with the screens this one starts. The device type travels under the
	 * literal key "extra_device_type".
	 */
	public static final String EXTRA_SINGLE_BUTTON = "extra_single_button";
	public static final String EXTRA_STEP = "extra_step";
	public static final String EXTRA_MATTRESS_TYPE = "extra_mattress_type";

	@InjectView(R.id.iv_pic)
	ImageView resPic;

	@InjectView(R.id.btn_left)
	Button btnLeft;

	@InjectView(R.id.btn_right)
	Button btnRight;

	@InjectView(R.id.tv_tips)
	TextView tvTips;

	/**
	 * Comes from the intent, or -1 when absent. go2Next can overwrite it for mattresses, which
	 * changes how the results of later scans are handled.
	 */
	private short deviceType;
	private boolean isSingle;
	/**
	 * Set only by the step-2 buttons and copied onto the chosen mattress. In step-1 flows it stays
	 * null.
	 */
	private AHBMattressPacket.Side side;
	private int step;
	private BleManager mManager;
	/**
	 * Results of the current scan, unique by address. Cleared before every scan and read when the
	 * scan stops.
	 */
	private ArrayList<AHBDevice> devices = new ArrayList<>();
	/**
	 * The device this screen chose to connect; the CONNECTED handler binds only when it is set.
	 */
	private AHBDevice ahbDevice;
	private AHBMattressManager.MattressType mattressType;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_mattress_or_base);
		ButterKnife.inject(this);

		initData();
		initListener();
		initUI();
	}

	private void initData() {
		// Without extras, isSingle defaults to true, step to 1 and mattressType to null.
		deviceType = getIntent().getShortExtra("extra_device_type", (short) -1);
		isSingle = getIntent().getBooleanExtra(EXTRA_SINGLE_BUTTON, true);
		step = getIntent().getIntExtra(EXTRA_STEP, 1);
		mattressType = (AHBMattressManager.MattressType) getIntent().getSerializableExtra(EXTRA_MATTRESS_TYPE);
		// A bare device carrying only the type is enough for DeviceManager to pick a manager. The
		// result is cast to BleManager, so the type must map to a BLE manager.
		BleDevice device = new BleDevice();
		device.deviceType = deviceType;
		mManager = (BleManager) DeviceManager.getManager(this, device);
	}

	public void initListener() {
		// The found listener is set once for the screen's life. The state callback, by contrast,
		// is registered and removed with resume and pause.
		mManager.setDeviceListener(deviceFoundListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered while in front only: the screens behind share the manager and would take
		// this one's scan results as their own.
		mManager.registCallBack(callback, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mManager.unRegistCallBack(callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
		mManager.unRegistCallBack(callback);
		LogUtil.log(TAG + " onDestroy-----------------");
	}

	public void initUI() {
		// Step 1 shows the intro picture and tips. Any other step value shows the pump
		// installation title and tips.
		if (step == 1) {
			String title = getString(R.string.add_device_, SleepUtil.getDeviceTypeName(deviceType));
			mHeaderView.setTitle(title);

			int picRes = R.drawable.device_pic_base_add;
			if (DeviceType.isAHBMattress(deviceType)) {
				picRes = R.drawable.device_pic_mattress_add;
			}
			resPic.setImageResource(picRes);
			String tips = DeviceType.isAHBMattress(deviceType) ? getString(R.string.use_description, SleepUtil.getDeviceTypeName(deviceType)) :
					getString(R.string.base_install_tip);
			tvTips.setText(tips);
		} else {
			String title = getString(R.string.mattress_install_pump_title);
			mHeaderView.setTitle(title);

			// In step 2, a type that is neither mattress nor base leaves 0 as the image resource.
			int picRes = 0;
			if (DeviceType.isAHBMattress(deviceType)) {
				picRes = R.drawable.device_pic_mattress_add;
			} else if (DeviceType.isAHBBase(deviceType)) {
				picRes = R.drawable.device_pic_base_add;
			}
			resPic.setImageResource(picRes);
			tvTips.setText(R.string.mattress_install_pump_tip);
		}

		// Single mode hides the right button and keeps the left button's layout text. Otherwise
		// the two buttons are labelled for the left and right side.
		if (isSingle) {
			btnRight.setVisibility(View.GONE);
		} else {
			btnRight.setVisibility(View.VISIBLE);
			btnLeft.setText(R.string.mattress_left);
			btnRight.setText(R.string.mattress_right);
		}
	}

	@OnClick({R.id.btn_left, R.id.btn_right})
	@Override
	public void onClick(View v) {
		// In step 1 only the left button acts. In step 2 either button stores its side, clears old
		// results and starts a scan whose outcome arrives in callback.
		switch (v.getId()) {
			case R.id.btn_left:
				if (step == 1) {
					go2Next();
				} else {
					side = AHBMattressPacket.Side.LEFT;
					showLoading(R.string.waiting);
					devices.clear();
					mManager.scan();
				}
				break;
			case R.id.btn_right:
				if (step == 2) {
					side = AHBMattressPacket.Side.RIGHT;
					showLoading(R.string.waiting);
					devices.clear();
					mManager.scan();
				}

				break;
		}
	}

	private void go2Next() {
		// With Bluetooth off, this press only asks the system to enable it and starts no scan.
		if (!BluetoothUtil.isBluetoothEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 2457);
		} else {
			if (DeviceType.isAHBMattress(deviceType)) {
				// An already bound base fixes the mattress type. A single-type mattress opens a
				// new step-2 screen with left/right buttons. Any other type switches to the
				// double-mattress device type and scans here.
				if (GlobalInfo.user.hasAHBBase()) {
					mattressType = GlobalInfo.user.getAHBBase().mattressType;
					if (AHBMattressManager.MattressType.isSingleMattress(mattressType)) {
						deviceType = -32512;
						Intent intent = new Intent(mContext, AddMattressOrBase.class);
						intent.putExtra("extra_device_type", deviceType);
						intent.putExtra(EXTRA_SINGLE_BUTTON, false);
						intent.putExtra(EXTRA_STEP, 2);
						intent.putExtra(EXTRA_MATTRESS_TYPE, mattressType);
						startActivity(intent);
					} else {
						deviceType = -32511;
						showLoading(R.string.waiting);
						devices.clear();
						mManager.scan();
					}
				} else {
					// Without a bound base, the type is chosen on the type screen, which gets this
					// screen's extras unchanged.
					Intent intent = new Intent(mContext, MattressTypeActivity.class);
					intent.putExtras(getIntent().getExtras());
					startActivity(intent);
				}
			} else if (DeviceType.isAHBEnliven(deviceType) || DeviceType.isAHBInvigorate(deviceType)) {
				showLoading(R.string.waiting);
				devices.clear();
				mManager.scan();
			} else if (DeviceType.isAHBBase(deviceType)) {
				// A bound mattress supplies the mattress type the base connects with. Without one,
				// the type must be chosen first.
				if (GlobalInfo.user.hasAHBMattress()) {
					AHBDevice device = GlobalInfo.user.getAHBMattress();
					mattressType = device.mattressType;
					showLoading(R.string.waiting);
					devices.clear();
					mManager.scan();
				} else {
					Intent intent = new Intent(mContext, MattressTypeActivity.class);
					intent.putExtras(getIntent().getExtras());
					startActivity(intent);
				}
			}
		}
	}

	private BleManager.DeviceFoundListener deviceFoundListener = new BleManager.DeviceFoundListener() {
		@Override
		public void onDeviceFound(BleDevice device) {
			// Results that arrive after the screen is gone are dropped.
			if (!ActivityUtil.isActivityAlive(mContext)) {
				return;
			}

			boolean exist = false;
			// Devices are reported repeatedly during a scan; the address check keeps one entry
			// each.
			for (BleDevice dv : devices) {
				if (dv.address.equals(device.address)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				// a double mattress is registered under its own device type
				if (DeviceType.isAHBMattress(deviceType) && !AHBMattressManager.MattressType.isSingleMattress(mattressType)) {
					device.deviceType = -32511;
				}
				// The cast requires the manager to report AHBDevice objects.
				devices.add((AHBDevice) device);
			}
		}
	};

	private BaseCallback callback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager manager, String tag, final CONNECTION_STATE state) {
			LogUtil.log(TAG + " onStateChange activity alive:" + ActivityUtil.isActivityAlive(mContext));
			if (!ActivityUtil.isActivityAlive(mContext)) {
				return;
			}

			// Handling moves to the UI thread because every branch shows dialogs, hides loading or
			// starts screens.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (state == CONNECTION_STATE.STOP_SCAN) {
						LogUtil.log(TAG + " stop scan deviceType:" + deviceType + ",devices:" + devices.size());
						// With no results, a mattress gets the connect-fail dialog and anything
						// else gets the no-base warning.
						if (devices.size() == 0) {
							hideLoading();
							if (DeviceType.isAHBMattress(deviceType)) {
								DialogUtil.showConnectFailDialg(deviceType, mContext);
							} else {
								DialogUtil.showWarningTips(mContext, getString(R.string.base_find_none), getString(R.string.confirm));
							}
						} else if (devices.size() == 1) {
							if (DeviceType.isAHBBase(deviceType)) {
								// A single base found while the type is PumpTypeSuperKing (a
								// divided base, per isDividedBase) is refused with the
								// base_find_one warning. Other bases connect with the stored type.
								if(mattressType== AHBMattressManager.MattressType.PumpTypeSuperKing){
									hideLoading();
									DialogUtil.showWarningTips(mContext, getString(R.string.base_find_one), getString(R.string.confirm));
								}else{
									ahbDevice = devices.get(0);
									ahbDevice.mattressType = mattressType;
									mManager.setDevice(ahbDevice);
									mManager.connectDevice(ahbDevice);
								}
							} else  if(DeviceType.isAHBEnliven(deviceType)||DeviceType.isAHBInvigorate(deviceType)){
								// Enliven and Invigorate devices are bound straight away, without
								// a connection step.
								ahbDevice = devices.get(0);
								new BindAHBDeviceTask(mContext, ahbDevice).execute();
							}else {
								// Any other type takes the stored side and mattress type before
								// connecting.
								ahbDevice = devices.get(0);
								ahbDevice.mattressType = mattressType;
								ahbDevice.side = side;
								mManager.setDevice(ahbDevice);
								mManager.connectDevice(ahbDevice);
							}
						} else {
							// With several results, a mattress takes the first entry after sorting
							// with BleSignalComparator. Other kinds hand the whole list and the
							// type to SelectBaseActivity so the user picks one.
							if (DeviceType.isAHBMattress(deviceType)) {
								Collections.sort(devices, new BleSignalComparator());
								ahbDevice = devices.get(0);
								ahbDevice.side = side;
								ahbDevice.mattressType = mattressType;
								mManager.setDevice(ahbDevice);
								mManager.connectDevice(ahbDevice);
							} else {
								hideLoading();
								Intent intent = new Intent(mContext, SelectBaseActivity.class);
								Bundle bundle = getIntent().getExtras();
								bundle.putSerializable("extra_devices", devices);
								bundle.putSerializable(EXTRA_MATTRESS_TYPE, mattressType);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					} else if (state == CONNECTION_STATE.CONNECTED) {
						// The bind task hides the loading view when it finishes.
						if (ahbDevice != null) {
							new BindAHBDeviceTask(mContext, ahbDevice).execute();
						}
					} else if (state == CONNECTION_STATE.DISCONNECT) {
						// A dropped connection ends the wait with the connect-fail dialog.
						hideLoading();
						DialogUtil.showConnectFailDialg(deviceType, mContext);
					}
				}
			});
		}

		@Override
		public void onDataCallback(CallbackData data) {

		}
	};
}
