/*
 * Lets the user pick a mattress size, then either hands a single mattress on to AddMattressOrBase
 * or scans over BLE and connects to a matching mattress or base. A tap stores the size in
 * mattressType and calls go2NextStep. During a scan the found listener collects unique devices
 * into devices. When the manager reports STOP_SCAN, the callback picks a device by how many were
 * found and connects; on CONNECTED it starts BindAHBDeviceTask. initData picks the manager from
 * extra_device_type, so it has to run before initListener and onResume, which both use mManager.
 */
package com.renledex.xiangshui.devices.activitys.mattress_base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devices.util.BleSignalComparator;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

public class MattressTypeActivity extends BaseActivity {
	/**
	 * Set by onClick before go2NextStep and read later by the scan callbacks, so it always
	 * reflects the last size tapped.
	 */
	private AHBMattressManager.MattressType mattressType;
	private short deviceType;
	private BleManager mManager;
	/**
	 * Results of the current scan, kept once per address; cleared before each scan and read when
	 * the scan stops.
	 */
	private ArrayList<AHBDevice> devices = new ArrayList<AHBDevice>();
	/**
	 * The device chosen when the scan stops; a later CONNECTED binds this one.
	 */
	private AHBDevice ahbDevice;
	@InjectView(R.id.mattress_single_01)SettingItem mSiSingle01;
	@InjectView(R.id.mattress_single_02)SettingItem mSiSingle02;
	@InjectView(R.id.mattress_standard)SettingItem mSiStandard;
	@InjectView(R.id.mattress_cp_01)SettingItem mSiCp01;
	@InjectView(R.id.mattress_cp_02)SettingItem mSiCp02;
	@InjectView(R.id.mattress_cp_03)SettingItem mSiCp03;
	@InjectView(R.id.mattress_cp_04)SettingItem mSiCp04;

	private BleManager.DeviceFoundListener deviceFoundListener = new BleManager.DeviceFoundListener() {

		@Override
		public void onDeviceFound(BleDevice device) {
			// Ignores results that arrive after the activity is gone.
			if (!ActivityUtil.isActivityAlive(mContext)) {
				return;
			}
			boolean exist = false;
			// Linear search by address keeps each device once even if the scan reports it several
			// times.
			for (BleDevice dev : devices) {
				if (dev.address.equals(device.address)) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				// For a mattress flow with a non-single size, the device type is overwritten with
				// -32511 before storing; the multi-result branch sets the same value again after
				// sorting.
				if(DeviceType.isAHBMattress(deviceType) && !AHBMattressManager.MattressType.isSingleMattress(mattressType)) {
					device.deviceType = -32511;
				}
				// The cast requires the manager to report AHBDevice instances.
				devices.add((AHBDevice) device);
			}
		}
	};

