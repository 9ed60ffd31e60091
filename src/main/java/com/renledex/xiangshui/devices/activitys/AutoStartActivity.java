/*
 * Lets the user switch a device's automatic monitoring start on or off and pick its start time on
 * hour, minute and AM/PM wheels. The saved config is loaded from local storage, then replaced by
 * the server copy if one arrives. Wheel and switch changes go into the enable, starthour and
 * startminute fields, and a change is judged against autoStartConfig. Saving sends an
 * AutoStartClock through the device manager, connecting first if needed. The shared BaseCallback
 * then stores the result locally, sends it to the server for non-Nox managers, and leaves the
 * screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigReston;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AutoStartActivity extends BaseActivity {
	private static final String TAG = AutoStartActivity.class.getSimpleName();
    /**
     * Screen that opened this one, from the "extra_from" extra; it hides the back button and
     * changes which manager is used.
     */
    private String from;
    /**
     * Manager that receives setAutoStartAsy; it may belong to a different device than the device
     * field when the Nox scene rule in initUI applies.
     */
    private IMonitorManager deviceManager;
	private BleDevice device;
	/**
	 * Baseline config that isModify compares against; it is taken from local storage and replaced
	 * by the server copy in GetLastAutoSleepConfig.
	 */
	private AutoStartClock autoStartConfig;
	
	private String[] hourItems, minuteItems = new String[60];
	private boolean is24;
	/**
	 * newItem holds the AM/PM choice, 0 for AM and 1 for PM; the hour listener reads it to turn a
	 * 12-hour wheel index into a 0–23 hour.
	 */
	int item, newItem;

	
	/**
	 * 1 when auto start is on and 0 when off; it becomes AutoStartClock.flag.
	 */
	private int enable;
	/**
	 * starthour is kept in 24-hour form, 0–23, whatever the wheel display is.
	 */
	private int starthour, startminute;
	private int apmCurrent, apmOriginal;
	/**
	 * Set while a save waits for the device to connect; onStateChange clears it before acting, so
	 * the pending clock is sent or reported only once.
	 */
	private boolean mConnectedSaveConfig;
	
	
	private TextView tvLabel;
	private View body;
	private WheelView wvHour;
	private WheelView wvMinute;
	private WheelView wvAPM;
	private TextView tvTips;
	private SlipButton sbAutoStart;
	private Button btSaveButton;
	
	
	/**
	 * Shared device callback that handles save replies and connection changes for this screen; it
	 * is registered in onResume and removed in onPause and onDestroy.
	 */
	private BaseCallback callback = new BaseCallback() {
		@Override
		public void onDataCallback(CallbackData callbackData) {
			LogUtil.e(TAG, "onDataCallback============== callbackData:" + callbackData.getType());
			boolean res = false;
			// Only types 802, 30 and 33 are treated as save replies; any other type returns at
			// once without touching the UI.
			switch (callbackData.getType()) {
			case 802:
				 if(callbackData.getStatus()==15){
                     SleepUtil.checkNoxStatus(AutoStartActivity.this, callbackData.getStatus());
                 }
				if(callbackData.isSuccess()){
					res = true;
				}
				break;
			case 30:	
			case 33:		
				if(callbackData.isSuccess()){
					res = true;
				}
				break;	
			default:
				return;
			}
			
			LogUtil.log(TAG + " onDataCallback data:" + callbackData + ",res:" + res);
			if (res) {
				// The clock is rebuilt from the current fields rather than taken from the reply,
				// so the fields must still match what was sent.
				final AutoStartClock clock = getCurAutoStartConfig();
				if (null != GlobalInfo.user.getDevice(device.deviceType))
					GlobalInfo.user.getDevice(device.deviceType).autoStart = clock;
				device.autoStart = clock;
                // Mirrors the new clock into a scene 100, sub-scene 0 config and caches it locally
                // before any server call.
                SceneConfigReston config=new SceneConfigReston();
                config.setSceneId(100);
                config.setSceneSubId(0);
                config.setDeviceId(device.deviceId);
                config.setDeviceType(device.deviceType);
                config.setUserId(GlobalInfo.user.getUserId());
                config.setStartHour(clock.startHour);
                config.setStartMinute(clock.startMinute);
                config.setFlag(clock.flag);
                config.setWeekday(clock.weekday);
                AutoStartHelper.monitorConfigInitLocal(config);
                // A Nox manager leaves without a server upload; other managers upload first and
                // leave whatever state the upload reports.
                if (deviceManager instanceof NoxManager) {
	            	runOnUiThread(new Runnable() {
						public void run() {
							hideLoading();
							goBack();
						}
					});
	            } else {
            		AutoStartHelper.saveConfig2Server(device, new SleepCallBack() {
						@Override
						public void sleepCallBack(int state, Object value) {
							runOnUiThread(new Runnable() {
								public void run() {
									hideLoading();
									goBack();
								}
							});
						}
					});
	            }
			} else {
				hideLoading();
				String errMsg = getString(R.string.tips_set_autostart_fail);
				// Statuses -1 and 13 show the connection-failure dialog and stay on the screen;
				// other failures show a message and go back.
				switch (callbackData.getStatus()) {
				case -1:
				case 13:
					runOnUiThread(new Runnable() {
						public void run() {
							DialogUtil.showConnectFailDialg(device.deviceType, AutoStartActivity.this);
						}
					});
					return;
				}
				// A reply result is read as a Short result code and replaces the generic failure
				// text.
				if (callbackData.getResult() != null) {
					errMsg = SleepUtil.parseResultCode((Short)callbackData.getResult());
				}
				final String msg = errMsg;
				runOnUiThread(new Runnable() {
					public void run() {
						hideLoading();
						DialogUtil.showTips(mContext, msg);
						goBack();
					}
				});
			}
		}
		
		@Override
		public void onStateChange(IDeviceManager deviceManager, String groupName, CONNECTION_STATE state) {
			// Each connect on a Nox manager pushes the current sleep scene config, whether or not
			// a save is pending.
			if(state == CONNECTION_STATE.CONNECTED && AutoStartActivity.this.deviceManager instanceof NoxManager){
			    ((NoxManager) AutoStartActivity.this.deviceManager).sceneSleepConfigSet(SceneUtils.getSleepSceneConfig());
			}
			// Completes a save that saveConfig or onActivityResult deferred until the connection
			// came up.
			if (state == CONNECTION_STATE.CONNECTED && mConnectedSaveConfig) {
				mConnectedSaveConfig = false;
				AutoStartClock clock = getCurAutoStartConfig();
				AutoStartActivity.this.deviceManager.setAutoStartAsy(clock);
			} else if (state == CONNECTION_STATE.DISCONNECT && mConnectedSaveConfig){
				mConnectedSaveConfig = false;
				runOnUiThread(new Runnable() {
					public void run() {
						hideLoading();
						DialogUtil.showConnectFailDialg(device.deviceType, AutoStartActivity.this);
					}
				});
			}
		}
	};
	
	/**
	 * Stores the switch state as 0 or 1 and shows the time wheels only while it is on.
	 */
	private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {
		@Override
		public void onCheckChanged(SlipButton v, boolean nowChecked) {
			byte tmp = (byte) (nowChecked ? 1 : 0);
			LogUtil.log(TAG + " onCheckChanged tmp:" + tmp + ", flag:" + enable);
			if (v == sbAutoStart) {
				enable = tmp;
				body.setVisibility(nowChecked ? View.VISIBLE : View.GONE);
			} 
		}
	};
	
	/**
	 * Turns the selected wheel index into a 24-hour value using the current AM/PM choice. With
	 * 12-hour PM, index 7 gives 19 and index 12 stays 12. With AM, index 12 becomes 0 and the rest
	 * are kept. The final % 24 keeps the value within 0–23.
	 */
	private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			if (starthour != index) {
				if (is24) {
					starthour = index;
				} else {
					if (newItem == 1) {
						if (index == 12) {
							starthour = index;
						} else {
							starthour = index + 12;
						}
					} 
					if (newItem == 0) {
						if (index == 12) {
							starthour = 0;
						} else {
							starthour = index;
						}

					}
				}
				starthour = starthour % 24;
			}
		}
	};
	private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			if (startminute != index) {
				startminute = index;
			}
		}
	};
	/**
	 * Only index 10000 counts as AM; any other index goes through setTime(false) and is handled as
	 * PM.
	 */
	private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			boolean isAM = index == 10000 ? true : false;
			setTime(isAM);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
		deviceManager.unRegistCallBack(callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back in the header goes through the unsaved-changes check; the right button shows
		// loading and then saves or leaves.
		mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
			@Override
			public void onLeftClick(View view) {
				checkBeforeExit();
			}
		});
		mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
			@Override
			public void onRightClick(View view) {
				showLoading();
				saveAndExit();
			}
		});
		setRightSaveFunction();
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_autostart);
		ButterKnife.inject(this);
		findView();
		initListener();
		initUI();
	}

	@SuppressWarnings("deprecation")
	public void findView() {
		this.tvLabel = (TextView) findViewById(R.id.label);
		this.body = findViewById(R.id.body);
		this.tvTips = (TextView) findViewById(R.id.sleepremind_tips);
		this.wvHour = (WheelView) findViewById(R.id.hour);
		this.wvMinute = (WheelView) findViewById(R.id.minute);
		this.wvAPM = (WheelView) findViewById(R.id.apm);
		this.sbAutoStart = (SlipButton) findViewById(R.id.sleep_remind_switch);
		this.btSaveButton = (Button) findViewById(R.id.btn_save);
		this.btSaveButton.setVisibility(View.GONE);
		// The hour wheel covers 1–12 or 0–23 depending on the system 24-hour setting.
		if (!TimeUtill.HourIs24()) {
			this.wvHour.setAdapter(new NumericWheelAdapter(1, 12));
		} else {
			this.wvHour.setAdapter(new NumericWheelAdapter(0, 23));
		}
	}

	public void initListener() {
		this.sbAutoStart.SetOnChangedListener(sbBtnOnCheckedChangedListener);
	}
	private boolean isFromBindDevice(){
        return SetAutoStartActivity.class.getSimpleName().equals(from);
    }

	public void initUI() {
	    device = (BleDevice) getIntent().getSerializableExtra("device");
	    from = getIntent().getStringExtra("extra_from");
        // Runs before deviceManager is assigned, so neither the Nox branch nor the pending-save
        // branch can run in this call.
        callback.onStateChange(null,TAG,CONNECTION_STATE.CONNECTED);
        // When a first-generation Nox is present, its monitor type for scene 100 matches this
        // device, and the screen was not opened from binding, commands go to the manager of
        // SceneUtils.getDevice(2) instead of this device's own manager.
        if(SceneUtils.hasNox1()&&SceneUtils.getMonitorDeviceType(100)==device.deviceType
                &&!isFromBindDevice()) {
            deviceManager = (IMonitorManager) DeviceManager.getManager(this, SceneUtils.getDevice(2));
            if(deviceManager.getConnectionState()== CONNECTION_STATE.CONNECTED){
                callback.onStateChange(null,TAG,CONNECTION_STATE.CONNECTED);
            }

        }else{
            deviceManager = (IMonitorManager) DeviceManager.getManager(this, device);
        }
		mHeaderView.setTitle(getString(R.string.auto_start_monitor));
		int padding = getResources().getDimensionPixelSize(R.dimen.activity_margin);
		mHeaderView.setRightIconPadding(padding, 0, padding, 0);
		//如果是从绑定新设备页过来,不显示导航栏返回按钮
        if (SetAutoStartActivity.class.getSimpleName().toString().equals(from)) {
            mHeaderView.setLeftViewVisible(false);
        }
		this.tvLabel.setText(R.string.reston_auto_start);
		if (DeviceType.isHeartBreathDevice(device.deviceType))
			this.tvTips.setText(getString(R.string.device_m_auto_start_tip2, SleepUtil.getDeviceTypeName(device.deviceType)));
        if (TimeUtill.HourIs24()) {
			hourItems = new String[24];
		} else
			hourItems = new String[12];
		// One loop over 60 fills both arrays: minutes 00–59, and hours 00–23 or, in 12-hour mode,
		// "01"–"12" (i=8 gives "09", i=9 gives "10").
		for (int i = 0; i < minuteItems.length; ++i) {
			if (hourItems.length == 24) {
				if (i < hourItems.length)
					hourItems[i] = StringUtil.DF_2.format(i);
			} else {
				if (i < hourItems.length) {
					if (i < 9) {
						hourItems[i] = "0" + String.valueOf(i + 1);
					} else {
						hourItems[i] = String.valueOf(i + 1);
					}
				}
			}
			minuteItems[i] = StringUtil.DF_2.format(i);
		}
		// The local config is shown first; the async task below may replace it with the server
		// copy and redraw.
		this.autoStartConfig = AutoStartHelper.getMonitorConfigFromLocal(device.deviceType);
		initWheelView();			
		updateUI();
		new GetLastAutoSleepConfig().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (deviceManager != null) {
			deviceManager.registCallBack(callback, TAG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (deviceManager != null) {
			deviceManager.unRegistCallBack(callback);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so leaving always goes through the unsaved-changes check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBeforeExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	private void checkBeforeExit() {
		// Syncs the wheel positions into the fields so isModify compares what is on screen.
		moveToTarget();
		if (this.isModify()) {
			// Right button saves and left button leaves without saving; onConfirm does nothing.
			DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save),
                            getString(R.string.save),
                    new DialogUtil.AlertDialogListener() {
						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							saveConfig();
							dialog.dismiss();
						}

						@Override
						public void onConfirm() {
						}

						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							goBack();
						}
					});
		} else {
			goBack();
		}
	}

	private void goBack() {
        // Checks the base class's mFrom, not this class's from field, then the stored add-device
        // origin (default: device list). The register and device-list flows disconnect the device
        // when scene 100's sleep-help type is 2, then open the main or device screen.
        String addDeviceFrom = mSp.getString("add_device_from_key", "add_device_from_add_device_list");
        if (RestOnDetailActivity.class.getSimpleName().equals(mFrom)) {
            finish();
        } else if (addDeviceFrom.equals("add_device_from_register")) {
            if (SceneUtils.getSleepHelpDeviceType(100) == 2) {
                DeviceManager.getManager(mContext, device).disconnect();
            }
            BindResultDialog.goMainActivity(this);
        } else if (addDeviceFrom.equals("add_device_from_add_device_list")) {
            if (SceneUtils.getSleepHelpDeviceType(100) == 2) {
                DeviceManager.getManager(mContext, device).disconnect();
            }
            BindResultDialog.goDeviceActivity(this,true);
        } else {
            finish();
        }
	}

	/**
	 * A changed switch always counts as modified. Time changes count only while enabled: enabled
	 * with 7:30 stored and 8:30 picked gives true, but with both flags at 0 any time change is
	 * ignored.
	 */
	private boolean isModify() {
		boolean res = false;
		if (this.enable != this.autoStartConfig.flag){
			res = true;
		} else if (this.enable == 1) {
			if (this.starthour != this.autoStartConfig.startHour
					|| this.startminute != this.autoStartConfig.startMinute
					|| this.apmCurrent != this.apmOriginal) {
				res = true;
			}
		}
		return res;
	}

	private void saveAndExit() {
		if (isModify()) {
			saveConfig();
		} else {
			goBack();
		}
	}
	
	private AutoStartClock getCurAutoStartConfig() {
		AutoStartClock clock = new AutoStartClock();
		clock.flag = this.enable;
		clock.startHour = this.starthour;
		clock.startMinute = this.startminute;
		// Weekday is fixed to 0x7f whatever the UI shows.
		clock.weekday = 0x7f;
		return clock;
	}
	
	private void saveConfig() {
		moveToTarget();
		// With no network, a dialog offers retry (saveConfig again) or leaving without saving; no
		// device call is made.
		if (!NetUtils.isNetworkConnected(this.mContext)) {
			DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter),
					getString(R.string.try_next_time), getString(R.string.retry),
					new DialogUtil.AlertDialogListener() {
						@Override
						public void onConfirm() {

						}

						@Override
						public void rightButton(CommonDialog dialog) {
							super.rightButton(dialog);
							saveConfig();
						}

						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							goBack();
							dialog.dismiss();
						}
					});
			
		} else {
			AutoStartClock clock = getCurAutoStartConfig();
			if (deviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
				showLoading();
				deviceManager.setAutoStartAsy(clock);
			} else {
			    // A BLE device with Bluetooth off asks the system to enable it under request code
			    // 2457; the connect then happens in onActivityResult.
			    if (DeviceType.isBleDevice(device.deviceType) && !BluetoothUtil.isBluetoothEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 2457);
                    return;
                }
				showLoading();
				// The clock is sent later, from onStateChange on CONNECTED, because
				// mConnectedSaveConfig is set here.
				deviceManager.connectDevice();
				mConnectedSaveConfig = true;
			}
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            // Because && binds tighter than ||, this reconnects on RESULT_OK, or on
            // RESULT_CANCELED only where isSamsungNote3 returns true.
            if (SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED || resultCode == RESULT_OK) {
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
            } else {
                hideLoading();
            }
        }
    }

	@SuppressWarnings("deprecation")
	private void updateUI() {
		// Resets every editable field from autoStartConfig, so the on-screen values and the
		// isModify baseline match again after a reload.
		this.enable = this.autoStartConfig.flag;
		this.sbAutoStart.setChecked(enable==1);
		this.starthour = this.autoStartConfig.startHour;
		this.startminute = this.autoStartConfig.startMinute;
		// 0 means AM and 1 means PM; the original and current AM/PM values start equal so isModify
		// sees no change.
		this.apmOriginal = this.apmCurrent = newItem = TimeUtill.isAM((int)starthour, (int)startminute)?0:1; 
		LogUtil.log(TAG + " startTime:" + starthour +",startMinute:" + startminute);
		if (TimeUtill.HourIs24()) {
			wvAPM.setVisibility(View.GONE);
			wvHour.setCurrentItem(starthour);
		} else {
			wvAPM.setVisibility(View.VISIBLE);
			Calendar cal = Calendar.getInstance();
			// HOUR_OF_DAY is set after AM_PM, so the 12-hour value read back follows starthour; 15
			// gives HOUR 3 and wheel item 2.
			cal.set(Calendar.AM_PM, apmCurrent);
			cal.set(Calendar.HOUR_OF_DAY, starthour);
			cal.set(Calendar.MINUTE, startminute);
			int h = cal.get(Calendar.HOUR);
			wvHour.setCurrentItem(h - 1);
		}
		setHour(starthour);		
		if (apmCurrent == 0) {
			wvAPM.setCurrentItem(0);
		} else {
			wvAPM.setCurrentItem(1);
		}
		wvMinute.setCurrentItem(startminute);
	}
	
	private void initWheelView() {
		// is24 is first set here, and setHour depends on it, so this must run before updateUI.
		int[] bs = SleepaceApplication.getAPM();
		this.is24 = TimeUtill.HourIs24();
		item = mSp.getInt(TAG, 0);
		newItem = item;
		int h = starthour;
		int m = startminute;
		// Hours 12 and up select PM; the stored preference read into item is overwritten here.
		if (h > 12 || h == 12) {
			newItem = 1;
		} else {
			newItem = 0;
		}
		h = h % 24;
		setHour(h);
		wvHour.setTextSize(20);
		wvHour.setCyclic(true);
		wvHour.setOnItemSelectedListener(onHourItemSelectedListener);
		wvMinute.setCurrentItem(m);
		wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wvMinute.setTextSize(20);
		wvMinute.setCyclic(true);
		wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);
		wvAPM.setCurrentItem(newItem);
		wvAPM.setAdapter(new NumericWheelAdapter(bs, 0));
		wvAPM.setTextSize(20);
		wvAPM.setCyclic(false);
		wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);
		if (is24) {
			wvHour.setRate(1.25f);
			wvMinute.setRate(0.5f);
			wvAPM.setVisibility(View.GONE);
		} else {
			wvHour.setRate(1.5f);
			wvMinute.setRate(1f);
			wvAPM.setRate(0.5f);
			wvAPM.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Maps a 24-hour value to the 12-hour wheel position: 0, 12 and 24 go to item 11, 9 to item 8,
	 * and 21 to item 8 as well (21 − 13).
	 */
	public void setHour(int h) {
		if (!is24) {
			if (h == 0 || h == 12 || h == 24) {
				wvHour.setCurrentItem(11);
			} else if (h < 12) {
				wvHour.setCurrentItem(h - 1);
			} else {
				wvHour.setCurrentItem(h - 13);
			}
		} else {
			wvHour.setCurrentItem(h);
		}
	}
	
	/**
	 * Moves starthour between halves of the day: 9 becomes 21 on PM, 21 becomes 9 and 12 becomes 0
	 * on AM; newItem is updated to match.
	 */
	private void setTime(boolean isAM) {
		if (!isAM) {
			if (starthour < 12) {
				this.starthour += 12;
			}
			newItem = 1;
		} else {
			if (starthour > 12) {
				starthour -= 12;
			} else if (starthour == 12) {
				starthour = 0;
			}
			newItem = 0;
		}
	}
	
	/**
	 * Reapplies the wheels' current items and feeds the minute through its listener, so
	 * startminute matches the wheel even if it never reported a selection.
	 */
	private void moveToTarget() {
		if (wvMinute != null) {
			this.wvMinute.setCurrentItem(wvMinute.getCurrentItem());
			onMiniteItemSelectedListener.onItemSelected(wvMinute.getCurrentItem());
			this.wvMinute.clearAnimation();
		}
		if (wvHour != null) {
			this.wvHour.clearAnimation();
			if (is24) {
				this.wvHour.setCurrentItem(wvHour.getCurrentItem());
			} else {
				this.wvHour.setCurrentItem(wvHour.getCurrentItem() - 1);
			}
		}
	}
	
	/**
	 * Loads the server's copy of the scene 100 config behind a loading dialog the user cannot
	 * cancel.
	 */
	class GetLastAutoSleepConfig extends AsyncTask<Void, Void, AutoStartClock> {
		private LoadingDialog loadingDialog;

		@Override
		protected void onPreExecute() {
			loadingDialog = new LoadingDialog(mContext);
			loadingDialog.setMessage(R.string.waiting);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}

		@Override
		protected AutoStartClock doInBackground(Void... arg0) {
			try {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("sceneId", 100);
				params.put("deviceId", device.deviceId);
				params.put("deviceType", device.deviceType);
				// Posts sceneId, deviceId and deviceType; only status 0 with a data.config object
				// is used. A missing data object or any parse error ends in the catch and returns
				// null.
				String res = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, params);
				LogUtil.log(TAG + " GetLastAutoSleepConfig res:" + res);
				
				if (!TextUtils.isEmpty(res)) {
					JSONObject json = new JSONObject(res);
					if (json.optInt("status") == 0) {
						JSONObject jData = json.optJSONObject("data");
						JSONObject config = jData.optJSONObject("config");
						
						if (config != null) {
							AutoStartClock another = JsonParser.parseAutoStart(config);
							another.deviceType=device.deviceType;
							// The server copy is written to local storage before it is returned,
							// so the next local read sees it.
							AutoStartHelper.monitorConfigInitLocal(another);
							return another;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(AutoStartClock another) {
			super.onPostExecute(another);
			loadingDialog.dismiss();
			// On null the local config stays in place, but updateUI always runs, so any wheel
			// changes made while loading are reset.
			if (another != null) {
				autoStartConfig = another;
			}
			updateUI();
		}
	}
}
