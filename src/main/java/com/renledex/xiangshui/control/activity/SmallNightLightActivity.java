/*
 * Edits a device's night-light settings (on/off flag, schedule, RGB colour, white level and
 * brightness) and streams live previews while the user drags. The stored config is cloned into
 * curConfig, and the switch, time picker and three seek bars change that copy. Each drag starts a
 * thread that polls a queue every 50 ms and sends commands through the manager. Saving sends the
 * whole config with lightNightSet, connecting first if needed, and the manager callback either
 * finishes with RESULT_OK or shows a failure. Leaving compares curConfig with initConfig and asks
 * before dropping changes.
 */
package com.renledex.xiangshui.control.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.control.utils.ColorPickGradient;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.SelectStartEndTimeActivity;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SmallNightLightActivity extends BaseActivity {
    /**
     * Obtained in initManager; the callback is attached to it only between onResume and onPause.
     */
    private INoxManager noxManager;
    @InjectView(R.id.small_light_switch)
    SlipButton sbOpenSmallLight;
    @InjectView(R.id.small_light_time)
    SettingItem mSISmallLightTime;
    @InjectView(R.id.layout_small_light)
    LinearLayout vSmallLightLayout;
    private short deviceType;
    private Device device;
    @InjectView(R.id.sb_color_progress)
    SeekBar mColorfulSeekbar;
    @InjectView(R.id.sb_w_progress)
    SeekBar mWSeekbar;
    @InjectView(R.id.sb_brightness_progress)
    SeekBar mBrightnessSeekBar;
    /**
     * Working copy edited by the UI thread and by the drag threads; goBack returns it and isModify
     * compares it with initConfig.
     */
    private NoxLight curConfig;
    private float scale;
    ColorPickGradient mColorPickGradient;
    private SharedPreferences.Editor editor;
    /**
     * Untouched baseline that curConfig is measured against when deciding whether there are
     * unsaved changes.
     */
    private NoxLight initConfig;
    /**
     * Set when a save starts while disconnected. onStateChange consumes it, sending the config on
     * CONNECTED or reporting failure on DISCONNECT.
     */
    private boolean mConnectedSaveConfig = false;
    @InjectView(R.id.iv_volume)
    ImageView ivVolume;
    @InjectView(R.id.iv_brightness)
    ImageView ivBrightness;

    /**
     * Writes 1 or 0 into the working config and hides the colour and brightness controls while the
     * light is off. initUI calls it once directly so the layout matches the loaded flag.
     */
    private SlipButton.OnCheckChangedListener checkChangedListener = new SlipButton.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(SlipButton v, boolean checkState) {
            curConfig.lightFlag = checkState ? (byte) 1 : (byte) 0;
            if (checkState) vSmallLightLayout.setVisibility(View.VISIBLE);
            else vSmallLightLayout.setVisibility(View.GONE);

        }
    };

    private BaseCallback callBack = new BaseCallback() {

        @Override
        public void onDataCallback(CallbackData mData) {
            if (mData.getType() != 7)
                LogUtil.log(TAG + " onDataCallback mData:" + mData);

            // Only callbacks of type 7006 are acted on; every other type is just logged or
            // ignored.
            if (mData.getType() == 7006) {
                boolean success = mData.isSuccess();

                if (success) {
                    ResultCommon common = null;
                    // With a NoxManager, the device's success alone counts as saved. Any other
                    // manager also has the config posted to the server, and the server's reply
                    // decides.
                    if (noxManager instanceof NoxManager) {
                        common = new ResultCommon();
                        common.setStatus(0);
                    } else {
                        Device device = GlobalInfo.user.getDevice(deviceType);
                        Map<String, Object> map = new HashMap<>();
                        map.put("seqId", curConfig.seqId);
                        map.put("lightIntensity", curConfig.brightness);
                        // Byte fields are masked to unsigned, so a stored (byte) -56 is sent as
                        // 200, and RGB becomes for example "255,128,0".
                        map.put("lightRGB", (curConfig.r & 0xFF) + "," + (curConfig.g & 0xFF) + "," + (curConfig.b & 0xFF));
                        map.put("lightW", curConfig.w & 0xFF);
                        map.put("nightLightFlag", curConfig.lightFlag);
                        map.put("startHour", curConfig.startHour);
                        map.put("startMinute", curConfig.startMinute);
                        map.put("endHour", curConfig.endHour);
                        map.put("endMinute", curConfig.endMinute);
                        map.put("deviceId", device.deviceId);
                        // The post runs on the callback's thread. A null reply gives a null common
                        // from Gson, which takes the failure branch below.
                        String result = NetUtils.post(WebUrlConfig.URL_SMALL_NIGHT_LIGHT_UPDATA, map);
                        common = new Gson().fromJson(result, ResultCommon.class);
                    }

                    LogUtil.log(TAG + " save config res:" + success + ",result:" + common);

                    if (common != null && common.isSuccess()) {//成功
                        //统计操作数据
                        StatisticsLog.statisticsOperationAction(
                                7, //操作类型
                                StatisticsLog.getUserId(), //用户ID
                                -1, //情景睡眠ID，不需要
                                StatisticsLog.getCurrentPlayTime(), //播放时长

                                11, //应用通道
                                deviceType, //控制设备
                                mContext.getString(R.string.light_operation_success)//描述

                        );


                        // UI work is posted to the main thread and skipped if the activity is
                        // already gone, because the callback can arrive after the screen has
                        // closed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
                                    return;
                                }
                                hideLoading();
                                goBack(Activity.RESULT_OK);
                            }
                        });
                    } else {
                        //统计操作数据
                        StatisticsLog.statisticsOperationAction(
                                7, //操作类型
                                StatisticsLog.getUserId(), //用户ID
                                -1, //情景睡眠ID，不需要
                                StatisticsLog.getCurrentPlayTime(), //播放时长

                                11, //应用通道
                                deviceType, //控制设备
                                mContext.getString(R.string.light_operation_fail)//描述

                        );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
                                    return;
                                }
                                hideLoading();
                                DialogUtil.showTips(mContext, R.string.save_data_fail);
                            }
                        });
                    }
                } else {
                    // Here the device itself reported failure, so a connection-failure dialog is
                    // shown instead of a save error.
                    LogUtil.log(TAG + " onDataCallback res:" + mData.getResult() + ",eqs:" + (mData.getResult() == null) + ",deviceType :" + deviceType);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
                                return;
                            }
                            hideLoading();
                            DialogUtil.showConnectFailDialg(deviceType, mContext);
                        }
                    });
                }
            }
        }

        @Override
        public void onStateChange(IDeviceManager source, String connectedDeviceName, CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange state:" + state);
            // Every transition to CONNECTED sends the same preview command, whether it comes from
            // a real connection or from initManager's direct call.
            if (state == CONNECTION_STATE.CONNECTED) {
                noxManager.preview((byte) 1, (byte) 0, (byte) 0);
                if (mConnectedSaveConfig) {//点击保存已断开
                    mConnectedSaveConfig = false;
                    // Spaces the preview command and the pending save so the two are not sent back
                    // to back.
                    SystemClock.sleep(50);
                    noxManager.lightNightSet(curConfig);
                }
            } else if (state == CONNECTION_STATE.DISCONNECT) {//连接失败
                // A disconnect only matters while a save is waiting; otherwise it is ignored here.
                if (isLoadingDialogShowing() && mConnectedSaveConfig) {
                    mConnectedSaveConfig = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityAlive(SmallNightLightActivity.this)) {
                                return;
                            }
                            hideLoading();
                            DialogUtil.showConnectFailDialg(deviceType, mContext);
                        }
                    });
                }
            }

        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_small_night_light);
        ButterKnife.inject(this);
        initData();
        initManager();
        initUI();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the callback is only attached while the activity is in the
        // foreground.
        if (noxManager != null) {
            noxManager.registCallBack(callBack, TAG);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (noxManager != null) {
            noxManager.unRegistCallBack(callBack);
        }
    }

    private void initData() {
        // Missing extra defaults to type 0; the device lookup and the Nox cast below assume this
        // type maps to a Nox device.
        deviceType = getIntent().getShortExtra("extra_device_type", (short) 0);
        device = GlobalInfo.user.getDevice(deviceType);
        LogUtil.log(TAG + " initData deviceType:" + deviceType);
        scale = getResources().getDisplayMetrics().density;
        editor = mSp.edit();
        initConfig = ((Nox) GlobalInfo.user.getDevice(deviceType)).smallLight;
        // Prefers the in-memory config; otherwise it parses the per-user saved JSON stored under
        // deviceId + "_key_small_light_config", with an empty string when nothing was saved.
        if (initConfig == null) {
            //从硬盘中读取
            initConfig = JsonParser.parseNoxLightConfig(SPUtils.getWithUserId(device.deviceId + "_key_small_light_config", ""));
        }
        LogUtil.log(TAG + " initData initConfig:" + initConfig);
        // Cloned so that edits to curConfig leave initConfig intact for isModify.
        curConfig = BeanUtil.cloneTo(initConfig);
        color = Color.rgb((int) (curConfig.r & 0xFF), (int) (curConfig.g & 0xFF), (int) (curConfig.b & 0xFF));
        // Initial white-bar gradient runs from white to the loaded colour; for example r,g,b =
        // 255,0,0 gives white to red.
        mSubPbBarColor = new int[]{0xFFFFFFFF, color};
    }

    private void initUI() {
        sbOpenSmallLight.SetOnChangedListener(checkChangedListener);
        sbOpenSmallLight.setChecked(curConfig.lightFlag == 1 ? true : false);
        checkChangedListener.onCheckChanged(sbOpenSmallLight, sbOpenSmallLight.isChecked());
        setRightSaveFunction();
        // The header's right button saves only when something changed; otherwise it leaves with
        // RESULT_CANCELED.
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                if (isModify()) {
                    saveConfig();
                } else {
                    goBack(Activity.RESULT_CANCELED);
                }
            }
        });
        initProgress();
        setSmallLightTime();
    }

    @Override
    @OnClick({R.id.small_light_time})
    public void onClick(View v) {
        // The only id wired to this method by the injector is the schedule row.
        int vId = v.getId();
        switch (vId) {
            case R.id.small_light_time:
                jump2SmallLightTime();
                break;
        }
    }

    /**
     * Passes the current start and end times to the picker; request code 1022 is the one
     * onActivityResult matches.
     */
    private void jump2SmallLightTime() {
        String tips = getString(R.string.scene_time_setting_select_time_tips);
        Intent intent = new Intent(this, SelectStartEndTimeActivity.class);
        intent.putExtra("startHour", curConfig.startHour);
        intent.putExtra("startMinute", curConfig.startMinute);
        intent.putExtra("endHour", curConfig.endHour);
        intent.putExtra("endMinute", curConfig.endMinute);
        intent.putExtra("tips", tips);
        startActivity4Result(intent, 1022);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras read as 0, so an incomplete reply sets that time to 00:00.
        if (resultCode == Activity.RESULT_OK && requestCode == 1022) {
            curConfig.startHour = data.getByteExtra("startHour", (byte) 0);
            curConfig.startMinute = data.getByteExtra("startMinute", (byte) 0);
            curConfig.endHour = data.getByteExtra("endHour", (byte) 0);
            curConfig.endMinute = data.getByteExtra("endMinute", (byte) 0);
            setSmallLightTime();
        } else if (requestCode == 2457 && resultCode == Activity.RESULT_OK) {
            // Bluetooth was switched on for saving: connect again.
            noxManager.connectDevice();
        }
    }


    private void setSmallLightTime() {
        String time = "";
        // 24-hour mode joins start and end with "-". 12-hour mode builds hour:minute from
        // getHour12 and DF_2, then appends the AM or PM string chosen by isAM for each end.
        if (TimeUtill.HourIs24()) {
            time = TimeUtill.formatMinute(curConfig.startHour, curConfig.startMinute) + "-" + TimeUtill.formatMinute(curConfig.endHour, curConfig.endMinute);
        } else {
            String start = TimeUtill.isAM(curConfig.startHour, curConfig.startMinute) ? getString(R.string.am) : getString(R.string.pm);
            String end = TimeUtill.isAM(curConfig.endHour, curConfig.endMinute) ? getString(R.string.am) : getString(R.string.pm);
            time = TimeUtill.getHour12(curConfig.startHour) + ":" + StringUtil.DF_2.format(curConfig.startMinute) + start + "-" + TimeUtill.getHour12(curConfig.endHour) + ":" + StringUtil.DF_2.format(curConfig.endMinute) + end;
        }
        mSISmallLightTime.setSubTitle(time);
    }


    private void initManager() {
        LogUtil.log(TAG + " initManager deviceType:" + deviceType);
        // Manager chosen for this type's device. When it is null, nothing is connected, and
        // onResume and onPause skip registration.
        noxManager = (INoxManager) DeviceManager.getManager(mContext, GlobalInfo.user.getDevice(deviceType));
        if (noxManager != null) {
            // Already connected: the CONNECTED branch of the callback runs directly, so the
            // preview is sent as it would be on a fresh connection. Otherwise the manager connects
            // and onStateChange follows later.
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                if (callBack != null)
                    callBack.onStateChange(null, null, CONNECTION_STATE.CONNECTED);
            } else {
                noxManager.connectDevice();
            }
        }
    }

    private void goBack(int resCode) {
        LogUtil.log(TAG + " goBack resCode:" + resCode + ",curConfig:" + curConfig);
        if (noxManager != null) {
            // On success the saved config replaces the in-memory device config, so the next open
            // starts from it. Each branch sends its own preview arguments.
            if (resCode == Activity.RESULT_OK) {
                ((Nox) GlobalInfo.user.getDevice(deviceType)).smallLight = curConfig;
                noxManager.preview((byte) 0, (byte) 1, (byte) 1);
            } else {
                noxManager.preview((byte) 0, (byte) 0, (byte) 0);
            }
        }
        Intent intent = new Intent();
        // The caller gets curConfig on both success and cancel; putExtra requires NoxLight to be
        // Serializable or Parcelable.
        intent.putExtra("extra_light_config", curConfig);
        setResult(resCode, intent);
        finish();
    }

    private void saveConfig() {

        if (!NetUtils.isNetworkConnected(mContext)) {
            // Right button retries by calling saveConfig again, and left abandons the changes.
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry), new DialogUtil.AlertDialogListener() {
                @Override
                public void leftButton(CommonDialog cd) {
                    super.leftButton(cd);
                    cd.dismiss();
                    goBack(Activity.RESULT_CANCELED);
                }

                @Override
                public void onConfirm() {

                }

                @Override
                public void rightButton(CommonDialog cd) {
                    super.rightButton(cd);
                    cd.dismiss();
                    saveConfig();
                }
            });

            return;
        }

        LogUtil.log(TAG + " save manager connect:" + noxManager.isConnected());

        String wName = null;
        // For type 11 Bluetooth must be on; the system enable request replies with code 2457, and
        // onActivityResult then reconnects.
        if (deviceType == 11 && !BluetoothUtil.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 2457);
            return;
        } else if (deviceType == 12) {
            wName = SPUtils.getWithUserId("wifi_name" + deviceType, "");
            if (NetUtils.isWifiConnected(this)) {//判断当前wifi是否一致
                String curWifiName = DialogUtil.getWifiSsid(this); //当前wifi
                boolean isSameWifi = curWifiName.equals(wName);
                if (!isSameWifi) {
                    StatisticsLog.statisticsOperationAction(
                            7, //操作类型
                            StatisticsLog.getUserId(), //用户ID
                            -1, //情景睡眠ID，不需要
                            StatisticsLog.getCurrentPlayTime(), //播放时长

                            11, //应用通道
                            deviceType, //控制设备
                            getString(R.string.save_fail4)//描述

                    );

                    DialogUtil.showWarningTips(this, getString(R.string.noxw_different_wifi, wName), getString(R.string.confirm));
                    return;
                }
            } else if (NetUtils.getNetworkType(this) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                DialogUtil.showNoWifiTips(this);
                return;
            }
        }

        // Loading stays up until the callback or a disconnect hides it.
        showLoading();

        // When connected, the config is sent now. Otherwise it connects and sets the flag, so
        // onStateChange sends the config or reports failure.
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            noxManager.lightNightSet(curConfig);
        } else {
            noxManager.connectDevice();
            mConnectedSaveConfig = true;
        }

    }

    private void checkBeforeExit() {
        // Shared by the hardware back key and the header's left button; without changes it cancels
        // straight away.
        if (isModify()) {
            DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save), new DialogUtil.AlertDialogListener() {
                @Override
                public void leftButton(CommonDialog cd) {
                    super.leftButton(cd);
                    cd.dismiss();
                    goBack(Activity.RESULT_CANCELED);
                }

                @Override
                public void onConfirm() {

                }

                @Override
                public void rightButton(CommonDialog cd) {
                    super.rightButton(cd);
                    cd.dismiss();
                    saveConfig();
                }
            });
        } else {
            goBack(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Depends on NoxLight.equals comparing field values, since curConfig is a separate clone of
     * initConfig.
     */
    private boolean isModify() {
        LogUtil.log(TAG + " isModify initConfig:" + initConfig + ",curConfig:" + curConfig);
        return !initConfig.equals(curConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Left header button routes through the same unsaved-changes check as the back key.
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View v) {
                checkBeforeExit();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the activity leaves only through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理ProgressBar
     */
    private void initProgress() {
        // Sets up the three bars. Every setProgress call here runs before its listener is
        // attached, so the initial values send nothing.
        mColorPickGradient = new ColorPickGradient();
        //颜色条
        ShapeDrawable.ShaderFactory pbShaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Spreads the picker's colour stops across the bar's full width; CLAMP holds the
                // end colours past the edges.
                Shader mShader = new LinearGradient(0, 0, width, height,
                        ColorPickGradient.PICKCOLORBAR_COLORS,
                        ColorPickGradient.PICKCOLORBAR_POSITIONS, Shader.TileMode.CLAMP);
                return mShader;
            }
        };
        PaintDrawable draw = new PaintDrawable();
        draw.setShape(new RectShape());
        draw.setCornerRadius(50);// 圆角
        draw.setShaderFactory(pbShaderFactory);// 绑定渐变shader
        mColorfulSeekbar.setProgressDrawable(draw);
        // Progress derived from the config's RGB by SleepUtil, the reverse of the getColors
        // mapping used while dragging.
        int progress = SleepUtil.getProgressByLightconfig(curConfig);
        mColorfulSeekbar.setProgress(progress);
        mColorfulSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //指令控制任务
            private ColorValueControlTask sendColorTask;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Changes that arrive outside a drag create a task that is never started, so those
                // values only queue; the next drag replaces it with a new task.
                if (sendColorTask == null) {
                    sendColorTask = new ColorValueControlTask();//初始化任务
                }
                sendColorTask.addValue(progress);//为任务添加数据
                //更新白光进度条颜色
                changeWseekBar(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sendColorTask = new ColorValueControlTask();//初始化任务
                sendColorTask.start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the last position synchronously, so the final colour is applied even if
                // the thread never polled it.
                sendColorTask.stopTask(seekBar.getProgress());//任务停止并传输最终值
                //更新白光进度条颜色
                changeWseekBar(seekBar.getProgress());
            }
        });

        ShapeDrawable.ShaderFactory subPbShaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Reads mSubPbBarColor, the white-to-loaded-colour gradient set in initData.
                // REPEAT tiles the gradient beyond its bounds.
                Shader mShader = new LinearGradient(0, 0, width, height,
                        mSubPbBarColor,
                        SUB_PB_POSTION, Shader.TileMode.REPEAT);
                return mShader;
            }
        };
        PaintDrawable subPBDraw = new PaintDrawable();
        subPBDraw.setShape(new RectShape());
        subPBDraw.setCornerRadius(50);// 圆角
        subPBDraw.setShaderFactory(subPbShaderFactory);// 绑定渐变shader
        mWSeekbar.setProgressDrawable(subPBDraw);
        // The white bar is inverted: w=0 shows as 255, and a stored (byte) 200 (that is, -56)
        // shows as 55.
        int wProgress = 255 - (curConfig.w & 0xFF);
        mWSeekbar.setProgress(wProgress);
        mWSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //指令控制任务
            private SendWTask sendWTask;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While dragging, progress 0 is treated as 1, so the largest white value sent is
                // 254; progress 100 sends 155.
                int pro2 = progress == 0 ? 1 : progress;
                int value = 255 - pro2;
                if (sendWTask == null) {
                    sendWTask = new SendWTask();//初始化任务
                }
                sendWTask.addValue(value);//为任务添加数据
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sendWTask = new SendWTask();//初始化任务
                sendWTask.start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro2 = seekBar.getProgress();
                // The final value is taken directly from progress, so releasing at 0 sends 255.
                int value = 255 - pro2;
                sendWTask.stopTask(value);//任务停止并传输最终值
            }
        });
        mBrightnessSeekBar.setProgress(curConfig.brightness);
        mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //指令控制任务
            private SendBrightnessTask sendBrightnessTask;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Brightness never drops below 1. Progress 0 sends 1 and switches the icons
                // through seekBarVisible.
                int p = progress == 0 ? 1 : progress;
                seekBarVisible(p) ;
                if (sendBrightnessTask == null) {
                    sendBrightnessTask = new SendBrightnessTask();//初始化任务
                }
                sendBrightnessTask.addValue(p);//为任务添加数据
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                sendBrightnessTask = new SendBrightnessTask();//初始化任务
                sendBrightnessTask.start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress=seekBar.getProgress();
                // The same floor is applied to the value sent on release.
                int value = progress == 0 ? 1 : progress;
                sendBrightnessTask.stopTask(value);//任务停止并传输最终值
            }
        });

    }

    /**
     * At exactly 1 it shows ivVolume and hides ivBrightness; every other value does the reverse.
     */
    public void seekBarVisible( int progress) {
        if (progress == 1) {
            ivVolume.setVisibility(View.VISIBLE);
            ivBrightness.setVisibility(View.GONE);
        } else {
            ivVolume.setVisibility(View.GONE);
            ivBrightness.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Opaque RGB of the current colour, read by the white bar's shader factory each time it
     * resizes.
     */
    int color = Color.RED;
    private int[] mSubPbBarColor;
    /**
     * Gradient stops: white at the start and the current colour at the end of the bar.
     */
    private final float[] SUB_PB_POSTION = {0.0f, 1f};

    /**
     * 根据颜色条进度更新配置颜色，并改变白光进度条的渐变色
     */
    private void changeWseekBar(int progress) {
        // Updates curConfig's RGB on the UI thread right away, before any command is sent. The
        // white bar is then rebuilt with a new drawable so its gradient ends in the new colour.
        curConfig = SleepUtil.getColors(progress, curConfig);
        color = Color.rgb((int) (curConfig.r & 0xFF), (int) (curConfig.g & 0xFF), (int) (curConfig.b & 0xFF));
        ShapeDrawable.ShaderFactory subPbShaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                Shader mShader = new LinearGradient(0, 0, width, height,
                        new int[]{0xFFFFFFFF, color},
                        SUB_PB_POSTION, Shader.TileMode.REPEAT);
                return mShader;
            }
        };
        PaintDrawable subPBDraw = new PaintDrawable();
        subPBDraw.setShape(new RectShape());
        subPBDraw.setCornerRadius(50);// 圆角
        subPBDraw.setShaderFactory(subPbShaderFactory);// 绑定渐变shader
        mWSeekbar.setProgressDrawable(subPBDraw);
    }

    private void changeColor(int progress) {
        // Runs on the colour task's thread or in stopTask; it updates the shared config and sends
        // it with lightOpen.
        curConfig = SleepUtil.getColors(progress, curConfig);
        color = Color.argb(255, (int) (curConfig.r & 0xFF), (int) (curConfig.g & 0xFF), (int) (curConfig.b & 0xFF));
        noxManager.lightOpen(curConfig);
    }

    /**
     * 用于实时发送颜色指令的任务
     */
    public class ColorValueControlTask extends Thread {
        /**
         * 阻塞队列存放颜色值
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        /**
         * Set by stopTask on the UI thread and checked by run before each send.
         */
        boolean sendOver = false;
        byte[] mLock = new byte[]{};

        @Override
        public void run() {
            if (!sendOver && noxManager != null) {
                noxManager.lightOpen(curConfig);
            }
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver)
                    break;

                // poll returns null on an empty queue, and that tick is skipped.
                Integer value = values.poll();
                if (value != null && !sendOver && noxManager != null) {
                    // Locking keeps a send in progress from interleaving with stopTask's final
                    // send.
                    synchronized (mLock) {
                        changeColor(value);
                    }
                }
            }
        }

        public void stopTask(int value) {
            // Setting the flag first stops the loop from sending further queued values after the
            // final one.
            sendOver = true;
            synchronized (mLock) {
                if (noxManager != null)
                    changeColor(value);
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }
    }


    /**
     * Same polling scheme as the colour task, but it stores each value in curConfig.brightness and
     * sends lightBrightness.
     */
    public class SendBrightnessTask extends Thread {
        /**
         * 阻塞队列存放亮度值
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        boolean sendOver = false;
        byte[] mLock = new byte[]{};

        @Override
        public void run() {
            if (!sendOver) {
                noxManager.lightOpen(curConfig);
            }
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver)
                    break;

                Integer value = values.poll();
                if (value != null && !sendOver) {
                    synchronized (mLock) {
                        // The int is narrowed to a byte, so values above 127 are stored as
                        // negative bytes.
                        curConfig.brightness = (byte) value.intValue();
                        noxManager.lightBrightness(curConfig);
                    }
                }
            }
        }

        public void stopTask(int value) {
            sendOver = true;
            synchronized (mLock) {
                LogUtil.log(TAG + " stopTask config brightness:" + curConfig.brightness + ",val:" + value);
                // The final brightness is sent only when it differs from the stored byte.
                if (curConfig.brightness != value) {
                    curConfig.brightness = (byte) value;
                    noxManager.lightBrightness(curConfig);
                }
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }
    }

    /**
     * Same polling scheme for the white level. It waits 100 ms before its first send, and every
     * value sends both lightBrightness and lightColorSet.
     */
    class SendWTask extends Thread {
        /**
         * 阻塞队列存放白光值
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<Integer>();
        boolean sendOver = false;
        byte[] mLock = new byte[]{};

        @Override
        public void run() {
            SystemClock.sleep(100);
            if (!sendOver) {
                noxManager.lightOpen(curConfig);
            }
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver)
                    break;

                Integer value = values.poll();
                if (value != null && !sendOver) {
                    synchronized (mLock) {
                        // Narrowed to a byte like brightness; for example 254 is stored as -2 and
                        // read back as 254 through & 0xFF.
                        curConfig.w = (byte) value.intValue();
                        noxManager.lightBrightness(curConfig);
                        noxManager.lightColorSet(curConfig);
                    }
                }
            }
        }

        public void stopTask(int value) {
            sendOver = true;
            synchronized (mLock) {
                // The final pair of commands is sent only when the value differs from the stored
                // byte.
                if (curConfig.w != value) {
                    curConfig.w = (byte) value;
                    noxManager.lightBrightness(curConfig);
                    noxManager.lightColorSet(curConfig);
                }
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }
    }

}
