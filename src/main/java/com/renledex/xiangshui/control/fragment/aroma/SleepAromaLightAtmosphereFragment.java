/*
 * Runs a lamp-and-aroma device screen. It sends colour, brightness, on/off and aroma-speed
 * commands through an INoxManager and redraws its controls from the replies that the manager
 * delivers to callBack. onCreateView binds views, takes the shared NoxLight from the parent
 * fragment and starts the spinner animations. onResume registers the callbacks and then either
 * reads the work mode of an already connected device or starts connecting; onPause unregisters
 * them, so replies are handled only while the fragment is resumed. Taps change the UI at once, and
 * callBack.onDataCallback confirms or rolls back each change by reply type on the UI thread, while
 * colourfulLightConfig is the single light state shared by clicks, initLightConfig and the
 * brightness thread.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.view.SmallCircleView;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class SleepAromaLightAtmosphereFragment extends ControlSettingBaseFragment {

    /**
     * Preference key for the last speed the device confirmed, stored on the 0 to 3 scale from
     * saveSpeed and read back by getLocalSpeed.
     */
    public static final String VALUE_AROMA_ATMOSPHERE_SPEED = "the_aroma_speed_of_atmosphere";
    /**
     * Prefix for the saved colour type; the device type is appended, so each device type keeps its
     * own choice.
     */
    public static final String VALUE_COLOR_TYPE = "aroma_color_type";
    public static final String VALUE_COLOR_BLUE = "aroma_colorful_color_blue";
    public static final String VALUE_COLOR_GREEN = "aroma_colorful_color_green";
    public static final String VALUE_COLOR_RED = "aroma_colorful_color_red";
    public static final String VALUE_COLOR_W = "aroma_colorful_color_w";

    /**
     * Colour types run from 1 to 10. Types 1 to 9 equal the circle position plus one: type 3 is
     * index 2 in scvViewList, mLoadList and mFixColorList. Type 10 maps to index 9, the last entry
     * of mLoadList, which has no circle.
     */
    public static final int SCV_COLOR_TYPE_WHITE = 1;//白色
    public static final int SCV_COLOR_TYPE_COLD_WHITE = 2;//冷白

    public static final int SCV_COLOR_TYPE_RED = 3;//红色
    public static final int SCV_COLOR_TYPE_ORANGE = 4;//橙色

    public static final int SCV_COLOR_TYPE_YELLOW = 5;//黄色
    public static final int SCV_COLOR_TYPE_GREEN = 6;//绿色

    public static final int SCV_COLOR_TYPE_WATER_BLUE = 7;//水蓝
    public static final int SCV_COLOR_TYPE_BLUE = 8;//蓝色

    public static final int SCV_COLOR_TYPE_PURPLE = 9;//紫色
    public static final int SCV_COLOR_TYPE_COLORFUL = 10;//流光溢彩
    //白光色
    @InjectView(R.id.scv_white)
    SmallCircleView mScvWhite;
    //冷白光
    @InjectView(R.id.scv_cold_white)
    SmallCircleView mScvColdWhite;
    //红光
    @InjectView(R.id.scv_red)
    SmallCircleView mScvRed;
    //橙光
    @InjectView(R.id.scv_orange)
    SmallCircleView mScvOrange;
    //黄光
    @InjectView(R.id.scv_yellow)
    SmallCircleView mScvYellow;
    //绿光
    @InjectView(R.id.scv_green)
    SmallCircleView mScvGreen;
    //水蓝
    @InjectView(R.id.scv_water_blue)
    SmallCircleView mScvWaterBlue;
    //蓝色
    @InjectView(R.id.scv_blue)
    SmallCircleView mScvBlue;
    //紫色
    @InjectView(R.id.scv_purple)
    SmallCircleView mScvPurple;
    //流光
    @InjectView(R.id.iv_colorful)
    ImageView mIvColorful;
    //灯光开关
    @InjectView(R.id.light_iv_pic)
    ImageView mLightSwitch;
    //快速Loading
    @InjectView(R.id.iv_music_loading_fast)
    ImageView mIvLoadingFast;
    //中间Loading
    @InjectView(R.id.iv_music_loading_middle)
    ImageView mIvLoadingMiddle;
    /**
     * Spinner for the slow speed row. Like the other two spinners, it rotates from initUI onward
     * and is only shown or hidden after that.
     */
    @InjectView(R.id.iv_music_loading_slow)
    ImageView mIvLoadingSlow;
    //香薰开关
    @InjectView(R.id.aroma_iv_pic)
    ImageView mAromaSwitch;
    //灯光卡片
    @InjectView(R.id.aroma_cv_light)
    CardView mAromaLight;
    @InjectView(R.id.aroma_cv_aroma)
    CardView mAromaSpped;
    //音量
    @InjectView(R.id.sa_control_lightness_iv_volume)
    ImageView ivVolume;
    @InjectView(R.id.sa_control_lightness_iv_brightness)
    ImageView ivBrightness;
    /**
     * Brightness bar. The listener and stopTask both treat progress 0 as 1.
     */
    @InjectView(R.id.sa_control_lightness_sb_brightness_progress)
    SeekBar mSb;
    @InjectView(R.id.light_container_top)
    LinearLayout mAromaLightTopContainer;
    @InjectView(R.id.ll_aroma_bottom_container)
    LinearLayout mAromaSpeedBottomContainer;
    /**
     * The ten load images form mLoadList in initData, in circle order with the colourful one last.
     * showLoadAnimation shows one of them while a colour change waits for its reply.
     */
    @InjectView(R.id.iv_load_white)
    ImageView mIvLoadWhite;
    @InjectView(R.id.iv_load_cold_white)
    ImageView mIvLoadColdWhite;
    @InjectView(R.id.iv_load_red)
    ImageView mIvLoadRed;
    @InjectView(R.id.iv_load_orange)
    ImageView mIvLoadOrange;
    @InjectView(R.id.iv_load_yellow)
    ImageView mIvLoadYellow;
    @InjectView(R.id.iv_load_green)
    ImageView mIvLoadGreen;
    @InjectView(R.id.iv_load_water_blue)
    ImageView mIvLoadWaterBlue;
    @InjectView(R.id.iv_load_blue)
    ImageView mIvLoadBlue;
    @InjectView(R.id.iv_load_purple)
    ImageView mIvLoadPurple;
    @InjectView(R.id.iv_load_color)
    ImageView mIvLoadColor;

    /**
     * Speed rows. aromaSpeedClick leaves only the chosen row clickable, and
     * updateAromatherapyStatus makes all three clickable again.
     */
    @InjectView(R.id.rl_music_loading_fast)
    RelativeLayout mRlFast;
    @InjectView(R.id.rl_music_loading_middle)
    RelativeLayout mRlMid;
    @InjectView(R.id.rl_music_loading_slow)
    RelativeLayout mRlSlow;

    /**
     * Speed icons; updateAromaSpeedUI switches each one between its selected and normal image.
     */
    @InjectView(R.id.pic_music_loading_fast)
    ImageView mPicFast;
    @InjectView(R.id.pic_music_loading_middle)
    ImageView mPicMid;
    @InjectView(R.id.pic_music_loading_slow)
    ImageView mPicSlow;
    @InjectView(R.id.tv_aroma_fast)
    TextView mTvFast;
    @InjectView(R.id.tv_aroma_middle)
    TextView mTvMid;
    @InjectView(R.id.tv_aroma_slow)
    TextView mTvSlow;

    private RotateAnimation animation;
    private CentralManager centralManager;

    /**
     * Set by setParent; it supplies the NoxLight object in initColorfulConfig.
     */
    private SleepAromaLightFragment parentFragment;

    /**
     * Assigned by reference from the parent fragment, so both fragments read and change one and
     * the same object.
     */
    public NoxLight colorfulLightConfig; // 调节颜色的对象

    /**
     * 开关类型
     */
    private final int SWITCH_TYPE_LIGHT = 4097;
    /**
     * Both switch-type constants only choose the branch in turnOnOffPic; any other value ends in
     * its error log.
     */
    private final int SWITCH_TYPE_AROMA = 4098;

    private INoxManager noxManager; //固件接口
    private String[] centerValue;
    /**
     * 1 while aroma is taken to be on, 0 when off. initData sets it from the scene config and
     * aromaControl flips it before any reply. updateAromatherapyStatus then overwrites it from
     * every reply.
     */
    private byte aromaFlag;
    /**
     * Only device replies change it (work mode, 7001, 7002, 7015, 7016); lightControl reads it to
     * choose between open and close.
     */
    public boolean lightOnOff = false;    // 判断灯光的状态是否打开
    /**
     * aromaSpeedClick sets this before the command is sent, so the 55 reply saves whichever speed
     * was requested last. A work-mode reply replaces it with the speed the device reports.
     */
    private INoxManager.AromatherapySpeed mAromatherapySpeed;

    /**
     * Nine circles in colour-type order, so the index is the type minus 1.
     */
    private List<SmallCircleView> scvViewList;
    private List<ImageView> mLoadList;

    /**
     * mCurrentColorType is the type last picked or restored, and mTempColorType holds the one
     * before it so that a failed 7001 reply can roll back. Both start at 1.
     */
    private int mCurrentColorType = 1;
    private int mTempColorType = 1;

    /**
     * These RGB triples are the ones initLightConfig sends for types 1 to 9, in the same order,
     * which lets getColorIndex turn a colour reported by the device back into a circle index. For
     * example, (255, 9, 6) from a work-mode reply is entry 2: the red circle, type 3.
     */
    private ColorVo[] mFixColorList = new ColorVo[]{
            new ColorVo(255, 104, 11),
            new ColorVo(255, 109, 147),
            new ColorVo(255, 9, 6),
            new ColorVo(239, 30, 0),
            new ColorVo(255, 109, 0),
            new ColorVo(159, 255, 0),
            new ColorVo(1, 228, 46),
            new ColorVo(0, 113, 255),
            new ColorVo(182, 0, 168)
    };
    private boolean mConnectedGetWorkMode = false;
    /**
     * Tells whether the last aroma speed change succeeded. It controls the selected speed icons
     * and the on image of the aroma switch, and every work-mode reply sets it to true.
     */
    private boolean mAromaSpeedOptResult = false;
    private String mConnectUrl = "";
    private boolean isWifiOff = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and then bound. initData needs the bound load
        // images and writes colourfulLightConfig, initUI reads that config's brightness, and
        // initEvent runs last. That order means initUI's setProgress happens before the listener
        // exists, so the starting value is not queued for sending.
        View view = inflater.inflate(R.layout.activity_control_sa, null);
        ButterKnife.inject(this, view);
        initData();
        initManager();
        initUI();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCenterKeySetting();

        // The receiver is registered only for device types other than 24, and onDestroyView
        // unregisters it under the same test, so the two checks must change together.
        if (mDevice.deviceType != 24) { //sa不接收wifi
            initReceiver();
        }

        if (centralManager != null) {
            // The hosting BaseActivity's TAG is the registration key for both callbacks; onPause
            // removes them again.
            centralManager.registCallBack(centerCallBack, ((BaseActivity) mActivity).TAG);
        }
        if (noxManager != null) {
            noxManager.registCallBack(callBack, ((BaseActivity) mActivity).TAG);
            // For a device that is already connected, the state callback is called by hand. It
            // then requests the work mode, just as a new connection would.
            if (noxManager.isConnected()) {
                mConnectedGetWorkMode = true;
                if (callBack != null)
                    callBack.onStateChange(noxManager, TAG, noxManager.getConnectionState());
                CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType);
            } else {
                mConnectedGetWorkMode = true;
                // Otherwise a connection is started, and the CONNECTED state later arrives through
                // callBack.
                connectDevice();
            }
        }
    }

    /**
     * Listens for Wi-Fi state and connectivity broadcasts; wifiStateReceiver reads only the
     * network state from them.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(wifiStateReceiver, filter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone; onDestroy resets them a second time.
        ButterKnife.reset(this);
        if (mDevice.deviceType != 24) {
            if (wifiStateReceiver != null)
                mActivity.unregisterReceiver(wifiStateReceiver);
        }
    }

    private void updateCenterKeySetting() {
        StringBuilder result = new StringBuilder();
        String spValue = SPUtils.getWithUserId("key_center_key_value" + mDevice.deviceType, "true,true,true");
        if (!TextUtils.isEmpty(spValue)) {
            String[] CenterKeyPerArr = spValue.split(",");
            for (int n = 0; n < CenterKeyPerArr.length; n++) {
                String splitStr = CenterKeyPerArr[n];
                if (!TextUtils.isEmpty(splitStr) && splitStr.equals("true")) {
                    result.append(centerValue[n] + ",");
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (noxManager != null)
            noxManager.unRegistCallBack(callBack);
        if (centralManager != null)
            centralManager.unRegistCallBack(centerCallBack);
    }

    /**
     * The cast requires the manager that DeviceManager returns for mDevice to implement
     * INoxManager, or it throws ClassCastException here.
     */
    private void initManager() {
        centralManager = SceneUtils.getCenteralManager(mActivity, 100);
        noxManager = (INoxManager) DeviceManager.getManager(mActivity, mDevice);
    }


    /**
     * During a drag, onStartTrackingTouch starts a new SendBrightnessTask and onProgressChanged
     * queues each value. onStopTrackingTouch then ends the thread and sends the final value.
     * Progress 0 is always raised to 1, so this listener never sends zero.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {

        int delay = 100;
        private SendBrightnessTask sendBrightnessTask;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made from code also arrive here. Outside a drag, a task created here is
            // never started, so values queued into it are not sent.
            if (progress == 0) progress = 1;

            seekBarVisible(progress);

            if (sendBrightnessTask == null) sendBrightnessTask = new SendBrightnessTask();

            sendBrightnessTask.addValue(progress);

            seekBarVisible(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            delay = 0;

            // A new thread for each drag; onStopTrackingTouch stopped the previous one.
            sendBrightnessTask = new SendBrightnessTask();
            sendBrightnessTask.start();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress == 0) progress = 1;

            // Stops the loop, then under the same lock the loop uses it sends the final value if
            // needed and saves it.
            sendBrightnessTask.stopTask(progress);
        }
    };

    private void initEvent() {
        mSb.setOnSeekBarChangeListener(changeListener);
    }

    private void initUI() {
        initCircles();
        updateLightSeekBar(colorfulLightConfig.brightness);

        // Both calls paint the circles, icons and speed pictures at full opacity before any device
        // reply arrives.
        light30Percent(true);
        aromaSpped30Percent(true);

        // The spinners keep rotating from here on; later code only changes whether they are
        // visible.
        aromaSpeedObjectAnimation(mIvLoadingFast);
        aromaSpeedObjectAnimation(mIvLoadingMiddle);
        aromaSpeedObjectAnimation(mIvLoadingSlow);

        if (mDevice.deviceType == 24) {
            mConnectUrl = SleepUtil.getDescUrl("sa1001_2_connect_fail");
        } else {
            mConnectUrl = SleepUtil.getDescUrl("fragrance1001_connect_fail");
        }
    }

    /**
     * Rotates the view from 0 to 359 degrees once per second at constant speed and repeats without
     * end. The animator is not kept, so nothing in this class cancels it, and hiding the view does
     * not stop it.
     */
    private void aromaSpeedObjectAnimation(ImageView imageView) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 359f);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(1000);// 1s旋转一周
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }

    /**
     * The order here makes index = colour type minus 1, which showLoadAnimation,
     * updateSmallCircleView and getColorIndex all rely on.
     */
    private void initCircles() {
        scvViewList = new ArrayList<>();
        scvViewList.add(mScvWhite);
        scvViewList.add(mScvColdWhite);
        scvViewList.add(mScvRed);
        scvViewList.add(mScvOrange);
        scvViewList.add(mScvYellow);
        scvViewList.add(mScvGreen);
        scvViewList.add(mScvWaterBlue);
        scvViewList.add(mScvBlue);
        scvViewList.add(mScvPurple);

        mScvWhite.setNewCenterColor30(Color.parseColor("#fff1cf"), true);
        mScvColdWhite.setNewCenterColor30(Color.parseColor("#dfeaff"), true);
        mScvRed.setNewCenterColor30(Color.parseColor("#f23d52"), true);
        mScvOrange.setNewCenterColor30(Color.parseColor("#fe6d26"), true);
        mScvYellow.setNewCenterColor30(Color.parseColor("#ffdb2c"), true);
        mScvGreen.setNewCenterColor30(Color.parseColor("#73f166"), true);
        mScvWaterBlue.setNewCenterColor30(Color.parseColor("#2fedd4"), true);
        mScvBlue.setNewCenterColor30(Color.parseColor("#6cb8ff"), true);
        mScvPurple.setNewCenterColor30(Color.parseColor("#dd65ff"), true);
    }

    /**
     * Must be called before onCreateView. initData writes straight into the parent's NoxLight,
     * which it reaches only through this reference.
     */
    public void setParent(SleepAromaLightFragment parent) {
        this.parentFragment = parent;
    }

    private void initColorfulConfig() {
        if (null != parentFragment) {
            colorfulLightConfig = parentFragment.colorfulLightConfig;
        }
    }

    private void initData() {
        initColorfulConfig();
        centerValue = new String[]{
                getString(R.string.scene_lamplight),
                getString(R.string.select_music),
                getString(R.string.sa),
        };

        // The starting speed comes from the scene config for this device type, and aromaFlag is 0
        // only when that speed is CLOSE.
        SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig(mDevice.deviceType);
        mAromatherapySpeed = sleepSceneConfig.aromatherapySpeed;

        aromaFlag = (byte) (mAromatherapySpeed == INoxManager.AromatherapySpeed.CLOSE ? 0 : 1);
        Device device = getDevice();
        // Brightness is 100 when there is no device or the device type is 0. Otherwise it is the
        // value stopTask saved under the bare device type, with 100 as the default.
        int brightness = 100;
        if (device != null) {
            if (device.deviceType != 0) {
                brightness = mSp.getInt(device.deviceType + "", 100);
            }
            //获取保存的颜色类型
            mCurrentColorType = SPUtils.getWithUserId(VALUE_COLOR_TYPE + device.deviceType, 1);
            // Fills in the colour and lightMode for the saved type (default 1); the line below
            // then sets the brightness again.
            initLightConfig(mCurrentColorType);
        }
        colorfulLightConfig.brightness = (byte) brightness;
        // Every command sent with this config carries ctrlMode LIGHT.
        colorfulLightConfig.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;

        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setInterpolator(new LinearInterpolator());

        // Ten load images: nine in circle order, then the colourful one, which showLoadAnimation
        // treats as the last index.
        mLoadList = new ArrayList<>();
        mLoadList.add(mIvLoadWhite);
        mLoadList.add(mIvLoadColdWhite);
        mLoadList.add(mIvLoadRed);
        mLoadList.add(mIvLoadOrange);
        mLoadList.add(mIvLoadYellow);
        mLoadList.add(mIvLoadGreen);
        mLoadList.add(mIvLoadWaterBlue);
        mLoadList.add(mIvLoadBlue);
        mLoadList.add(mIvLoadPurple);
        mLoadList.add(mIvLoadColor);

        // Every load image spins from the start, so visibility alone decides whether the effect is
        // seen.
        for (int i = 0; i < mLoadList.size(); i++) {
            aromaSpeedObjectAnimation(mLoadList.get(i));
        }
    }

    /**
     * Maps the saved scale back to a speed: 0 is CLOSE, 1 SLOW, 2 COMMON (also the default when
     * nothing is saved), 3 FAST, and any other value STAY. A 99 written by saveSpeed therefore
     * reads back as STAY.
     */
    private void getLocalSpeed() {
        int speedScale = mSp.getInt(VALUE_AROMA_ATMOSPHERE_SPEED, 2);
        if (speedScale == 0) mAromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
        else if (speedScale == 1) mAromatherapySpeed = INoxManager.AromatherapySpeed.SLOW;
        else if (speedScale == 2) mAromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
        else if (speedScale == 3) mAromatherapySpeed = INoxManager.AromatherapySpeed.FAST;
        else mAromatherapySpeed = INoxManager.AromatherapySpeed.STAY;

    }

    /**
     * The inverse of getLocalSpeed for the four mapped speeds; any other speed, STAY or null
     * included, is stored as 99.
     */
    private int saveSpeed(INoxManager.AromatherapySpeed speed) {
        int result = 99;
        if (speed == INoxManager.AromatherapySpeed.CLOSE) result = 0;
        else if (speed == INoxManager.AromatherapySpeed.SLOW) result = 1;
        else if (speed == INoxManager.AromatherapySpeed.COMMON) result = 2;
        else if (speed == INoxManager.AromatherapySpeed.FAST) result = 3;
        return result;
    }

    @Override
    @OnClick({R.id.aroma_iv_pic, R.id.iv_colorful, R.id.light_iv_pic, R.id.scv_blue, R.id.scv_cold_white, R.id.scv_green, R.id.scv_orange, R.id.scv_purple, R.id.scv_red, R.id.scv_water_blue, R.id.scv_white, R.id.scv_yellow, R.id.rl_music_loading_fast, R.id.rl_music_loading_middle, R.id.rl_music_loading_slow})
    public void onClick(View v) {
        // Colour taps go to ScvClickEvent with their type, the two switch icons toggle light or
        // aroma, and the fast, middle and slow rows map to FAST, COMMON and SLOW.
        switch (v.getId()) {          //红光
            case R.id.scv_red:
                ScvClickEvent(SCV_COLOR_TYPE_RED);
                break;
            //橙色
            case R.id.scv_orange:
                ScvClickEvent(SCV_COLOR_TYPE_ORANGE);
                break;
            //白色
            case R.id.scv_white:
                ScvClickEvent(SCV_COLOR_TYPE_WHITE);
                break;
            // 冷白色
            case R.id.scv_cold_white:
                ScvClickEvent(SCV_COLOR_TYPE_COLD_WHITE);
                break;
            //黄色
            case R.id.scv_yellow:
                ScvClickEvent(SCV_COLOR_TYPE_YELLOW);
                break;
            //绿色
            case R.id.scv_green:
                ScvClickEvent(SCV_COLOR_TYPE_GREEN);
                break;
            //水蓝色
            case R.id.scv_water_blue:
                ScvClickEvent(SCV_COLOR_TYPE_WATER_BLUE);
                break;
            //蓝色
            case R.id.scv_blue:
                ScvClickEvent(SCV_COLOR_TYPE_BLUE);
                break;
            //紫色
            case R.id.scv_purple:
                ScvClickEvent(SCV_COLOR_TYPE_PURPLE);
                break;
            //流光
            case R.id.iv_colorful:
                if (!isStreamerOnOff) { // 流光只做开灯不做关灯处理
                    ScvClickEvent(SCV_COLOR_TYPE_COLORFUL);
                }
                break;
            //灯光开关
            case R.id.light_iv_pic:
                lightControl();
                break;
            //香薰开关
            case R.id.aroma_iv_pic:
                aromaControl();
                break;
            case R.id.rl_music_loading_fast:
                aromaSpeedClick(INoxManager.AromatherapySpeed.FAST);
                break;
            case R.id.rl_music_loading_middle:
                aromaSpeedClick(INoxManager.AromatherapySpeed.COMMON);
                break;
            case R.id.rl_music_loading_slow:
                aromaSpeedClick(INoxManager.AromatherapySpeed.SLOW);
                break;
            default:
                break;
        }
    }

    // 香薰速率控制
    private void aromaSpeedClick(INoxManager.AromatherapySpeed speed) {
        // Returns early when there is no manager, when DialogUtil's check returns true, or when
        // aroma is on and this speed is already current. With aroma off, tapping the current speed
        // still reaches aromatherapyStart.
        if (null == noxManager) return;
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) return;
        if (aromaFlag == 1 && mAromatherapySpeed == speed) return;

        // The speed is stored before any reply arrives so the 55 reply can save it. Only the
        // chosen row stays clickable and shows its spinner until updateAromatherapyStatus runs.
        mAromatherapySpeed = speed;
        if (speed == INoxManager.AromatherapySpeed.FAST) { //快速
            mRlFast.setClickable(true);
            mRlMid.setClickable(false);
            mRlSlow.setClickable(false);
            mIvLoadingMiddle.setVisibility(View.INVISIBLE);
            mIvLoadingSlow.setVisibility(View.INVISIBLE);
            mIvLoadingFast.setVisibility(View.VISIBLE);
        } else if (speed == INoxManager.AromatherapySpeed.COMMON) { //中间的
            mRlFast.setClickable(false);
            mRlMid.setClickable(true);
            mRlSlow.setClickable(false);
            mIvLoadingFast.setVisibility(View.INVISIBLE);
            mIvLoadingMiddle.setVisibility(View.VISIBLE);
            mIvLoadingSlow.setVisibility(View.INVISIBLE);
        } else if (speed == INoxManager.AromatherapySpeed.SLOW) { //慢速
            mRlFast.setClickable(false);
            mRlMid.setClickable(false);
            mRlSlow.setClickable(true);
            mIvLoadingFast.setVisibility(View.INVISIBLE);
            mIvLoadingMiddle.setVisibility(View.INVISIBLE);
            mIvLoadingSlow.setVisibility(View.VISIBLE);
        }
        aromaDiffusionSpeed(speed);
    }

    /**
     * When connected, the start command carries the speed. Otherwise all three rows become
     * clickable again and a connection starts; the work-mode reply after connecting then redraws
     * the rows.
     */
    private void aromaDiffusionSpeed(INoxManager.AromatherapySpeed speed) {
        LogUtil.eThrowable(TAG, "打开香薰=========== 速率:" + speed);
        if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.LIGHT, speed);
        } else {
            mRlFast.setClickable(true);
            mRlMid.setClickable(true);
            mRlSlow.setClickable(true);
            noxManager.connectDevice();
        }
    }

    /**
     * Flips aromaFlag before any reply and sends start or stop. A start uses the scene config's
     * speed, or COMMON when there is no config, rather than the speed last tapped.
     */
    private void aromaControl() {
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) return;
        //香薰空气
        LogUtil.eThrowable(TAG, "香薰开关操作========== 当前状态:" + (aromaFlag == 1 ? "开" : "关"));
        LogUtil.log(TAG + " aromaControl aromaFlag:" + aromaFlag);
        if (aromaFlag == 0) {
            aromaFlag = 1;
            SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig(mDevice.deviceType);
            if (null == sleepSceneConfig) {
                noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.LIGHT, INoxManager.AromatherapySpeed.COMMON);
            } else {
                noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.LIGHT, sleepSceneConfig.aromatherapySpeed);
            }
        } else {
            aromaFlag = 0;
            noxManager.aromatherapyStop(INoxManager.SleepAidCtrlMode.LIGHT);
        }
    }

    /**
     * Chooses open or close from lightOnOff, which only replies change. Two quick taps before a
     * reply therefore send the same command twice.
     */
    private void lightControl() {
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) return;

        if (!lightOnOff) {//如果灯关着的
            noxManager.lightOpen(colorfulLightConfig);
        } else {
            noxManager.lightClose(colorfulLightConfig);
        }
    }

    /**
     * When connected, the previous type goes to mTempColorType, the new type is sent and its load
     * image shown, and the 7001 reply then confirms or restores it. When not connected, the
     * current type is sent again rather than the tapped one, only the circle or colourful icon is
     * marked locally, and a connection starts. Example: tapping red (3) while white (1) is current
     * sets mTempColorType 1 and mCurrentColorType 3 and shows load image index 2.
     */
    private void ScvClickEvent(int colorType) {
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) return;
        if (noxManager == null) return;

        if (noxManager != null) {
            if (noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                switchStreamerIcon(false);
                mTempColorType = mCurrentColorType;
                mCurrentColorType = colorType;
                setColorAndLightness(mCurrentColorType);
                showLoadAnimation(mCurrentColorType, true);
            } else {
                setColorAndLightness(mCurrentColorType);
                if (colorType != SCV_COLOR_TYPE_COLORFUL) {
                    // Subtracting 1 turns the type into the circle index, so blue, type 8, becomes
                    // index 7.
                    updateSmallCircleView(colorType - 1);
                    switchStreamerIcon(false);
                } else switchStreamerIcon(true);
                noxManager.connectDevice();
            }
        }
    }

    /**
     * Changes only the icon, not isStreamerOnOff: the selected image for true, the normal image
     * for false.
     */
    private void switchStreamerIcon(boolean flag) {
        if (flag) mIvColorful.setImageResource(R.drawable.w_c_icon_aroma_cycle_sel);
        else mIvColorful.setImageResource(R.drawable.w_c_icon_aroma_cycle);
    }

    /**
     * The parameter hides the field of the same name, and every caller passes that field. With
     * isShow, the chosen type's load image shows for 15 seconds and then hides, and the other
     * circles and the colourful icon become unclickable. Without isShow, every load image is
     * hidden and every circle and the colourful icon become visible and clickable. turnOnOffPic
     * uses the second form on each reply, which ends the locked state.
     */
    private void showLoadAnimation(int mCurrentColorType, boolean isShow) {
        for (int i = 0; i < mLoadList.size(); i++) {
            ImageView imageView = mLoadList.get(i);

            // Indices 0 to 8 pair a load image with a circle; the last index, 9, belongs to the
            // colourful type and has no circle.
            if (i < mLoadList.size() - 1) {
                SmallCircleView smallCircleView = scvViewList.get(i);
                if (isShow) {
                    // For colour type 3 only i = 2 matches; the other images are hidden right
                    // away, through a posted runnable that runs after the current message.
                    if (mCurrentColorType - 1 == i) {
                        imageView.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Delayed work checks that the activity is still alive before it
                                // touches views.
                                if (!ActivityUtil.isActivityAlive(mActivity)) return;
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }, 15 * 1000);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(mActivity)) return;
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }, 0);
                        smallCircleView.setClickable(false);
                        mIvColorful.setClickable(false);
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityAlive(mActivity)) return;
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }, 0);
                    smallCircleView.setVisibility(View.VISIBLE);
                    smallCircleView.setClickable(true);
                    mIvColorful.setClickable(true);
                }
            } else if (i == mLoadList.size() - 1) {
                // Colourful branch. When type 10 is chosen, all circles are made visible, and
                // after 15 seconds the icon goes back to normal if the device is not connected by
                // then.
                if (isShow) {
                    if (mCurrentColorType - 1 == i) {
                        imageView.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(mActivity) || !isAdded())
                                    return;
                                // The connection state is read when the runnable runs, so this
                                // checks the state 15 seconds after the tap.
                                if (noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                                    switchStreamerIcon(false);
                                }
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }, 15 * 1000);
                        for (int j = 0; j < scvViewList.size(); j++) {
                            scvViewList.get(j).setVisibility(View.VISIBLE);
                        }
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ActivityUtil.isActivityAlive(mActivity)) return;
                                imageView.setVisibility(View.INVISIBLE);
                            }
                        }, 0);
                        mIvColorful.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityAlive(mActivity)) return;
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }, 0);
                    mIvColorful.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 更新小圆圈
     */
    private void updateSmallCircleView(int colorIndex) {
        // Marks only the circle at colorIndex. -1, which getColorIndex returns for an unknown
        // colour, marks none and also resets the colourful icon. Index 9, from type 10 minus 1,
        // also marks none but leaves the icon as it is.
        for (int i = 0; i < scvViewList.size(); i++) {
            scvViewList.get(i).CircleClick(colorIndex == i ? true : false);
        }
        if (colorIndex == -1) switchStreamerIcon(false);
    }

    /**
     * 控制 开 关 的图片
     *
     * @param type
     * @param turnOnOff
     */
    private void turnOnOffPic(int type, boolean turnOnOff) {
        // Each call first ends any pending colour-change lock through showLoadAnimation with
        // false, so every light or aroma reply unlocks the circles. The aroma switch shows on only
        // when aroma is open and the last speed change succeeded.
        showLoadAnimation(mCurrentColorType, false);
        if (type == SWITCH_TYPE_LIGHT) {
            light30Percent(!turnOnOff);
            if (turnOnOff) {
                // Cleared whenever the light is reported on. updateStatus sets it again after this
                // call when the reply reports lightMode 2, so that order must stay.
                isStreamerOnOff = false;
                mLightSwitch.setImageResource(R.drawable.btn_contro_nox_light_on);
            } else {
                mLightSwitch.setImageResource(R.drawable.btn_contro_nox_light_off);
            }
        } else if (type == SWITCH_TYPE_AROMA) {
            LogUtil.eThrowable(TAG, "更新香薰开关============ status:" + turnOnOff);
            aromaSpped30Percent(!turnOnOff);
            if (turnOnOff && mAromaSpeedOptResult) { //打开是开的状态，关上图片是关闭的状态
                mAromaSwitch.setImageResource(R.drawable.btn_contro_nox_light_on);
            } else {
                mAromaSwitch.setImageResource(R.drawable.btn_contro_nox_light_off);
            }
        } else {  // 出错
            LogUtil.d("传值错误，检查下  error ,check your data again");
        }
    }


    /**
     * 链接设备返回的数据底侧切换透明度
     *
     */
    private void aromaSpped30Percent(boolean status) {

        mPicFast.setAlpha(1f);
        mPicMid.setAlpha(1f);
        mPicSlow.setAlpha(1f);
    }

    /**
     * 链接设备返回的数据顶侧切换透明度
     *
     */
    private void light30Percent(boolean status) {

        mScvWhite.setNewCenterColor30(Color.parseColor("#fff1cf"), true);
        mScvColdWhite.setNewCenterColor30(Color.parseColor("#dfeaff"), true);
        mScvRed.setNewCenterColor30(Color.parseColor("#f23d52"), true);
        mScvOrange.setNewCenterColor30(Color.parseColor("#fe6d26"), true);
        mScvYellow.setNewCenterColor30(Color.parseColor("#ffdb2c"), true);
        mScvGreen.setNewCenterColor30(Color.parseColor("#73f166"), true);
        mScvWaterBlue.setNewCenterColor30(Color.parseColor("#2fedd4"), true);
        mScvBlue.setNewCenterColor30(Color.parseColor("#6cb8ff"), true);
        mScvPurple.setNewCenterColor30(Color.parseColor("#dd65ff"), true);

        mIvColorful.setAlpha(1f);
        ivVolume.setAlpha(1f);
        ivBrightness.setAlpha(1f);
        // Also resets the bar's progress and thumb drawables, replacing whatever images were set
        // before.
        mSb.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg));
        mSb.setThumb(getResources().getDrawable(R.drawable.icon_seekbar_100));

    }

    /**
     * 底侧光线强度选择条的切换图标
     */
    public void seekBarVisible(int brightness) {
        // Progress 1, the lowest value the listener sends, shows ivVolume; any other value shows
        // ivBrightness.
        if (brightness == 1) {
            ivVolume.setVisibility(View.VISIBLE);
            ivBrightness.setVisibility(View.GONE);
        } else {
            ivVolume.setVisibility(View.GONE);
            ivBrightness.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain RGB holder. equals and hashCode compare all three channels, which getColorIndex needs
     * to match a reported colour against mFixColorList.
     */
    private class ColorVo {
        int r;
        int g;
        int b;


        public ColorVo() {
        }

        public ColorVo(int r, int g, int b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        public int getR() {
            return r;
        }

        public void setR(int r) {
            this.r = r;
        }

        public int getG() {
            return g;
        }

        public void setG(int g) {
            this.g = g;
        }

        public int getB() {
            return b;
        }

        public void setB(int b) {
            this.b = b;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Compares classes rather than using instanceof, so only exact ColorVo instances can
            // be equal.
            if (o == null || getClass() != o.getClass()) return false;

            ColorVo colorVo = (ColorVo) o;

            if (r != colorVo.r) return false;
            if (g != colorVo.g) return false;
            return b == colorVo.b;

        }

        @Override
        public int hashCode() {
            // Mixes the channels in base 31; for (255, 9, 6) it gives (255 * 31 + 9) * 31 + 6 =
            // 245340.
            int result = r;
            result = 31 * result + g;
            result = 31 * result + b;
            return result;
        }

        @Override
        public String toString() {
            return "ColorVo{" +
                    "r=" + r +
                    ", g=" + g +
                    ", b=" + b +
                    '}';
        }
    }

    /**
     * Applies a work-mode reply. The light flag sets the switch image; then lightMode 2 sets the
     * colourful icon, and any other mode maps the reported colour to a circle. The aroma part
     * always runs.
     */
    private void updateStatus(NoxWorkMode noxWorkMode) {
        if (noxWorkMode != null) {
            // 灯光的状态
            if (noxWorkMode.light != null) {
                // turnOnOffPic here clears isStreamerOnOff when the light is on, before the
                // lightMode check below can set it again.
                lightOnOff = noxWorkMode.light.lightFlag == 1 ? true : false;
                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);

                if (noxWorkMode.light.lightMode == 2) {
                    isStreamerOnOff = noxWorkMode.light.lightFlag == 1 ? true : false;
                    switchStreamerIcon(isStreamerOnOff);
                } else {
                    ColorVo colorVo = new ColorVo();
                    // Masking with 0xff turns the signed byte into 0 to 255, so byte -1 becomes
                    // 255 and can equal a triple in mFixColorList.
                    colorVo.r = (int) (noxWorkMode.light.r & 0xff);
                    colorVo.g = (int) (noxWorkMode.light.g & 0xff);
                    colorVo.b = (int) (noxWorkMode.light.b & 0xff);

                    //更新颜色对应的小圆圈
                    int circleIndex = getColorIndex(colorVo);
                    // A colour not in the table gives -1 and leaves no circle marked.
                    updateSmallCircleView(circleIndex);
                }
            }
            // 香薰开关
            mAromatherapySpeed = noxWorkMode.aromatherapySpeed;
            LogUtil.eThrowable(TAG, "工作模式============ 香薰速率:" + mAromatherapySpeed);

            // The reported speed replaces the tapped one, and every work-mode reply counts as a
            // successful speed operation, so that speed is drawn as selected.
            mAromaSpeedOptResult = true;
            updateAromatherapyStatus(mAromatherapySpeed);
        }
    }

    /**
     * Sets the icon first and then the progress; setProgress notifies an attached listener only
     * when the value changes.
     */
    private void updateLightSeekBar(int brightness) {
        seekBarVisible(brightness);
        mSb.setProgress(brightness);
    }

    /**
     * Any speed except CLOSE counts as open, STAY included. All rows are made clickable again and
     * the spinners hidden before the icons are redrawn, which undoes the pending state from
     * aromaSpeedClick.
     */
    private void updateAromatherapyStatus(INoxManager.AromatherapySpeed speed) {
        boolean aromaOpen = speed != INoxManager.AromatherapySpeed.CLOSE ? true : false;
        aromaFlag = (byte) (aromaOpen ? 1 : 0);
        turnOnOffPic(SWITCH_TYPE_AROMA, aromaOpen);

        mRlFast.setClickable(true);
        mRlMid.setClickable(true);
        mRlSlow.setClickable(true);
        mIvLoadingFast.setVisibility(View.GONE);
        mIvLoadingMiddle.setVisibility(View.GONE);
        mIvLoadingSlow.setVisibility(View.GONE);

        updateAromaSpeedUI(speed);
    }

    private void updateAromaSpeedUI(INoxManager.AromatherapySpeed speed) {//设备未连接且香薰速率未操作成功
        // Only when the device is disconnected and no speed change has succeeded are the icons
        // left as they are. Otherwise all three are shown, and only the icon for the given speed
        // takes its selected image, and only if the last operation succeeded. CLOSE and STAY fall
        // to the last branch, where all images are normal.
        if (noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED && !mAromaSpeedOptResult) {
            aromaSpped30Percent(true);
            mTvFast.setTextColor(getResources().getColor(R.color.COLOR_1));
            mTvMid.setTextColor(getResources().getColor(R.color.COLOR_1));
            mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_1));
        } else {
            mPicFast.setVisibility(View.VISIBLE);
            mPicMid.setVisibility(View.VISIBLE);
            mPicSlow.setVisibility(View.VISIBLE);
            if (speed == INoxManager.AromatherapySpeed.FAST) {
                /*快速*/
                mPicFast.setImageResource(mAromaSpeedOptResult ? R.drawable.control_aroma_speed_btn_fast_sel : R.drawable.control_aroma_speed_btn_fast_nor);
                mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
                mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);
                mTvFast.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvMid.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_1));
            } else if (speed == INoxManager.AromatherapySpeed.COMMON) {
                /*中速*/
                mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
                mPicMid.setImageResource(mAromaSpeedOptResult ? R.drawable.control_aroma_speed_btn_middle_sel : R.drawable.control_aroma_speed_btn_middle_nor);
                mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);
                mTvFast.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvMid.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_1));

            } else if (speed == INoxManager.AromatherapySpeed.SLOW) {

                /*慢速*/
                mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
                mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
                mPicSlow.setImageResource(mAromaSpeedOptResult ? R.drawable.control_aroma_speed_btn_slow_sel : R.drawable.control_aroma_speed_btn_slow_nor);
                mTvFast.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvMid.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_1));
            } else {
                /*其他状态*/
                mPicFast.setImageResource(R.drawable.control_aroma_speed_btn_fast_nor);
                mPicMid.setImageResource(R.drawable.control_aroma_speed_btn_middle_nor);
                mPicSlow.setImageResource(R.drawable.control_aroma_speed_btn_slow_nor);
                mTvFast.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvMid.setTextColor(getResources().getColor(R.color.COLOR_1));
                mTvSlow.setTextColor(getResources().getColor(R.color.COLOR_1));
            }
        }
    }

    /**
     * Searches the nine entries in order and returns the first equal index, or -1 if none matches.
     * Example: (0, 113, 255) is index 7, the blue circle, type 8.
     */
    private int getColorIndex(ColorVo colorVo) {
        int colorIndex = -1;
        for (int i = 0; i < mFixColorList.length; i++) {
            ColorVo temp = mFixColorList[i];
            if (temp.equals(colorVo)) {
                colorIndex = i;
                break;
            }
        }
        return colorIndex;
    }

    /**
     * For device type 24 this method starts no connection itself; when not connected it only calls
     * BluetoothUtil.isBluetoothEnabled. Other types connect directly.
     */
    private void connectDevice() {
        if (mDevice.deviceType == 24) {
            if (noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
                BluetoothUtil.isBluetoothEnabled();
            }
        } else {
            noxManager.connectDevice();
        }
    }

    /**
     * Tied to the looper of the thread that constructs the fragment; showLoadAnimation posts its
     * view changes to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Reads the NetworkInfo from NETWORK_STATE_CHANGED broadcasts; the other two registered
     * actions skip every branch.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {// 获取联网状态的NetworkInfo对象
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    // 获取联网状态
                    NetworkInfo.State state = networkInfo.getState();
                }
            }
        }
    };

    /**
     * One thread per drag. After 100 ms it opens the light with the current config, then every 50
     * ms it sends at most one queued brightness until stopTask sets sendOver. A fast drag queues
     * values faster than the thread sends them; the values still queued when it stops are never
     * sent, and stopTask's final send takes their place.
     */
    class SendBrightnessTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        boolean sendOver = false;
        /**
         * An empty array used only as a lock, so a periodic send and the final send in stopTask
         * cannot interleave.
         */
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // If stopTask runs during this first wait, lightOpen is skipped and nothing is sent
            // from this thread.
            SystemClock.sleep(100);
            if (!sendOver) noxManager.lightOpen(colorfulLightConfig);
            while (!sendOver) {
                SystemClock.sleep(50);
                if (sendOver) break;
                Integer poll = values.poll();
                if (poll != null && !sendOver) {
                    synchronized (mLock) {
                        // byteValue keeps only the low 8 bits, so 200 becomes -56.
                        colorfulLightConfig.brightness = poll.byteValue();
                        noxManager.lightBrightness(colorfulLightConfig);
                    }
                }
            }
        }

        public void stopTask(int mFinBrightness) {
            sendOver = true;
            synchronized (mLock) {
                // colorfulLightConfig.brightness is a byte and mFinBrightness an int, so for
                // progress 128 to 255 the two never compare equal and the final value is always
                // sent again; below 128 an already-sent final value is not sent twice.
                if (colorfulLightConfig.brightness != mFinBrightness) {
                    // The final brightness is sent first, and then the light is opened again with
                    // the same config.
                    colorfulLightConfig.brightness = (byte) mFinBrightness;
                    noxManager.lightBrightness(colorfulLightConfig);
                    noxManager.lightOpen(colorfulLightConfig);
                }
                // Saved on every release under the bare device type string, the same key initData
                // and initLightConfig read as the stored brightness, default 100.
                mSp.edit().putInt("" + getDevice().deviceType, mFinBrightness).commit();
            }
        }

        /**
         * offer never blocks on this unbounded queue. It runs on the UI thread while run takes
         * values off the other end.
         */
        public void addValue(int value) {
            values.offer(value);
        }
    }

    /**
     * 设置颜色和亮度
     *
     * @param colorType
     */
    private void setColorAndLightness(int colorType) {
        // Fills the config for the type and opens the light with it; the device's 7001 reply
        // decides whether the choice is kept.
        if (DialogUtil.jugetBeforeDeviceOpt(mActivity, mDevice.deviceType, null, null)) return;

        initLightConfig(colorType);

        noxManager.lightOpen(colorfulLightConfig);
    }

    private void initLightConfig(int colorType) {
        // Every colour type resets brightness to the saved per-device value (100 if none), so a
        // tap uses the last saved slider value. Types 1 to 9 set fixed RGB with w 0 and lightMode
        // 1. Type 10 sets lightMode 2 and lightFlag 0 and keeps the earlier RGB, and unknown types
        // leave the config unchanged. In the byte fields 255 is stored as -1, which updateStatus
        // masks back to 255.
        int savedBrightness = mSp.getInt("" + getDevice().deviceType, 100);
        switch (colorType) {
            case SCV_COLOR_TYPE_RED:// 红色
                colorfulLightConfig.r = (byte) 255;
                colorfulLightConfig.g = (byte) 9;
                colorfulLightConfig.b = (byte) 6;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_ORANGE: // 橙色
                colorfulLightConfig.r = (byte) 239;
                colorfulLightConfig.g = (byte) 30;
                colorfulLightConfig.b = (byte) 0;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_WHITE: // 白色
                colorfulLightConfig.r = (byte) 255;
                colorfulLightConfig.g = (byte) 104;
                colorfulLightConfig.b = (byte) 11;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_COLD_WHITE: // 冷白
                colorfulLightConfig.r = (byte) 255;
                colorfulLightConfig.g = (byte) 109;
                colorfulLightConfig.b = (byte) 147;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_YELLOW: // 黄色
                colorfulLightConfig.r = (byte) 0xff;
                colorfulLightConfig.g = (byte) 0x6d;
                colorfulLightConfig.b = (byte) 0x00;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_GREEN: // 绿色
                colorfulLightConfig.r = (byte) 159;
                colorfulLightConfig.g = (byte) 255;
                colorfulLightConfig.b = (byte) 0;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_WATER_BLUE:// 水蓝色
                colorfulLightConfig.r = (byte) 1;
                colorfulLightConfig.g = (byte) 0xe4;
                colorfulLightConfig.b = (byte) 0x2e;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_BLUE: //蓝色
                colorfulLightConfig.r = (byte) 0x00;
                colorfulLightConfig.g = (byte) 0x71;
                colorfulLightConfig.b = (byte) 0xff;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_PURPLE: // 紫色
                colorfulLightConfig.r = (byte) 0xb6;
                colorfulLightConfig.g = (byte) 0x00;
                colorfulLightConfig.b = (byte) 0xa8;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case SCV_COLOR_TYPE_COLORFUL: // 流光溢彩
                colorfulLightConfig.lightMode = 2;
                colorfulLightConfig.lightFlag = (byte) 0;
                colorfulLightConfig.brightness = (byte) 0;
                colorfulLightConfig.brightness = (byte) savedBrightness;
                break;
            default:
                break;
        }
    }

    /**
     * Registered with centralManager and unregistered together with callBack; neither handler does
     * anything.
     */
    private BaseCallback centerCallBack = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager manager, String address, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
        }
    };

    /**
     * Both handlers move their work to the UI thread with runOnUiThread before touching views.
     */
    private BaseCallback callBack = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager manager, final String address, final CONNECTION_STATE state) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        // A new connection requests the work mode, and its reply, type 65 or
                        // 10008, redraws the whole screen through updateStatus.
                        noxManager.workModeGet();
                        CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType);
                    }
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        // On disconnect the pending colour and speed spinners are cleared, so no
                        // control stays locked.
                        showLoadAnimation(mCurrentColorType, false);
                        mIvLoadingFast.setVisibility(View.GONE);
                        mIvLoadingMiddle.setVisibility(View.GONE);
                        mIvLoadingSlow.setVisibility(View.GONE);

                        if (mConnectedGetWorkMode) {
                            mConnectedGetWorkMode = false;
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replies that arrive after the fragment is detached are dropped.
                    if (!isAdded()) return;
                    switch (cd.getType()) {
                        case 55: // 香薰速率操作结果
                            LogUtil.eThrowable(TAG, "香薰操作结果=========== :" + cd.isSuccess() + "mAromatherapySpeed:" + mAromatherapySpeed);

                            // The flag is kept even on failure, so a failed change shows no
                            // selected speed and leaves the aroma switch showing off.
                            mAromaSpeedOptResult = cd.isSuccess();
                            if (mAromaSpeedOptResult) {
                                // On success the speed that the tap stored in mAromatherapySpeed
                                // is saved on the 0 to 3 scale.
                                mSp.edit().putInt(VALUE_AROMA_ATMOSPHERE_SPEED, saveSpeed(mAromatherapySpeed)).commit();
                            }
                            updateAromatherapyStatus(mAromatherapySpeed);
                            break;
                        case 7001: // 开灯
                            LogUtil.eThrowable(TAG, "开灯结果======================" + cd.isSuccess());
                            if (cd.isSuccess()) {
                                lightOnOff = true;
                                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);
                                // On success the new type becomes the rollback point for the next
                                // tap.
                                mTempColorType = mCurrentColorType;
                            } else {
                                // On a failed light-open the colour type goes back to the one
                                // shown before the tap; the circles are then cleared with index -1.
                                mCurrentColorType = mTempColorType;
                            }
                            // The colour type is saved per device after every light-open reply;
                            // after a failure that is the restored one.
                            if (mCurrentColorType >= 1) {
                                // For type 10 the success index is 9, beyond the nine circles, so
                                // no circle is marked.
                                updateSmallCircleView(cd.isSuccess() ? mCurrentColorType - 1 : -1);
                                SPUtils.saveWithUserId(VALUE_COLOR_TYPE + mDevice.deviceType, mCurrentColorType);
                            }
                            break;
                        case 7002: // 关灯
                            LogUtil.eThrowable(TAG, "关灯结果======================" + cd.isSuccess());
                            if (cd.isSuccess()) {
                                // A successful light-off also ends colourful mode and clears every
                                // circle.
                                isStreamerOnOff = false;
                                lightOnOff = false;
                                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);
                                switchStreamerIcon(lightOnOff);
                                updateSmallCircleView(-1);
                            }
                            break;
                        case 65: // 工作模式
                        case 10008:
                            LogUtil.eThrowable(TAG, "===cd==:" + String.valueOf(cd));
                            if (cd.isSuccess()) {
                                // A result of any type other than NoxWorkMode is ignored.
                                if (cd.getResult() instanceof NoxWorkMode) {
                                    NoxWorkMode noxWorkMode = (NoxWorkMode) cd.getResult();
                                    updateStatus(noxWorkMode);
                                }
                            }
                            break;
                        case 7015: // 一键启动【有灯光有香薰】
                            LogUtil.eThrowable(TAG, "一键开启的结果=====================" + cd.isSuccess());
                            if (cd.isSuccess()) {
                                lightOnOff = true;
                                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);
                                // The colour shown is the type kept locally, not one read from
                                // this reply. The aroma speed comes from the saved scale, which is
                                // COMMON when nothing has been saved.
                                boolean isColorful = mCurrentColorType == SCV_COLOR_TYPE_COLORFUL ? true : false;
                                switchStreamerIcon(isColorful);
                                updateSmallCircleView(mCurrentColorType - 1);
                                // 读取本地保存的香薰速率
                                getLocalSpeed();
                                updateAromatherapyStatus(mAromatherapySpeed);
                            }
                            break;
                        case 7016: // 一键关闭【灯光和香薰】
                            LogUtil.eThrowable(TAG, "一键关闭的结果===============" + cd.isSuccess());
                            if (cd.isSuccess()) {
                                // A successful one-key stop clears the light, the colourful icon,
                                // the circles and the aroma state together.
                                lightOnOff = false;
                                turnOnOffPic(SWITCH_TYPE_LIGHT, lightOnOff);
                                switchStreamerIcon(lightOnOff);
                                updateSmallCircleView(-1);

                                aromaFlag = 0;
                                updateAromatherapyStatus(INoxManager.AromatherapySpeed.CLOSE);
                            }
                            break;
                    }
                }
            });

        }
    };

    /**
     * 释放SleepAromaLightAtmosphereFragment页面的内存.
     */
    @Override
    public void onDestroy() {
        // Resets the view fields again after onDestroyView already did; a second reset only sets
        // them to null once more.
        super.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * True while the device reports colourful mode with the light on. updateStatus sets it, a
     * light-on in turnOnOffPic and a 7002 reply clear it, and onClick ignores the colourful icon
     * while it is true.
     */
    private boolean isStreamerOnOff = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2457 reconnects on return whatever the resultCode is.
        if (requestCode == 2457) {
            noxManager.connectDevice();
        }
    }
}
