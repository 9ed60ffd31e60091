/*
 * Lets the user pick the start and end of the automatic monitoring window for a device and writes
 * that window to the device. It loads the locally stored window at once, then replaces it with the
 * server copy once GetSleepTimeSettingTask finishes. One set of hour, minute and AM/PM wheels
 * edits whichever row, start or end, was last tapped. The listeners copy wheel positions into the
 * sHour/sMinute/eHour/eMinute fields. Saving runs moveToTarget, isModify and saveConfig, then
 * connects, checks the line or sends the clock through the device manager. The shared callBack
 * reacts to the replies using two pending flags, and a success ends in SuccessDialog and goBack.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneConfigMilky;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.BitmapFillet;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DensityUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自动监测设置开始监测和结束监测时间
 */

public class SleepTimeActivity extends BaseNetActivity {

    /**
     * START_TIME and END_TIME are the only values CURRENT_TIME and the index parameters take.
     * Every setter branches on them to decide whether the start fields or the end fields change.
     */
    private static final int START_TIME = 0;
    private static final int END_TIME = 1;

    /**
     * 开始监测时间
     */
    private View startTimeView;
    /**
     * 结束监测时间
     */
    private View endTimeView;
    /**
     * 开始时间
     */
    private TextView tvStartTime;
    /**
     * 结束时间
     */
    private TextView tvEndTime;
    /**
     * 保存按钮
     */
    private Button btSave;
    /**
     * 提示信息
     */
    private TextView tv_tips_set_sleep_time;
    /**
     * 开始时间和结束时间的滚动视图
     */

    private WheelView wvHour;
    private WheelView wvMinute;
    private WheelView wvAPM;

    /**
     * Hold two-character labels filled in initUI. minuteItems is always 60 long and its length
     * drives the fill loop for both arrays.
     */
    private String[] hourItems;
    private String[] minuteItems = new String[60];


    /**
     * sHour and eHour hold 24-hour values, kept to 0..23 by the conversion code below, and minutes
     * are 0..59. These fields are both shown and sent. sapm and eapm are 0 for AM and 1 for PM and
     * are assigned only in initView.
     */
    private int sHour, sMinute, eHour, eMinute, sapm, eapm;
    /**
     * Baseline taken in initView from the clock that was loaded. isModify compares against it, so
     * a reload from the server also resets what counts as unchanged.
     */
    private int initSHour, initSMinute, initEHour, initEMinute, initSapm, initEapm;

    /**
     * Cached in initWheelView and read by setHour, setHourTime and moveToTarget. The text and
     * wheel helpers query TimeUtill.HourIs24() directly instead.
     */
    private boolean is24;

    /**
     * Value of the "extra_from" intent extra. isFromBindDevice compares it with
     * SetSleepTimeActivity's simple name to choose the bind-flow exit.
     */
    private String from;
    private Device device;
    /**
     * Chosen once in initManager. It may be the user's Nox1 manager rather than the manager of the
     * device passed in.
     */
    private IMonitorManager deviceManager;

    //0：开始，1：结束
    private int selectTime = 0, CURRENT_TIME = 0;

    /**
     * Opened in initData under SP_FOR_FIRST_TIME_NAME. isFirstTime reads SP_FOR_FIRST_TIME_KEY
     * with a default of true.
     */
    private SharedPreferences sharedPreferencesForFirstTime;
    public static final String SP_FOR_FIRST_TIME_NAME = "first_time_name";
    public static final String SP_FOR_FIRST_TIME_KEY = "first_time_key";

    /**
     * mConnectedSaveConfig marks a connection started by a save, so the next CONNECTED or
     * DISCONNECT state resumes or aborts that save. mMilkyLineStateSaveConfig marks a pending line
     * query from saveConfig. Each flag is cleared as soon as it is consumed, so one save reacts to
     * one event.
     */
    private boolean mConnectedSaveConfig, mMilkyLineStateSaveConfig;

