/*
 * Runs the app's main tab screen, where a RadioGroup switches one content container between a
 * scene home fragment, a control fragment and a mine fragment. Each fragment is created once and
 * then reused. On every resume the activity reloads the CentralManager and device types, and
 * registers a callback whose connection and data events refresh the scene view or finish a pending
 * sleep start; onPause unregisters that callback. A receiver registered in init handles album
 * changes, scene stop, minute ticks that may auto-start sleep, and Wi-Fi reconnects. onCreate also
 * parses cached ad JSON and downloads changed ad images in the background.
 */
package com.renledex.xiangshui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.UserAdBean;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.common.interfs.IProgressListener;
import com.renledex.xiangshui.control.fragment.ControlFragment;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.ClientAnalyzeData;
import com.renledex.xiangshui.devicemanager.DeviceService;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devices.util.BindResultDialog;
import com.renledex.xiangshui.mine.MineFragment;
import com.renledex.xiangshui.mine.activitys.MessageCenterActivity;
import com.renledex.xiangshui.scenes.HomeFragment2;
import com.renledex.xiangshui.scenes.activitys.SleepActivity2;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.AutoStartHelper;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面<br>
 *
 * 在每个fragment被填充时，注意判断其是否已经添加！<br>
 *
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Intent extra names read in init and onNewIntent; EXTRA_TAP carries one of the TAB_ values
     * and defaults to TAB_SCENE when it is absent.
     */
    public static final String EXTRA_TAP = "tab";
    public static final String EXTRA_TO_SLEEP_HELP = "to_sleep_helper";
    public static final String NETURL_2_NATIVE = "netURL_2_native";
    /**
     * SharedPreferences keys; KEY_AD_BITMAP_URL and KEY_HAS_AD are always written with an ad id
     * appended.
     */
    public static final String KEY_AD_BITMAP_URL = "ad_bitmap_url";
    public static final String KEY_HAS_AD = "boolean_ad";
    public static final String VALUE_SCENE_BANNER = "value_banner";
    public static final String VALUE_USER_AD = "user_ad";
    public static final int NotFriend = -1;
    /**
     * Static, so the double-back exit window is shared by every MainActivity instance and is reset
     * by a Timer thread.
     */
    private static Boolean isExit = false;


    public static final int TAB_SCENE = 1;
    public static final int TAB_REPORT = 2;//监测
    public static final int TAB_FOUND = 3;
    public static final int TAB_MINE = 4;
    public static final int TAB_DEVICE = 5;
    public static final int TAB_CONTROL = 6;
    /**
     * Starts at 0, which matches no TAB_ constant, so the first changeTab call always checks a
     * button; onCheckedChanged also writes it, so it follows taps as well as changeTab calls.
     */
    private int tabIdex;
    /**
     * 此索引，代表当前选择的朋友的索引
     */
    protected int friendReportIndex = -1;

    public int getFriendReportIndex() {
        return friendReportIndex;
    }

    @InjectView(R.id.main_rg_menus)
    RadioGroup rg_menus;
    @InjectView(R.id.main_menu_dt_scene)
    RadioButton rbScene;
    @InjectView(R.id.main_menu_dt_control)
    RadioButton rbControl;
    @InjectView(R.id.main_menu_dt_mine)
    RadioButton rbMine;

    // fragments
    private HomeFragment2 mHomeFragment;
    private BaseFragment mMineFragment;
    private BaseFragment mControlFragment;

    /**
     * Replaced in initData on every resume, so registerCallback and the connection check in
     * onResume must run after initData.
     */
    private CentralManager mSleepManager;
    /**
     * One-shot flag from the launching intent; the control tab consumes it to preselect the
     * sleep-aid device.
     */
    private boolean mGoToSleepHelper;
    private INoxManager noxManager;
    /**
     * Both types are reloaded on each resume; elsewhere in this class -1 is tested as the case
     * where no such device exists.
     */
    private short monitorDeviceType;
    private short sleepHelperDeviceType;

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);
        initListener();

        // The server description URL is refreshed in the background only while this preference is
        // false or missing.
        if (!mSp.getBoolean(NETURL_2_NATIVE, false)) {
            getNetServerDescURL();
        }

        //1 init views and events
        rg_menus.setOnCheckedChangeListener(this);

        int tabIndex = getIntent().getIntExtra(EXTRA_TAP, TAB_SCENE);
        mGoToSleepHelper = getIntent().getBooleanExtra(EXTRA_TO_SLEEP_HELP, false);
        LogUtil.log(TAG + " init tabIndex:" + tabIndex + ",mGoToSleepHelper:" + mGoToSleepHelper);
        // The listener is attached before this call, so checking a button triggers
        // onCheckedChanged, which fills the fragment; changeTab itself never touches fragments.
        changeTab(tabIndex);

        //启动设备服务
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 a background service has to be started as a foreground service, and the
            // platform then expects it to call startForeground shortly after; older versions use
            // startService.
            startForegroundService(new Intent(mContext, DeviceService.class));
        } else {
            startService(new Intent(new Intent(mContext, DeviceService.class)));
        }
        //错误上报
        ClientAnalyzeData.uploadErrHistory(GlobalInfo.user.getUserId(), null);

        // Five actions are registered, and the receiver stays active until onDestroy, so it also
        // runs while the activity is paused.
        IntentFilter filter = new IntentFilter(ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED);
        filter.addAction("action_brocast_sevice_scene_stop");
        filter.addAction(ACTION_SCENEITEM_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);

    }

    private void updateControl(){
        // An empty control device list removes the control button. Otherwise the button is
        // re-added at index 1 only when the group has exactly two children, so repeated resumes
        // never add it twice.
        if(SceneUtils.getControlViewDevicesTypes().size()<=0){
            //没有控制设备，把控制设备切换tab移除
            rg_menus.removeView(rbControl);
        }else{
            //控制tab没有添加时，重新添加
            if(rg_menus.getChildCount()==2) {
                rg_menus.addView(rbControl, 1);
            }
        }
    }

    private void initData(){
        // Called on every resume so that device changes made in other screens take effect.
        // noxManager is looked up only when the sleep-aid type is 24; for any other type it keeps
        // its earlier value, which is null until it is first set.
        mSleepManager = SceneUtils.getCenteralManager(this, 100);
        monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
        sleepHelperDeviceType = SceneUtils.getSleepHelpDeviceType(100);
        if(sleepHelperDeviceType==24){//助眠设备是网心分身
            noxManager = (INoxManager) DeviceManager.getManager(mContext, SceneUtils.getDevice(sleepHelperDeviceType));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "===MainActivity  onResume== ");
        // initData must come first, because registerCallback and the connection check below both
        // use mSleepManager.
        initData();
        updateControl();
        registerCallback();
        SceneUtils.initSleepDotSceneStatus();//计算需要启动的设备和场景数据
        initSceneStatusView();//场景的设备列表界面也需要更新一次状态

        LogUtil.log(TAG + " onResume connS:" + mSleepManager.getConnectionState() + "isConnected:" + mSleepManager.isConnected());
        // When not connected, the result of connectDevice arrives through mBaseCallBack. When
        // already connected no event would arrive, so the CONNECTED branch is called directly to
        // refresh the view and run any pending sleep start.
        if (!mSleepManager.isConnected()) {
            mSleepManager.connectDevice();
        } else {//已连接时，手动通知一次连接状态
            mBaseCallBack.onStateChange(mSleepManager, TAG, CONNECTION_STATE.CONNECTED);
        }

        //如果助眠设备包含网心分身，需要获取网心分身日志
        if(SceneUtils.hasNoxSab()){
            // noxManager exists only for sleep-aid type 24, so for other types the log request is
            // skipped.
            if(noxManager!=null){
                noxManager.logGet();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int tabIndex = intent.getIntExtra(EXTRA_TAP, TAB_SCENE);
        mGoToSleepHelper = intent.getBooleanExtra(EXTRA_TO_SLEEP_HELP, false);
        LogUtil.log(TAG + " onNewIntent tabIndex:" + tabIndex + ",mGoToSleepHelper:" + mGoToSleepHelper);
        changeTab(tabIndex);
        // The extra is zeroed on this same intent after it is read, so reading the object again
        // gives 0, and 0 shows no bind-result dialog.
        int deviceType = intent.getIntExtra("device_type_key", 0);
        intent.putExtra("device_type_key", 0);
        if (deviceType != 0) {
            BindResultDialog.isChangeDevice(this, null, (short) deviceType, getIntent().getStringExtra("extra_from"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(TAG + " onPause------------");
        // This is the counterpart of registerCallback in onResume, so device callbacks are handled
        // only while the activity is resumed.
        unRegisterCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call in init; ButterKnife.reset then nulls the injected
        // views through MainActivity$$ViewInjector.reset.
        unregisterReceiver(receiver);
        ButterKnife.reset(this);
        LogUtil.log(TAG + " onDestroy------------");
    }

    private void registerCallback() {
        if (mSleepManager != null) {
            mSleepManager.registCallBack(mBaseCallBack, TAG);
        }
    }

    private void unRegisterCallback() {
        if (mSleepManager != null) {
            mSleepManager.unRegistCallBack(mBaseCallBack);
        }
    }


    /**
     * Both methods move their work onto the UI thread with runOnUiThread, so views are touched
     * there whatever thread delivers the event.
     */
    private BaseCallback mBaseCallBack = new BaseCallback() {
        @Override
        public void onStateChange(final IDeviceManager deviceManager, String tag, final CONNECTION_STATE state) {
            LogUtil.log(TAG + " onStateChange state:" + state + ",connect4start:" + SceneUtils.mConnectedStartScene + ",deviceManager:"+deviceManager.getClass().getSimpleName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For CONNECTED the view is refreshed, and with a Nox1 set the monitor types
                    // 1, 16, 9 and 10 query the monitor device's line through queryDeviceLine. Any
                    // other type skips the query.
                    if (state == CONNECTION_STATE.CONNECTED) {
                        initSceneStatusView();
                        if (SceneUtils.hasNox1()) {
                            switch (monitorDeviceType) {
                                case 1:
                                case 16:
                                    mSleepManager.queryDeviceLine(SceneUtils.getMonitorDeviceId(100), monitorDeviceType);//查询是否断电
                                    break;
                                case 9:
                                case 10:
                                    mSleepManager.queryDeviceLine(SceneUtils.getMonitorDeviceId(100), monitorDeviceType);//查询是否断电
                                    break;
                                default:
                                    break;
                            }
                        }
                        // mConnectedStartScene marks a sleep start waiting for this connection. It
                        // is cleared before doStartSleep, so a repeated CONNECTED event does not
                        // start sleep twice.
                        if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            hideLoading();
                            doStartSleep();
                        }
                    } else if (state == CONNECTION_STATE.DISCONNECT) {
                        // A disconnect refreshes the view only when an INoxManager drops while a
                        // Nox1 or Nox2W set has a monitor device.
                        if (deviceManager instanceof INoxManager && (SceneUtils.hasNox1()||SceneUtils.hasNox2W()) && monitorDeviceType != -1) {//断开网心时，刷新界面
                            initSceneStatusView();
                        }
                        // A pending start that ends in a disconnect is cancelled: loading is
                        // hidden and the failure dialog is shown, with a device type chosen as
                        // described in the comment below.
                        if (SceneUtils.mConnectedStartScene) {
                            SceneUtils.mConnectedStartScene = false;
                            hideLoading();
                            //有助眠设备时取助眠设备类型，否则取监测设备类型
                            short deviceType = SceneUtils.hasNox() ? sleepHelperDeviceType : monitorDeviceType;
                            DialogUtil.showConnectFailDialg(deviceType, MainActivity.this);//开启失败
                        }

                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData cd) {
            int type = cd.getType();
            // Types 7, 65, 10001 and 10008 are left out of the log; every other callback is logged
            // before the switch to the UI thread.
            if (type != 7 && type != 65 && type != 10001 && type != 10008) {
                LogUtil.log(TAG + " onDataCallback cd:" + cd);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int type = cd.getType();
                    if(type == 1025){
                        if (cd.isSuccess()) {
                            // A successful type 1025 result is cast to Byte. A value of 0 from the
                            // current sleep-aid device type refreshes the view only when a Nox1 or
                            // Nox2W set has a monitor device.
                            byte online = (Byte) cd.getResult();
                            short sourceDeviceType = cd.getDeviceType();
                            if (online == 0 && sourceDeviceType == sleepHelperDeviceType) {
                                if((SceneUtils.hasNox1()||SceneUtils.hasNox2W())&&monitorDeviceType != -1) {
                                    initSceneStatusView();
                                }
                            }
                        }

                    }else if (type == 6000) {
                        startSceneResult(cd);
                    } else if (type == 65
                            || type == 10008) {
                        if (cd.isSuccess()) {
                            if (SceneUtils.hasNox()) {
                                initSceneStatusView();
                            }
                        }
                    } else if (type == 7018) {
                        // Type 7018 carries a String result; null or empty strings are dropped,
                        // and any other string goes to the statistics log.
                        String str = (String) cd.getResult();
                        if (TextUtils.isEmpty(str)) {
                            return;
                        }
                        StatisticsLog.statisticSabLog(str);
                        LogUtil.e(TAG, "=====香薰灯日志strLog===:" + str);
                    } else if (type == 10002) {
                        if (cd.isSuccess()) {//心呼吸重新连接
                            if (GlobalInfo.isMonitorDeviceWorking()) {//恢复连接时，还在工作中，需要更新监测显示状态
                                initSceneStatusView();
                            }
                        }
                    }
                }
            });
        }
    };

    private Handler mHandler = new Handler();

    /**
     * Handles type 6000 results. Only a result equal to 100 is acted on, and any other value is
     * ignored. In the no-monitor cases the status may be overwritten with 0 before success is
     * read.
     */
    private void startSceneResult(CallbackData cd) {
        if ((int) cd.getResult() == 100) {
            hideLoading();
            if ((monitorDeviceType == -1 && SceneUtils.hasNox()) || (!SceneUtils.hasRestOn() && sleepHelperDeviceType == -1)) {//没有监测设备，而且当前开的不是休息或者没有助眠设备，需要置成成功
                cd.setStatus(0);
            }
            // For a Nox1 or Nox2W set, statuses 15, 13 and 12 go to SleepUtil.checkNoxStatus and
            // return early, so no failure dialog is shown for them.
            if ((SceneUtils.hasNox1()||SceneUtils.hasNox2W())
                    && (cd.getStatus() == 15
                    || cd.getStatus() == 13
                    || cd.getStatus() == 12)) {
                SleepUtil.checkNoxStatus(this, cd.getStatus());
                return;
            }
            final boolean success = cd.isSuccess();
            if (success) {
                // On success the global scene status is set. A start that is not automatic also
                // updates the icon, clears GlobalInfo.needPlayMusic and opens SleepActivity2,
                // while an automatic start stays on this screen with only the view refreshed.
                GlobalInfo.setSceneStatus(success);
                initSceneStatusView();
                if (!GlobalInfo.isSceneAutoStart()) {//不需要自动进入睡眠
                    SceneUtils.updateSceneStatus();//更新图标
                    GlobalInfo.needPlayMusic = false;
                    go2SleepActivity();
                }
            } else {
                // On failure the dialog shows the sleep-aid type when a Nox is present, and the
                // monitor type otherwise.
                short deviceType = SceneUtils.hasNox() ? sleepHelperDeviceType : monitorDeviceType;
                DialogUtil.showConnectFailDialg(deviceType, MainActivity.this);//开启失败
            }
        }
    }

    /**
     * Does nothing when the activity is no longer alive, or when the home fragment has not been
     * created, which is the case until the scene tab is first shown.
     */
    public void initSceneStatusView() {
        if (!ActivityUtil.isActivityAlive(this)) {
            return;
        }
        if (mHomeFragment != null) {
            mHomeFragment.initSceneStatus();
        }
    }


    private void getNetServerDescURL() {
        // reSaveDescURL runs on a background thread, and nothing is done with its outcome when it
        // completes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SleepUtil.reSaveDescURL();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    private void initPushIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("extra_type") != null) {
            String page = intent.getStringExtra("extra_page");
            String type = intent.getStringExtra("extra_type");
            LogUtil.logE(TAG + "推送过来的，type:" + type + "----page:" + page);

            if ("0".equals(type)) {
                if ("1".equals(page)) {
                    // Do nothing, 什么也不做
                } else if ("2".equals(page)) {
                    //消息中心
                    startActivity(MessageCenterActivity.class);
                } else if ("3".equals(page)) {
                    // 场景页
                    changeTab(TAB_SCENE);
                } else if ("4".equals(page)) {
                    //助眠控制页
                    SleepUtil.go2Main(this, 4);
                } else if ("5".equals(page)) {
                    // 我的报告
                    changeTab(TAB_REPORT);
                } else if ("6".equals(page)) {
                    // 朋友报告 首页
                    changeTab(TAB_FOUND);
                }
            } else {
                startWebviewActivity(page, false);
            }
        }
    }

    /**
     * 按语言生成推送的Tag
     */
    private void setJpushTag() {
        String localLang = LanguageUtil.languageAssign;
        if (localLang != null) {
            localLang = localLang.replace("-", "_");
        } else {
            LogUtil.logTemp(TAG + "   设置Jpush的Tag失败");
        }
        HashSet<String> set = new HashSet<String>();
        set.add(localLang);
        LogUtil.logE(TAG + " 用户ID: " + GlobalInfo.user.getUserId());
    }

    /**
     * 切换到某个图标下的页面
     *
     * @param tapIndex
     */
    public void changeTab(int tapIndex) {
        // Acts only when the index differs from tabIdex, so asking for the current tab leaves the
        // fragments untouched. Checking a button fires onCheckedChanged, which sets tabIdex again
        // and fills the fragment.
        if (tabIdex != tapIndex) {
            tabIdex = tapIndex;
            switch (tapIndex) {
                case TAB_SCENE:
                    rbScene.setChecked(true);
                    break;
                case TAB_MINE:
                    rbMine.setChecked(true);
                    break;
                case TAB_CONTROL:
                    rbControl.setChecked(true);
                    break;
            }
        }

    }

    private void fillMineFragment() {
        // Each fragment is created on first use and kept in its field, so later switches to the
        // same tab reuse that instance.
        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
        }
        fillFragment(mMineFragment);
    }

    /**
     * A selectDeviceType of 0 leaves the fragment's device selection unchanged; any other value is
     * set on the fragment before it is shown.
     */
    private void fillControlFragment(short selectDeviceType) {
        if (mControlFragment == null) {
            mControlFragment = new ControlFragment();
        }
        if (selectDeviceType != 0) {//指定
            ((ControlFragment) mControlFragment).setCurrentDeviceType(selectDeviceType);
        }
        fillFragment(mControlFragment);
    }

    private void fillHomeFragmen() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment2();
        }
        fillFragment(mHomeFragment);
    }

    public void fillFragment(BaseFragment fragment) {
        // replace removes whatever fragment is in main_fl_content. commitAllowingStateLoss lets
        // the commit go through even after the activity's state has been saved, at the cost of
        // losing the transaction if that saved state is restored.
        if (!fragment.isAdded()) {//只有没有加入时，才填充
            getFragmentManager().beginTransaction().replace(R.id.main_fl_content, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group rather than from the checkedId argument. Each case
        // sets tabIdex and fills its fragment, and the scene view is refreshed after every switch.
        int id = group.getCheckedRadioButtonId();
        switch (id) {
            case R.id.main_menu_dt_scene://场景
                tabIdex = TAB_SCENE;
                fillHomeFragmen();
                break;
            case R.id.main_menu_dt_mine://我的
                tabIdex = TAB_MINE;
                fillMineFragment();
                break;
            case R.id.main_menu_dt_control://控制
                tabIdex = TAB_CONTROL;
                String key = null;
                short selectDeviceType = 0;
                // The flag is consumed here, so only the first switch to the control tab after an
                // intent preselects the sleep-aid device. The value 99 is stored under the device
                // type followed by a suffix; for example, type 24 gives the key
                // "24nox2_fragment_last_position".
                if(mGoToSleepHelper){
                    mGoToSleepHelper = false;
                    selectDeviceType = sleepHelperDeviceType;
                    key = selectDeviceType + "nox2_fragment_last_position";
                    mSp.edit().putInt(key, 99).commit();
                }
                LogUtil.log(TAG + " onCheckedChanged control deviceType:" + selectDeviceType + ",key:" + key);
                fillControlFragment(selectDeviceType);
                break;
        }
        initSceneStatusView();
    }

    @Override
    public void onClick(View v) {
    }

    private void initListener() {

    }

    /**
     * 当在主界面时，退出按钮点击后提示一次，双击退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true, so the default finish never runs; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 双击退出应用
     */
    private void exitBy2Click() {
        // The first press sets the flag, shows the toast, and schedules a Timer that clears the
        // flag after 3000 ms. A press inside that window calls popAllActivity. For example,
        // presses at 0 s and 2 s exit, while presses at 0 s and 4 s only show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getString(R.string.once_more_exit_app), Toast.LENGTH_SHORT).show();
            //定时器，3秒后自动把isExit设为False
            Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        } else {
            mApp.popAllActivity();
            // 加入退出动画
            overridePendingTransition(R.anim.mydialog_anim_in, R.anim.mydialog_anim_out);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //解析用户广告信息，下载图片
        ArrayList<UserAdBean> beans = parseUserAd(this);
        // parseUserAd sets status 0 on every bean it returns. An image is downloaded only when the
        // URL stored for that ad id differs from the current imageUrl; since a successful download
        // stores the URL, an unchanged ad is not fetched again.
        for (UserAdBean b : beans) {
            if (b != null && b.status == 0) {
                String oldUrl = mSp.getString(KEY_AD_BITMAP_URL+b.id, "");
                if (oldUrl != null && !oldUrl.equals(b.imageUrl)) {
                	// THREAD_POOL_EXECUTOR lets several ad downloads run in parallel instead of
                	// queueing on AsyncTask's default serial executor.
                	new DownloadUserAd(b).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//下载图片
                }
            }
        }
    }

    /**
     * 解析用户广告信息
     *
     * @return
     */
    public static ArrayList<UserAdBean> parseUserAd(BaseActivity activity) {
        // Never returns null. Missing or empty data, a non-zero status, or a missing data or
        // channelAds gives an empty list. A JSONException stops parsing and returns the ads
        // collected so far.
        ArrayList<UserAdBean> beans = new ArrayList<UserAdBean>();
        String data = activity.mSp.getString(VALUE_USER_AD, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                // The expected shape is {"status":0,"data":{"channelAds":[{...}]}}; fields missing
                // from an ad take the opt defaults of empty string or 0.
                int status = object.optInt("status");
                
                if (status == 0) {
                	JSONObject dataObject = object.optJSONObject("data");
                	
                	if (dataObject != null) {
                		JSONArray jArray = dataObject.optJSONArray("channelAds");
                		
                        if (jArray != null) {
                        	for (int i = 0; i < jArray.length(); i++) {
                        		JSONObject jObject = (JSONObject) jArray.get(i);
                        		
                        		if (jObject != null) {
                        			UserAdBean bean = new UserAdBean();
                        			// status is set to 0 here whatever the JSON holds, and 0 is
                        			// the value onCreate filters on.
                        			bean.status = 0;
                        			bean.channelId = jObject
                        					.optString("channelId");
                        			bean.content = jObject.optString("content");
                        			bean.contentStatus = jObject
                        					.optInt("contentStatus");
                        			bean.id = jObject.optLong("id");
                        			bean.imageHref = jObject
                        					.optString("imageHref");
                        			bean.imageUrl = jObject.optString("imageUrl");
                        			bean.sortNum = jObject.optInt("sortNum");

                        			beans.add(bean);
                        		}
                        	}
                        }
                	}
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return beans;
    }

    public void doStartSleep() {
        // When SceneUtils reports through this callback that app music must stop, the playing
        // music is cleared in AppManager and doStartSleep is called again, so the start is retried
        // without that music.
        SceneUtils.doStartSleep(mContext, new SceneUtils.StopAppMusic4Nox1() {
            @Override
            public void onAppMusicStop() {
                AppManager.getInstance(mContext).clearPlayingMusic();
                doStartSleep();
            }
        });
    }

    public void go2SleepActivity() {
        Intent scene = new Intent(this, SleepActivity2.class);
        scene.putExtra("extra_from", TAG);
        // If a SleepActivity2 is already in the task, the activities above it are finished, so it
        // ends up on top instead of a second copy being stacked.
        scene.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(scene);
    }


    /**
     * 广播<br>
     * 处理闹钟列表改变、场景停止、场景项改变、时间变化和网络切换<br>
     */
    public static final String ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED = "action_home_fragment_album_list_changed";
    public static final String ACTION_SCENEITEM_CHANGED = "action_sceneitem_changed";
    /**
     * onReceive runs on the main thread for the five actions registered in init; mSleepManager is
     * used directly in the album branch.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_HOME_FRAGMENT_ALBUM_LIST_CHANGED.equals(action)) {
                // The extra defaults to true, so a broadcast without it is treated as a device
                // change. The album music is reset only while no scene is running, and then only
                // when nothing is playing or the playing config album passes the SceneUtils album
                // check.
                final boolean sleepAidDeviceChanged = intent.getBooleanExtra("sleepAidDeviceChanged", true);
                LogUtil.log(TAG + " onReceive sleepAidDeviceChanged:" + sleepAidDeviceChanged + ",sceneStatus:" + GlobalInfo.getSceneStatus() + ",playing:" + mSleepManager.musicIsPlaying(null));
                if (sleepAidDeviceChanged && !GlobalInfo.getSceneStatus()) {//开启状态，切换设备，不重置
                    Music musicPlaying = mSleepManager.getCurSleepAidAlbumMusic();
                    if (!mSleepManager.musicIsPlaying(null) || (musicPlaying != null && musicPlaying.musicFromConfig != null && SceneUtils.isSleepaceAlbum(musicPlaying.musicFromConfig.id))) {//当前没有正在播放，或者是内置音乐，需要重置
                        LogUtil.e(TAG, "切换助眠设备，重置音乐信息");
                        mSleepManager.setCurSleepAidAlbumMusic(null);
                    }

                }
            } else if ("action_brocast_sevice_scene_stop".equals(action)) {
                //刷新场景状态
                initSceneStatusView();
            } else if (ACTION_SCENEITEM_CHANGED.equals(action)) {
                LogUtil.log(TAG + " clear sceneitem-----------");
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {//每分钟执行一次，判定是否该自动开启
                if(SceneUtils.hasHeartBreathDevice() && sleepHelperDeviceType == -1) {
                    AutoStartClock autoStart = AutoStartHelper.getMonitorConfigFromLocal(monitorDeviceType);
                    LogUtil.log(TAG + " timetick autoStart:" + autoStart);
                    if (autoStart != null && autoStart.flag==1) {//打开
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        int curHour = cal.get(Calendar.HOUR_OF_DAY);
                        int curMinute = cal.get(Calendar.MINUTE);
                        if (autoStart.startHour == curHour && autoStart.startMinute == curMinute) {//到达自动开启时间，自动打开
                            GlobalInfo.setSceneAutoStart(true);
                            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(),
                                    -1, StatisticsLog.getCurrentPlayTime(), 9, StatisticsLog.getSleepHelpDeviceType(),
                                    mContext.getString(R.string.clock_invalid));
                            doStartSleep();
                        }
                    }
                }else{//处理定时器
                    // In every other case initSleepDotSceneStatus recomputes the scene data; when
                    // it returns true, the scene is marked as auto-started and the view is
                    // refreshed.
                    if(SceneUtils.initSleepDotSceneStatus()){
                        GlobalInfo.setSceneAutoStart(true);
                        initSceneStatusView();
                    }
                }
            }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){//网络切换
                NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                LogUtil.log(TAG + " receiver connectivity:" + NetUtils.isNetworkConnected(context) + ",networkInfo:"+netInfo);
                // On a Wi-Fi connection, a Nox1, Nox2W or NoxSaw set has its sleep-aid manager
                // looked up afresh and reconnected if it is not connected. The noxManager field is
                // not used here, because it is set only for type 24.
                if(NetUtils.isWifiConnected(context)) {
                    //Wi-Fi连接后，网心设备未连接时重新连接
                    if (SceneUtils.hasNox1() || SceneUtils.hasNox2W()
                            || SceneUtils.hasNoxSaw()) {
                        final INoxManager noxManager = (INoxManager) DeviceManager.getManager(mContext, SceneUtils.getDevice(SceneUtils.getSleepHelpDeviceType(100)));
                        if (!noxManager.isConnected()) {
                            LogUtil.log(TAG + " reconnect nox---------------");
                            noxManager.connectDevice();
                        }
                    }
                }
            }
        }
    };

    /**
     * 下载广告图片任务
     *
     */
    private class DownloadUserAd extends AsyncTask<Void, Void, Boolean> {
        /**
         * Downloads one ad's image into Constants.AD_BITMAP_DIR, named "ad.jpg" followed by the ad
         * id; for example, id 42 gives "ad.jpg42".
         */
        private UserAdBean userAdBean;
        private boolean result = false;// 下载广告图片的结果

        public DownloadUserAd(UserAdBean userAdBean) {
            this.userAdBean = userAdBean;
        }

        @Override
		protected Boolean doInBackground(Void... args) {
            // result becomes true only when the progress listener reports 100. Any exception from
            // downloadFile is printed and leaves it false.
            this.result = false;

            try {
                NetUtils.downloadFile(userAdBean.imageUrl, "ad.jpg" +userAdBean.id, Constants.AD_BITMAP_DIR,
                        new IProgressListener() {

                            @Override
                            public void onProgressChanged(int progress) {
                                if (progress == 100) {
                                    result = true;
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this.result;
        }

        @Override
		protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
		protected void onCancelled() {
            super.onCancelled();
        }

        @Override
		protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The URL and has-ad flag are stored under keys with the ad id appended, for example
            // "ad_bitmap_url42" and "boolean_ad42"; onCreate compares against the stored URL on
            // the next launch.
            if (success) {// 下载成功，保存广告图片的URL
            	mSp.edit().putString(KEY_AD_BITMAP_URL + userAdBean.id, userAdBean.imageUrl).commit();
            	mSp.edit().putBoolean(KEY_HAS_AD + userAdBean.id, true).commit();
            }
        }

    }
}
