/*
 * Lets the user add a new alarm or edit an existing one for one device. All edits go into a single
 * SceneAlarmClock that the wheels, week buttons, switches and sub-screens write into, and a copy
 * is kept to detect changes and to revert them. init reads the mode and device type from the
 * intent, builds the alarm, then the views, then the listeners, and finally gets the device
 * manager and puts the device into preview mode. Save, delete and preview first check Bluetooth
 * and the network; a save either goes straight to the device or goes to the server in an AsyncTask
 * and then to the device. When the device is not connected, a flag records the pending action, the
 * manager connects, and mCallback finishes or fails that action on the next state change. Device
 * results arrive in onDataCallback, which closes the screen or shows errors, while SaveInfos stops
 * a second save from starting while one is running.
 */
package com.renledex.xiangshui.scenes.activitys;

import static com.renledex.xiangshui.devicemanager.CONNECTION_STATE.CONNECTED;
import static com.renledex.xiangshui.devicemanager.CONNECTION_STATE.DISCONNECT;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.ble.nox2.Nox2Packet;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.devicemanager.utils.AlarmUtils;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加（编辑）闹钟
 */
public class AddOrEditClockActivity extends BaseNetActivity {
	/**
	 * Also the key the callback is registered under and the sender value that onDataCallback
	 * compares against, so results for other screens are dropped.
	 */
	public static final String TAG = "AddOrEditClockActivity";
	/** 预览状态 */
	private static final int ALARM_PREVIEW_STATUS = 3;
	/**
	 * How long, in milliseconds (46 s), a loading dialog shown through showLoading(String) may
	 * stay up before hideDialogRunnable closes it and shows the connect-fail dialog instead.
	 */
	private static final int DIALOG_TIME_OUT = 46000;
	/**
	 * SPUtils key under which saveNeedDelete appends seqids joined by underscores and
	 * initNeedDelete reads them back.
	 */
	public static final String KEY_SP_NEED_DELETE_ALARMS = "need_delete_alarms";
	/**
	 * What codes for mHandler. mCallback posts them on connection changes so that dialogs and
	 * addOrUpdateAlarm run on the handler's thread rather than the callback's.
	 */
	public static final int MSG_TYPE_ADD_ALARM_FAIL = 7;
	public static final int MSG_TYPE_ADD_OR_UPDATE_ALRM = 5;
	public static final int MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL = 6;
	public static final int MSG_TYPE_DELTE_ALARM_CONNECT_FAIL = 10;
	public static final int MSG_TYPE_DELTE_ALARM_FAIL = 9;
	public static final int MSG_TYPE_SHOW__NO_CONNECT = 11;
	/**
	 * Carries a NoxWorkMode in msg.obj, forwarded from onDataCallback.
	 */
	private static final int MSG_WORK_MODE = 12;
	public static final int MUSIC_CHANEL_XMLA = 1000;
	private TextView mMon, mTues, mWen, mThur, mFri, mSat, mSun;
	private Device mAlarmDevice;
	private Button mBtnPreview, mBtnDelete;
	private SettingItem mSelectAlarmWakeupWay, mSelectMusic, mLazyTime, mSmartWakeRange;
	private SlipButton sb_SmartWake, sb_lightWake, mLazyTimeSb;
	private HeaderView headerView;
	/**
	 * The seven day views in the order of the arr_week labels; entry i is painted from checked[i].
	 */
	private List<TextView> mList = new ArrayList<TextView>();
	WheelView mLazyWv;
	private View mLightWakeContainer;
	private INoxManager mNoxManager;
	int mAidingTime;
	/**
	 * Smart-wake range choices in minutes. mAidingTimeStrs gets the same values with the minute
	 * unit in initData and is indexed through getAidingTimeIndex.
	 */
	int[] mAidingTimes = { 15, 20, 30 };
	/**
	 * Snooze choices in minutes offered by showLazyMenu.
	 */
	int[] mLazyTimes = { 5, 10, 15 };
	String[] mAidingTimeStrs = new String[mAidingTimes.length];
	/**
	 * Seven 0/1 day flags in mList order. They start from getWeekRepeat in initData, are changed
	 * by setWeekStatus and the three presets, and are packed into weekday by updateRepeat after
	 * each change.
	 */
	private int[] checked;
	private WheelView mWv, wv_am;
	/**
	 * Preset states. Each preset click clears the other two, and initWeekView derives them from
	 * patterns that exclude each other, so at most one is true.
	 */
	private boolean mWorkDayChecked, mWeekEndChecked, mEveryDayChecked;
	private TextView mTvWorkDay, mTvWeekEnd, mTvEveryDay;
	/**
	 * The three preset views in the order work day, weekend, every day; updateColor highlights by
	 * index into this list.
	 */
	private List<TextView> tvList;
	int item;
	/**
	 * Read once in initWheelView. It picks the hour adapter and decides how moveToTarget reads the
	 * hour wheel.
	 */
	private boolean is24;
	/**
	 * Half of the day shown by the AM/PM wheel: 0 for AM, 1 for PM. It is set from the stored hour
	 * in initWheelView and by setTime, and read by the hour listener.
	 */
	int newItem = 0;
	/** 闹钟执行跳转方式：0新增 1编辑 */
	private int mJumpWay;
	/**
	 * The alarm being edited. Every control writes into it, and it is the payload sent to both the
	 * device and the server.
	 */
	private SceneAlarmClock mSceneAlarmClock;
	/**
	 * Snapshot taken at the end of initData. checkBeforeExit compares against it, and the
	 * don't-save paths copy it back into mSceneAlarmClock.
	 */
	private SceneAlarmClock mInitSceneAlarmClock;
	/**
	 * Read from the "device_type" extra with a default of 0; SceneUtils.getDevice uses it to find
	 * mAlarmDevice.
	 */
	private short mAlarmDeviceType;
	public int count = -1;
	/** 是否进入预览状态 */
	private boolean mIsInPreviewing;
	private CommonDialog commonDialog;
	private TextView mLazyTips;
	/**
	 * isOpen as it was before addOrUpdateAlarm forced it to 1 in edit mode, so that editAlarmFail
	 * can put it back.
	 */
	private int mIsOpen;
	/**
	 * Pending actions waiting for a connection. Each is set right after connectDevice, and
	 * mCallback clears it on the next CONNECTED (running the action) or DISCONNECT (reporting
	 * failure).
	 */
	private boolean mConnectedEnterPreviewMode, mConnectedPreview,
			mConnectedStopPreview;
	private boolean mConnectAddOrUpdateAlarm;
	private boolean mConnectedDelte;
	public boolean isNox2OnLineMusicNeedResume;

