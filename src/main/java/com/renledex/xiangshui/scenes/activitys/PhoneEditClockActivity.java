/*
 * Lets the user edit the phone alarm of scene 100 and save it through the device manager. init
 * loads the stored alarm, or phone defaults when none is stored, and keeps it unchanged while a
 * copy takes every edit from the wheels, switches and dialogs. The back key and both header
 * buttons run checkBeforeExit, which compares the copy with the stored alarm. An unchanged alarm
 * just closes the screen; a changed one is either confirmed in a dialog or sent with alarmUpdate.
 * The result arrives at the callback registered in onResume and is passed to mHandler, which
 * records the save, shows the one-time tips or offers a retry.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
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
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.ImportatDialog;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneEditClockActivity extends BaseActivity implements SlipButton.OnCheckChangedListener {

	/**
	 * Preference key saved as true by showTips, so the tips appear only after the first successful
	 * save.
	 */
	public static final String KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS = "alarm_tips_no_notice_again";
	/**
	 * Message codes handled by mHandler, so that save results and dialogs are dealt with on the
	 * main thread.
	 */
	private static final int MSG_SAVE_SUCCESS 	   = 0;
	private static final int MSG_SAVE_FAIL			  = 1;
	private static final int MSG_SEND_SAVE_DIALOG  = 2;
	private static final int MSG_SEND_BACK_DIALOG  = 3;
	/**
	 * Scene whose alarm is loaded in initData; it is also passed to the music picker.
	 */
	private int mSceneId = 100;
	/**
	 * initView sets the range row's visibility from this key and then again from the alarm's smart
	 * flag.
	 */
	public static final String PHONE_ALARM_EDITE_RANGE_ISCHECKED = "phone_alarm_edite_range_ischecked";

	@InjectView(R.id.sb_wake_up_later)
	SlipButton mWake;
	@InjectView(R.id.sb_wake_up_smart_awake)
	SlipButton mSmartWakeUp;

	@InjectView(R.id.hour)
	WheelView mHour;
	@InjectView(R.id.minute)
	WheelView mMin;
	@InjectView(R.id.apm)
	WheelView mAPM;

	@InjectView(R.id.phone_edit_clock_music)
	SettingItem mSIMusic;//铃声
	@InjectView(R.id.phone_edit_clock_wake_up_time_range)
	SettingItem mSITime;//智能时间范围

	/**
	 * Offsets in minutes offered by the wheel in showMenu; a stored smartOffset is matched against
	 * these values to pick the starting row.
	 */
	int[] mAidingTimes = new int[]{15,20,30};
	String[] mAidingTimeStrs = new String[mAidingTimes.length];
	/**
	 * Assigned each time the showMenu dialog builds its view; read by that dialog's confirm
	 * button.
	 */
	private WheelView mWv;


	private SceneAlarmClock mInitSceneAlarmClock;//进入此activity时闹钟数据
	/**
	 * Built as a copy of mInitSceneAlarmClock in initData, so edits never touch the stored values
	 * until a save succeeds.
	 */
	private SceneAlarmClock mSceneAlarmClock;//进入此activity后修改闹钟数据
	private AppManager mDeviceManager;

	/**
	 * Set by setTime and read by the hour listener to decide whether 12 is added.
	 */
	int newItem;//0:上午，1:下午


	/**
	 * Starting half of the day from initWheelView, used as the AM/PM wheel's first row.
	 */
	int item;
	private boolean is24;//时间12小时或者24小时。
	private int lastPosition;
	private boolean noticeTips;//是否展示注意事项
	/**
	 * Set to true just before mHandler shows either save dialog; the retry buttons call finish
	 * only while it is false.
	 */
	private boolean isExist = false;

	@Override
	public void init(Bundle savedInstanceState) {
		// The layout must be set before injection so the views exist, and initData must run before
		// initView because initView reads mSceneAlarmClock.
		setContentView(R.layout.activity_phone_edit_clock);
		ButterKnife.inject(this);

		/**是否展示过*/
		noticeTips = mSp.getBoolean(KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS,false);

		initData();
		initView();
		initEvent();

	}

	/**
	 * Prepares both alarm objects and starts loading the music list in the background.
	 */
	private void initData() {

		mInitSceneAlarmClock = SceneUtils.getAlarmClock(mSceneId,-1);
		if(mInitSceneAlarmClock == null) {//本地调用失败，使用默认值
			mInitSceneAlarmClock = new SceneAlarmClock();
			mInitSceneAlarmClock.initPhoneDefaultAlarm();
		}

		//返回时对比
		mSceneAlarmClock = new SceneAlarmClock(mInitSceneAlarmClock);

		//获取音乐列表
		new GetMusicListTask(mSceneAlarmClock.deviceType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}


	/**
	 * The activity itself handles clicks (see onClick) and switch changes (see onCheckChanged).
	 */
	private void initEvent() {
		mSIMusic.setOnClickListener(this);
		mSITime.setOnClickListener(this);
		mWake.SetOnChangedListener(this);
		mSmartWakeUp.SetOnChangedListener(this);
	}



	/**
	 * Shows a dialog that cannot be cancelled by touch or back. Both of its buttons dismiss it and
	 * close the calling activity only when that activity is this screen.
	 */
	public static void showTips(final BaseActivity activity){

		ImportatDialog importantDialog = new ImportatDialog(activity,R.style.DateDialog,R.layout.dialog_phong_clock_tips);
		activity.getWindowManager().getDefaultDisplay();
		importantDialog.getWindow().getAttributes();
		importantDialog.setCancelable(false);// 设置点击屏幕Dialog不消失
		importantDialog.setCanceledOnTouchOutside(false);
		importantDialog.setMethod(new ImportatDialog.Method() {

			@Override
			public void setView(final ImportatDialog dialog, View inflater) {
				TextView mTvMsg = (TextView)inflater.findViewById(R.id.tv_msg);
				String content = activity.getString(R.string.alarm_save_remind);
				// The message text contains an app-name placeholder, which is filled in before it
				// is shown.
				mTvMsg.setText(SleepUtil.appNamePlaceHolder(activity,content));
				// Makes long text scroll inside the TextView.
				mTvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

				inflater.findViewById(R.id.btn_check_instruction).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(activity,WebViewActivity.class);
						// Opens the description page for phone_no_ring in WebViewActivity, using
						// the extras that activity reads.
						intent.putExtra("extra_url",SleepUtil.getDescUrl("phone_no_ring"));
						intent.putExtra("extra_need_host",false);
						intent.putExtra("extra_describe_url",true);
						activity.startActivity(intent);
						// Other screens that call showTips stay open; only this screen closes
						// after the page opens.
						if(activity.TAG.equals("PhoneEditClockActivity")){
							activity.finish();
						}
					}
				});
				inflater.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(activity.TAG.equals("PhoneEditClockActivity")){
							activity.finish();
						}
					}
				});

			}
		});
		importantDialog.show();
		// The flag is written as soon as the dialog shows, not when a button is pressed, so
		// leaving the dialog in any way still counts as seen.
		activity.mSp.edit().putBoolean(KEY_PHONE_EDIT_CLOCK_NO_IMPORTANT_TIPS,true).commit();
 	}
	/**
	 * Reapplies each wheel's current row and passes it through the matching selection listener, so
	 * the working alarm matches what the wheels show.
	 */
	private void moveToTarget() {
		if(mMin!=null) {
			int curPos = mMin.getCurrentItem();
			mMin.setCurrentItem(curPos);
			onMiniteItemSelectedListener.onItemSelected(curPos);
			mMin.clearAnimation();
		}

		if(mHour!=null) {
			mHour.clearAnimation();
			if(is24) {
				int curPos = mHour.getCurrentItem();
				mHour.setCurrentItem(curPos);
			} else {
				int curPos = mHour.getCurrentItem();
				// In 12-hour mode the wheel gives the shown hour h, which sits at row h-1, so this
				// keeps the wheel on the same row; the listener gets the shown hour.
				mHour.setCurrentItem(curPos-1);
			}
			// Reads the row after it is set, so the listener gets the value for the row actually
			// shown.
			onHourItemSelectedListener.onItemSelected(mHour.getCurrentItem());
		}

		if(mAPM!=null) {
			if(!is24) {
				int curPos = mAPM.getCurrentItem();
				// 10000 is the AM entry's value, so it goes to row 0 and any other value goes to
				// row 1 (PM).
				if(curPos == 10000) {
					mAPM.setCurrentItem(0);
				} else {
					mAPM.setCurrentItem(1);
				}
				onAmPmItemSelectedListener.onItemSelected(mAPM.getCurrentItem());
				mAPM.clearAnimation();
			}
		}
	}
	/**
	 * Fills the offset subtitle, both switches and the ringtone name from the working alarm, and
	 * sets up the wheels.
	 */
	private void initView() {
		// The subtitle is the stored offset followed by the minute unit, e.g. 20 and the unit.
		String str = mSceneAlarmClock.smartOffset + getString(R.string.minu_unit);
		mSITime.setSubTitle(str);
		mSITime.setVisibility(mSp.getBoolean(PHONE_ALARM_EDITE_RANGE_ISCHECKED, false) ? View.VISIBLE: View.GONE);

		mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
			@Override
			public void onRightClick(View view) {
				// The right header button saves directly (isBackKey false) instead of asking
				// first.
				checkBeforeExit(false);
			}
		});
		initWheelView();

		mWake.setChecked(mSceneAlarmClock.getLazy() == 9);//9为稍后再响铃

		mSmartWakeUp.setChecked(mSceneAlarmClock.getSmartFlag() == 1);

		// This setting replaces the one taken from the preference above, so the smart flag alone
		// decides whether the range row shows.
		int visible = (mSceneAlarmClock.getSmartFlag() == 1)?View.VISIBLE:View.GONE;
		mSITime.setVisibility(visible);

		// The ringtone is looked up with device type -1; a missing entry shows the default phone
		// alarm name.
		SleepMusic sleepMusic = GlobalInfo.getMusic((short) -1, (short) mSceneAlarmClock.getMusicSeqid());
		if (sleepMusic != null) {
			mSIMusic.setSubTitle(sleepMusic.name);
		} else {
			mSIMusic.setSubTitle(getString(R.string.default_phone_alarm_music_name));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Device device = new Device();
		// 初始化为默认设备
		device.deviceType = -1;
		// The manager is obtained for the default device type -1 on every resume; the callback
		// registered here is removed in onPause, so save results are only handled while the screen
		// is in front.
		mDeviceManager = (AppManager) DeviceManager.getManager(this, device);
		//注册
		mDeviceManager.registCallBack(mCallback, TAG);


		// The left header button behaves like the back key and asks before saving.
		mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
			@Override
			public void onLeftClick(View v) {
				checkBeforeExit(true);
			}
		});
	}


	/**
	 * Sets is24 and the starting half, places each wheel on the alarm's time and attaches the
	 * listeners.
	 */
	private void initWheelView() {

		int[] mAMPM = SleepaceApplication.getAPM();
		is24 = TimeUtill.HourIs24();
		int time = mSceneAlarmClock.getHour();
		lastPosition = time;
		int minute = mSceneAlarmClock.getMinute();

		int initAMPM =  0;
		if(!is24) {
			// In 12-hour mode the half comes from the alarm time: 0 for AM, 1 for PM.
			initAMPM = TimeUtill.isAM(time, minute) ? 0 : 1;
		}
		// The half of the day comes from the alarm time (a half once kept under TAG for every exit
		// overrode it, so 9:00 showed as 9 PM).
		item = initAMPM;
		newItem = item;


		// In 12-hour mode the hour wheel shows 1..12 at rows 0..11. So hour 0 or 12 goes to row 11
		// (12), hour 9 to row 8 (9) and hour 15 to row 2 (3).
		int hour = time % 24;
		if(!is24) {
			if ((hour == 0 || hour == 12 || hour == 24)) {
				mHour.setCurrentItem(11);
			} else if(hour < 12){
				mHour.setCurrentItem(hour - 1);
			} else {
				mHour.setCurrentItem(hour - 13);
			}
		} else {
			// In 24-hour mode the wheel shows 0..23, so the row equals the hour.
			mHour.setCurrentItem(hour);
		}
		mHour.setTextSize(20);
		mHour.setCyclic(true);
		mHour.setOnItemSelectedListener(onHourItemSelectedListener);

		// The minute adapter starts at 0, so the row equals the minute.
		mMin.setCurrentItem(minute);
		mMin.setAdapter(new NumericWheelAdapter(0, 59));
		mMin.setTextSize(20);
		mMin.setCyclic(true);
		mMin.setOnItemSelectedListener(onMiniteItemSelectedListener);

		mAPM.setCurrentItem(item);
		mAPM.setAdapter(new NumericWheelAdapter(mAMPM, 0));
		mAPM.setTextSize(20);
		mAPM.setCyclic(false);
		mAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

		// The hour adapter is chosen here, after the row was set above; in 24-hour mode the AM/PM
		// wheel is hidden.
		if(is24) {
			mHour.setAdapter(new NumericWheelAdapter(0,23));
			mHour.setRate(1.25f);
			mMin.setRate(0.5f);
			mAPM.setVisibility(View.GONE);
		} else {
			mHour.setAdapter(new NumericWheelAdapter(1,12));
			mHour.setRate(1.5f);
			mMin.setRate(1.0f);
			mAPM.setRate(0.5f);
			mAPM.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the selected hour into startHour, turning a 12-hour value into 0..23 with newItem.
	 */
	private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {

			LogUtil.log(TAG + " onItemSelected index:" + index + ",newItem:" + newItem);
			mSceneAlarmClock.startHour = index;
			// For 12 the result depends on the half: 12 with newItem 0 gives 0, and 12 with
			// newItem 1 stays 12.
			if(!TimeUtill.HourIs24()) {
				// In PM, 12 is added unless the shown hour is 12. For example, hour 3 with newItem 1
				// gives startHour 15.
				if (newItem == 1 && index!=12) {
					mSceneAlarmClock.startHour = index+12;
				} else if (newItem == 0 && index == 12) {
					// 上午12点为0点（原来存成了中午12点）
					mSceneAlarmClock.startHour = 0;
				}
				lastPosition = index;
			}

		}
	};

	private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// The value goes straight into startMinute, 0..59.
			mSceneAlarmClock.startMinute = index;
		}
	};

	private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(int index) {
			// The AM/PM wheel gives 10000 for the AM entry. Every other value counts as PM.
			boolean isAm = index == 10000;
			setTime(isAm);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// super is skipped for the back key, so the default back handling is not started
				// and checkBeforeExit decides whether the screen closes.
				checkBeforeExit(true);
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.phone_edit_clock_music://铃声
				// Describes the current ringtone and volume for the picker, which gets them
				// together with the device type and scene id.
				Music music = new Music();
				music.musicType = Music.MusicType.ALARM;
				music.musicFrom = Music.MusicFrom.LOCAL;
				music.musicFromConfig = new Music.MusicFromConfigLocalOther((short) mSceneAlarmClock.getMusicSeqid());
				music.voloume = (byte) mSceneAlarmClock.getVolum();

				Intent intent = new Intent(mContext,SelectMusic2Activity.class);
				intent.putExtra("extra_device_type", mSceneAlarmClock.getDeviceType());
				intent.putExtra("music", music);
				intent.putExtra("sceneId", mSceneId);
				// Request code 1017 is matched in onActivityResult.
				startActivity4Result(intent, 1017);

				break;
			case R.id.phone_edit_clock_wake_up_time_range://智能时间范围
				showMenu();
				break;


		}
	}


	/**
	 * 铃声
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the picker (request 1017) updates the ringtone.
		if (resultCode == RESULT_OK && requestCode == 1017) {
			// SelectMusic2Activity中返回的音乐
			Music newmusic = (Music) data.getSerializableExtra("music");
			//设置闹钟音乐
			mSceneAlarmClock.setMusicSeqid(newmusic.musicFromConfig.id);

			mSceneAlarmClock.setVolum(newmusic.voloume);

			// This lookup uses the alarm's device type; when no entry is found the subtitle is
			// left empty.
			SleepMusic sleepMusic = GlobalInfo.getMusic(mSceneAlarmClock.getDeviceType(), (short) mSceneAlarmClock.getMusicSeqid());
			if (sleepMusic != null) {
				mSIMusic.setSubTitle(sleepMusic.name);
			} else {
				mSIMusic.setSubTitle("");
			}
		}
	}

	/**
	 * Shows a bottom dialog with a wheel of mAidingTimes. Confirm writes the chosen value to both
	 * the subtitle and smartOffset; cancel or touching outside leaves them unchanged.
	 */
	public void showMenu ()  {
		final CommonDialog			mdialog;
		mdialog = new CommonDialog(PhoneEditClockActivity.this, R.style.DateDialog, R.layout.dialog_time_frame_select,1f);
		Window window=mdialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.common_dialog_style);
		mdialog.setMethod(new CommonDialog.Method() {

			@Override
			public void setView(final CommonDialog dialog, View inflater) {

				View tvCancel = inflater.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_cancel);
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				View tvDetermine = inflater.findViewById(R.id.dialog_scene_sleephelper_phone_tv_operation_complete);
				tvDetermine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The wheel gives the minutes it shows (15, 20 or 30).
						mSITime.setSubTitle(mWv.getCurrentItem()+getString(R.string.minu_unit));
						dialog.dismiss();
						mSceneAlarmClock.smartOffset = mWv.getCurrentItem();
					}
				});
				mWv = (WheelView)inflater.findViewById(R.id.dialog_scene_sleephelper_phone_wv_time);


				//遍历时间选择器，并选择默认值
				for (int i = 0; i < mAidingTimes.length; i++) {
					if(mSceneAlarmClock.smartOffset == mAidingTimes[i]) {
						mWv.setCurrentItem(i);
					}
				}

				mWv.setType(4);
				mWv.setAdapter(new NumericWheelAdapter(mAidingTimes, 0));
				mWv.setLineSpacingMultiplier(2.5f);
				mWv.setType(4);
				mWv.setOnItemSelectedListener(new OnItemSelectedListener(){
					@Override
					public void onItemSelected(int index) {
					}
				});

			}


		});

		mdialog.setCanceledOnTouchOutside(true);
		mdialog.setCancelable(true);
		mdialog.show();
	}

	/**
	 * 退回时检测
	 * @param isBackKey	true:物理键退出；false：代表点击确定
	 */
	private void checkBeforeExit(boolean isBackKey){

		// Relies on SceneAlarmClock.equals to compare the edited alarm with the stored one.
		if(mInitSceneAlarmClock.equals(mSceneAlarmClock)){//闹钟信息没变化直接退出
			super.finish();
			return;
		}

		// Marked open only when something changed, so an unchanged alarm is left as stored.
		mSceneAlarmClock.setIsOpen(1);//设为开启

		// The back key goes through the handler to a save/no-save dialog.
		if(isBackKey){//物理返回键处理
			mHandler.sendEmptyMessage(MSG_SEND_SAVE_DIALOG);
		} else {//确定按钮保存
			// The device id is set to the user's id as text before any upload.
			mSceneAlarmClock.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
			// Without a network the retry dialog is shown instead of sending.
			if(NetUtils.getNetworkType(this)== NetUtils.NetworkType.NETTYPE_NONET){
				mHandler.sendEmptyMessage(MSG_SEND_BACK_DIALOG);
			} else {
				//保存闹钟
				showLoading(R.string.waiting);
				// The result comes back later as callback type 5002 in mCallback.
				mDeviceManager.alarmUpdate(mSceneAlarmClock);
			}
		}
	}

	/**
	 * 退出时保存失败，是否重试弹框
	 */
	private void showCheckDialogFalse() {
		// Retry dismisses the dialog and runs checkBeforeExit(false) again, which checks the
		// network once more and then either shows this dialog again or sends the update. The left
		// button leaves without saving.
		DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
			@Override
			public void rightButton(CommonDialog mdialog) {
				super.rightButton(mdialog);
				if (!isExist) {
					finish();
				}
				mdialog.dismiss();
				//重新保存
				checkBeforeExit(false);
			}

			@Override
			public void onConfirm() {

			}

			@Override
			public void leftButton(CommonDialog dialog) {
				super.leftButton(dialog);
				//返回上级页面
				PhoneEditClockActivity.super.finish();
			}
		});
	}

	/**
	 * 返回时校验弹框
	 */
	private void showCheckDialog() {
		// Save checks the network: with none it shows a nested retry dialog whose right button
		// only dismisses it, and otherwise it sends the update. The left button leaves without
		// saving.
		DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {


			@Override
			public void rightButton(CommonDialog mdialog) {
				super.rightButton(mdialog);
				//如果有网络则上传服务器保存，如果没有网络则弹出网络错误对话框
				mSceneAlarmClock.setDeviceId(String.valueOf(GlobalInfo.user.getUserId()));
				if (NetUtils.getNetworkType(PhoneEditClockActivity.this) == NetUtils.NetworkType.NETTYPE_NONET) {
					DialogUtil.showSaveAndNetDialog(PhoneEditClockActivity.this, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
						@Override
						public void onConfirm() {

						}

						@Override
						public void rightButton(CommonDialog mdialog) {
							super.rightButton(mdialog);
							if (!isExist) {
								finish();
							}
							mdialog.dismiss();
						}

						@Override
						public void leftButton(CommonDialog dialog) {
							super.leftButton(dialog);
							//返回上级页面
							PhoneEditClockActivity.super.finish();
						}
					});

				} else {
					mDeviceManager.alarmUpdate(mSceneAlarmClock);
					showLoading(R.string.waiting);
				}


			}

			@Override
			public void onConfirm() {

			}

			@Override
			public void leftButton(CommonDialog dialog) {
				super.leftButton(dialog);
				//返回上级页面
				PhoneEditClockActivity.super.finish();
			}
		});
	}



	/**
	 * Created as a field of the activity, so its messages run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case MSG_SAVE_SUCCESS:
					hideLoading();
					//更新数据
					mInitSceneAlarmClock.copy(mSceneAlarmClock);
					// The first successful save shows the tips, whose buttons close the screen;
					// later saves close it at once.
					if(!noticeTips) {
						noticeTips = true;
						showTips(PhoneEditClockActivity.this);
					} else {
						finish();
					}
					break;
				case MSG_SAVE_FAIL:

					// Skips the failure handling when the activity is no longer alive.
					if(!ActivityUtil.isActivityAlive(PhoneEditClockActivity.this)) {//只在前台时做处理
						return;
					}

					hideLoading();
					//保存失败
					Toast.makeText(PhoneEditClockActivity.this, getString(R.string.failed_save_try_again), Toast.LENGTH_SHORT).show();
					//返回上级页面
					PhoneEditClockActivity.super.finish();
					break;
				case MSG_SEND_SAVE_DIALOG://提示保存
					// Set before the dialog shows, so its retry buttons skip finish.
					isExist = true;
					showCheckDialog();
					break;
				case MSG_SEND_BACK_DIALOG://保存失败
					isExist = true;
					showCheckDialogFalse();
					break;
			}
		}
	};

	@Override
	public void onCheckChanged(SlipButton sb, boolean isCheck) {
		switch (sb.getId()) {

			case R.id.sb_wake_up_later://稍后再响
				mSceneAlarmClock.setLazy(isCheck ? 9 : 0);//9为稍后再响铃
				break;

			case R.id.sb_wake_up_smart_awake://智能唤醒
				mSceneAlarmClock.setSmartFlag(isCheck ? 1 : 0);
				// The offset row is shown only while smart wake-up is on.
				mSITime.setVisibility(!isCheck?View.GONE:View.VISIBLE);
				break;
		}

	}

	private BaseCallback mCallback = new BaseCallback() {
		@Override
		public void onStateChange(IDeviceManager imanager, String deviceId, CONNECTION_STATE state) {
		}

		@Override
		public void onDataCallback(CallbackData cd) {

			// Ignores results that arrive after the activity has gone.
			if(!ActivityUtil.isActivityAlive(PhoneEditClockActivity.this)) {
				return;
			}

			//设置闹钟回调
			if (cd.getType() == 5002) {
				hideLoading();
				if (cd.isSuccess()) {
					// Marks the phone alarm as valid and sets mStart only when the scene status is
					// on.
					if(GlobalInfo.getSceneStatus()) {
						GlobalInfo.setPhoneAlarmValid(true);
						GlobalInfo.mStart = true;
					}
					mHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);

				} else {//保存失败
					// A failed save goes to the retry dialog, not to MSG_SAVE_FAIL.
					mHandler.sendEmptyMessage(MSG_SEND_BACK_DIALOG);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		mDeviceManager.unRegistCallBack(mCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides any loading view still showing.
		hideLoading();
	}

	/**
	 * Moves startHour between halves when AM/PM changes and records the choice in newItem. Noon
	 * (12) becomes 0 (12 AM) when switching to AM.
	 */
	private void setTime(boolean isAM) {

		if (!isAM) {
			// Going to PM adds 12 to hours below 12 (9 becomes 21, 0 becomes 12); going to AM
			// takes 12 from hours above 12 (21 becomes 9).
			if(mSceneAlarmClock.startHour< 12) {
				mSceneAlarmClock.startHour = mSceneAlarmClock.startHour + 12;
			}
			newItem = 1;
		} else {
			if(mSceneAlarmClock.startHour>12) {
				mSceneAlarmClock.startHour = mSceneAlarmClock.startHour - 12;
			} else if (mSceneAlarmClock.startHour == 12) {
				mSceneAlarmClock.startHour = 0;
			}
			newItem = 0;
		}
	}



	/**
	 * Loads the alarm music list for one device type, from the shared cache or from the server,
	 * and then refreshes the ringtone subtitle.
	 */
	class GetMusicListTask extends AsyncTask<Void,Void,List<SleepMusic>>{

		private short deviceType;

		GetMusicListTask(short deviceType){
			this.deviceType = deviceType;
		}

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected List<SleepMusic> doInBackground(Void... params) {
			List<SleepMusic> list;
			// A cached list for this device type is returned without a network call.
			if(SelectMusic2Activity.cachesList.containsKey(deviceType)){//使用缓存
				list = SelectMusic2Activity.cachesList.get(deviceType);
				return list;
			}

			String language = Locale.getDefault().getLanguage();
			// The saved version is kept per device type and language and defaults to 0.
			long currentVersion = SPUtils.get("musicVersion" + "_" + deviceType + "_" + language, Long.valueOf(0)).longValue();
			HashMap<String,Object> params2 = new HashMap<>();
			params2.put("musicVersion",currentVersion);
			params2.put("deviceType",deviceType);
			String musicList = NetUtils.post(WebUrlConfig.URL_MUSIC_LIST, params2);
			LogUtil.saveLog("music_" + deviceType, musicList);

			list =  JsonParser.parseMusic(Music.MusicType.ALARM,musicList);
			LogUtil.log(TAG + " download music size1:" + ((list == null)? -1 : list.size()));
			// Only a non-empty list updates the saved version and JSON. The version comes from
			// data.musicVersion; if parsing fails, the local version is saved again.
			if(list!=null && list.size()>0){
				try {
					JSONObject json = new JSONObject(musicList);
					JSONObject data = json.optJSONObject("data");
					currentVersion = data.optLong("musicVersion");//获取服务器版本
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//保存json
				SPUtils.save("musicVersion" + "_" + deviceType + "_" + language, currentVersion);//保存服务器版本
				SPUtils.save("music" + "_" + deviceType + "_" + language, musicList);
			}

			// A null list is not cached, so the next run asks the server again, while an empty
			// list is cached.
			if(list!=null) {
				SelectMusic2Activity.cachesList.put(deviceType, list);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SleepMusic> s) {
			hideLoading();
			// Device type -1 is used for the lookup. If the music is not found, the phone alarm's
			// default name is shown, as in initView.
			SleepMusic sleepMusic = GlobalInfo.getMusic((short) -1, (short) mSceneAlarmClock.getMusicSeqid());
			if (sleepMusic != null) {
				mSIMusic.setSubTitle(sleepMusic.name);
			} else {
				mSIMusic.setSubTitle(getString(R.string.default_phone_alarm_music_name));
			}
		}
	}

}
