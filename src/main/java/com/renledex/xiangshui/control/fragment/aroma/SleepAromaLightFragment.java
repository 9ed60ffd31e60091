/*
 * Shows the control screen of an aroma light device with two tabs, sleep aid and atmosphere. It
 * swaps a child fragment into one container and drives one on/off switch shared by both tabs.
 * onResume loads the saved tab and colour, registers listeners and callbacks, and then connects
 * the device manager. Callbacks run on the UI thread, redraw a connection banner and refresh three
 * flags from work-mode and command replies. The switch reads those flags and the current tab to
 * pick a start or stop command. onResume also fetches a reminder and shows a dialog once thirty
 * days have passed since a stored time.
 */
package com.renledex.xiangshui.control.fragment.aroma;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.nox.NoxSleepAidFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 助眠香薰Fragment
 *  会有两个子Fragment，
 * 1.是助眠氛围
 * 2.是一键开启（氛围香薰组合设置）
 */
public class SleepAromaLightFragment extends ControlSettingBaseFragment implements RadioGroup.OnCheckedChangeListener{
    /**
     * Child fragment manager set in initData; both fill methods replace into fl_container_aroma
     * through it.
     */
    private FragmentManager manager;
    /**
     * Light settings sent by openOneKeyControl; initLightConfig rewrites colour, mode and
     * brightness from the saved colour type before each send.
     */
    public NoxLight colorfulLightConfig = new NoxLight();
    /**
     * Set in initData from SceneUtils, so onResume must run initData before registering
     * centerCallBack.
     */
    private CentralManager centralManager;
    /**
     * Tab value for atmosphere; the sleep-aid tab is the literal 99 throughout this class.
     */
    private static final int TAB_ATMOSPHERE = 100;
    /**
     * Holds 99 or TAB_ATMOSPHERE once loaded. A value of 0 means not loaded yet and makes initData
     * read the saved tab. onDestroyView saves it unless it is -1.
     */
    private int mCurrentTab; //当前选中的标签
    @InjectView(R.id.fl_container_aroma)
    FrameLayout mFlContainerAroma;//显示助眠氛围Fragment的控件
    @InjectView(R.id.aroma_light_sleep_help)
    RadioButton mAromaLightSleepHelp;//切换助眠的按钮
    @InjectView(R.id.aroma_light_atmosphere)
    RadioButton mAromaLightAtmosphere;//切换氛围的按钮

    @InjectView(R.id.aroma_rg_menus)
    RadioGroup mAromaRgMenus;

    @InjectView(R.id.rl_switch)
    RelativeLayout switchContainer;//开关按钮的容器
    @InjectView(R.id.iv_switch)
    ImageView ivSwither;//开关按钮图标
    @InjectView(R.id.tv_title)
    TextView tvTitle;//开关按钮文字
    /**
     * Colour type read from user preferences; initLightConfig knows 1 to 10 and leaves
     * colorfulLightConfig unchanged for any other value.
     */
    private int mCurrentColorType = 1;//默认为热情
    /**
     * The three flags below are OR-ed together to draw the switch as on, so any one of them still
     * running keeps it on.
     */
    private boolean oneKeySwitch;//氛围开关状态
    private boolean sleepAidSwitch;//助眠开关状态
    private boolean musicSwitch;//助眠音乐开关