	private WheelView wv_hour;
	private WheelView wv_min;
	/** 灯光唤醒、智能唤醒、贪睡开关的切换监听 */
	private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {
		@Override
		public void onCheckChanged(SlipButton sbBtn, boolean checkState) {
			if (sbBtn == sb_lightWake) {
				mSceneAlarmClock.setLightIntensity(checkState ? 100 : 0);
			} else if (sbBtn == sb_SmartWake) {
				mSceneAlarmClock.setSmartFlag(checkState ? 1 : 0);
				if (sb_SmartWake.isChecked()) {
					mSmartWakeRange.setVisibility(View.VISIBLE);
				} else {
					mSmartWakeRange.setVisibility(View.GONE);
				}
			} else if (sbBtn == mLazyTimeSb) {
				LogUtil.d("checkState====" + checkState);
				LogUtil.d("mLazyTimeSb.isChecked()====" + mLazyTimeSb.isChecked());
				int clockCycle = checkState ? 1 : 0;
				mSceneAlarmClock.setCycle(clockCycle);
				if (mLazyTimeSb.isChecked()) {
					mLazyTime.setVisibility(View.VISIBLE);
				} else {
					mLazyTime.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * True while no save is running. checkBeforeExit clears it when it starts an exit or save. A
	 * failed pre-check in addOrUpdateAlarm, a disconnect during a pending save, a failed device
	 * add, editAlarmFail and onDestroy all set it back so that the user can try again.
	 */
	private boolean SaveInfos = true;
	/** true:用户闹钟设置成功 */
	private boolean alarmOperResult = false;
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * creates the activity. Every connect-failure code hides loading and shows the device's
	 * connect-fail dialog; MSG_TYPE_DELTE_ALARM_FAIL shows a network tip instead.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TYPE_ADD_OR_UPDATE_ALRM:
				addOrUpdateAlarm();
				break;
			case MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL:
				hideLoading();
				DialogUtil.showConnectFailDialg(
						mAlarmDevice.deviceType, AddOrEditClockActivity.this);
				break;
			case MSG_TYPE_ADD_ALARM_FAIL:
				hideLoading();
				DialogUtil.showConnectFailDialg(
						mAlarmDevice.deviceType, AddOrEditClockActivity.this);
				break;
			case MSG_TYPE_DELTE_ALARM_FAIL: {
				hideLoading();
				DialogUtil.showTips(AddOrEditClockActivity.this,
						getString(R.string.net_failed_try_layter));
				break;
			}
			case MSG_TYPE_DELTE_ALARM_CONNECT_FAIL:
				hideLoading();
				DialogUtil.showConnectFailDialg(
						mAlarmDevice.deviceType, AddOrEditClockActivity.this);
				break;
			case MSG_TYPE_SHOW__NO_CONNECT:
				hideLoading();
				DialogUtil.showConnectFailDialg(
						mAlarmDevice.deviceType, AddOrEditClockActivity.this);
				break;
			case MSG_WORK_MODE:
				// A reported mode that has light data and a status other than ALARM_PREVIEW_STATUS
				// (3) means the device has left alarm preview. The screen is then reset as if a
				// stop had succeeded; status 3 leaves it untouched.
				NoxWorkMode mode = (NoxWorkMode) msg.obj;
				if (mode != null) {
					if (mode.light != null && mode.alarmStatus != ALARM_PREVIEW_STATUS) {
						stopPreviewResult(true);
					}
				}
				break;
			}
		}
	};

	/**
	 * Device-manager callback registered under TAG. onStateChange completes or fails the actions
	 * parked in the mConnected* flags, and onDataCallback turns device results into UI changes.
	 */
	private BaseCallback mCallback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager baseManager, String mac,
				CONNECTION_STATE state) {
			LogUtil.e(TAG, "onStateChange================= state:" + state);
			// Either state ends a connection attempt, so the spinner from the action that started
			// connecting is closed before the pending flags are handled.
			if (state == CONNECTED || state == DISCONNECT) {
				hideLoading();
			}
			if (state == CONNECTED) {
				// When both preview flags are set, the device preview mode is entered first and
				// the alarm preview then runs, and both flags are cleared.
				if (mConnectedPreview && mConnectedEnterPreviewMode) {
					mConnectedEnterPreviewMode = false;
					mConnectedPreview = false;
					mNoxManager.preview((byte) 1, (byte) 0, (byte) 0);
					mNoxManager.alarmPreview(mSceneAlarmClock);
				} else if (mConnectedEnterPreviewMode) {
					mConnectedEnterPreviewMode = false;
					mNoxManager.preview((byte) 1, (byte) 0, (byte) 0);
				} else if (mConnectedPreview) {
					mConnectedPreview = false;
					if (mNoxManager != null)
						mNoxManager.alarmPreview(mSceneAlarmClock);
				}
			}
			// Each flag is tested on its own, so a single state change can settle several pending
			// actions at once. On DISCONNECT a pending preview, stop or delete reports the
			// no-connection dialog through mHandler.
			if (state == DISCONNECT && mConnectedPreview) {
				mConnectedPreview = false;
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
			}
			if (state == CONNECTED && mConnectedStopPreview) {
				mConnectedStopPreview = false;
				if (mNoxManager != null)
					mNoxManager.alarmStopPreview();
			}
			if (state == DISCONNECT && mConnectedStopPreview) {
				mConnectedStopPreview = false;
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
			}
			if (state == CONNECTED && mConnectAddOrUpdateAlarm) {
				mConnectAddOrUpdateAlarm = false;
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_TYPE_ADD_OR_UPDATE_ALRM));
			}
			// A failed connection for a save also sets SaveInfos back, so the save button works
			// again.
			if (state == DISCONNECT && mConnectAddOrUpdateAlarm) {
				mConnectAddOrUpdateAlarm = false;
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_TYPE_ADD_OR_UPDATE_ALRM_CONNECT_FAIL));
				SaveInfos = true;
			}
			// delete() is run again from the start, so the Bluetooth and network checks are
			// repeated before the device or HTTP path is taken.
			if (state == CONNECTED && mConnectedDelte) {
				mConnectedDelte = false;
				delete();
			}
			if (state == DISCONNECT && mConnectedDelte) {
				mConnectedDelte = false;
				mHandler.sendMessage(mHandler
						.obtainMessage(MSG_TYPE_SHOW__NO_CONNECT));
			}
		}

		@Override
		public void onDataCallback(final CallbackData callbackData) {
			// Results whose sender is not this screen's TAG (compared by reference) are ignored.
			if (callbackData.getSender() != TAG)
				return;
			// The switch is posted through runOnUiThread because its branches change views and may
			// call finish().
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (callbackData.getType()) {
					// Both types are only acted on when the result is a WorkModeRsp; any other
					// success payload is dropped.
					case 65:
					case 10008:
						if (callbackData.isSuccess()) {
							if (callbackData.getResult() instanceof Nox2Packet.WorkModeRsp) {
								Nox2Packet.WorkModeRsp r = (Nox2Packet.WorkModeRsp) callbackData
										.getResult();
								NoxWorkMode workMode = r.workMode;
								mHandler.obtainMessage(MSG_WORK_MODE,
										workMode).sendToTarget();
							}
						}
						break;
					case 5006:
						previewResult(callbackData.isSuccess());
						break;
					case 5007:
						stopPreviewResult(callbackData.isSuccess());
						break;
					// On success it broadcasts the time-tick action, sets alarmOperResult so that
					// clearManager sends the saved-exit preview call, and closes the screen. On
					// failure SaveInfos is set back for another try.
					case 5001:
						LogUtil.eThrowable(
								TAG,
								"addAlarm===================== callbackData.isSuccess():"
										+ callbackData.isSuccess());
						if (callbackData.isSuccess()) {
							mContext.sendBroadcast(new Intent(
									"action_brocast_start_time_tick"));
							alarmOperResult = true;
							hideLoading();
							finish();
						} else {
							SaveInfos = true;
							alarmOperResult = false;
							hideLoading();
							DialogUtil.showConnectFailDialg(
									mAlarmDevice.deviceType,
									AddOrEditClockActivity.this);
						}
						break;
					case 5002:
						// On success it rebuilds the one-time alarms from the user's alarm list,
						// stores this alarm's one-time trigger in mSp, broadcasts and closes. On
						// failure it clears mAddFirst and goes through editAlarmFail, which
						// restores isOpen.
						if (callbackData.isSuccess()) {
							alarmOperResult = true;
							User user = GlobalInfo.user;
							AlarmUtils.initOnceAlarm(User
									.getSceneConfigAlarmArrayList());
							if (mSceneAlarmClock != null) {
								mSceneAlarmClock.saveOnceAlarmTime(mSp);
							}
							mContext.sendBroadcast(new Intent(
									"action_brocast_start_time_tick"));
							finish();
						} else {
							if (mAddFirst) {
								mAddFirst = false;
							}
							editAlarmFail();
						}
						break;
					case 5003:
						// On success it broadcasts the time-tick action and closes the screen; on
						// failure it hides loading and shows the connect-fail dialog.
						runOnUiThread(new Runnable() {
							public void run() {
								if (callbackData.isSuccess()) {
									alarmOperResult = true;
									mContext.sendBroadcast(new Intent(
											"action_brocast_start_time_tick"));
									finish();
								} else {
									alarmOperResult = false;
									hideLoading();
									DialogUtil
											.showConnectFailDialg(
													mAlarmDevice.deviceType,
													AddOrEditClockActivity.this);
								}
							}
						});
						break;
					}
				}
			});
		}
	};
	/**
	 * Set true once the server has accepted a new alarm in AddAlarmHttp, so a later AddAlarmHttp
	 * skips the upload and only writes to the device. A failed 5002 result clears it.
	 */
	private boolean mAddFirst;

	@Override
	public void init(Bundle bundle) {
		// The steps run in a fixed order: initData builds mSceneAlarmClock and checked, which
		// initView reads; initView creates the SettingItems that initEvent wires; initManager then
		// starts preview. The GO_2_OTHER_ACTIVITY extra gives the mode, 0 for add and 1 for edit.
		setContentView(R.layout.activity_add_clock);
		ButterKnife.inject(this);
		mJumpWay = getIntent().getIntExtra(
				"GO_2_OTHER_ACTIVITY", 0);
		mAlarmDeviceType = getIntent().getShortExtra(
				"device_type", (short) 0);
		mAlarmDevice = SceneUtils.getDevice(mAlarmDeviceType);
		initData();
		initView();
		initEvent();
		initManager();
	}

	@Override
	protected void onResume() {
		// Registering here as well covers the case where initManager skipped registration because
		// the device was already connected.
		super.onResume();
		if (mNoxManager != null) {
			mNoxManager.registCallBack(mCallback, TAG);
		}
	}

	private void initManager() {
		// A null manager leaves everything idle, and later actions test for null before using it.
		// When already connected, preview mode starts at once. Otherwise loading is shown, the
		// callback is registered, and mConnectedEnterPreviewMode makes mCallback send the same
		// preview(1,0,0) call on CONNECTED.
		mNoxManager = (INoxManager) DeviceManager
				.getManager(this, mAlarmDevice);
		if (mNoxManager != null) {
			if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
				mNoxManager.preview((byte) 1, (byte) 0, (byte) 0);
			} else {
				showLoading();
				mNoxManager.registCallBack(mCallback, TAG);
				mNoxManager.connectDevice();
				mConnectedEnterPreviewMode = true;
			}
		}
	}

	private void clearManager() {
		// Runs from onDestroy. The callback is removed first so that no result reaches a closing
		// screen. A running preview is stopped, with a 100 ms pause on the calling thread before
		// the final preview call. That call's arguments depend on alarmOperResult, which a
		// successful 5001, 5002 or 5003 result sets.
		if (mNoxManager != null) {
			mNoxManager.unRegistCallBack(mCallback);
			if (mIsInPreviewing) {
				mNoxManager.alarmStopPreview();
				SystemClock.sleep(100);
			}
			if (alarmOperResult) {
				mNoxManager.preview((byte) 0, (byte) 1, (byte) 1);
			} else {
				mNoxManager.preview((byte) 0, (byte) 0, (byte) 0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed without calling super, so checkBeforeExit alone decides whether
		// the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBeforeExit(true);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initData() {
		// Builds the labelled smart-wake choices, then loads or creates the alarm. Edit mode looks
		// the alarm up by the "alarmid" extra, falls back to the default music when the config is
		// missing or has id 0, and starts loading the music list. Add mode fills defaults: 08:00,
		// switched on, smart wake over 20 minutes, light 100, volume 10, weekday 0. For device
		// types 24 and 23 it also sets cycle 0 and snooze 5.
		for (int i = 0; i < mAidingTimes.length; i++) {
			mAidingTimeStrs[i] = mAidingTimes[i] + " "
					+ getString(R.string.minu_unit);
		}
		if (mJumpWay == 1) { // 通过编辑按钮进入该界面
			long alarmId = getIntent().getLongExtra("alarmid", 0);
			mSceneAlarmClock = SceneUtils.getAlarmClockById(alarmId);
			if (mSceneAlarmClock.musicFromConfig == null
					|| mSceneAlarmClock.musicFromConfig.id == 0) {
				initToDefaulAlarmMusic();
			}
			new GetMusicListTask(mSceneAlarmClock.deviceType)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else { // 添加闹钟
			mSceneAlarmClock = new SceneAlarmClock();
			mSceneAlarmClock.setSceneId(100);
			mSceneAlarmClock.setDeviceId(mAlarmDevice.deviceId);
			mSceneAlarmClock.setDeviceType(mAlarmDevice.deviceType);
			mSceneAlarmClock.setUserId(GlobalInfo.user.getUserId());
			mSceneAlarmClock.setHour(8);
			mSceneAlarmClock.setMinute(0);
			mSceneAlarmClock.setIsOpen(1);
			mSceneAlarmClock.setSmartFlag(1);
			mSceneAlarmClock.setSmartOffset(20);
			mSceneAlarmClock.setLightIntensity(100);
			mSceneAlarmClock.setVolum(10);
			mSceneAlarmClock.setAromatherapySpeed(INoxManager.AromatherapySpeed.FAST);
			initToDefaulAlarmMusic();
			mSceneAlarmClock.setWeekday(0); // 默认一次
			mSceneAlarmClock.aromatherapySpeed = INoxManager.AromatherapySpeed
					.fromValue((byte) 3);
			if (mAlarmDevice.deviceType == 24
					|| mAlarmDevice.deviceType == 23) {
				mSceneAlarmClock.setCycle(0);
				mSceneAlarmClock.setLazy(5);
			}
		}
		// The copy is taken after every default and music fallback here, so an edited alarm the
		// user did not touch still compares equal in checkBeforeExit.
		mInitSceneAlarmClock = new SceneAlarmClock(mSceneAlarmClock);
		// The week code that follows reads indexes 0 to 6, so this array needs at least seven
		// entries.
		checked = mSceneAlarmClock.getWeekRepeat();
		LogUtil.logE(TAG + "  初始化的闹钟周期：" + Arrays.toString(checked));
	}

	private void initToDefaulAlarmMusic() {
		// Sets the seqid, LOCAL as the source, and a local config with the same id. The first
		// three branches test the device's type and the last two the alarm's type. Any other type
		// leaves the alarm unchanged.
		if (mAlarmDevice.deviceType == 11) {
			mSceneAlarmClock
					.setMusicSeqid(31001);
			mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
			mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(
					31001);
		} else if (mAlarmDevice.deviceType == 12) {
			mSceneAlarmClock
					.setMusicSeqid(2);
			mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
			mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(
					2);
		} else if (mAlarmDevice.deviceType == 2) {
			mSceneAlarmClock
					.setMusicSeqid(2);
			mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
			mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(
					2);
		} else if (mSceneAlarmClock.deviceType == 23) {
			mSceneAlarmClock
					.setMusicSeqid(31051);
			mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
			mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(
					31051);
		} else if (mSceneAlarmClock.deviceType == 24) {
			mSceneAlarmClock
					.setMusicSeqid(31001);
			mSceneAlarmClock.musicFrom = Music.MusicFrom.LOCAL;
			mSceneAlarmClock.musicFromConfig = new Music.MusicFromConfigLocalOther(
					31001);
		}
	}

	private int getAidingTimeIndex(int aidingTime) {
		// Maps a smart offset in minutes to its position in mAidingTimes, for example 20 to 1. A
		// value not in the list gives 0, so the row then shows the first choice (15 minutes).
		for (int i = 0; i < mAidingTimes.length; i++) {
			if (aidingTime == mAidingTimes[i]) {
				return i;
			}
		}
		return 0;
	}

	private void initEvent() {
		// Needs the views that initView creates; if it ran earlier these fields would still be
		// null.
		mSelectMusic.setOnClickListener(this);
		mSmartWakeRange.setOnClickListener(this);
		mSelectAlarmWakeupWay.setOnClickListener(this);
		mLazyTime.setOnClickListener(this);
	}

	private void initView() {
		// Builds the screen from mSceneAlarmClock. It sets the title and the delete button by
		// mode, the switches from the alarm's flags, the week and wheel pickers, and the rows for
		// music, smart range, wake-up way and snooze, with their visibility tied to the switches
		// and the device type.
		mBtnDelete = (Button) findViewById(R.id.btn_delete);
		mBtnDelete.setOnClickListener(this);
		headerView = (HeaderView) findViewById(R.id.clock_head_view_title);
		if (mJumpWay == 1) {
			headerView.setTitle(getString(R.string.edit_clock));
			mBtnDelete.setVisibility(View.VISIBLE);
		} else {
			headerView.setTitle(getString(R.string.add_clock));
		}
		headerView.setRightListener(new HeaderView.onClickRightListener() {
			@Override
			public void onRightClick(View v) {
				checkBeforeExit(false);
			}
		});
		headerView.setLeftListener(new HeaderView.onClickLeftListener() {
			@Override
			public void onLeftClick(View v) {
				checkBeforeExit(true);
			}
		});
		setRightSaveFunction();
		wv_hour = (WheelView) findViewById(R.id.hour);
		wv_min = (WheelView) findViewById(R.id.minute);
		wv_am = (WheelView) findViewById(R.id.apm);
		mLightWakeContainer = findViewById(R.id.light_remind);
		sb_lightWake = (SlipButton) findViewById(R.id.light_wake);
		sb_SmartWake = (SlipButton) findViewById(R.id.light_smart_wake);
		sb_SmartWake.setChecked(mSceneAlarmClock.getSmartFlag() == 1);
		sb_lightWake.setChecked(mSceneAlarmClock.getLightIntensity() != 0);
		sb_lightWake.SetOnChangedListener(sbBtnOnCheckedChangedListener);
		sb_SmartWake.SetOnChangedListener(sbBtnOnCheckedChangedListener);
		mTvWorkDay = (TextView) findViewById(R.id.add_clock_tv_weekday);
		mTvWeekEnd = (TextView) findViewById(R.id.add_clock_tv_weekend);
		mTvEveryDay = (TextView) findViewById(R.id.tv_right_everyday);
		// For simplified Chinese the preset labels are hidden, but tvList is still filled so that
		// updateColor keeps working.
		if (LanguageUtil.isSimpleChinese()) {
			mTvWorkDay.setVisibility(View.GONE);
			mTvWeekEnd.setVisibility(View.GONE);
			mTvEveryDay.setVisibility(View.GONE);
		}
		tvList = new ArrayList<TextView>();
		tvList.add(mTvWorkDay);
		tvList.add(mTvWeekEnd);
		tvList.add(mTvEveryDay);
		mTvWorkDay.setOnClickListener(this);
		mTvWeekEnd.setOnClickListener(this);
		mTvEveryDay.setOnClickListener(this);
		initWeekView();
		mSelectMusic = (SettingItem) findViewById(R.id.add_clock_si_select_music);
		mSmartWakeRange = (SettingItem) findViewById(R.id.light_smart_remind_time_frame);
		// The range row starts visible only when smart wake is on; after this the switch listener
		// keeps it in step.
		if (sb_SmartWake.isChecked()) {
			mSmartWakeRange.setVisibility(View.VISIBLE);
		} else {
			mSmartWakeRange.setVisibility(View.GONE);
		}
		mSelectAlarmWakeupWay = (SettingItem) findViewById(R.id.add_clock_si_select_alarm_way);
		// Types 23 and 24 choose light and aroma on a separate wake-up-way screen, so the single
		// light switch is hidden for them.
		if (mSceneAlarmClock.deviceType == 23
				|| mSceneAlarmClock.deviceType == 24) {
			mSelectAlarmWakeupWay.setVisibility(View.VISIBLE);
			mLightWakeContainer.setVisibility(View.GONE);
		} else {
			mSelectAlarmWakeupWay.setVisibility(View.GONE);
			mLightWakeContainer.setVisibility(View.VISIBLE);
		}
		updateWakeupWay();
		// When the stored seqid matches no known alarm track, the alarm is reset to the device
		// default and the default name is shown.
		SleepMusic music = GlobalInfo.getMusic(mAlarmDevice.deviceType,
				(short) mSceneAlarmClock.getMusicSeqid(), Music.MusicType.ALARM);
		if (music != null) {
			mSelectMusic.setSubTitle(music.name);
		} else {
			initToDefaulAlarmMusic();
			mSelectMusic
					.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
		}
		mBtnPreview = (Button) findViewById(R.id.btn_preview);
		mBtnPreview.setOnClickListener(this);
		mAidingTime = mSceneAlarmClock.getSmartOffset();
		int index = getAidingTimeIndex(mAidingTime);
		// The smart range row shows the label for the stored offset; an unknown offset shows the
		// first label.
		mSmartWakeRange.setSubTitle(mAidingTimeStrs[index]);
		initWheelView();
		mLazyTime = (SettingItem) findViewById(R.id.sa_lazy_time);
		mLazyTime.setSubTitle(mSceneAlarmClock.getLazy() + ""
				+ getString(R.string.minu_unit));
		mLazyTimeSb = (SlipButton) findViewById(R.id.sa_lazy_time_sb);
		mLazyTimeSb.setChecked(mSceneAlarmClock.getCycle() == 1);
		mLazyTimeSb.SetOnChangedListener(sbBtnOnCheckedChangedListener);
		LinearLayout sabw_diy_container = (LinearLayout) findViewById(R.id.sabw_diy_container);
		mLazyTips = (TextView) findViewById(R.id.sa_lazy_tips);
		// The snooze tips and their container appear only for types 24 and 23. The snooze-time row
		// follows the snooze switch for every type.
		if (mAlarmDevice.deviceType == 24
				|| mAlarmDevice.deviceType == 23) {
			mLazyTips.setText(getString(R.string.sa_snooze_detail,
					SleepUtil.getDeviceTypeName(mAlarmDevice.deviceType)));
			sabw_diy_container.setVisibility(View.VISIBLE);
		}
		mLazyTime
				.setVisibility(mLazyTimeSb.isChecked() ? View.VISIBLE
						: View.GONE);
	}

	private void updateWakeupWay() {
		// The subtitle names each wake-up channel that is on. Light and aroma together are joined
		// with caesura_sign, one alone is shown by itself, and none gives an empty subtitle.
		if (mSceneAlarmClock.getLightIntensity() > 0
				&& mSceneAlarmClock.aromatherapySpeed.value > 0) {
			mSelectAlarmWakeupWay.setSubTitle(getString(R.string.scene_lamplight)
							+ getString(R.string.caesura_sign)
							+ getString(R.string.sa));
		} else if (mSceneAlarmClock.getLightIntensity() > 0) {
			mSelectAlarmWakeupWay.setSubTitle(getString(R.string.scene_lamplight));
		} else if (mSceneAlarmClock.aromatherapySpeed.value > 0) {
			mSelectAlarmWakeupWay.setSubTitle(getString(R.string.sa));
		} else {
			mSelectAlarmWakeupWay.setSubTitle("");
		}
	}

	private void initWheelView() {
		// 添加changelistener
		int[] amView = SleepaceApplication.getAPM();
		is24 = TimeUtill.HourIs24();// 判断是24小时还是12小时格式
		int mHour = mSceneAlarmClock.getHour();
		int mMinite = mSceneAlarmClock.getMinute();
		if (mHour >= 12) {
			newItem = 1; // 初始化上下午否
		} else {
			newItem = 0;
		}
		int hour = mHour % 24;
		if (!is24) {
			if (hour == 0 || hour == 12 || hour == 24) {
				wv_hour.setCurrentItem(11);
			} else if (hour < 12) {
				wv_hour.setCurrentItem(hour - 1);
			} else {
				wv_hour.setCurrentItem(hour - 1 - 12);
			}
		} else {
			wv_hour.setCurrentItem(hour);
		}
		wv_hour.setTextSize(20);
		wv_hour.setCyclic(true);
		wv_hour.setOnItemSelectedListener(onHourItemSelectedListener);
		// 分钟
		wv_min.setCurrentItem(mMinite);
		wv_min.setAdapter(new NumericWheelAdapter(0, 59));
		wv_min.setTextSize(20);
		wv_min.setCyclic(true);
		wv_min.setOnItemSelectedListener(onMiniteItemSelectedListener);
		// 上下午
		wv_am.setCurrentItem(newItem);
		// The AM/PM row is newItem, 0 or 1, which matches the stored hour.
		wv_am.setAdapter(new NumericWheelAdapter(amView, 0));
		wv_am.setTextSize(20);
		wv_am.setCyclic(false);
		wv_am.setOnItemSelectedListener(onAmPmItemSelectedListener);
		// The hour adapter is chosen by clock format, and the AM/PM wheel is shown only in 12-hour
		// mode.
		if (is24) {
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setRate(1.25f);
			wv_min.setRate(0.5f);
			wv_am.setVisibility(View.GONE);
		} else {
			wv_hour.setAdapter(new NumericWheelAdapter(1, 12));
			wv_hour.setRate(1.5f);
			wv_min.setRate(1);
			wv_am.setRate(0.5f);
			wv_am.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化星期选择
	 */
	private void initWeekView() {
		// Labels the seven day views from arr_week and paints each one from checked. It then
		// highlights the matching preset; because the three patterns exclude each other, at most
		// one preset lights up.
		mMon = (TextView) findViewById(R.id.w1);
		mTues = (TextView) findViewById(R.id.w2);
		mWen = (TextView) findViewById(R.id.w3);
		mThur = (TextView) findViewById(R.id.w4);
		mFri = (TextView) findViewById(R.id.w5);
		mSat = (TextView) findViewById(R.id.w6);
		mSun = (TextView) findViewById(R.id.w7);
		String[] array = getResources().getStringArray(R.array.arr_week);
		mMon.setText(array[0]);
		mTues.setText(array[1]);
		mWen.setText(array[2]);
		mThur.setText(array[3]);
		mFri.setText(array[4]);
		mSat.setText(array[5]);
		mSun.setText(array[6]);
		mList.add(mMon);
		mList.add(mTues);
		mList.add(mWen);
		mList.add(mThur);
		mList.add(mFri);
		mList.add(mSat);
		mList.add(mSun);
		for (int i = 0; i < array.length; i++) {
			if (checked[i] == 1) {
				mList.get(i).setBackgroundResource(R.drawable.bg_week_pre);
				mList.get(i).setTextColor(Color.WHITE);
			} else {
				mList.get(i).setBackgroundResource(R.drawable.bg_week_nor);
				mList.get(i).setTextColor(
						getResources().getColor(R.color.COLOR_4));
			}
		}
		mWorkDayChecked = ismWorkDayChecked();
		if (mWorkDayChecked) {
			updateColor(0);
		}
		mWeekEndChecked = ismWeekEndChecked();
		if (mWeekEndChecked) {
			updateColor(1);
		}
		mEveryDayChecked = isEveryDayChecked();
		if (mEveryDayChecked) {
			updateColor(2);
		}
		weekEvent();
	}

	private void weekEvent() {
		mMon.setOnClickListener(this);
		mTues.setOnClickListener(this);
		mWen.setOnClickListener(this);
		mThur.setOnClickListener(this);
		mFri.setOnClickListener(this);
		mSat.setOnClickListener(this);
		mSun.setOnClickListener(this);
	}

	private void updateRepeat() {
		// Copies the seven day flags into bytes and lets SceneAlarmClock.getWeekday turn them into
		// the stored weekday value. This runs after every day or preset change, so weekday always
		// follows checked.
		byte[] bytes = new byte[7];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) checked[i];
		}
		if (mSceneAlarmClock != null) {
			mSceneAlarmClock.weekday = (byte) mSceneAlarmClock
					.getWeekday(bytes);
			LogUtil.logE(TAG + Arrays.toString(bytes) + "   闹钟结果："
					+ Integer.toBinaryString(mSceneAlarmClock.weekday));
		}
	}

	@Override
	public void onClick(View v) {
		// Routes all clicks on this screen. The day views w1 to w7 toggle checked[0] to
		// checked[6]. The three presets set whole patterns, and the rows open pickers or
		// sub-screens whose results come back through onActivityResult.
		switch (v.getId()) {
		case R.id.btn_delete: // 删除此闹钟
			delete();
			break;
		case R.id.btn_preview: // 预览
			previewOrStopPreview();
			break;
		case R.id.w1:
			setWeekStatus(0);
			break;
		case R.id.w2:
			setWeekStatus(1);
			break;
		case R.id.w3:
			setWeekStatus(2);
			break;
		case R.id.w4:
			setWeekStatus(3);
			break;
		case R.id.w5:
			setWeekStatus(4);
			break;
		case R.id.w6:
			setWeekStatus(5);
			break;
		case R.id.w7:
			setWeekStatus(6);
			break;
		// 星期选择
		case R.id.add_clock_tv_weekday:
			onClickWorkDay();
			break;
		case R.id.add_clock_tv_weekend:
			onClickWeekEnd();
			break;
		case R.id.tv_right_everyday:
			onClickEveryDay();
			break;
		case R.id.add_clock_si_select_music: // 选择音乐
			// The music picker receives the alarm's current source, config and volume, and its
			// result comes back under request 1017.
			Music music = new Music();
			music.musicType = Music.MusicType.ALARM;
			music.voloume = (byte) mSceneAlarmClock.getVolum();
			music.musicFrom = mSceneAlarmClock.musicFrom;
			music.musicFromConfig = mSceneAlarmClock.musicFromConfig;
			Intent intent = new Intent(this, SelectMusic2Activity.class);
			intent.putExtra("extra_device_type",
					mSceneAlarmClock.getDeviceType());
			intent.putExtra("music", music);
			intent.putExtra("sceneId", 100);
			startActivity4Result(intent, 1017);
			break;
		case R.id.light_smart_remind_time_frame:
			showMenu();
			break;
		case R.id.sa_lazy_time:
			showLazyMenu();
			break;
		case R.id.add_clock_si_select_alarm_way:
			Intent li = new Intent(this, AlarmWakeUpWayActivity.class);
			// Passes 0/1 flags for light (intensity above 0) and aroma (speed value above 0); the
			// choice comes back under request 1037.
			int flag1 = mSceneAlarmClock.lightIntensity > 0 ? 1 : 0;
			int flag2 = mSceneAlarmClock.aromatherapySpeed.value > 0 ? 1
					: 0;
			li.putExtra("light_wakeup_switch", flag1);
			li.putExtra("xiangxun_wakeup_switch", flag2);
			startActivity4Result(li, 1037);
			break;
		}
	}

	private void showLazyMenu() {
		// Bottom sheet for choosing the snooze time. Cancel closes it; confirm writes the wheel's
		// value to the row subtitle and to lazy.
		final CommonDialog dialog = new CommonDialog(this, R.style.DateDialog,
				R.layout.dialog_time_frame_select, 1);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_dialog_style);
		dialog.setMethod(new CommonDialog.Method() {
			@Override
			public void setView(final CommonDialog dialog, View contentView) {
				contentView
						.findViewById(
								R.id.dialog_scene_sleephelper_phone_tv_operation_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				contentView
						.findViewById(
								R.id.dialog_scene_sleephelper_phone_tv_operation_complete)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mLazyTime.setSubTitle(mLazyWv
										.getCurrentItem()
										+ ""
										+ getString(R.string.minu_unit));
								// The wheel gives the minutes it shows (5, 10 or 15).
								mSceneAlarmClock.setLazy(mLazyWv
										.getCurrentItem());
								dialog.dismiss();
							}
						});
				mLazyWv = (WheelView) contentView
						.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
				mLazyWv.setType(7);
				mLazyWv.setAdapter(new NumericWheelAdapter(mLazyTimes, 0));
				mLazyWv.setType(7);
				// Selects the row that matches the stored snooze time; when nothing matches, the
				// wheel keeps its own starting row.
				for (int i = 0; i < mLazyTimes.length; i++) {
					if (mSceneAlarmClock.getLazy() == mLazyTimes[i]) {
						mLazyWv.setCurrentItem(i);
					}
				}
				mLazyWv.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(int index) {
					}
				});
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 检查是否有网络，以及网络Mac一致性，蓝牙开启
	 * @param act
	 * @param deviceType
	 * @param beforeUpload 是否需要检查网络
	 * @return true：条件不满足，不能继续操作
	 */
	public static boolean judgeBeforeAlarmOperation(BaseActivity act, short deviceType, boolean beforeUpload) {
		// Returns true when the action must stop. Types 24 and 11 need Bluetooth: with it off, the
		// system enable request starts under 2457, and onActivityResult then connects or hides
		// loading.
		if (needBle(deviceType) && !BluetoothUtil.isBluetoothEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			act.startActivityForResult(enableBtIntent, 2457);
			return true;
		}
		// Types 2, 12 and 23 always need a network; other types need one only when beforeUpload is
		// set. With no network at all, a tip is shown and the action stops.
		if (needNetWork(deviceType) || beforeUpload) {
			if (NetUtils.getNetworkType(act) == NetUtils.NetworkType.NETTYPE_NONET) {
				DialogUtil.showTips(act, act.getString(R.string.net_failed_try_layter));
				return true;
			}
			if (NetUtils.isWifiConnected(act)) {
				// On Wi-Fi, types 12 and 23 must pass Nox2WManager.checkNoxWSsid, and a true
				// result there stops the action.
				if (needSameWifi(deviceType)) {
					if (Nox2WManager.checkNoxWSsid(act, deviceType)) {
						return true;
					}
				}
			} else {
				// On mobile data only, types 23 and 12 stop: 23 shows the connect-fail dialog and
				// 12 shows the no-Wi-Fi tip.
				if (needWifi(deviceType) && NetUtils.getNetworkType(act) == NetUtils.NetworkType.NETTYPE_MOBILE) {
					if (deviceType == 23) {
						DialogUtil.showConnectFailDialg(deviceType, act);
					} else {
						DialogUtil.showNoWifiTips(act);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * needBle and the three helpers below are fixed lists of device types; a type missing from
	 * every list skips both the Bluetooth and the network checks.
	 */
	private static boolean needBle(short deviceType) {
		if (deviceType == 24 || deviceType == 11) {
			return true;
		}
		return false;
	}

	private static boolean needNetWork(short deviceType) {
		if (deviceType == 2
				|| deviceType == 12
				|| deviceType == 23) {
			return true;
		}
		return false;
	}

	private static boolean needSameWifi(short deviceType) {
		if (deviceType == 12
				|| deviceType == 23) {
			return true;
		}
		return false;
	}

	private static boolean needWifi(short deviceType) {
		if (deviceType == 23
				|| deviceType == 12) {
			return true;
		}
		return false;
	}

	private void delete() {
		// Deletes the alarm from the device, through the server as well unless the type is 2.
		// Everything runs through runOnUiThread, so mCallback can call this from its own thread.
		LogUtil.e(TAG, "deleteAlarm====================== mSceneAlarmClock:"
				+ mSceneAlarmClock);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(judgeBeforeAlarmOperation(AddOrEditClockActivity.this, mAlarmDevice.deviceType, true))return;
				showLoading(R.string.waiting);
				if (mNoxManager != null) {
					if (mNoxManager.getConnectionState() == CONNECTED) {
						// Type 2 is deleted on the device directly. Other types are deleted on the
						// server first, and DeleteAlarmHttp then deletes on the device.
						if (mAlarmDevice.deviceType == 2) {
							mNoxManager.alarmDelete(mSceneAlarmClock);
						} else {
							new DeleteAlarmHttp(mSceneAlarmClock.seqid, false)
									.execute();
						}
					} else {
						// Without a connection it connects and parks the delete; mCallback calls
						// delete() again on CONNECTED.
						mNoxManager.connectDevice();
						mConnectedDelte = true;
					}
				}
			}
		});
	}

	private void previewOrStopPreview() {
		// Toggles between starting and stopping preview depending on mIsInPreviewing. The result
		// comes back as type 5006 or 5007 in onDataCallback; without a connection the matching
		// pending flag is set and the action waits for CONNECTED.
		if(judgeBeforeAlarmOperation(this, mAlarmDevice.deviceType, false))return;
		LogUtil.e(TAG,
				"previewOrStopPreview=================== mNoxManager:"
						+ mNoxManager + "mSceneAlarmClock:" + mSceneAlarmClock);
		LogUtil.e(
				TAG,
				"previewOrStopPreview=================== mNoxManager.getConnectionState():"
						+ (mNoxManager == null ? null : mNoxManager.getConnectionState()));
		showLoading(R.string.waiting);
		if (mNoxManager != null) {
			if (mNoxManager.getConnectionState() == CONNECTED) {
				if (mIsInPreviewing) {
					mNoxManager.alarmStopPreview();
				} else {
					StatisticsLog.statisticsOperationAction(
							7,
							StatisticsLog.getUserId(),
							-1,
							StatisticsLog.getCurrentPlayTime(),
							0,
							mSceneAlarmClock.getDeviceType(),
							getString(R.string.clock_start_preview)
									+ (int) mAlarmDevice.deviceType);
					mNoxManager.alarmPreview(mSceneAlarmClock);
					GlobalInfo.isPlayClockMusic = true;
				}
			} else {
				mNoxManager.connectDevice();
				if (mIsInPreviewing) {
					mConnectedStopPreview = true;
				} else {
					mConnectedPreview = true;
				}
			}
		}
	}

	public void updateColor(int text) {
		// Highlights preset j with COLOR_2 and the rest with COLOR_4; an index outside 0 to 2,
		// such as -1, clears every highlight.
		if (tvList != null && tvList.size() > 0) {
			for (int j = 0; j < tvList.size(); j++) {
				if (text == j) {
					tvList.get(j).setTextColor(
							getResources().getColor(R.color.COLOR_2));
				} else {
					tvList.get(j).setTextColor(
							getResources().getColor(R.color.COLOR_4));
				}
			}
		}
	}

	private void onClickWorkDay() {
		// Pressing the active preset again clears all seven days. Otherwise Monday to Friday
		// (indexes 0 to 4) are set and 5 and 6 cleared. Either way the other presets are switched
		// off, and the days are repainted and packed.
		if (mWorkDayChecked) {
			updateColor(-1);
			for (int i = 0; i < checked.length; i++) {
				checked[i] = 0;
			}
		} else {
			updateColor(0);
			for (int i = 0; i < 5; i++) {
				checked[i] = 1;
			}
			checked[5] = 0;
			checked[6] = 0;
		}
		mEveryDayChecked = false;
		mWeekEndChecked = false;
		mWorkDayChecked = !mWorkDayChecked;
		updateWeekDays();
		updateRepeat();
	}

	private boolean ismWorkDayChecked() {
		// True only for 1,1,1,1,1,0,0.
		for (int i = 0; i < 5; i++) {
			if (checked[i] != 1) {
				return false;
			}
		}
		return !(checked[5] != 0 || checked[6] != 0);
	}

	private boolean ismWeekEndChecked() {
		// True only for 0,0,0,0,0,1,1.
		for (int i = 0; i < 5; i++) {
			if (checked[i] != 0) {
				return false;
			}
		}
		return !(checked[5] != 1 || checked[6] != 1);
	}

	private boolean isEveryDayChecked() {
		// True only when all seven days are set.
		for (int i = 0; i < checked.length; i++) {
			if (checked[i] != 1) {
				return false;
			}
		}
		return true;
	}

	private void onClickWeekEnd() {
		// Same toggle as onClickWorkDay, but with indexes 5 and 6 set and 0 to 4 cleared.
		if (mWeekEndChecked) {
			updateColor(-1);
			for (int i = 0; i < checked.length; i++) {
				checked[i] = 0;
			}
		} else {
			updateColor(1);
			for (int i = 0; i < 5; i++) {
				checked[i] = 0;
			}
			checked[5] = 1;
			checked[6] = 1;
		}
		mWorkDayChecked = false;
		mEveryDayChecked = false;
		mWeekEndChecked = !mWeekEndChecked;
		updateWeekDays();
		updateRepeat();
	}

	private void onClickEveryDay() {
		// Same toggle, setting all seven days or clearing them when pressed again.
		if (mEveryDayChecked) {
			updateColor(-1);
			for (int i = 0; i < checked.length; i++) {
				checked[i] = 0;
			}
		} else {
			updateColor(2);
			for (int i = 0; i < checked.length; i++) {
				checked[i] = 1;
			}
		}
		mWorkDayChecked = false;
		mWeekEndChecked = false;
		mEveryDayChecked = !mEveryDayChecked;
		updateWeekDays();
		updateRepeat();
	}

	private void updateWeekDays() {
		// Repaints every day view from checked; the presets call it after changing several days at
		// once.
		for (int i = 0; i < checked.length; i++) {
			if (checked[i] == 1) {
				mList.get(i).setBackgroundResource(R.drawable.bg_week_pre);
				mList.get(i).setTextColor(Color.WHITE);
			} else {
				mList.get(i).setBackgroundResource(R.drawable.bg_week_nor);
				mList.get(i).setTextColor(
						getResources().getColor(R.color.COLOR_4));
			}
		}
	}

	/**
	 * 设置星期选择状态
	 * @param day
	 */
	public void setWeekStatus(int day) {
		// Flips one day and repaints only that view. The preset flags are left as they are.
		if (checked[day] == 1) {
			checked[day] = 0;
		} else {
			checked[day] = 1;
		}
		if (checked[day] == 1) {
			mList.get(day).setBackgroundResource(R.drawable.bg_week_pre);
			mList.get(day).setTextColor(Color.WHITE);
		} else {
			mList.get(day).setBackgroundResource(R.drawable.bg_week_nor);
			mList.get(day).setTextColor(
					getResources().getColor(R.color.COLOR_4));
		}
		updateRepeat();
	}

	/**
	 * 返回，退出或者保存
	 */
	private void checkBeforeExit(boolean display) {
		// moveToTarget first pushes the wheels' current rows into the alarm, so the comparison and
		// the save see the time on screen. display is true for back and false for the header's
		// save button, which saves without asking.
		moveToTarget();
		if (mNoxManager == null) {
			return;
		}
		synchronized (mNoxManager) {
			// 如果有修改，提示是否保存
			if (SaveInfos) {
				SaveInfos = false;
				if (mJumpWay == 1) {
					if (mInitSceneAlarmClock.equals(mSceneAlarmClock)) { // 没有修改不需要保存
						finish();
					} else {
						if (display) {
							DialogUtil.showSaveAndNetDialog(this,
									getString(R.string.content_modify_save),
									getString(R.string.no_save),
									getString(R.string.save),
									new DialogUtil.AlertDialogListener() {
										@Override
										public void leftButton(
												CommonDialog dialog) {
											super.leftButton(dialog);
											dialog.dismiss();
											// Choosing not to save reverts the edits to the
											// snapshot before closing.
											mSceneAlarmClock
													.copy(mInitSceneAlarmClock);
											goBack();
										}

										@Override
										public void rightButton(
												CommonDialog dialog) {
											super.rightButton(dialog);
											dialog.dismiss();
											addOrUpdateAlarm();
										}

										@Override
										public void onConfirm() {
										}
									});
						} else {
							addOrUpdateAlarm();
						}
					}
				} else {
					if (display) {
						DialogUtil.showSaveAndNetDialog(this,
								getString(R.string.content_modify_save),
								getString(R.string.no_save),
								getString(R.string.save),
								new DialogUtil.AlertDialogListener() {
									@Override
									public void leftButton(CommonDialog dialog) {
										super.leftButton(dialog);
										dialog.dismiss();
										goBack();
									}

									@Override
									public void rightButton(CommonDialog dialog) {
										super.rightButton(dialog);
										dialog.dismiss();
										addOrUpdateAlarm();
									}

									@Override
									public void onConfirm() {
									}
								});
					} else {
						addOrUpdateAlarm();
					}
				}
			} else {
				// A second exit request during a running save hides the spinner and allows the
				// next attempt.
				hideLoading();
				SaveInfos = true;
			}
		}
	}

	private void goBack() {
		finish();
	}

	private void addOrUpdateFailBecauseNetwork() {
		// Shown when the server step of a save fails. Retry runs the whole save again. Giving up
		// reverts the alarm and calls the base class finish directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtil.showSaveAndNetDialog(AddOrEditClockActivity.this,
						getString(R.string.net_failed_try_layter),
						getString(R.string.try_next_time),
						getString(R.string.retry), new DialogUtil.AlertDialogListener() {
							@Override
							public void rightButton(CommonDialog dialog) {
								super.rightButton(dialog);
								addOrUpdateAlarm();
							}

							@Override
							public void onConfirm() {
							}

							@Override
							public void leftButton(CommonDialog dialog) {
								super.leftButton(dialog);
								mSceneAlarmClock
										.copy(mInitSceneAlarmClock);
								AddOrEditClockActivity.super.finish();
							}
						});
			}
		});
	}

	private void addOrUpdateAlarm() {
		// The pre-check uploads in both modes. When it stops the action, SaveInfos is re-armed
		// because checkBeforeExit had cleared it.
		if(judgeBeforeAlarmOperation(this, mAlarmDevice.deviceType, true)) {
			SaveInfos = true;
			return;
		}
		showLoading(R.string.waiting);
		if (mJumpWay == 0) {
			if (mNoxManager != null) {
				if (mNoxManager.getConnectionState() == CONNECTED) {
					// A NoxManager writes the new alarm to the device directly; any other manager
					// stores it on the server first through AddAlarmHttp.
					if (mNoxManager instanceof NoxManager) {
						mNoxManager.alarmAdd(mSceneAlarmClock);
					} else {
						new AddAlarmHttp().execute();
					}
				} else {
					mNoxManager.connectDevice();
					mConnectAddOrUpdateAlarm = true;
				}
			}
		} else if (mJumpWay == 1) {
			if (mNoxManager != null) {
				if (mNoxManager.getConnectionState() == CONNECTED) {
					// In edit mode the alarm is always saved switched on. The previous value is
					// kept in mIsOpen so that editAlarmFail can restore it.
					mIsOpen = mSceneAlarmClock.isOpen;
					// 不管闹钟原来是否开关，设置后闹钟开关都为 true
					mSceneAlarmClock.isOpen = 1;
					if (mNoxManager instanceof NoxManager) {
						mNoxManager.alarmUpdate(mSceneAlarmClock);
					} else {
						new EditAlarmHttp().execute();
					}
				} else {
					mNoxManager.connectDevice();
					mConnectAddOrUpdateAlarm = true;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1017) {
				Music m = (Music) data
						.getSerializableExtra("music");
				LogUtil.logE(TAG + " 修改前参数 m:" + mSceneAlarmClock);
				LogUtil.logE(TAG + " 修改后音乐  Music:" + m);
				mSceneAlarmClock.setVolum(m.voloume);
				mSceneAlarmClock
						.setMusicSeqid(m.musicFromConfig.id); // 使用音乐Id给设备
				mSceneAlarmClock.musicFrom = m.musicFrom;
				mSceneAlarmClock.musicFromConfig = m.musicFromConfig;
				// The channel is reset to 0 with every pick, and the seqid sent to the device is
				// the chosen config's id.
				mSceneAlarmClock.musicChannel = 0;
				SleepMusic clockMusic = GlobalInfo.getMusic(mAlarmDevice.deviceType,(short) mSceneAlarmClock.musicFromConfig.id,Music.MusicType.ALARM);
				if (clockMusic != null) {
					mSelectMusic.setSubTitle(clockMusic.name);
				}
			} else if (requestCode == 1037) {
				int lightWakeUpSwitch = data.getIntExtra("light_wakeup_switch", 0);
				int xiangXunWakeUpSwitch = data.getIntExtra("xiangxun_wakeup_switch", 0);
				if (lightWakeUpSwitch != 0) {
					mSceneAlarmClock.setLightIntensity(100);
				} else {
					mSceneAlarmClock.setLightIntensity(0);
				}
				if (xiangXunWakeUpSwitch != 0) {
					// Aroma on means aromaFlag 1 with FAST; off means 0 with CLOSE. This keeps the
					// value > 0 test in updateWakeupWay true only while it is on.
					mSceneAlarmClock.aromaFlag = 1;
					mSceneAlarmClock.setAromatherapySpeed(INoxManager.AromatherapySpeed.FAST);
				} else {
					mSceneAlarmClock.aromaFlag = 0;
					mSceneAlarmClock.setAromatherapySpeed(INoxManager.AromatherapySpeed.CLOSE);
				}
			}
			updateWakeupWay();
		}
		if (requestCode == 2457) {
			// On devices that SleepUtil singles out, a result code of 0 also counts as enabled.
			// Any other outcome hides loading without connecting.
			if ((SleepUtil.isSamsungNote3() && resultCode == 0)
					|| resultCode == RESULT_OK) {
				mNoxManager.connectDevice();
			} else {
				hideLoading();
			}
		}
	}

	private void stopPreviewResult(final boolean isSuccess) {
		// Result of a stop-preview request. Success returns the button to "preview"; failure keeps
		// the screen in preview and shows the connect-fail dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSuccess) {
					hideLoading();
					mIsInPreviewing = false;
					mBtnPreview.setText(getString(R.string.scene_addclock_preview));
				} else {
					hideLoading();
					mIsInPreviewing = true;
					mBtnPreview.setText(getString(R.string.scene_preview_stop));
					DialogUtil.showConnectFailDialg(
							mAlarmDevice.deviceType,
							AddOrEditClockActivity.this);
				}
			}
		});
	}

	private void previewResult(final boolean isSuccess) {
		// mIsInPreviewing follows the result, so the next button press stops the preview only when
		// it really started.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				mIsInPreviewing = isSuccess;
				if (isSuccess) {
					mBtnPreview.setText(getString(R.string.scene_preview_stop));
				} else {
					mBtnPreview.setText(getString(R.string.scene_addclock_preview));
					DialogUtil.showConnectFailDialg(
							mAlarmDevice.deviceType,
							AddOrEditClockActivity.this);
				}
			}
		});
	}

	private void editAlarmFail() {
		// Undoes a failed edit: it re-arms SaveInfos, clears alarmOperResult and puts back the
		// on/off state that addOrUpdateAlarm overwrote. Device types that DeviceType.isNox accepts
		// get the connect-fail dialog, and the rest get a save-failed tip.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				SaveInfos = true;
				alarmOperResult = false;
				mSceneAlarmClock.isOpen = mIsOpen;
				if (DeviceType
						.isNox(mAlarmDevice.deviceType)) {
					DialogUtil.showConnectFailDialg(
							mAlarmDevice.deviceType,
							AddOrEditClockActivity.this);
				} else {
					DialogUtil.showTips(
							AddOrEditClockActivity.this,
							getString(R.string.save_data_fail));
				}
			}
		});
	}

	public void showMenu() {
		// Bottom sheet for the smart-wake range. Confirm writes the wheel's value to the row
		// subtitle and to smartOffset; cancel or a touch outside changes nothing.
		final CommonDialog dialog = new CommonDialog(this, R.style.DateDialog,
				R.layout.dialog_time_frame_select, 1);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_dialog_style);
		dialog.setMethod(new CommonDialog.Method() {
			@Override
			public void setView(final CommonDialog dialog, View contentView) {
				contentView.findViewById(
						R.id.dialog_scene_sleephelper_phone_tv_operation_cancel)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				contentView
						.findViewById(
								R.id.dialog_scene_sleephelper_phone_tv_operation_complete)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mSmartWakeRange.setSubTitle(mWv
										.getCurrentItem()
										+ ""
										+ getString(R.string.minu_unit));
								dialog.dismiss();
								// The wheel gives the minutes it shows (15, 20 or 30).
								mSceneAlarmClock.smartOffset = mWv
										.getCurrentItem();
							}
						});
				mWv = (WheelView) contentView
						.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);
				// Selects the row that matches the stored offset, for example 30 to row 2, before
				// the adapter is set.
				for (int i = 0; i < mAidingTimes.length; i++) {
					if (mSceneAlarmClock.smartOffset == mAidingTimes[i]) {
						mWv.setCurrentItem(i);
					}
				}
				mWv.setType(4);
				mWv.setAdapter(new NumericWheelAdapter(mAidingTimes, 0));
				mWv.setType(4);
				mWv.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(int index) {
					}
				});
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearManager();
		SaveInfos = true;
	}

	private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
		// Turns the hour wheel's value into a 24-hour startHour. In 12-hour PM mode 3 becomes 15
		// and 12 stays 12; in AM mode 12 becomes 0 and other values pass through unchanged.
		@Override
		public void onItemSelected(int indexHour) {
			mSceneAlarmClock.startHour = indexHour;
			if (!TimeUtill.HourIs24()) {
				if (newItem == 1) { // 12小时模式，下午
					if (indexHour == 12) {
						mSceneAlarmClock.startHour = indexHour;
					} else {
						mSceneAlarmClock.startHour = indexHour + 12;
					}
				}
				if (newItem == 0 && indexHour == 12) {
					// 上午12点，格式转换为24小时之后应该为0点
					mSceneAlarmClock.startHour = 0;
				}
			}
		}
	};

	private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int indexMinute) {
			// The wheel's value is the minute itself, 0 to 59.
			mSceneAlarmClock.startMinute = indexMinute;
		}
	};

	private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int value) {
			// Any value other than 10000 is treated as PM.
			boolean isAm = value == 10000;
			setTime(isAm);
		}
	};

	/**
	 * 设置上下午
	 */
	public void setTime(boolean isAm) {
		// Moves startHour into the chosen half and records it in newItem. To PM: 9 becomes 21 and
		// 12 or more is kept. To AM: 21 becomes 9, 12 becomes 0, and 0 to 11 is kept.
		if (!isAm) { // 下午
			if (mSceneAlarmClock.startHour < 12) {
				mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
			}
			newItem = 1;
		} else { // 上午
			if (mSceneAlarmClock.startHour > 12) {
				mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
			} else if (mSceneAlarmClock.startHour == 12) {
				mSceneAlarmClock.startHour = 0;
			}
			newItem = 0;
		}
	}

	/**
	 * Settles each wheel on its current row and calls its listener by hand, so that a value still
	 * scrolling when save or back is pressed reaches the alarm. The minute wheel is settled first,
	 * then the hour wheel, and the AM/PM wheel last, so setTime corrects the hour the listener
	 * just wrote.
	 */
	private void moveToTarget() {
		if (wv_min != null) {
			wv_min.setCurrentItem(wv_min.getCurrentItem());
			onMiniteItemSelectedListener
					.onItemSelected(wv_min.getCurrentItem());
			wv_min.clearAnimation();
		}
		if (wv_hour != null) {
			wv_hour.clearAnimation();
			if (is24) {
				wv_hour.setCurrentItem(wv_hour.getCurrentItem());
			} else {
				// In 12-hour mode the wheel gives the shown hour h (1..12), which sits at row h-1,
				// so this keeps the wheel on the same row; the listener gets the shown hour.
				wv_hour.setCurrentItem(wv_hour.getCurrentItem() - 1);
			}
			onHourItemSelectedListener
					.onItemSelected(wv_hour.getCurrentItem());
		}
		if (wv_am != null && !is24) {
			// The wheel gives 10000 for AM. It is put back on row 0 or 1, and the listener gets
			// that row's value, so setTime runs with the shown half of the day.
			if (wv_am.getCurrentItem() == 10000) {
				wv_am.setCurrentItem(0);
			} else {
				wv_am.setCurrentItem(1);
			}
			onAmPmItemSelectedListener
					.onItemSelected(wv_am.getCurrentItem());
			wv_am.clearAnimation();
		}
	}

	public static void saveNeedDelete(long seqid) {
		// The stored list grows by one seqid per call: an empty value becomes "42", and the next
		// call with 57 gives "42_57".
		String list = SPUtils.get(KEY_SP_NEED_DELETE_ALARMS, "");
		LogUtil.logE(TAG + "  记录需要删除的闹钟id：" + list);
		SPUtils.save(KEY_SP_NEED_DELETE_ALARMS, TextUtils.isEmpty(list) ? "" + seqid : (list + "_" + seqid));
	}

	public static ArrayList<Long> initNeedDelete() {
		// Splits the stored value on underscores and parses each part as a long; an empty or
		// missing value gives an empty list.
		ArrayList<Long> list = new ArrayList<Long>();
		String seqids = SPUtils.get(KEY_SP_NEED_DELETE_ALARMS, "");
		if (!TextUtils.isEmpty(seqids)) {
			String[] ids = seqids.split("_");
			for (String s : ids) {
				list.add(Long.parseLong(s));
			}
		}
		return list;
	}

	@Override
	protected void onHttpCallback(int type, BaseBean bean) {
	}

	/**
	 * Loads the alarm music list for one device type in the background, showing loading while it
	 * runs. A list already in SelectMusic2Activity.cachesList is used without a request.
	 * Afterwards the music row is refreshed.
	 */
	class GetMusicListTask extends AsyncTask<Void, Void, List<SleepMusic>> {
		private short deviceType;

		GetMusicListTask(short deviceType) {
			this.deviceType = deviceType;
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected List<SleepMusic> doInBackground(Void... params) {
			if (SelectMusic2Activity.cachesList.containsKey(deviceType)) {
				return SelectMusic2Activity.cachesList.get(deviceType);
			}
			String language = Locale.getDefault().getLanguage();
			// The stored version, kept per device type and language and starting at 0, is sent
			// with the request.
			long musicVersion = SPUtils.get("musicVersion_" + deviceType + "_"
					+ language, 0L);
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			params1.put("musicVersion", musicVersion);
			params1.put("deviceType", deviceType);
			String jsonStr = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, params1);
			LogUtil.saveLog("music_" + deviceType, jsonStr);
			ArrayList<SleepMusic> list = JsonParser.parseMusic(
					Music.MusicType.ALARM, jsonStr);
			LogUtil.log(TAG + " download music size1:"
					+ (list == null ? -1 : list.size()));
			// The version and raw JSON are stored only when at least one track was parsed. A
			// missing "data" object leaves the sent version in place.
			if (list != null && list.size() > 0) {
				try {
					JSONObject jo = new JSONObject(jsonStr);
					JSONObject data = jo.optJSONObject("data");
					musicVersion = data.optLong("musicVersion");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SPUtils.save("musicVersion_" + deviceType + "_" + language,
						musicVersion);
				SPUtils.save("music_" + deviceType + "_" + language, jsonStr);
			}
			// Any parsed list, even an empty one, goes into the shared cache, so later tasks for
			// this type skip the request.
			if (list != null) {
				SelectMusic2Activity.cachesList.put(deviceType, list);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SleepMusic> list) {
			// Uses the same lookup and fallback as initView, so an alarm whose track is not found
			// is switched to the default music here.
			hideLoading();
			SleepMusic clockMusic = GlobalInfo.getMusic(
					mAlarmDevice.deviceType,
					(short) mSceneAlarmClock.getMusicSeqid(), Music.MusicType.ALARM);
			if (clockMusic != null) {
				mSelectMusic.setSubTitle(clockMusic.name);
			} else {
				initToDefaulAlarmMusic();
				mSelectMusic.setSubTitle(getString(R.string.default_nox2_alarm_music_name));
			}
		}
	}

	/**
	 * 闹钟添加的网络请求
	 */
	private class AddAlarmHttp extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(R.string.waiting);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (mNoxManager.getConnectionState() == CONNECTED) {
					if (!(mNoxManager instanceof NoxManager)) {
						// 闹钟列表为空时，同时写入当前闹钟和一个空闹钟
						ArrayList<SceneAlarmClock> lists = SceneUtils
								.getAlarmClocks(100,
										mAlarmDevice.deviceType);
						// For an empty alarm list the alarm goes out through alarmUpdate in a list
						// together with an empty alarm from initNullAlarm, rather than through
						// alarmAdd.
						if (lists != null && lists.size() == 0) {
							lists.add(mSceneAlarmClock);
							SceneAlarmClock null_alarm = new SceneAlarmClock();
							null_alarm.initNullAlarm();
							lists.add(null_alarm);
							mNoxManager.alarmUpdate(lists);
						} else {
							mNoxManager.alarmAdd(mSceneAlarmClock);
						}
						// For type 11 the sleep aid is resumed once the alarm has been sent.
						if (((DeviceManager) mNoxManager).getDeviceType() == 11) {
							AppManager.getInstance(mContext).sleepAidResume();
						}
					}
				} else {
					mNoxManager.connectDevice();
					mConnectAddOrUpdateAlarm = true;
				}
			} else {
				addOrUpdateFailBecauseNetwork();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// The alarm is already on the server, so only the device write is left to do.
			if (mAddFirst) {
				return true;
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Posts every alarm field to the add URL. Only status 0 counts as success: the new
			// seqid and update date from the reply are copied into the alarm, and mAddFirst is
			// set. An empty reply, another status or bad JSON gives false.
			params.put("aromaFlag", mSceneAlarmClock.aromatherapySpeed.value);
			params.put("sceneId", 100);
			params.put("deviceId", mSceneAlarmClock.getDeviceId());
			params.put("deviceType", mSceneAlarmClock.getDeviceType());
			params.put("hour", mSceneAlarmClock.getHour());
			params.put("minute", mSceneAlarmClock.getMinute());
			params.put("weekday", mSceneAlarmClock.getWeekday());
			params.put("cycle", mSceneAlarmClock.getCycle());
			params.put("lazy", mSceneAlarmClock.getLazy());
			params.put("volum", mSceneAlarmClock.getVolum());
			params.put("lightIntensity",
					mSceneAlarmClock.getLightIntensity());
			params.put("oscillatorFlag",
					mSceneAlarmClock.getOscillatorFlag());
			params.put("musicSeqid", mSceneAlarmClock.getMusicSeqid());
			params.put("isOpen", mSceneAlarmClock.getIsOpen());
			params.put("smartFlag", mSceneAlarmClock.getSmartFlag());
			params.put("smartOffset", mSceneAlarmClock.getSmartOffset());
			params.put("musicChannel", mSceneAlarmClock.musicChannel);
			params.put("musicFrom", mSceneAlarmClock.musicFrom);
			String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_ADD,
					params);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						jsonObject = jsonObject.getJSONObject("data");
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						SceneAlarmClock clock = gson.fromJson(
								jsonObject.toString(), SceneAlarmClock.class);
						mSceneAlarmClock.seqid = jsonObject.getInt("seqid");
						mSceneAlarmClock.setUpdateDate(clock.getUpdateDate());
						mAddFirst = true;
						StatisticsLog.statisticsOperationAction(
								7, StatisticsLog.getUserId(),
								-1, StatisticsLog.getCurrentPlayTime(), 9,
								mSceneAlarmClock.getDeviceType(),
								getString(R.string.clock_set_success) + "闹钟id:"+mSceneAlarmClock.seqid+"时间:"+TimeUtill.getHour12(mSceneAlarmClock.getHour())
								+ ":"+ StringUtil.DF_2.format(mSceneAlarmClock.getMinute()));
						return true;
					} else {
						StatisticsLog.statisticsOperationAction(
								7, StatisticsLog.getUserId(),
								-1, StatisticsLog.getCurrentPlayTime(), 9,
								mSceneAlarmClock.getDeviceType(), getString(R.string.clock_set_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * 闹钟编辑的网络请求
	 */
	private class EditAlarmHttp extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (mNoxManager.getConnectionState() == CONNECTED) {
					ArrayList<SceneAlarmClock> lists = SceneUtils.getAlarmClocks(
							100, mAlarmDevice.deviceType);
					if (lists != null && lists.size() == 0) {
						lists.add(mSceneAlarmClock);
						SceneAlarmClock null_alarm = new SceneAlarmClock();
						null_alarm.initNullAlarm();
						lists.add(null_alarm);
						mNoxManager.alarmUpdate(lists);
					} else {
						mNoxManager.alarmUpdate(mSceneAlarmClock);
					}
				} else {
					mNoxManager.connectDevice();
					mConnectAddOrUpdateAlarm = true;
				}
			} else {
				addOrUpdateFailBecauseNetwork();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Posts the fields plus the seqid to the update URL. On status 0 the reply's
			// updateTimestamp, in seconds, is multiplied by 1000, then formatted and parsed again,
			// which drops the milliseconds before it is stored. Any exception, including a parse
			// failure, gives false.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("aromaFlag", mSceneAlarmClock.aromatherapySpeed.value);
			params.put("seqid", mSceneAlarmClock.getSeqid());
			params.put("sceneId", 100);
			params.put("deviceId", mSceneAlarmClock.getDeviceId());
			params.put("deviceType", mSceneAlarmClock.getDeviceType());
			params.put("hour", mSceneAlarmClock.getHour());
			params.put("minute", mSceneAlarmClock.getMinute());
			params.put("weekday", mSceneAlarmClock.getWeekday());
			params.put("cycle", mSceneAlarmClock.getCycle());
			params.put("lazy", mSceneAlarmClock.getLazy());
			params.put("volum", mSceneAlarmClock.getVolum());
			params.put("lightIntensity",
					mSceneAlarmClock.getLightIntensity());
			params.put("oscillatorFlag",
					mSceneAlarmClock.getOscillatorFlag());
			params.put("musicSeqid", mSceneAlarmClock.getMusicSeqid());
			params.put("isOpen", mSceneAlarmClock.getIsOpen());
			params.put("smartFlag", mSceneAlarmClock.getSmartFlag());
			params.put("smartOffset", mSceneAlarmClock.getSmartOffset());
			params.put("musicChannel", mSceneAlarmClock.musicChannel);
			params.put("musicFrom", mSceneAlarmClock.musicFrom);
			String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_UPDATE,
					params);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						StatisticsLog.statisticsOperationAction(
								7, StatisticsLog.getUserId(),
								-1,
								StatisticsLog.getCurrentPlayTime(),
								9,
								mSceneAlarmClock.getDeviceType(),
								getString(R.string.clock_update_success_log)
										+ "闹钟id:"+mSceneAlarmClock.seqid
										+ "时间:"+TimeUtill.getHour12(mSceneAlarmClock.getHour()) + ":"
										+ StringUtil.DF_2.format(mSceneAlarmClock.getMinute()));
						jsonObject = jsonObject.getJSONObject("data");
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date updateDate = dateFormat.parse(dateFormat
								.format(new Long(jsonObject
										.getLong("updateTimestamp") * 1000)));
						mSceneAlarmClock.setUpdateDate(updateDate);
						return true;
					} else {
						StatisticsLog.statisticsOperationAction(
								7, StatisticsLog.getUserId(),
								-1, StatisticsLog
										.getCurrentPlayTime(), 9,
								mSceneAlarmClock.getDeviceType(),
								getString(R.string.clock_update_fail_log));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * 闹钟删除的网络请求
	 */
	private class DeleteAlarmHttp extends AsyncTask<Void, Void, Boolean> {
		/**
		 * onlyHttp true would stop after the server delete; the only shown caller passes false.
		 */
		private long seqid;
		private boolean onlyHttp;

		public DeleteAlarmHttp(long seqid, boolean onlyHttp) {
			this.seqid = seqid;
			this.onlyHttp = onlyHttp;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Success is only a reply with status 0; an empty reply or bad JSON gives false.
			HashMap<String, Object> params1 = new HashMap<String, Object>();
			params1.put("seqid", seqid);
			String result = NetUtils.post(WebUrlConfig.URL_SCENE_ALARM_DEL,
					params1);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int status = jsonObject.optInt("status");
					if (status == 0) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// After a server delete, the one-time alarm's mark for today is cleared and the device
			// delete follows, or is parked until CONNECTED. A failed request hides loading and
			// shows a network tip.
			super.onPostExecute(result);
			if (result) {
				if (!onlyHttp) {
					// 清除今天一次性闹钟的标志
					mSceneAlarmClock.clearOnceAlarmTodayTag(mSp);
					if (mNoxManager != null) {
						if (mNoxManager.getConnectionState() == CONNECTED) {
							mNoxManager.alarmDelete(mSceneAlarmClock);
						} else {
							mNoxManager.connectDevice();
							mConnectedDelte = true;
						}
					}
				}
			} else {
				hideLoading();
				DialogUtil.showTips(AddOrEditClockActivity.this,
						getString(R.string.net_failed_try_layter));
			}
		}
	}

	@Override
	public void showLoading(String text) {
		super.showLoading(text);
		mHandler.removeCallbacks(hideDialogRunnable);
		mHandler.postDelayed(hideDialogRunnable, DIALOG_TIME_OUT);// 超时后提示连接失败
	}

	private Runnable hideDialogRunnable = new Runnable() {
		// Runs when loading outlasts DIALOG_TIME_OUT. It does nothing once the activity is gone,
		// and otherwise swaps the spinner for the connect-fail dialog.
		@Override
		public void run() {
			if (!ActivityUtil.isActivityAlive(AddOrEditClockActivity.this)) {
				return;
			}
			hideLoading();
			DialogUtil.showConnectFailDialg(mAlarmDevice.deviceType, AddOrEditClockActivity.this);
		}
	};

	@Override
	public void hideLoading() {
		// Does nothing after the activity is gone. Otherwise it closes the spinner and cancels the
		// pending timeout.
		if (!ActivityUtil.isActivityAlive(AddOrEditClockActivity.this)) {
			return;
		}
		super.hideLoading();
		mHandler.removeCallbacks(hideDialogRunnable);
	}

	@Override
	public void setRightSaveFunction() {
		// Chinese shows a text "save" button on the right of the header, and other languages show
		// an icon; both lead to checkBeforeExit(false).
		if (headerView != null) {
			if (LanguageUtil.isChiness()) {
				headerView.setRightViewVisible(true);
				headerView.setRightImgVisible(false);
				headerView.setRightTitle(getString(R.string.save));
			} else {
				headerView.setRightViewVisible(false);
				headerView.setRightImgVisible(true);
				headerView.setRightIcon(R.drawable.nav_btn_ok);
			}
		}
	}

}
