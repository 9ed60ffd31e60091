/*
 * Lets the user switch a device's clock sleep-aid on or off and pick its start and end times on
 * hour, minute and AM/PM wheels, then sends the setting to the device and hands it back to the
 * caller. Edits go to a clone of the device's NoxClockSleep. The wheel listeners update
 * sHour/sMinute/eHour/eMinute for whichever row CURRENT_TIME marks, and the text setters copy
 * those values into the clone. Saving goes through the Nox manager: if the device is not connected
 * it connects first, and the state callback re-posts the save through mHandler. A successful reply
 * stores the clone on the device and in shared preferences, then finishes with the clone as the
 * result; failures show a connect-fail dialog.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxClockSleep;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;

import java.util.Calendar;

/***************************************************
 * 闹钟助眠设置
 **************************************************/
public class ClockSleepActivity extends BaseActivity {
    
    private RelativeLayout mRlWheelView;
    private View startTimeView ;
    private View endTimeView;
    private LinearLayout layout_time;
    /**
     * 是否设置安睡提醒
     */
    private SlipButton clock_sleep_switch;
    /**
     * 闹钟助眠功能介绍
     */
    private TextView tv_clock_sleep_tips;
    /**
     * 开始时间
     */
    private TextView tvStartTime;
    /**
     * 结束时间
     */
    private TextView tvEndTime;
    private TextView tvTips;
    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvAPM;
    /**
     * 用于显示数字在WheelView中
     */
    private String[] minuteItems = new String[60];//分钟
    private String[] hourItems;//小时
    /**
     * START_TIME and END_TIME pick which hour/minute pair the wheels edit; CURRENT_TIME and
     * selectTime hold one of these two values.
     */
    private static final int START_TIME = 0;
    private static final int END_TIME = 1;
    /**
     * initData sizes hourData to 24 or 12 entries by the system clock format; minData is only
     * allocated, with 60 slots.
     */
    int[] hourData;
    int[] minData;
    private int selectTime = START_TIME;//设置的开始结束时间状态

    /**
     * Nox安睡提醒数据
     */
    Nox nox;
    /**
     * 本界面需要修改的对象
     */
    NoxClockSleep noxClockSleep;
    /**
     * 判断是否是连接保存的
     */
    private boolean mConnectSaveClockSleep;
    private String mDeviceId;//设备的id
    private short deviceType;//设备的类型
    private Device mDevice;//返回设备的详细信息
    private INoxManager mNoxManager; //设备管理