    /**
     * Registered in onResume and removed in onPause, so replies are handled only while the page is
     * in the foreground. All dialog and loading changes are posted through runOnUiThread.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData data) {
            final int type = data.getType();
            boolean res;
            switch (type) {
                // For types 33 and 770, a success rebuilds the clock from the current fields,
                // which are the values that were sent. It stores the clock on the user's matching
                // device entry if one exists and on this device, then saves it locally as scene
                // 100, sub-scene 0.
                case 33:
                case 770:
                    res = data.isSuccess();
                    LogUtil.log(TAG + " onDataCallback data:" + data + ",res:" + res);
                    if (res) {
                        final AutoStartClock clock = getCurAutoStartConfig();
                        if (GlobalInfo.user.getDevice(device.deviceType) != null) {
                            GlobalInfo.user.getDevice(device.deviceType).autoStart = clock;
                        }
                        device.autoStart = clock;
                        SceneConfigMilky sceneConfigMilky = new SceneConfigMilky();
                        sceneConfigMilky.setSceneId(100);
                        sceneConfigMilky.setSceneSubId(0);
                        sceneConfigMilky.setDeviceId(device.deviceId);
                        sceneConfigMilky.setDeviceType(device.deviceType);
                        sceneConfigMilky.setUserId(GlobalInfo.user.getUserId());
                        sceneConfigMilky.startHour = clock.startHour;
                        sceneConfigMilky.startMinute = clock.startMinute;
                        sceneConfigMilky.endHour = clock.endHour;
                        sceneConfigMilky.endMinute = clock.endMinute;
                        sceneConfigMilky.flag = clock.flag;
                        sceneConfigMilky.weekday = clock.weekday;
                        AutoStartHelper.monitorConfigInitLocal(sceneConfigMilky);
                        // With a NoxManager the success dialog appears immediately. Otherwise the
                        // device config is first passed to AutoStartHelper.saveConfig2Server, and
                        // the dialog appears inside that callback whatever type or data the
                        // callback carries.
                        if (deviceManager instanceof NoxManager) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    new SuccessDialog().show();
                                }
                            });
                        } else {
                            AutoStartHelper.saveConfig2Server(device, new SleepCallBack() {
                                @Override
                                public void sleepCallBack(int type, Object data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            new SuccessDialog().show();
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        final String tips = getString(R.string.tips_set_autostart_fail);
                        // The error code is parsed from the result's text, and a null result
                        // becomes -100. For example, a result of 13 equals 0x000D and selects the
                        // device-not-online message. Every failure shows its tip and then leaves
                        // through goBack(false).
                        int errorCode = data.getResult() == null ? -100 : Integer.valueOf(data.getResult().toString());
                        final String errMsg;
                        if (errorCode == -1 || errorCode == 0x000D) {
                            String nox1Name = StringUtil.stringNameReplace(R.string.sleepdot_pname, 400);
                            errMsg = getString(R.string.tips_set_autostart_device_not_online_, nox1Name);
                        } else if (errorCode == -100) {
                            errMsg = getString(R.string.tips_set_autostart_fail);
                        } else {
                            errMsg = SleepUtil.parseResultCode((short) errorCode);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                DialogUtil.showTips(mContext, errMsg);
                                goBack(false);
                            }
                        });
                    }
                    break;
                // Acted on only while mMilkyLineStateSaveConfig is true. saveConfig sets it just
                // before queryDeviceLine. It is cleared first, so a second type-1025 event is
                // ignored.
                case 1025:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMilkyLineStateSaveConfig) {
                                mMilkyLineStateSaveConfig = false;
                                if (data.isSuccess()) {
                                    // A result byte of 0 shows the connect-fail dialog. A byte of
                                    // 1 sends the current clock through setAutoStartAsy and leaves
                                    // the loading indicator up. Any other byte changes nothing
                                    // here.
                                    byte result = (Byte) data.getResult();
                                    if (result == 0) {
                                        hideLoading();
                                        DialogUtil.showConnectFailDialg(device.deviceType, mContext);
                                    } else if (result == 1) {
                                        final AutoStartClock clock = getCurAutoStartConfig();
                                        ((NoxManager) deviceManager).setAutoStartAsy(clock);
                                    }
                                } else {
                                    hideLoading();
                                    DialogUtil.showConnectFailDialg(device.deviceType, mContext);
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String deviceId, final CONNECTION_STATE connectState) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a connection started by a save is handled. CONNECTED reruns
                    // saveAndExit, which commits the wheels again, rechecks isModify and calls
                    // saveConfig, now past the connect step. DISCONNECT hides loading and reports
                    // the failure.
                    if (connectState == CONNECTION_STATE.CONNECTED && mConnectedSaveConfig) {
                        mConnectedSaveConfig = false;
                        saveAndExit();
                    }
                    if (connectState == CONNECTION_STATE.DISCONNECT && mConnectedSaveConfig) {
                        mConnectedSaveConfig = false;
                        hideLoading();
                        DialogUtil.showConnectFailDialg(device.deviceType, mContext);
                    }
                }
            });

        }

    };

    /**
     * The three wheel listeners send the picked index to the row named by CURRENT_TIME. That is
     * how the same wheels edit either the start or the end time.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header's left button and the back key both go through checkBeforeExit. The right
        // icon saves without asking.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                checkBeforeExit();
            }
        });
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View view) {
                saveAndExit();
            }
        });
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // Order matters: initData reads the device and builds the manager before findView and
        // initUI use device.deviceType. The views must exist before initListener and initUI touch
        // them.
        setContentView(R.layout.activity_sleep_time);
        ButterKnife.inject(this);
        initData();
        findView();
        initListener();
        initUI();
    }


    public void findView() {
        startTimeView = findViewById(R.id.layout_start_time);
        endTimeView = findViewById(R.id.layout_end_time);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tv_tips_set_sleep_time = (TextView) findViewById(R.id.tv_tips_set_sleep_time);

        wvHour = (WheelView) findViewById(R.id.hour);
        wvMinute = (WheelView) findViewById(R.id.minute);
        wvAPM = (WheelView) findViewById(R.id.apm);
        btSave = (Button) findViewById(R.id.btn_save);
        // The layout's save button stays hidden; saving is done from the header's right icon.
        btSave.setVisibility(View.GONE);

        // The start row begins highlighted, matching the START_TIME default of CURRENT_TIME.
        startTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
        // The hour wheel spans 0..23 or 1..12. setHour and setWheelViewText map 24-hour values
        // onto these item positions.
        if (TimeUtill.HourIs24()) {
            wvHour.setAdapter(new NumericWheelAdapter(0, 23));
        } else {
            wvHour.setAdapter(new NumericWheelAdapter(1, 12));
        }
    }

    public void initListener() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    /**
     * 初始化传入的数据和设备管理器
     */
    private void initData() {
        // The "device" extra is used without a null check here, in initManager and in initUI.
        from = getIntent().getStringExtra("extra_from");
        device = (Device) getIntent().getSerializableExtra("device");
        initManager();
        sharedPreferencesForFirstTime = getSharedPreferences(SP_FOR_FIRST_TIME_NAME, MODE_PRIVATE);
    }