	private BaseCallback callback = new BaseCallback() {

		@Override
		public void onStateChange(IDeviceManager manager, String address, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange activity alive:" + ActivityUtil.isActivityAlive(mContext));
            if (!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            // The state change may arrive on another thread, so dialogs, loading and activity
            // starts are done on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.STOP_SCAN) {
                        LogUtil.log(TAG + " stop scan deviceType:" + deviceType + ",devices:" + devices.size());
                        // The branch is chosen by result count; an empty scan shows the
                        // connect-fail dialog for mattresses and the base_find_none warning for
                        // bases.
                        if (devices.size() == 0) {
                            hideLoading();
                            if(DeviceType.isAHBMattress(deviceType)) {
                                DialogUtil.showConnectFailDialg(deviceType,mContext);
                            } else {
                                DialogUtil.showWarningTips(mContext, getString(R.string.base_find_none), getString(R.string.confirm));
                            }
                        }else if(devices.size() == 1) {
                            if(DeviceType.isAHBBase(deviceType)) {
                                // One base found while SuperKing is selected only shows the
                                // base_find_one warning and connects nothing.
                                if(mattressType == AHBMattressManager.MattressType.PumpTypeSuperKing) {
                                    hideLoading();
                                    DialogUtil.showWarningTips(mContext, getString(R.string.base_find_one), getString(R.string.confirm));
                                }else {
                                    ahbDevice = devices.get(0);
                                    // The chosen size is stored on the device before setDevice and
                                    // connectDevice, so the manager receives it with the device.
                                    ahbDevice.mattressType = mattressType;
                                    mManager.setDevice(ahbDevice);
                                    mManager.connectDevice(ahbDevice);
                                }
                            }else {
                                ahbDevice = devices.get(0);
                                ahbDevice.mattressType = mattressType;
                                mManager.setDevice(ahbDevice);
                                mManager.connectDevice(ahbDevice);
                            }
                        } else {
                            if(DeviceType.isAHBMattress(deviceType)) {
                                // several mattresses found: connect to the one with the strongest signal
                                Collections.sort(devices,new BleSignalComparator());
                                // After sorting, the first entry is the one taken, and its type is
                                // forced to -32511 as in the found listener.
                                ahbDevice = devices.get(0);
                                ahbDevice.deviceType = -32511;
                                ahbDevice.mattressType = mattressType;
                                mManager.setDevice(ahbDevice);
                                mManager.connectDevice(ahbDevice);
                            }else {
                                hideLoading();
                                Intent intent = new Intent(mContext,SelectBaseActivity.class);
                                // Reuses the incoming extras so everything this screen received is
                                // passed on along with the device list and size.
                                Bundle bundle = getIntent().getExtras();
                                bundle.putSerializable("extra_devices",devices);
                                bundle.putSerializable("extra_mattress_type",mattressType);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    } else if (state == CONNECTION_STATE.CONNECTED) {
                        // Binding uses the device picked when the scan stopped.
                        new BindAHBDeviceTask(mContext, ahbDevice).execute();
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        hideLoading();
                        // A disconnect ends the wait and shows the same connect-fail dialog as an
                        // empty mattress scan.
                        DialogUtil.showConnectFailDialg(deviceType, mContext);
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
		setContentView(R.layout.activity_mattress_type);
		// Views are injected before the init steps run; initUI needs mHeaderView, and initListener
		// needs the manager that initData sets.
		ButterKnife.inject(this);
		initData();
		initListener();
		initUI();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while in front only (removed in onPause): the screens behind share the manager.
        mManager.registCallBack(callback,TAG);
    }

    private void initData() {
        // The caller must pass a mattress or base type here; the manager chosen is the shared
        // instance returned by getInstance.
        deviceType = getIntent().getShortExtra("extra_device_type",(short)-1);
        if(DeviceType.isAHBMattress(deviceType)) {
            mManager = AHBMattressManager.getInstance(this);
        }else if(DeviceType.isAHBBase(deviceType)) {
            mManager = AHBBaseManager.getInstance(this);
        }
    }

    private void initListener() {
        mManager.setDeviceListener(deviceFoundListener);
    }

    private void initUI() {
        mHeaderView.setTitle(R.string.mattress_select_size);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume, so a paused screen stops reacting to scan and
        // connection events.
        mManager.unRegistCallBack(callback);
        LogUtil.log(TAG + " onPause-----------------");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // reset nulls the injected SettingItem fields, and the callback is unregistered here as
        // well.
        ButterKnife.reset(this);
        mManager.unRegistCallBack(callback);
        LogUtil.log(TAG + " onDestroy-----------------");
    }


	@OnClick({R.id.mattress_single_01,R.id.mattress_single_02,R.id.mattress_standard,R.id.mattress_cp_01,R.id.mattress_cp_02,
	R.id.mattress_cp_03,R.id.mattress_cp_04})
	@Override
	public void onClick(View v) {
		// Each button maps to one size, e.g. mattress_cp_03 sets PumpTypeSplitKing; every button
		// then goes through go2NextStep.
		switch (v.getId()) {
		case R.id.mattress_single_01:
			mattressType = AHBMattressManager.MattressType.PumpTypeLongSingle;
			go2NextStep();
			break;
		case R.id.mattress_single_02:
			mattressType = AHBMattressManager.MattressType.PumpTypeKingSingle;
			go2NextStep();
			break;
		case R.id.mattress_standard:
			mattressType = AHBMattressManager.MattressType.PumpTypeDouble;
			go2NextStep();
			break;
		case R.id.mattress_cp_01:
			mattressType = AHBMattressManager.MattressType.PumpTypeQueen;
			go2NextStep();
			break;
		case R.id.mattress_cp_02:
			mattressType = AHBMattressManager.MattressType.PumpTypeKing;
			go2NextStep();
			break;
		case R.id.mattress_cp_03:
			mattressType = AHBMattressManager.MattressType.PumpTypeSplitKing;
			go2NextStep();
			break;
		case R.id.mattress_cp_04:
			mattressType = AHBMattressManager.MattressType.PumpTypeSuperKing;
			go2NextStep();
			break;
		default:
			break;
		}
	}

	private void go2NextStep() {
		// Single mattress sizes skip scanning and open AddMattressOrBase at step 2 with device
		// type -32512; other mattress sizes and every base size start a scan.
		if(DeviceType.isAHBMattress(deviceType)) {
			if(AHBMattressManager.MattressType.isSingleMattress(mattressType)) {
				Intent intent = new Intent(mContext,AddMattressOrBase.class);
				Bundle bundle = getIntent().getExtras();
				bundle.putShort("extra_device_type", (short) -32512);
				bundle.putInt("extra_step", 2);
				bundle.putBoolean("extra_single_button",false);
				bundle.putSerializable("extra_mattress_type", mattressType);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				showLoading(R.string.waiting);
				// Clearing before the scan makes the count checked at STOP_SCAN cover only this
				// scan.
				devices.clear();
				mManager.scan();
			}
		} else if(DeviceType.isAHBBase(deviceType)) {
			showLoading(R.string.waiting);
			devices.clear();
			mManager.scan();
		}
	}
}