    /**
     * Hours are kept in 24-hour form whatever the display mode; the 12-hour text and wheel
     * positions are derived from them when shown.
     */
    private byte sHour, sMinute, eHour, eMinute;
    /**
     * 0为上午，1为下午
     */
    private byte sapm, eapm;
    /**
     * 24:00或12:00
     */
    private boolean is24;
    /**
     * 记录上次时间所有的item
     */
    private int lastPosition;
    /**
     * 0表示00:00 - 12:00;1表示12:00 - 24:00
     */
    int newStartItem;
    /**
     * Mirrors newStartItem for the end time; setNewItem recomputes both from the current hour
     * before any 12-hour conversion.
     */
    int newEndItem;
    /**
     * Toggling writes the flag into the clone at once and shows or hides the wheels and both time
     * rows together; the device only gets the flag when the setting is saved.
     */
    private SlipButton.OnCheckChangedListener checkChangedListenerImpl = new SlipButton.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(SlipButton sb, boolean CheckState) {
            noxClockSleep.isClockSleep = CheckState;
            if(CheckState){
                noxClockSleep.isClockSleep = true;
                mRlWheelView.setVisibility(View.VISIBLE);
                startTimeView.setVisibility(View.VISIBLE);
                endTimeView.setVisibility(View.VISIBLE);
            }else{
                noxClockSleep.isClockSleep = false;
                mRlWheelView.setVisibility(View.GONE);
                startTimeView.setVisibility(View.GONE);
                endTimeView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * checkBeforeExit flips this flag; while it is false, the next call only hides the loading
     * indicator and re-arms the flag, so a second back press during a pending save does not start
     * another one.
     */
    private boolean SaveInfos = true;//避免多次按返回键保存

    // 保存安睡提醒的标志
    public static final int MSG_TYPE_SAVE_CLOCK_SLEEP = 17;
    public static final int MSG_TYPE_SAVE_CLOCK_SLEEP_FAIL = 18;

    /**
     * The no-argument Handler runs on the thread that creates the activity, so the saves and fail
     * dialogs posted from mCallback run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the same connect-fail dialog as a failed save; it reads mDevice, so
                // mDevice must be set by then.
                case 11:
                    hideLoading();
                    DialogUtil.showConnectFailDialg(mDevice.deviceType,ClockSleepActivity.this);

                    break;
                // Posted by onStateChange once a connect started for saving succeeds, so the save
                // is retried on the now connected device.
                case MSG_TYPE_SAVE_CLOCK_SLEEP:
                    saveClockSleep();
                    break;
                case MSG_TYPE_SAVE_CLOCK_SLEEP_FAIL:
                    hideLoading();
                    DialogUtil.showConnectFailDialg(mDevice.deviceType,ClockSleepActivity.this);
                    break;
            }
        }
    };

    /**
     * Registered with the manager under TAG in initManager; it acts only when a save is pending
     * (mConnectSaveClockSleep) or a reply arrives for this screen.
     */
    private BaseCallback mCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager deviceMager, String deviceId,
                CONNECTION_STATE state) {
            LogUtil.e(TAG,"onStateChange============ state = "+state);
            // 连接成功
            if (state == CONNECTION_STATE.CONNECTED) {
                // The flag is cleared before posting, so a later state change triggers neither a
                // second save nor a second failure dialog.
                if (mConnectSaveClockSleep) {
                    mConnectSaveClockSleep = false;
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_TYPE_SAVE_CLOCK_SLEEP));
                }
            }
            // 连接失败
            if (state == CONNECTION_STATE.DISCONNECT) {
                // 连接断开
                if (mConnectSaveClockSleep) {
                    mConnectSaveClockSleep = false;
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_TYPE_SAVE_CLOCK_SLEEP_FAIL));
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {
            // Callbacks whose sender is not this screen's TAG are ignored.
            if (callbackData.getSender() != TAG) {
                return;
            }
            // Only type 806 replies are handled here; other types from this sender are dropped.
            if (callbackData.getType() == 806) {
                LogUtil.e(TAG,"=========REQUEST_SET_CLOCK_SLEEP========= callbackData = "+callbackData);
                if (callbackData.isSuccess()) {
                    // The success path touches views and finishes the activity, so it is moved to
                    // the UI thread.
                    ClockSleepActivity.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // 保存到数据
                            nox.noxClockSleep = noxClockSleep;
                            // The edited clone replaces the device's stored setting and is also
                            // written as JSON under the key "clocksleep"; commit writes
                            // synchronously before the screen closes.
                            SleepaceApplication.getInstance().mSp.edit()
                                    .putString("clocksleep", JsonParser.getNoxClockSleepJson(nox.noxClockSleep))
                                    .commit();
                            hideLoading();
                            goBack();
                        }
                    });
                } else {
                    mHandler.sendMessage(mHandler
                            .obtainMessage(MSG_TYPE_SAVE_CLOCK_SLEEP_FAIL));
                }
            }
        }
    };
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view bindings made by ButterKnife.inject in init.
        ButterKnife.reset(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The header's left button behaves like the back key; the right button saves directly
    	// without the modify check.
    	mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
			
			@Override
			public void onLeftClick(View view) {
				checkBeforeExit(true);
			}
		});
		mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
			
			@Override
			public void onRightClick(View view) {
				saveClockSleep();
			}
		});
		mHeaderView.setRightTextColor(getResources().getColor(R.color.COLOR_5));
		setRightSaveFunction();
    }
    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initData and findView run before initUI, which reads the views and the
        // device and fills the wheels.
        setContentView(R.layout.activity_clock_sleep);
        ButterKnife.inject(this);
        initData();
        findView();
        initListener();
        initUI();

    }
    private void initData() {
        if (TimeUtill.HourIs24()) {
            hourData = new int[24];
            for (int i = 0; i < hourData.length; i++) {
                hourData[i] = i;
            }
        } else {
            hourData = new int[12];
            for (int i = 1; i < hourData.length; i++) {
                hourData[i] = i;
            }
        }
        minData = new int[60];

    }

    public void findView() {
    	startTimeView = findViewById(R.id.layout_start_time);
        endTimeView = findViewById(R.id.layout_end_time);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);

        clock_sleep_switch = (SlipButton)findViewById(R.id.clock_sleep_switch);

        tv_clock_sleep_tips = (TextView)findViewById(R.id.tv_clock_sleep_tips);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvTips = (TextView) findViewById(R.id.tv_tips_set_sleep_time);
        wvHour = (WheelView) findViewById(R.id.hour);
        wvMinute = (WheelView) findViewById(R.id.minute);
        wvAPM = (WheelView) findViewById(R.id.apm);
        mRlWheelView = (RelativeLayout) findViewById(R.id.body);

        
        // The hour wheel range follows the system format, 1..12 or 0..23; setWheelViewText
        // subtracts 1 in 12-hour mode to match.
        if (!TimeUtill.HourIs24()) {
            // 12小时制
            wvHour.setAdapter(new NumericWheelAdapter(1, 12));
        } else {
            // 24小时制
            wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        }
        
        // The start row starts highlighted because CURRENT_TIME begins at START_TIME, so the
        // wheels first edit the start time.
        startTimeView.setBackgroundResource(R.color.COLOR_9);
    }

    public void initListener() {
        // Both time rows route to onClick, which chooses which time the wheels edit.
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        
        clock_sleep_switch.SetOnChangedListener(checkChangedListenerImpl);
    }

    public void initUI() {
        // The device type comes from the intent and defaults to 2; the device id, device details
        // and Nox object are all looked up from the user by this type.
        deviceType = (short)getIntent().getIntExtra("deviceType", 2);
        mDeviceId = GlobalInfo.user.getDevice(deviceType).deviceId;
        mDevice = SceneUtils.getDevice(mDeviceId);
        // Must run after mDevice is set, because the manager is chosen from it.
        initManager();
        nox = (Nox) GlobalInfo.user.getDevice(deviceType);
        // Working on a clone keeps nox.noxClockSleep as the saved baseline that isModify compares
        // against and that the "don't save" choice restores.
        try {
            noxClockSleep = nox.noxClockSleep.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        sHour = noxClockSleep.startHour;
        sMinute = noxClockSleep.startMinute;
        eHour = noxClockSleep.endHour;
        eMinute = noxClockSleep.endMinute;

        // 0 marks AM and 1 marks PM, as decided by TimeUtill.isAM.
        sapm = (byte)(TimeUtill.isAM(sHour, sMinute) ? 0 : 1);
        eapm = (byte)(TimeUtill.isAM(eHour, eMinute) ? 0 : 1);
        if(noxClockSleep.isClockSleep){
            clock_sleep_switch.setChecked(true);
            mRlWheelView.setVisibility(View.VISIBLE);
            startTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
        }else{
            clock_sleep_switch.setChecked(false);
            mRlWheelView.setVisibility(View.GONE);
            startTimeView.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
        }
        
        mHeaderView.setTitle(getString(R.string.clock_sleep));
        mHeaderView.setRightViewVisible(true);
        
        //时间的初始化
        if (TimeUtill.HourIs24()) {
            hourItems = new String[24];
        } else {
            hourItems = new String[12];
        }
        // One loop over 60 fills every minute label 00..59 with DF_2, plus the first 24 or 12 hour
        // labels: 00..23 in 24-hour mode, shifted by one to 01..12 in 12-hour mode.
        for (int i = 0; i < minuteItems.length; i++) {
            if(hourItems.length == 24){
                if (i < hourItems.length) {
                    hourItems[i] = StringUtil.DF_2.format(i);
                }
            }else{
                if (i < hourItems.length) {
                    hourItems[i] = StringUtil.DF_2.format(i + 1);
                }
            }
            minuteItems[i] = StringUtil.DF_2.format(i);
        }

        // The wheels are configured before they are positioned; the two text setters also write
        // the loaded times back into the clone, and the wheels start on the start time.
        initWheelView();
        setStartTimeText();
        setEndTimeText();
        setWheelViewText(sHour, sMinute);

    }

    private void initManager() {
        // If no manager is returned, no callback is registered.
        mNoxManager = (INoxManager)DeviceManager.getManager(this, mDevice);
        if (mNoxManager != null) {
            mNoxManager.registCallBack(mCallback, TAG);
        }
    }

    /**
     * 是否修改了各项参数
     * 
     * @return
     */
    private boolean isModify() {
        // Compares the edited clone with the stored setting; a null clone, such as after a failed
        // clone, counts as unchanged.
        if (noxClockSleep != null) {
            return !noxClockSleep.isSame(noxClockSleep, nox.noxClockSleep);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
    	// CURRENT_TIME changes on every click, but the wheels are repositioned only when the row
    	// is not already tagged "checked". The tag and the highlight then move to the clicked row,
    	// and the wheels load that row's hour and minute.
    	if(v == startTimeView){
    		CURRENT_TIME = START_TIME;
    		if(v.getTag() == null){
    			v.setTag("checked");
    			endTimeView.setTag(null);
    			v.setBackgroundResource(R.color.COLOR_9);
    			endTimeView.setBackgroundResource(R.color.COLOR_5);
    			selectTime = START_TIME;
    			setWheelViewText(sHour, sMinute);
    		}
    		
    	}else if(v == endTimeView){
    		CURRENT_TIME = END_TIME;
    		if(v.getTag() == null){
    			v.setTag("checked");
    			startTimeView.setTag(null);
    			v.setBackgroundResource(R.color.COLOR_9);
    			startTimeView.setBackgroundResource(R.color.COLOR_5);
    			selectTime = END_TIME;
    			setWheelViewText(eHour, eMinute);
    		}
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is not passed to super, so leaving by back always goes through
            // checkBeforeExit.
            checkBeforeExit(true);
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // The result carries noxClockSleep: the edited clone after a save, or the stored setting
        // when the user chose not to save.
        Intent intent = new Intent();
        intent.putExtra("extra_nox_clock_sleep", noxClockSleep);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setStartTimeText() {
        // In 12-hour mode the hour goes through getHour12 and the suffix follows sHour < 12; for
        // example, sHour 15 gets the PM string.
        if (TimeUtill.HourIs24()) {
            tvStartTime.setText(StringUtil.DF_2.format(sHour)
                    + ":" + StringUtil.DF_2.format(sMinute));
        } else {
            tvStartTime
                    .setText(StringUtil.DF_2.format(TimeUtill.getHour12(sHour))
                            + ":" + StringUtil.DF_2.format(sMinute)
                            + getString((sHour < 12 ? R.string.am : R.string.pm)));
        }
        // Each refresh also writes the start time into the clone, so the clone always matches what
        // is shown.
        noxClockSleep.startHour = sHour;
        noxClockSleep.startMinute = sMinute;
    }

    private void setEndTimeText() {
        if (TimeUtill.HourIs24()) {
            tvEndTime.setText(StringUtil.DF_2.format(eHour)
                    + ":" + StringUtil.DF_2.format(eMinute));
        } else {
            tvEndTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(eHour)) + ":"
                    + StringUtil.DF_2.format(eMinute)
                    + getString((eHour < 12 ? R.string.am : R.string.pm)));
        }
        // Same for the end time: the clone is kept in step with the displayed end time.
        noxClockSleep.endHour = eHour;
        noxClockSleep.endMinute = eMinute;
    }

    /**
     * 设置每次显示底部滚轮时h,min,apm的值,并显示在滚轮上
     * 
     * @param hour
     * @param minute
     */
    private void setWheelViewText(int hour, int minute) {
        // AM/PM is taken from the full 24-hour value: 0 for AM, 1 for PM.
        int apm = TimeUtill.isAM(hour, minute) ? 0 : 1;
        
        if(TimeUtill.HourIs24()){
            //24小时制
            wvAPM.setVisibility(View.GONE);
            wvHour.setCurrentItem(hour);
        }else{
            //12小时制
            wvAPM.setVisibility(View.VISIBLE);
            // Calendar turns the 24-hour value into its 12-hour HOUR field; HOUR_OF_DAY is set
            // after AM_PM, so the hour of day decides. The wheel item is one less because the
            // 12-hour wheel starts at 1; for example, hour 15 gives HOUR 3 and item 2.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.AM_PM, apm);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            int realhour = calendar.get(Calendar.HOUR);
            wvHour.setCurrentItem(realhour - 1);
        }

        // The AM/PM wheel is positioned even in 24-hour mode, where it is hidden.
        if (apm == 0) {
            wvAPM.setCurrentItem(0);
        } else {
            wvAPM.setCurrentItem(1);
        }
        wvMinute.setCurrentItem(minute);
    }

    private void checkBeforeExit(boolean needDialog) {
        // moveToTarget runs first, so the last wheel positions are written into the times and the
        // clone before isModify compares them.
        showLoading(R.string.waiting);
        moveToTarget();
        LogUtil.e(TAG,"=========checkBeforeExit======= mNoxManager:"+mNoxManager);
        // Locks on the manager object, or on this screen if no manager was created in initManager.
        synchronized (mNoxManager != null ? mNoxManager : this) {
            if (SaveInfos) {
                SaveInfos = false;
                // Unchanged settings leave at once; changed ones ask whether to save, unless
                // needDialog is false, in which case they are saved directly. Both callers here
                // pass true.
                if (isModify()) {

                    if (needDialog) {
                        DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save),
                                getString(R.string.no_save),
                                getString(R.string.save),
                                new DialogUtil.AlertDialogListener(){
                            @Override
                            public void leftButton(CommonDialog dialog) {
                            	super.leftButton(dialog);
                                dialog.dismiss();
                                // Discarding points noxClockSleep back at the stored setting, so
                                // goBack returns the unchanged value.
                                noxClockSleep = nox.noxClockSleep;
                                goBack();
                            }
                            @Override
                            public void rightButton(CommonDialog dialog) {
                            	super.rightButton(dialog);
                                dialog.dismiss();
                                saveClockSleep();
                            	
                            }
                            @Override
                            public void onConfirm() {
                            }
                        });
                    } else {
                        saveClockSleep();
                    }

                } else {
                    hideLoading();
                    goBack();
                }

            } else {
                // This branch runs on a call made while the previous one is still pending: it
                // hides the indicator and re-arms the flag for the next press.
                hideLoading();
                SaveInfos = true;
            }
        }
    }

    private void saveClockSleep() {
        // Without a network, the dialog offers leaving without saving or retrying; a retry calls
        // this method again and shows the dialog again while still offline.
        if (!NetUtils.isNetworkConnected(mContext)) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter),
                    getString(R.string.try_next_time),
                    getString(R.string.retry),
                    new DialogUtil.AlertDialogListener(){
                        @Override
                        public void leftButton(CommonDialog dialog) {
                        	super.leftButton(dialog);
                            goBack();
                        }
                        @Override
                        public void rightButton(CommonDialog dialog) {
                        	super.rightButton(dialog);
                            saveClockSleep();
                        }
                        
                        @Override
                        public void onConfirm() {

                        }
                    });
            return;
        }
        if (mNoxManager != null) {
            // When connected, it sends the enable flag (1 on, 0 off) and the 24-hour start and end
            // times with a fixed type argument of 2; the reply arrives in
            // mCallback.onDataCallback.
            if (mNoxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                (( NoxManager )mNoxManager).clockSleepSet(mDeviceId, (short) 2, 
                        (byte)(noxClockSleep.isClockSleep ? 1 : 0),
                        noxClockSleep.startHour,
                        noxClockSleep.startMinute, noxClockSleep.endHour,
                        noxClockSleep.endMinute);
            } else {
                // When not connected, it starts connecting and marks the save as pending;
                // onStateChange then posts the save on connect or the fail message on disconnect.
                mNoxManager.connectDevice();
                mConnectSaveClockSleep = true;
            }
        }
        // The loading indicator stays up until the success or failure path hides it.
        showLoading(R.string.waiting);
    }

    private void initWheelView() {
        int[] apm = SleepaceApplication.getAPM();
        
        // is24 caches the clock format that moveToTarget and setHourTime read later.
        is24 = TimeUtill.HourIs24();
        
        wvHour.setTextSize(20.0f);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);
       
        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20.0f);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);
        
        // The AM/PM wheel is built from SleepaceApplication.getAPM() and does not wrap, unlike the
        // cyclic hour and minute wheels.
        wvAPM.setAdapter(new NumericWheelAdapter(apm, 0));
        wvAPM.setTextSize(20.0f);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

        // Scroll rates differ by mode; the AM/PM wheel is hidden in 24-hour mode.
        if (is24) {
            wvHour.setRate(1.25f);
            wvMinute.setRate(0.5f);
            wvAPM.setVisibility(View.GONE);
        } else {
            wvHour.setRate(1.5f);
            wvMinute.setRate(1);
            wvAPM.setRate(0.5f);
            wvAPM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存时调用,这样确保能保存最后设置的参数
     */
    private void moveToTarget() {
        // Each wheel is snapped to its init position and its listener is called by hand with that
        // position, so the value the user left is written into the times even if no selection
        // event fired.
        if (wvMinute != null) {
            wvMinute.setCurrentItem(wvMinute.getInitPosition());
            onMiniteItemSelectedListener.onItemSelected(wvMinute
                    .getInitPosition());
            wvMinute.clearAnimation();
        }

        if (wvHour != null) {
            wvHour.clearAnimation();
            if (is24) {
                wvHour.setCurrentItem(wvHour.getInitPosition());
            } else {
                // In 12-hour mode the position is kept as is; the listener gets the shown value.
                wvHour.setCurrentItem(wvHour.getInitPosition());
            }
            // The hour listener receives the item the wheel holds after the snap.
            onHourItemSelectedListener.onItemSelected(wvHour.getCurrentItem());
        }

        // AM/PM is committed only in 12-hour mode; position 0 means AM, and any other position is
        // set to item 1.
        if (wvAPM != null && !is24) {
            if (wvAPM.getInitPosition() == 0) {
                wvAPM.setCurrentItem(0);
            } else {
                wvAPM.setCurrentItem(1);
            }
            onAmPmItemSelectedListener.onItemSelected(wvAPM.getInitPosition());
            wvAPM.clearAnimation();
        }
    }

    /**
     * Chooses which time every wheel listener edits; onClick switches it.
     */
    private int CURRENT_TIME = START_TIME;
    /**
     * Each listener forwards the selected index together with CURRENT_TIME, so one set of wheels
     * serves both rows.
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setHourTime(CURRENT_TIME, index);
        }
    };

    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setMinuteTime(CURRENT_TIME, index);
        }
    };

    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            setAPMTime(CURRENT_TIME, index);
        }
    };

    /**
     * 设置滚轮时间
     * 
     * @param time
     * @param hour
     */
    private void setHourTime(int time, int hour) {
        // setNewItem first records whether the current hour is in the AM (0) or PM (1) half, so
        // the new wheel value keeps that half of the day.
        setNewItem(time);
        if (time== START_TIME) { // start
            if (is24) {
                sHour = (byte)hour;
            } else {
                // For a 12-hour start time, PM adds 12 except to 12, and AM turns 12 into 0. For
                // example, PM with 3 gives 15, PM with 12 stays 12, and AM with 12 gives 0; the
                // modulo keeps the result in 0..23.
                if (newStartItem == 1) {// 下午
                    if (hour == 12) {
                        sHour = (byte)hour;
                    } else {
                        sHour = (byte)(hour + 12);
                    }
                }
                if (newStartItem == 0) {// 上午
                    if (hour == 12) {
                        // 12点为0
                        sHour = 0;
                    } else {
                        sHour = (byte)hour;
                    }
                }
                sHour = (byte)(sHour % 24);
                lastPosition = hour;
            }
            setStartTimeText();
        } else if ( time== END_TIME) {// end
            if (is24) {
                eHour = (byte)hour;
            } else {
                // The end hour is converted by TimeUtill.getHour24, with newEndItem as the half of
                // the day.
                eHour= TimeUtill.getHour24(hour, eMinute, newEndItem);
                lastPosition = hour;
            }
            setEndTimeText();
        }

    }

    /**
     * 设置滚轮分钟
     * 
     * @param time
     * @param min
     */
    private void setMinuteTime(int time, int min) {
        // Minutes are stored as given; the text setter then writes them into the clone.
        if (time == START_TIME) {
            if (sMinute != min) {
                sMinute = (byte)min;
            }
            setStartTimeText();
        } else if (time == END_TIME) {
            if (eMinute != min) {
                eMinute = (byte)min;
            }
            setEndTimeText();
        }
    }

    /**
     * 设置是上午还是下午
     * 
     * @param time
     * @param index
     */
    private void setAPMTime(int time, int index) {
        setNewItem(time);
        // An index of 0 or 10000 counts as AM; any other index counts as PM.
        boolean isAM = (index == 10000 ? true : (index == 0 ? true : false));
        setTime(CURRENT_TIME, isAM);
    }

    /**
     * serNumicWheelView改变时,为了设置新值时,旧值不干扰数据判断,旧值必须一直置于最新的状态
     * 
     * @param time
     */
    private void setNewItem(int time) {
        if (time == START_TIME) {
            // The condition reduces to sHour < 12: hours 0..11 give 0 and 12..23 give 1, so 12
            // gives 1.
            if (sHour <= 12 && sHour != 12) {
                newStartItem = 0;
            } else {
                newStartItem = 1;
            }
        } else if (time == END_TIME) {
            if (eHour <= 12 && eHour != 12) {
                newEndItem = 0;
            } else {
                newEndItem = 1;
            }
        }
    }

    /**
     * 设置AM/PM时用到
     * 
     * @param time
     * @param isAM
     */
    private void setTime(int time, boolean isAM) {
        if (time == START_TIME) {
            // PM adds 12 to a morning hour (9 becomes 21) and keeps 12..23 as they are; AM
            // subtracts 12 from 13..23 (21 becomes 9) and turns 12 into 0. The half-of-day flag is
            // set to match.
            if (!isAM) {// PM
                if (sHour < 12) {
                    sHour += 12;
                }
                newStartItem = 1;
            } else {// AM
                if (sHour > 12) {
                    sHour -= 12;
                } else if (sHour == 12) {
                    sHour = 0;
                }
                newStartItem = 0;
            }
            setStartTimeText();
        } else if (time == END_TIME) {
            // The end time follows the same rules: PM lifts eHour 0..11 by 12, and AM lowers
            // 13..23 by 12 and maps 12 to 0.
            if (!isAM) {// PM
                if (eHour < 12) {
                    eHour += 12;
                }
                newEndItem = 1;
            } else {// AM
                if (eHour > 12) {
                    eHour -= 12;
                } else if (eHour == 12) {
                    eHour = 0;
                }
                newEndItem = 0;
            }
            setEndTimeText();
        }
    }
}