    private void initManager() {
        //监测设备类型与当前设备一致、已有睿眠仪且不是从绑定页面进入时，使用睿眠仪的管理器
        if (SceneUtils.getMonitorDeviceType(100) == device.deviceType
                && SceneUtils.hasNox1()
                && !isFromBindDevice()) {
            // This condition is the exact negation of needOpenBle, so Bluetooth is only required
            // before saving when the passed device's own manager is used.
            deviceManager = (IMonitorManager) DeviceManager.getManager(this, GlobalInfo.user.getNox1());
        } else {
            deviceManager = (IMonitorManager) DeviceManager.getManager(this, device);
        }
    }

    /**
     * 初始化界面
     */
    public void initUI() {
        mHeaderView.setTitle(getString(R.string.monitor_time));
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_margin);
        mHeaderView.setRightIconPadding(padding, 0, padding, 0);
        //显示保存按钮
        setRightSaveFunction();

        tv_tips_set_sleep_time.setText(getString(R.string.monitor_time_tips, SleepUtil.getDeviceTypeName(device.deviceType)));
        if (TimeUtill.HourIs24()) {
            // In 12-hour mode index i gets the label i+1, zero-padded below 9. For example, i=0
            // gives "01", i=8 gives "09" and i=9 gives "10". In 24-hour mode i is formatted with
            // DF_2 for 0..23. The loop runs 60 times for the minutes and fills hours only while i
            // is within the hour array.
            hourItems = new String[24];
        } else {
            hourItems = new String[12];
        }