    @InjectView(R.id.lightset_top_set)
    FrameLayout mStatusContainer;//断开连接状态的状态按钮
    /**
     * Endless 400 ms rotation built in initUI and started by initConnecting on the banner's
     * loading icon.
     */
    private RotateAnimation animation;//动画
    private NoxSleepAidFragment mSleepAidFragment;//助眠Fragment
    private SleepAromaLightAtmosphereFragment mSleepAromaLightAtmosphereFragment;//氛围Fragment
    /**
     * Stored reminder time, read in onResume with the current time as default, so with nothing
     * stored the difference is near 0 and no request is made.
     */
    private Long  localTime;
    /**
     * Current time taken in the same onResume; showAromaDialog repeats the thirty-day test on this
     * pair.
     */
    private Long  tempTime;
    /**
     * 60*60*1000*24*30 = 2,592,000,000 ms. The 60L makes the product long, which matters because
     * it exceeds the int maximum of 2,147,483,647.
     */
    private long FixTime = 60L*60*1000*24*30;//定义三十天的时间
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_control_aroma, null);
        // Fills the @InjectView fields through the generated injector; ButterKnife.reset in
        // onDestroyView clears them again.
        ButterKnife.inject(this, view);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Order matters here. initData sets centralManager and the tab, and initEvent attaches the
        // group listener. initUI then checks a radio button, so when the selection changes,
        // onCheckedChanged swaps in the child fragment.
        initData();
        initEvent();
        initUI();
        // Callbacks are registered on each resume and removed in onPause, so no device event
        // updates views while paused.
        centralManager.registCallBack(centerCallBack,((BaseActivity)mActivity).TAG);
        if (noxManager != null) {
            noxManager.registCallBack(baseCallback,((BaseActivity)mActivity).TAG);
            // When the manager is already connected, the callback is called by hand with CONNECTED
            // so the connected view and cached work mode are drawn without waiting for a state
            // change.
            if(noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                //已经连接
                baseCallback.onStateChange(noxManager,((BaseActivity)mActivity).TAG,noxManager.getConnectionState());
            }else {
                // Shows the connecting banner at once, before connectDevice reports its own states
                // through baseCallback.
                baseCallback.onStateChange(noxManager,((BaseActivity)mActivity).TAG,CONNECTION_STATE.CONNECTING);
                noxManager.connectDevice();
            }
        }
        CheckUpdateUtil.checkUpdate(mActivity, mDevice.deviceType);
        //终端功能上架页面
        localTime = (Long) SPUtils.getWithUserId("aroma_remind_local_time"+((int)mDevice.deviceType),System.currentTimeMillis());//取本地时间
        tempTime = System.currentTimeMillis();
        // Example: a time stored 31 days ago gives a difference of 2,678,400,000 ms, at least
        // FixTime, so the reminder request runs.
        if (tempTime - localTime >= FixTime){ //是否超过三十天
            AromaRemindTask aromaRemindTask = new AromaRemindTask();
            aromaRemindTask.execute();
        }
    }
    //请求香薰提醒数据并弹出提醒对话框
    private class AromaRemindTask extends AsyncTask <Object,Object,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view stays up until onPostExecute, which hides it only if the activity
            // is still alive.
            showLoading();
        }
        @Override
        protected String doInBackground(Object... params) {
            HashMap<String,Object> paramsBean = new HashMap<>();
            // Posts the device type with type 2 to the supplier page URL; the reply string goes to
            // onPostExecute, which ignores an empty one.
            paramsBean.put("deviceType",mDevice.deviceType);
            paramsBean.put("type",2);
            String result = NetUtils.post(WebUrlConfig.URL_AROMA_SUPPLIER_H5, paramsBean);
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            boolean activityAlive = ActivityUtil.isActivityAlive(mActivity);
            // A finished activity returns early, before any dialog is built on it.
            if (!activityAlive){
                return;
            }
            hideLoading();
            if (!TextUtils.isEmpty(s)) {
                try {//一、解析数据
                    JSONObject result = new JSONObject(s);
                    // Only status 0 is handled. Any other status shows nothing, and a JSON parse
                    // error is only printed.
                    int status = result.optInt("status");
                    if (status == 0){
                        //能解析出data数据
                        if (!result.isNull("data")) {
                            //取出"data的json数组"
                            JSONArray array = result.optJSONArray("data");
                            if (array.length() > 0) {
                                //取出数组的某一条数据
                                JSONObject bean = (JSONObject) array.get(0);
                                String content = null;
                                if (!bean.isNull("content")){
                                    content = bean.optString("content");
                                }
                                String contentStatus = null;
                                if (!bean.isNull("contentStatus")){
                                    contentStatus = bean.optString("contentStatus");
                                }
                                String imageUrl = null ;
                                if (!bean.isNull("imageUrl")){
                                    imageUrl = bean.optString("imageUrl");
                                }
                                String name = null;
                                if (!bean.isNull("name")){
                                    name = bean.optString("name");
                                }
                                showAromaDialog(name,imageUrl,content);
                            }else{
                                //无数据：弹出对话框
                                DialogUtil.createAromaRemindTipsDialog(mActivity,mActivity.getString(R.string.sa_alert2),
                                        mActivity.getString(R.string.Ok_i_know),mDevice.deviceType);
                            }
                        }else{
                            //无data数据：弹出对话框
                            DialogUtil.createAromaRemindTipsDialog(mActivity,mActivity.getString(R.string.sa_alert2),
                                    mActivity.getString(R.string.Ok_i_know),mDevice.deviceType);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        centralManager.unRegistCallBack(centerCallBack);
        if (noxManager != null) {
            noxManager.unRegistCallBack(baseCallback);
        }
    }
    //初始化事件
    private void initEvent() {
        // Must be set before initUI calls check, or the first selection would not load a child
        // fragment.
        mAromaRgMenus.setOnCheckedChangeListener(this);
        mAromaLightSleepHelp.setOnClickListener(this);
        mAromaLightAtmosphere.setOnClickListener(this);
        // The switch container, like the two radio buttons, routes clicks to onClick below.
        switchContainer.setOnClickListener(this);
    }
    //初始化UI
    private void initUI() {
        // Rebuilt on each resume, with the pivot at the view centre (0.5 relative to self) so the
        // icon spins in place.
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400L);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        LogUtil.eThrowable(TAG,"initUI==================mCurrentTab:"+mCurrentTab);
        //设置当前状态
        switch (mCurrentTab){
            case 99:
                mAromaRgMenus.check(R.id.aroma_light_sleep_help);
                break;
            case TAB_ATMOSPHERE:
                mAromaRgMenus.check(R.id.aroma_light_atmosphere);
                break;
        }
        switchContainer.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.aroma_light_sleep_help) {//代表没有点击助眠按钮,就需要进行vib暂停
            // This also runs before switchLight when the switch is tapped, and it clears
            // GlobalInfo.needPlayMusic along with the stop.
            noxManager.sleepAidStop(false);
            GlobalInfo.needPlayMusic = false;
        }
        switch (v.getId()) {
            case R.id.aroma_light_sleep_help://香薰助眠
                // A radio button toggles before its click listener runs, so the button is already
                // checked and onCheckedChanged has set mCurrentTab; open acts on the new tab.
                if (mAromaLightSleepHelp.isChecked()) {//开启当前助眠
                    open();
                }
                break;
            case R.id.aroma_light_atmosphere://灯光氛围
                if (mAromaLightAtmosphere.isChecked()) {
                    open();
                }
                break;
            case R.id.rl_switch:
                // switchLight chooses between opening and closing from the three flags and the
                // current tab.
                switchLight();
                break;
        }
    }

    /**
     * Registered with the central manager in onResume and removed in onPause; both handlers are
     * empty.
     */
    private BaseCallback centerCallBack =new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData callbackData) {
        }
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
        }
    };
    private BaseCallback baseCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            // All view work below is posted to the UI thread through runOnUiThread.
            LogUtil.log(TAG + " onStateChange manager:" + manager + ",sender:" + sender + ",state:" + state);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == CONNECTION_STATE.CONNECTED) {
                        // On CONNECTED the banner gets state 0, and the switch and tab are
                        // refreshed from the cached work mode; updateUI ignores a null cache.
                        connected();
                        NoxWorkMode work = noxManager.getCacheWorkWork();
                        updateUI(work);
                    }
                    // Type 24 takes the Bluetooth path: with Bluetooth off, the enable-Bluetooth
                    // banner is shown whatever the state.
                    if (mDevice.deviceType == 24) {//ble
                        if (!BluetoothUtil.isBluetoothEnabled()) {
                            bleUnable();
                        } else {
                            if ( state == CONNECTION_STATE.CONNECTING  || state == CONNECTION_STATE.SCANNING) {
                                connecting();
                            } else if (state == CONNECTION_STATE.CONNECTED) {
                            } else if (state == CONNECTION_STATE.DISCONNECT) {
                                disconnected();
                            }
                        }
                    } else if (mDevice.deviceType == 23) {//wifi
                        // Type 23 takes the Wi-Fi path: without a Wi-Fi connection the Wi-Fi
                        // banner is shown whatever the state. Other device types get only the
                        // CONNECTED handling above.
                        if (NetUtils.isWifiConnected(getActivity())) {
                            if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                                connecting();
                            } else if (state == CONNECTION_STATE.CONNECTED) {

                            } else if (state == CONNECTION_STATE.DISCONNECT) {
                                disconnected();
                            }
                        } else {
                            wifiUnConnect();
                        }
                    }
                }
            });
        }
        @Override
        public void onDataCallback(final CallbackData cd) {
            // Types 7 and 7001 are left out of the log.
            if(cd.getType() != 7 && cd.getType() != 7001){
                LogUtil.e(TAG, "onDataCallbak========== cd:" + cd);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (cd.getType()) {
                        case 65:
                        case 10008://工作模式数据回调
                            LogUtil.e(TAG, "香薰灯工作模式回调");

                            // A successful work-mode reply hides the status banner even when its
                            // result is not a NoxWorkMode.
                            if (cd.isSuccess()) {
                                if (cd.getResult() instanceof NoxWorkMode) {
                                    NoxWorkMode work = (NoxWorkMode) cd.getResult();
                                    updateUI(work);
                                }
                                if (mStatusContainer != null) {
                                    mStatusContainer.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 8001://开启助眠
                            LogUtil.log(TAG + " start sleepaid:" + cd);
                            if (cd != null && cd.isSuccess()) {
                                sleepAidSwitch = true;
                                changeSwitchStatus(sleepAidSwitch);
                            }
                            break;
                        case 8002://停止助眠
                            if (cd != null && cd.isSuccess()) {
                                sleepAidSwitch = false;
                                // The switch stays on while one-key or music is still on.
                                changeSwitchStatus(sleepAidSwitch || oneKeySwitch || musicSwitch);
                            }
                            break;
                        case 1025://连接恢复
                            if (cd != null && cd.isSuccess()) {
                                // The result is a Byte here. A 0 also forces the switch off, and
                                // any other value shows the connected banner.
                                if ((Byte) cd.getResult() == 0) {//断开的
                                    disconnected();
                                    changeSwitchStatus(false);
                                } else {
                                    connected();
                                }
                            }
                            break;
                        case 7015://一键开启
                            LogUtil.eThrowable(TAG,"一键开启的结果====================="+cd.isSuccess());
                            if (cd.isSuccess()){
                                oneKeySwitch = true;
                                changeSwitchStatus(oneKeySwitch || sleepAidSwitch || musicSwitch);
                            }
                            break;
                        case 7016://一键关闭
                            LogUtil.eThrowable(TAG,"一键关闭的结果==============="+cd.isSuccess());
                            if (cd.isSuccess()){
                                oneKeySwitch = false;
                                // After one-key close the switch still shows on if sleep aid or
                                // music remains on.
                                changeSwitchStatus(oneKeySwitch || sleepAidSwitch || musicSwitch);
                            }
                            break;
                    }

                }
            });
        }
    };

    private void disconnected() {
        // SleepUtil.setView gets a state index and a listener that receives a view to set up;
        // index 1 pairs with the disconnected setup here and in wifiUnConnect.
        SleepUtil.setView(getActivity(), mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {
                initDisConnectView(view);
            }
        });
    }

    private void connected() {
        // Index 0 with an empty listener, so the connected state needs no extra setup of the
        // banner view.
        SleepUtil.setView(getActivity(), mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {

            }
        });
    }

    private void connecting() {
        // Index 2 pairs with initConnecting, which needs the animation built in initUI.
        SleepUtil.setView(getActivity(), mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {
                initConnecting(view);
            }
        });
    }

    private void wifiUnConnect() {
        // When getPhoneWifiIconSwitch is false, the index 5 view offers a button that turns Wi-Fi
        // on; otherwise the plain disconnected banner is shown.
        if (!NetUtils.getPhoneWifiIconSwitch(getActivity())) {
            SleepUtil.setView(getActivity(), mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View view) {
                    initNetView(view);
                }
            });
        }else {
            SleepUtil.setView(getActivity(), mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View view) {
                    initDisConnectView(view);
                }
            });
        }
    }

    private void initNetView(View view) {
        view.setBackgroundColor(getResources().getColor(R.color.COLOR_8_70));
        Button Retry = (Button) view.findViewById(R.id.bt_start);
        TextView status = (TextView) view.findViewById(R.id.tv_connect_status);
        status.setText(R.string.wifi_off);
        ImageView tvrefresh = (ImageView) view.findViewById(R.id.iv_right_refresh);
        tvrefresh.setVisibility(View.GONE);
        Retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system to turn Wi-Fi on and switches the banner to the connecting view
                // at once; this handler does not call connectDevice.
                WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
                mStatusContainer.setVisibility(View.VISIBLE);
                SleepUtil.setView(getActivity(), mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                    @Override
                    public void ConnectStataus(View view) {
                        initConnecting(view);
                    }
                });
            }
        });
    }

    private void bleUnable() {
        // With Bluetooth already on, this draws nothing.
        if (!BluetoothUtil.isBluetoothEnabled()) {
            SleepUtil.setView(getActivity(), mStatusContainer, 3, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View view) {
                    initBleView(view);
                }
            });
        }
    }

    private void initBleView(View view) {
        Button tvRetry = (Button) view.findViewById(R.id.bt_start);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system enable-Bluetooth request; request code 2457 is matched in
                // onActivityResult.
                Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                startActivityForResult(intent, 2457);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was switched on from the banner: connect again.
        if (requestCode == 2457 && resultCode == -1) {
            noxManager.connectDevice();
        }
    }

    /**
     * 初始化连接时的视图控制
     *
     * @param view 父控件视图
     */
    public void initConnecting(View view) {
        ImageView ivLoading = (ImageView) view.findViewById(R.id.pb);
        // Uses the shared animation field, so initUI must have run; onResume calls it before
        // registering any callback.
        ivLoading.setImageResource(R.drawable.device_loading);
        ivLoading.startAnimation(animation);
    }

    private void initDisConnectView(View view) {
        // Hides the retry button. The refresh icon reconnects, and tapping the rest of the banner
        // opens the connection-help page.
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView tvDisconnected = (TextView) view.findViewById(R.id.tv_connect_status);
        String deviceTypeName = SleepUtil.getDeviceTypeName(mDevice.deviceType);
        // not_connect is a format string filled with the device type name.
        tvDisconnected.setText(String.format(getString(R.string.not_connect), deviceTypeName));
        ImageView ivRefresh = (ImageView) view.findViewById(R.id.iv_right_refresh);
        ivRefresh.setImageResource(R.drawable.icon_refresh);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noxManager != null) {
                    noxManager.connectDevice();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                // The help URL depends on the device type and is passed as a full address.
                String url = DialogUtil.getConnectFialUrl(mDevice.deviceType);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_need_host", false); // 不需要加上域名
                startActivity(intent);
            }
        });
    }

    private void updateUI(NoxWorkMode work) {
        // A null work mode, such as an empty cache, changes nothing.
        if (work == null) {
            return;
        }

        LogUtil.eThrowable(TAG,"updateUI=============== wokMode:"+work);

        if(work.light!=null){
            // One-key counts as on if the light flag is 1 or the aroma speed value is non-zero;
            // with no light data the old oneKeySwitch is kept.
            boolean lightOn = (work.light.lightFlag == 1);
            boolean fanOn = (work.aromatherapySpeed.value != 0);
            oneKeySwitch = (lightOn || fanOn);
        }
        // Music state comes from the phone player only when the phone plays, the device is type 24
        // and it is the sleep-aid device; otherwise it comes from the work mode's musicOpenFlag.
        if (centralManager.isMusicPhonePlay() && mDevice.deviceType == 24 && isSameSleepAidDevice()) {//如果是蓝牙说明此时是手机播放
            //从手机播放器中取
            musicSwitch = centralManager.musicIsPlaying(null);
            LogUtil.e(TAG,"手机播放,通过musicIsPlaying判断是否音乐在播放："+musicSwitch);
        } else {
            //从设备返回工作模式值中取
            musicSwitch = work.music.musicOpenFlag == 1;
            LogUtil.e(TAG,"设备播放，通过工作模式回去音乐是否在播:"+musicSwitch);
        }
        sleepAidSwitch = (work.sleepAidStatus == 1);
        // Active sleep aid forces the sleep tab and its radio button; an inactive one leaves the
        // tab alone.
        if(sleepAidSwitch){
            setCurrentTab(99);
            setSelectPosition(mCurrentTab);
        }
        changeSwitchStatus(oneKeySwitch || sleepAidSwitch || musicSwitch);
    }

    private void switchLight() {//进行手动开关灯
        // Music on the sleep tab of the sleep-aid device is stopped right away, and the switch is
        // drawn off without waiting for a callback.
        if (isSameSleepAidDevice() && mCurrentTab == 99 && musicSwitch) {
            noxManager.sleepAidStop(false);
            GlobalInfo.needPlayMusic = false;
            changeSwitchStatus(false);
            return;
        }
        // musicSwitch is not tested here: with one-key and sleep aid both off, the tap opens the
        // current tab's feature.
        if (!oneKeySwitch && !sleepAidSwitch) {//两个同时为关闭的状态
            open();
        } else {
            // Example: on TAB_ATMOSPHERE with one-key on, the tap sends onekeyClose, and the 7016
            // reply clears oneKeySwitch.
            switch (mCurrentTab) {
                case 99:
                    noxManager.sleepAidStop(false);
                    GlobalInfo.needPlayMusic = false;
                    break;
                case TAB_ATMOSPHERE:
                    closeOneKeyControl();
                    break;
            }
        }
    }

    private void changeSwitchStatus(boolean isOn) {
        // Device callbacks can arrive while the fragment is detached, when getString would throw.
        if (!isAdded()) {
            return;
        }
        // Selected state and text follow the switch; when on, the label shows the turn-off text.
        tvTitle.setSelected(isOn);

        if (isOn) {//打开状态
            ivSwither.setImageResource(R.drawable.btn_contro_nox_switch_sel);
            tvTitle.setText(getString(R.string.sleepaid_device_off));
        } else {
            ivSwither.setImageResource(R.drawable.btn_contro_nox_switch_nor);
            tvTitle.setText(getString(R.string.sleepaid_device_on));
        }
    }

    private void setSelectPosition(int tabPostion) {
        // check fires onCheckedChanged when the selection changes, which also sets mCurrentTab and
        // loads the child fragment.
        if (!isAdded()) {
            return;
        }
        switch (tabPostion){
            case 99:
                mAromaRgMenus.check(R.id.aroma_light_sleep_help);
                break;
            case TAB_ATMOSPHERE:
                mAromaRgMenus.check(R.id.aroma_light_atmosphere);
                break;
        }
    }

    /**
     * 初始化彩光数据
     */
    private void initData() {
        // Runs on every resume, so the manager and colour are re-read each time.
        manager = this.getChildFragmentManager();
        centralManager = SceneUtils.getCenteralManager(mActivity,SceneSleep.SCENE_ID);
        // Only an unset tab is loaded, so a tab set by updateUI, goToSleepHelpTab or a click
        // survives a pause. Example: device type 24 reads key "24nox2_fragment_last_position",
        // default 99.
        if (mCurrentTab == 0) {
            mCurrentTab = mSp.getInt((int) mDevice.deviceType + "nox2_fragment_last_position", 99);//默认显示哪里
        }
        //拿到上次点击的情绪是哪个，如果没有就为1
        mCurrentColorType = (Integer) SPUtils.getWithUserId("aroma_color_type"+((int)mDevice.deviceType),1);
        initLightConfig(mCurrentColorType);//创建页面的属性
    }
    private void initLightConfig(int type){
        // Brightness is read from mSp under the device type alone, default 100, and cast to byte,
        // which keeps the low 8 bits: 100 stays 100, while 200 would become -56.
        int brightness = mSp.getInt(getDevice().deviceType+"" , 100);
        // Cases 1 to 9 set fixed r, g and b values with w 0 and lightMode 1; any other type leaves
        // the config as it was.
        switch (type){
            case 1://热情
                colorfulLightConfig.r = -1;
                colorfulLightConfig.g = 104;
                colorfulLightConfig.b = 11;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 2://妩媚
                colorfulLightConfig.r = -1;
                colorfulLightConfig.g = 109;
                colorfulLightConfig.b = -109;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 3://浪漫
                colorfulLightConfig.r = -1;
                colorfulLightConfig.g = 9;
                colorfulLightConfig.b = 6;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 4://活泼
                colorfulLightConfig.r = -17;
                colorfulLightConfig.g = 30;
                colorfulLightConfig.b = 0;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 5://希望
                colorfulLightConfig.r = -1;
                colorfulLightConfig.g = 109;
                colorfulLightConfig.b = 0;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 6://年轻
                colorfulLightConfig.r = -97;
                colorfulLightConfig.g = -1;
                colorfulLightConfig.b = 0;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 7://爱情
                colorfulLightConfig.r = 1;
                colorfulLightConfig.g = -28;
                colorfulLightConfig.b = 46;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 8://纯洁
                colorfulLightConfig.r = 0;
                colorfulLightConfig.g = 113;
                colorfulLightConfig.b = -1;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 9://神秘
                colorfulLightConfig.r = -74;
                colorfulLightConfig.g = 0;
                colorfulLightConfig.b = -88;
                colorfulLightConfig.w = 0;
                colorfulLightConfig.brightness = (byte) brightness;
                colorfulLightConfig.lightMode = 1;
                break;
            case 10://自定义
                // Custom mode keeps the previous r, g and b and only sets mode, flag and
                // brightness.
                colorfulLightConfig.lightMode = 2;//自定义
                colorfulLightConfig.lightFlag = 0;//关灯模式
                colorfulLightConfig.brightness = (byte)0;//亮度
                colorfulLightConfig.brightness = (byte)brightness ;
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected views; the child fragment references are dropped so the next fill
        // creates new ones.
        ButterKnife.reset(this);
        mSleepAidFragment = null;
        mSleepAromaLightAtmosphereFragment = null;
        if (mCurrentTab != -1) {
            // commit writes synchronously, so the tab is stored before the view is gone.
            mSp.edit().putInt((int) mDevice.deviceType + "nox2_fragment_last_position", mCurrentTab).commit();
        }
    }
    /**
     * 开启
     */
    private void open() {
        LogUtil.log(TAG + " open--------------connS:" + noxManager.isConnected() + ",sleepAidSwitch:" + sleepAidSwitch);
        // When not connected, this tap only starts a connection, and the feature must be opened by
        // another tap once connected.
        if (noxManager.isConnected()) {
            LogUtil.eThrowable(TAG,"open========= mCurrentTab:"+mCurrentTab);
            switch (mCurrentTab) {
                case 99:
                    openSleepHelp();
                    break;
                case TAB_ATMOSPHERE:
                    openOneKeyControl();
                    break;
            }
        } else {
            noxManager.connectDevice();
        }
    }
    /**
     * 开启助眠
     */
    private void openSleepHelp() {
        SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig(mDevice.deviceType);
        LogUtil.eThrowable(TAG,"开启助眠=============== 助眠参数:"+sleepSceneConfig);
        if (!isSameSleepAidDevice() && sleepSceneConfig != null && sleepSceneConfig.music != null) {//不是助眠设备，则音乐不播放
            sleepSceneConfig.music.musicOpenFlag = 0;
        }
        LogUtil.log(TAG + " openSleepHelp sleepSceneConfig:" + sleepSceneConfig);
        if (sleepAidSwitch) {//处于助眠状态
            noxManager.sleepAidResume();//可以从其他模式切换回助眠模式
        } else if(sleepSceneConfig != null) {
            // With a config, the light is opened in sleep-aid control mode; a null config or a
            // null light skips this step.
            if (sleepSceneConfig.light != null){
                sleepSceneConfig.light.ctrlMode = INoxManager.SleepAidCtrlMode.SLEEPAID;//助眠的控制模式
                noxManager.lightOpen(sleepSceneConfig.light);
            }
            if (SceneUtils.getSleepHelpDeviceType(100) == mDevice.deviceType) {//当前助眠是香薰的灯光，则才去播放音乐
                // Music is replaced by the current sleep-aid album and started only when it and
                // its musicFromConfig are non-null.
                sleepSceneConfig.music = centralManager.getCurSleepAidAlbumMusic();
                if(sleepSceneConfig.music!=null && sleepSceneConfig.music.musicFromConfig!=null){
                    centralManager.musicStart(sleepSceneConfig.music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                }
            } else {//当前助眠不是香薰的灯光，停止音乐
                sleepSceneConfig.music = centralManager.getCurSleepAidAlbumMusic();
                noxManager.musicStop(sleepSceneConfig.music, true, INoxManager.SleepAidCtrlMode.SLEEPAID);
            }
            // Aroma is started only for device types accepted by DeviceType.isNoxSa, at the
            // scene's speed.
            if (DeviceType.isNoxSa(mDevice.deviceType)) {
                noxManager.aromatherapyStart(INoxManager.SleepAidCtrlMode.SLEEPAID, sleepSceneConfig.aromatherapySpeed);
            }
        }
    }
    /**
     * 判断当前设备是否为助眠设备
     */
    private boolean isSameSleepAidDevice() {
        if (mDevice != null) {
            // Compares the sleep-help device type that SceneUtils returns for argument 100 with
            // this device; a null device gives false.
            return SceneUtils.getSleepHelpDeviceType(100) == mDevice.deviceType;
        } else {
            return false;
        }
    }
    /**
     * 开启一键控制
     */
    private void openOneKeyControl() {

        // The colour type is read again, so a change saved since resume is used for this open.
        mCurrentColorType = (Integer) SPUtils.getWithUserId("aroma_color_type"+((int)mDevice.deviceType),1);
        initLightConfig(mCurrentColorType);
        INoxManager.AromatherapySpeed speedStatus = INoxManager.AromatherapySpeed.CLOSE;//默认关闭状态
        // Speed is the sleep scene's speed on the sleep tab, the stored atmosphere speed on
        // TAB_ATMOSPHERE, and CLOSE otherwise.
        if(mCurrentTab ==99){
            speedStatus = SceneUtils.getSleepSceneConfig(mDevice.deviceType).aromatherapySpeed;
        }else if (mCurrentTab ==TAB_ATMOSPHERE){
            speedStatus = getLocalSpeed();//从本地存储中取
        }
        // The reply comes back as callback type 7015, which sets oneKeySwitch.
        noxManager.onekeyOpen(INoxManager.SleepAidCtrlMode.LIGHT,speedStatus,colorfulLightConfig);
    }
    private INoxManager.AromatherapySpeed getLocalSpeed() {
        // Stored values 0 to 3 map to CLOSE, SLOW, COMMON and FAST. With nothing stored, the
        // default 2 gives COMMON, and any other number gives STAY.
        int type = mSp.getInt("the_aroma_speed_of_atmosphere", 2);
        INoxManager.AromatherapySpeed speed;
        if (type == 0) {
            speed = INoxManager.AromatherapySpeed.CLOSE;
        } else if (type == 1) {
            speed = INoxManager.AromatherapySpeed.SLOW;
        } else if (type == 2) {
            speed = INoxManager.AromatherapySpeed.COMMON;
        } else if (type == 3) {
            speed = INoxManager.AromatherapySpeed.FAST;
        } else {
            speed = INoxManager.AromatherapySpeed.STAY;
        }
        if (speed == null) {
            speed = INoxManager.AromatherapySpeed.CLOSE;
        }
        return speed;
    }

    /**
     * 关闭一键控制
     */
    private void closeOneKeyControl(){
        // Sent in LIGHT control mode like onekeyOpen; the 7016 reply clears oneKeySwitch.
        noxManager.onekeyClose(INoxManager.SleepAidCtrlMode.LIGHT);
    }
    @Override
    protected void goToSleepHelpTab() {
        // Only sets the tab and the button; a changed button loads the child through
        // onCheckedChanged.
        mCurrentTab = 99;
        setSelectPosition(mCurrentTab);
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id rather than checkedId; a cleared group gives -1 and matches
        // no case.
        int id = group.getCheckedRadioButtonId();
        switch (id){
            case R.id.aroma_light_atmosphere:
                mCurrentTab = TAB_ATMOSPHERE;
                fillAtmosphereFragment();
                break;
            case R.id.aroma_light_sleep_help:
                mCurrentTab = 99;
                fillSleepHelpChiledFragment();
                break;
        }
    }
    private void fillAtmosphereFragment() {
        // One instance is reused until onDestroyView drops it, and an already added fragment is
        // left in place.
        if(mSleepAromaLightAtmosphereFragment == null)
            mSleepAromaLightAtmosphereFragment = new SleepAromaLightAtmosphereFragment();
        if(!mSleepAromaLightAtmosphereFragment.isAdded()){
            mSleepAromaLightAtmosphereFragment.setDevice(mActivity, mDevice);
            mSleepAromaLightAtmosphereFragment.setParent(this);
            //不添加到回退栈
            manager.beginTransaction().replace(R.id.fl_container_aroma, mSleepAromaLightAtmosphereFragment).commitAllowingStateLoss();
        }
    }
    private void fillSleepHelpChiledFragment() {
        if (mSleepAidFragment == null) {
            mSleepAidFragment = new NoxSleepAidFragment();
        }
        if (!mSleepAidFragment.isAdded()) {
            mSleepAidFragment.setDevice(mActivity, mDevice);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fl_container_aroma, mSleepAidFragment);
            // Unlike the atmosphere tab, this replace goes onto the back stack.
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Sets the field only; the radio group follows after setSelectPosition, as updateUI does.
     */
    public void setCurrentTab(int mCurrentTab) {
        this.mCurrentTab = mCurrentTab;
    }

    private void showAromaDialog(String title,String img,String content) {
        //如果超过一个月重新弹出dialog
        if (tempTime - localTime >= FixTime){
            DialogUtil.showAromaRemindDialog(mActivity,img,content,title,getString(R.string.content_more),
                    getString(R.string.sa_alert1),mDevice.deviceType);

        }
    }
}