        for (int i = 0; i < minuteItems.length; i++) {
            if (hourItems.length == 24) {
                if (i < hourItems.length) {
                    hourItems[i] = StringUtil.DF_2.format(i);
                }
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
        String[] apmItems = {getString(R.string.am), getString(R.string.pm)};
        // The wheels are configured before initView positions them. initView(null) shows the
        // locally stored window at once, and the task may later replace it with the server copy.
        initWheelView();
        //初始化开始监测和结束监测时对应的时间值
        initView(null);
        new GetSleepTimeSettingTask().execute();
    }

    private void initWheelView() {
        // The AM/PM adapter is built from SleepaceApplication's ids and is not cyclic, so it stops
        // at its ends. The hour and minute wheels wrap, for example from 59 back to 00.
        int[] apmId = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();

        wvHour.setTextSize(20);
        wvHour.setCyclic(true);
        wvHour.setOnItemSelectedListener(onHourItemSelectedListener);

        wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
        wvMinute.setTextSize(20);
        wvMinute.setCyclic(true);
        wvMinute.setOnItemSelectedListener(onMiniteItemSelectedListener);

        wvAPM.setAdapter(new NumericWheelAdapter(apmId, 0));
        wvAPM.setTextSize(20);
        wvAPM.setCyclic(false);
        wvAPM.setOnItemSelectedListener(onAmPmItemSelectedListener);

        // The wheels get different rates in each mode, and the AM/PM wheel is hidden in 24-hour
        // mode.
        if (is24) {
            wvHour.setRate(1.25f);
            wvMinute.setRate(0.5f);
            wvAPM.setVisibility(View.GONE);
        } else {
            wvHour.setRate(1.5f);
            wvMinute.setRate(1.0f);
            wvAPM.setRate(0.5f);
            wvAPM.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cached half of the day for each time, 0 for AM and 1 for PM. setNewItem derives it from the
     * hour and setTime overwrites it.
     */
    int newStartItem;
    int newEndItem;

    private void setNewItem(int index) {
        if (index == START_TIME) {
            // Hour 12 or later counts as PM. For example, an sHour of 12 gives 1 and 11 gives 0.
            if (sHour > 12 || sHour == 12) {
                newStartItem = 1;
            } else {
                newStartItem = 0;
            }
        } else if (index == END_TIME) {
            if (eHour > 12 || eHour == 12) {
                newEndItem = 1;
            } else {
                newEndItem = 0;
            }
        }
    }

    private void setHourTime(int index, int h) {
        // In 24-hour mode h is stored as the hour. Otherwise h is read as a 12-hour clock number
        // and combined with the current half. With PM, h=3 gives 15 and h=12 gives 12. With AM,
        // h=12 gives 0. The %24 keeps the result within 0..23. The end hour uses
        // TimeUtill.getHour24 with eMinute and newEndItem instead.
        setNewItem(index);
        if (index == START_TIME) {
            if (is24) {
                sHour = h;
            } else {
                if (newStartItem == 1) {
                    if (h == 12) {
                        sHour = h;
                    } else {
                        sHour = h + 12;
                    }
                }
                if (newStartItem == 0) {
                    if (h == 12) {
                        sHour = 0;
                    } else {
                        sHour = h;
                    }
                }
                //确保小时值落在0~23之间
                sHour = sHour % 24;
            }
            setStartTimeText();
        } else if (index == END_TIME) {
            if (is24) {
                eHour = h;
            } else {
                eHour = TimeUtill.getHour24(h, eMinute, newEndItem);
            }
            setEndTimeText();
        }
    }

    private void setMinuteTime(int index, int m) {
        if (index == START_TIME) {
            // Only the minute of the chosen row changes; its hour is kept and its label is
            // refreshed.
            if (sMinute != m) {
                sMinute = m;
            }
            setStartTimeText();
        } else if (index == END_TIME) {
            if (eMinute != m) {
                eMinute = m;
            }
            setEndTimeText();
        }
    }

    private void setAPMTime(int index, int item) {
        setNewItem(index);
        // An item equal to 10000 counts as AM and any other value as PM. setTime acts on the
        // CURRENT_TIME row and overwrites the half that setNewItem just cached.
        boolean isAM = item == 10000;
        setTime(CURRENT_TIME, isAM);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (deviceManager != null) {
            // Registering here and removing in onPause means callBack only receives events while
            // the page is in the foreground.
            deviceManager.registCallBack(callBack, TAG);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (deviceManager != null) {
            deviceManager.unRegistCallBack(callBack);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ButterKnife.inject in init.
        ButterKnife.reset(this);
    }

    /**
     * No HTTP responses are handled here; GetSleepTimeSettingTask posts through NetUtils on its
     * own.
     */
    @Override
    protected void onHttpCallback(int id, BaseBean baseBean) {
    }

    @Override
    public void onClick(View v) {
        // The "checked" tag marks the selected row. Tapping the already selected row only sets
        // CURRENT_TIME, so the wheels keep their position. Tapping the other row loads its time
        // into the wheels and swaps the highlight.
        if (v == startTimeView) {
            CURRENT_TIME = START_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                endTimeView.setTag(null);
                selectTime = START_TIME;
                setWheelViewText(sHour, sMinute);
                startTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
                endTimeView.setBackgroundResource(R.color.COLOR_5);
            }
        } else if (v == endTimeView) {
            CURRENT_TIME = END_TIME;
            if (v.getTag() == null) {
                v.setTag("checked");
                startTimeView.setTag(null);
                selectTime = END_TIME;
                startTimeView.setBackgroundResource(R.color.COLOR_5);
                setWheelViewText(eHour, eMinute);
                endTimeView.setBackgroundColor(getResources().getColor(R.color.COLOR_SELECTOR));
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so unsaved changes can be offered for saving first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveAndExit() {
        // moveToTarget runs first so the wheels' current positions are copied into the fields
        // before isModify compares them.
        moveToTarget();
        if (isModify()) {
            saveConfig();
        } else {
            goBack(false);
        }
    }

    /**
     * 退出前检测是否已经修改并尝试保存
     */
    private void checkBeforeExit() {
        // In the dialog, "no save" leaves at once and "save" runs saveConfig. That save can end
        // through the success dialog or a failure tip, or leave the page open after a validation
        // tip.
        moveToTarget();
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    goBack(false);
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    saveConfig();
                }
            });
        } else {
            goBack(false);
        }
    }

    /**
     * 退出自动监测时间设置页面
     *
     * @param isSuccess 是否设置成功
     */
    private void goBack(boolean isSuccess) {
        LogUtil.log(TAG + " 退出自动监测时间设置页面，设置是否成功:" + isSuccess);
        if (isSuccess) {
            // GlobalInfo.mStop is cleared only after a successful save.
            GlobalInfo.mStop = false;
        }
        if (isFromBindDevice()) {
            // In the bind flow, when the sleep-help device type for scene 100 is 2, the device's
            // own connection is dropped before leaving. A missing "add_device_from_key" defaults
            // to the list value, so it leads to the device activity.
            if (SceneUtils.getSleepHelpDeviceType(100) == 2) {
                DeviceManager.getManager(mContext, device).disconnect();
            }
            if (mSp.getString("add_device_from_key", "add_device_from_add_device_list").
                    equals("add_device_from_add_device_list")) {
                BindResultDialog.goDeviceActivity(this, true);
            } else {
                BindResultDialog.goMainActivity(this);
            }
        } else {
            // Outside the bind flow, the caller sees RESULT_OK only after the user confirms the
            // success dialog.
            setResult(isSuccess ? RESULT_OK : RESULT_CANCELED);
        }
        finish();
    }

    /**
     * 判断是否是从绑定成功页面中进入的，是则针对返回或者保存做单独的处理
     **/
    private boolean isFromBindDevice() {
        // A null "extra_from" gives false, because equals is called on the literal class name.
        return SetSleepTimeActivity.class.getSimpleName().equals(from);
    }

    /**
     * 判断对时间段设置的值是否有修改过
     */
    private boolean isModify() {
        LogUtil.log(TAG + " isModify ish:" + initSHour + ",sh:" + sHour + ",ism:" + initSMinute + ",sm:" + sMinute
                + ",ieh:" + initEHour + ",eh:" + eHour + ",iem:" + initEMinute + ",em:" + eMinute + ",isapm:" + initSapm
                + ",sapm:" + sapm + ",ieapm:" + initEapm + ",eapm:" + eapm);
        // Any changed hour, minute or half counts as a change. For example, with a loaded
        // 23:00–07:00, moving the end to 07:30 makes this true.
        return initSHour != sHour || initSMinute != sMinute || initEHour != eHour || initEMinute != eMinute
                || initSapm != sapm || initEapm != eapm;
    }

    /**
     * 判断是否是首次进入该页面
     */
    private boolean isFirstTime() {
        return sharedPreferencesForFirstTime.getBoolean(SP_FOR_FIRST_TIME_KEY, true);
    }

    /**
     * 保存设置的时间段
     */
    private void saveConfig() {
        final AutoStartClock clock = getCurAutoStartConfig();
        // The window length from getSleepTime must lie within 3*60=180 and 16*60=960, ends
        // included. Outside that range only a tip is shown, nothing is sent and the page stays
        // open.
        if (clock.getSleepTime() > 16 * 60) {
            DialogUtil.showTips(this, R.string.tips_sleep_time_too_long);
            return;
        }
        if (clock.getSleepTime() < 3 * 60) {
            DialogUtil.showTips(this, R.string.tips_sleep_time_too_short);
            return;
        }
        // Without a network, the left button leaves without saving and the right button reruns
        // saveConfig from the start, including the length checks.
        if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_NONET) {
            DialogUtil.showSaveAndNetDialog(this, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {

                @Override
                public void onConfirm() {

                }

                @Override
                public void leftButton(CommonDialog dialog) {
                    super.leftButton(dialog);
                    goBack(false);
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    super.rightButton(dialog);
                    saveConfig();
                }
            });
            return;
        }

        // Bluetooth is requested only when needOpenBle holds. onActivityResult matches request
        // code 2457, then connects and lets onStateChange resume the save.
        if (needOpenBle() && !BluetoothUtil.isBluetoothEnabled()) {
            Intent enabler = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enabler, 2457);
        } else {
            showLoading(R.string.waiting);
            // A missing connection is started and flagged so onStateChange can continue. Once
            // connected, a NoxManager first checks the device line, flagged for the type-1025
            // branch, while other managers get the clock at once.
            if (deviceManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
            } else if (deviceManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                if (deviceManager instanceof NoxManager) {
                    mMilkyLineStateSaveConfig = true;
                    ((NoxManager) deviceManager).queryDeviceLine(device.deviceId, device.deviceType);
                } else {
                    deviceManager.setAutoStartAsy(clock);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {
            // RESULT_OK, or RESULT_CANCELED on the device model matched by that SleepUtil check,
            // is treated as Bluetooth enabled. Any other result just hides loading and the page
            // stays open.
            if ((SleepUtil.isSamsungNote3() && resultCode == RESULT_CANCELED) ||
                    resultCode == RESULT_OK) {
                deviceManager.connectDevice();
                mConnectedSaveConfig = true;
                showLoading(R.string.waiting);
            } else {
                hideLoading();
            }
        }
    }

    /**
     * Full-screen and not cancelable, so the OK image is its only way out, and it always ends the
     * page through goBack(true).
     */
    class SuccessDialog extends Dialog {

        private TextView tvTitle, tvTips;
        private ImageView ivOk;

        public SuccessDialog() {
            super(SleepTimeActivity.this, R.style.Dialog_FullScreen);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_set_sleeptime);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTips = (TextView) findViewById(R.id.tv_msg);
            ivOk = (ImageView) findViewById(R.id.iv_ok);
            ivOk.setOnClickListener(clickListener);
            tvTitle.setText(R.string.set_success);

            String startTime, endTime;
            // Shows the saved window. In 12-hour mode each suffix comes from TimeUtill.isAM. The
            // two times are joined with "-" when LanguageUtil.isChiness() is true, otherwise with
            // " to ".
            if (TimeUtill.HourIs24()) {
                startTime = TimeUtill.formatMinute(sHour, sMinute);
                endTime = TimeUtill.formatMinute(eHour, eMinute);
            } else {
                String suffix = TimeUtill.isAM(sHour, sMinute) ? getString(R.string.am) : getString(R.string.pm);
                startTime = TimeUtill.getHour12(sHour) + ":" + TimeUtill.formatMinute(sMinute) + suffix;
                suffix = TimeUtill.isAM(eHour, eMinute) ? getString(R.string.am) : getString(R.string.pm);
                endTime = TimeUtill.getHour12(eHour) + ":" + TimeUtill.formatMinute(eMinute) + suffix;
            }

            String range = LanguageUtil.isChiness() ? startTime + "-" + endTime : startTime + " to " + endTime;
            tvTips.setText(getString(R.string.tips_set_sleeptime_success_, SleepUtil.getDeviceTypeName(device.deviceType),
                    range));
            ImageView iv = (ImageView) findViewById(R.id.iv_dialog_top);
            Bitmap bitmap = BitmapFactory.decodeResource(SleepTimeActivity.this.getResources(), R.drawable.device_pic_dot_placedot);

            // Device types 16 and 17 use the second picture instead of the default one.
            if (device.deviceType == 16 ||
                    device.deviceType == 17) {
                bitmap = BitmapFactory.decodeResource(SleepTimeActivity.this.getResources(), R.drawable.device_pic_dot2_placedot2);
            }

            // The top corners are rounded with radius 10. The size below is computed from the
            // unrounded bitmap.
            Bitmap bitmap1 = BitmapFillet.fillet(BitmapFillet.ImageCutType.TOP, bitmap, 10);
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            WindowManager wm = (WindowManager) SleepTimeActivity.this.getSystemService(Context.WINDOW_SERVICE);
            // The image fills the screen width minus 17dp per side and keeps its aspect ratio. For
            // example, w=600, h=300 and width=1000 give 1000/600.5≈1.6653, and 300 times that is
            // about 499.6, cast to 499.
            int width = wm.getDefaultDisplay().getWidth() - DensityUtil.dp2px(17) * 2;

            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();

            layoutParams.width = width;
            int newHeight = (int) (h * (width / (w + 0.5)));
            layoutParams.height = newHeight;

            iv.setImageBitmap(bitmap1);
        }


        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ivOk) {
                    dismiss();
                    goBack(true);
                }
            }
        };
    }

    private AutoStartClock getCurAutoStartConfig() {
        // Built fresh from the current fields each time, both for sending and for recording after
        // success. Hours 0..23 and minutes 0..59 fit a byte unchanged. weekday is
        // 0xFF-128=127=0x7F, with the low seven bits set and the top bit clear.
        AutoStartClock clock = new AutoStartClock();
        clock.flag = 1;
        clock.startHour = (byte) sHour;
        clock.startMinute = (byte) sMinute;
        clock.endHour = (byte) eHour;
        clock.endMinute = (byte) eMinute;
        clock.weekday = 0xFF - 128;
        return clock;
    }

    /**
     * 更新开始监测和结束监测时间文本
     */

    private void setTimeText() {
        // Refreshes both row labels from the fields.
        setStartTimeText();
        setEndTimeText();
    }

    private void setStartTimeText() {
        String suffix;
        if (TimeUtill.HourIs24()) {
            // 24-hour mode shows "HH:mm" through DF_2. 12-hour mode uses TimeUtill.getHour12 and
            // picks the suffix from the hour alone, so an sHour of 0 shows the AM suffix.
            tvStartTime.setText(StringUtil.DF_2.format(sHour) + ":" + StringUtil.DF_2.format(sMinute));
        } else {
            suffix = sHour < 12 ? getString(R.string.am) : getString(R.string.pm);
            tvStartTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(sHour)) + ":" + StringUtil.DF_2.format(sMinute) + suffix);
        }
    }

    private void setEndTimeText() {
        String suffix;
        if (TimeUtill.HourIs24()) {
            tvEndTime.setText(StringUtil.DF_2.format(eHour) + ":" + StringUtil.DF_2.format(eMinute));
        } else {
            suffix = eHour < 12 ? getString(R.string.am) : getString(R.string.pm);
            tvEndTime.setText(StringUtil.DF_2.format(TimeUtill.getHour12(eHour)) + ":" + StringUtil.DF_2.format(eMinute) + suffix);
        }
    }

    /**
     * 根据开始时间和结束时间更新轮子上的时间显示
     *
     * @param h 小时
     * @param m 分钟
     */
    private void setWheelViewText(int h, int m) {
        // The half comes from TimeUtill.isAM. The AM/PM wheel is positioned in both modes, though
        // it is hidden in 24-hour mode.
        int apm = TimeUtill.isAM(h, m) ? 0 : 1;
        LogUtil.log(TAG + " setWheelViewText h:" + h + ",m:" + m);
        if (TimeUtill.HourIs24()) {
            wvAPM.setVisibility(View.GONE);
            wvHour.setCurrentItem(h);
        } else {
            wvAPM.setVisibility(View.VISIBLE);
            // Calendar.HOUR resolves to 0..11, so h=15 gives 3 and item 2. For h of 0 or 12 it
            // gives 0 and item -1, but setHour right after moves the wheel to item 11, which is
            // the final position.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.AM_PM, apm);
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            int hour = calendar.get(Calendar.HOUR);
            wvHour.setCurrentItem(hour - 1);
        }
        setHour(h);
        if (apm == 0) {
            wvAPM.setCurrentItem(0);
        } else {
            wvAPM.setCurrentItem(1);
        }
        wvMinute.setCurrentItem(m);
    }


    /**
     * 初始化开始监测和结束监测时间，clock为空时使用本地保存的配置
     */
    private void initView(final AutoStartClock clock) {
        // A null clock falls back to the local config for this device type. Current and baseline
        // values are set together, so isModify is false right after a load, and the wheels show
        // the start time.
        AutoStartClock curClock = clock == null ? AutoStartHelper.getMonitorConfigFromLocal(device.deviceType) : clock;
        initSHour = sHour = curClock.startHour;
        initSMinute = sMinute = curClock.startMinute;
        initEHour = eHour = curClock.endHour;
        initEMinute = eMinute = curClock.endMinute;
        initSapm = sapm = TimeUtill.isAM(sHour, sMinute) ? 0 : 1;
        initEapm = eapm = TimeUtill.isAM(eHour, eMinute) ? 0 : 1;
        setTimeText();
        setWheelViewText(curClock.startHour, curClock.startMinute);
    }

    /**
     * 是否需要打开蓝牙
     */
    private boolean needOpenBle() {
        // The exact negation of the initManager condition: Bluetooth is checked only when the
        // passed device's own manager is used.
        return SceneUtils.getMonitorDeviceType(100) != device.deviceType
                || !SceneUtils.hasNox1()
                || isFromBindDevice();
    }

    /**
     * 设置小时
     *
     * @param h 24小时制的小时
     */
    public void setHour(int h) {
        // In 12-hour mode h=0, 12 or 24 selects item 11, the "12" label. h=7 selects item 6, and
        // h=18 selects item 5, the "06" label. In 24-hour mode the item equals h.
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


    private void setTime(int index, boolean isAM) {
        // PM adds 12 to hours below 12. AM subtracts 12 from hours above 12 and turns 12 into 0.
        // For example, 9 with PM becomes 21, 12 with AM becomes 0 and 15 with AM becomes 3. The
        // cached half is updated to match.
        if (index == START_TIME) {
            if (!isAM) { //PM
                if (sHour < 12) {
                    sHour = sHour + 12;
                }
                newStartItem = 1;
            } else { //AM
                if (sHour > 12) {
                    sHour = sHour - 12;
                } else if (sHour == 12) {
                    sHour = 0;
                }
                newStartItem = 0;
            }
            setStartTimeText();
        } else if (index == END_TIME) {
            if (!isAM) { //PM
                if (eHour < 12) {
                    eHour = eHour + 12;
                }
                newEndItem = 1;

            } else { //AM
                if (eHour > 12) {
                    eHour = eHour - 12;
                } else if (eHour == 12) {
                    eHour = 0;
                }
                newEndItem = 0;
            }
            setEndTimeText();
        }
    }

    /**
     * 让滚轮停在当前项，并同步滚轮上选中的时间
     */
    private void moveToTarget() {
        // The fields change only through listener callbacks. Resetting each wheel's item and
        // calling its listener by hand copies the wheel's current position into the CURRENT_TIME
        // row, minutes first and then hours.
        if (wvMinute != null) {
            int minute = wvMinute.getCurrentItem();
            wvMinute.setCurrentItem(minute);
            onMiniteItemSelectedListener.onItemSelected(minute);
            wvMinute.clearAnimation();
        }
        if (wvHour != null) {
            wvHour.clearAnimation();
            if (is24) {
                int hour24 = wvHour.getCurrentItem();
                wvHour.setCurrentItem(hour24);
                onHourItemSelectedListener.onItemSelected(hour24);
            } else {
                int hour12 = wvHour.getCurrentItem();
                wvHour.setCurrentItem(hour12 - 1);
                onHourItemSelectedListener.onItemSelected(hour12);
            }
        }
    }


    /**
     * Reads the saved window from the server. The non-cancelable loading dialog keeps the user
     * from editing until it finishes.
     */
    class GetSleepTimeSettingTask extends AsyncTask<Void, Void, AutoStartClock> {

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
        protected AutoStartClock doInBackground(Void... voids) {
            try {
                // Only status 0 with a present data.config is used. The parsed clock is stored on
                // the device and saved locally as scene 100. A missing "data" object throws a
                // NullPointerException inside the try, so it returns null like any other failure.
                HashMap<String, Object> params = new HashMap<>();
                params.put("sceneId", 100);
                params.put("deviceId", device.deviceId);
                params.put("deviceType", device.deviceType);

                String result = NetUtils.post(WebUrlConfig.URL_GET_DEVICE_CONFIG_INFO, params);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int s = jsonObject.optInt("status");
                    if (s == 0) {
                        JSONObject json = jsonObject.optJSONObject("data").optJSONObject("config");
                        if (json != null) {
                            AutoStartClock clock = JsonParser.parseAutoStart(json);
                            device.autoStart = clock;
                            SceneConfigMilky sceneConfigMilky = new SceneConfigMilky();
                            sceneConfigMilky.setSceneId(100);
                            sceneConfigMilky.setSceneSubId(0);
                            sceneConfigMilky.setDeviceId(device.deviceId);
                            sceneConfigMilky.setDeviceType(device.deviceType);
                            sceneConfigMilky.setUserId(GlobalInfo.user.getUserId());
                            sceneConfigMilky.startHour = clock.startHour;
                            sceneConfigMilky.startMinute = clock.startMinute;
                            sceneConfigMilky.endHour = clock.endHour;
                            sceneConfigMilky.endMinute = clock.endMinute;
                            sceneConfigMilky.flag = clock.flag;
                            sceneConfigMilky.weekday = clock.weekday;
                            AutoStartHelper.monitorConfigInitLocal(sceneConfigMilky);
                            return clock;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(AutoStartClock clock) {
            super.onPostExecute(clock);
            // If the page is no longer alive, both the dismiss and initView are skipped.
            if (!ActivityUtil.isActivityAlive(SleepTimeActivity.this)) {
                return;
            }
            loadingDialog.dismiss();
            // A null result makes initView reload the local config. Either way the baseline for
            // isModify is reset to what is shown.
            initView(clock);
        }
    }
}
