/*
 * Drives the control screen for one Nox device. A radio group switches between white, colorful,
 * streamer and sleep-aid tabs (TAB_WHITE, TAB_COLORFUL, TAB_STREAMER and the literal 99); each tab
 * swaps its own child fragment into the container and decides what the power switch and brightness
 * bar act on. Device events reach callBack and are replayed on the UI thread with runOnUiThread.
 * There they update the status banner in mStatusContainer and the flags lightOnOff, sleepAidSwitch
 * and musicSwitch, which together drive the switch icon. Brightness drags are streamed to the
 * device by a SendBrightnessTask thread that writes the same light configs as the UI thread.
 * onResume registers callbacks, restores the last tab and connects if needed; onPause reverses
 * this and saves the tab.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxWorkMode;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class NoxFragment extends ControlSettingBaseFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Tab ids held in mCurrentTab and in preferences. The sleep-aid tab has no constant and is
     * written as 99 everywhere, so a new tab value must avoid 99 to 102 and be added to every
     * switch on mCurrentTab.
     */
    private static final int TAB_COLORFUL = 101;
    private static final int TAB_STREAMER = 102;
    private static final int TAB_WHITE = 100;
    /**
     * Preference key prefix with the device type appended; for example, type 11 gives
     * "brightness11". The same key seeds both the white and colorful brightness in initData and is
     * rewritten when a drag ends.
     */
    public static final String VALUE_BRIGHTNESS = "brightness";
    private RotateAnimation animation;
    @InjectView(R.id.cardView)
    CardView cardView;
    private CentralManager centralManager;
    private NoxColorfulFragment colorfulFragment;
    @InjectView(R.id.iv_brightness)
    ImageView ivBrightness;
    @InjectView(R.id.iv_switch)
    ImageView ivSwither;
    @InjectView(R.id.iv_volume)
    ImageView ivVolume;
    /**
     * Time in ms of the last value queued to the brightness task. onProgressChanged drops any
     * change that arrives within 200 ms of it.
     */
    private long lastTime;
    /**
     * lightOnOff, musicSwitch and sleepAidSwitch mirror device state reported by callbacks. The
     * switch shows on when any of them is true, except after 8001 or 8002 results, which use
     * sleepAidSwitch alone.
     */
    private boolean lightOnOff;
    @InjectView(R.id.lightset_ll_brightness_container)
    LinearLayout mBrightContainer;
    /**
     * Active tab: 99, TAB_WHITE, TAB_COLORFUL or TAB_STREAMER, or 0 before the first selection.
     * Set by onCheckedChanged, read by open, switchLight, SwitcherOn/Off and the brightness
     * thread, and saved per device type in onPause.
     */
    private int mCurrentTab;
    @InjectView(R.id.nox_setting_rl_container)
    FrameLayout mNoxChangeContainer;
    @InjectView(R.id.devices_center_rg_menus)
    RadioGroup mRgroup;
    @InjectView(R.id.sb_brightness_progress)
    SeekBar mSb;
    @InjectView(R.id.lightset_top_set)
    FrameLayout mStatusContainer;
    @InjectView(R.id.rl_head)
    RelativeLayout mWhiteSwitchContainer;
    private boolean musicSwitch;
    @InjectView(R.id.devices_center_colorful)
    RadioButton rbColorful;
    @InjectView(R.id.rb_sleephelp)
    RadioButton rbSleepHelper;
    @InjectView(R.id.devices_center_streamer)
    RadioButton rbStreamer;
    @InjectView(R.id.devices_center_white_light)
    RadioButton rbWhite;
    private NoxSleepAidFragment sleepAidFragment;
    private boolean sleepAidSwitch;
    private NoxStreamerFragment streamerFragment;
    @InjectView(R.id.rl_switch)
    RelativeLayout switchContainer;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    private NoxWhiteFragment whiteFragment;
    /**
     * Light settings sent for each tab. They are public and are written both on the UI thread and
     * by SendBrightnessTask, which keeps the white and colorful brightness equal while dragging.
     */
    public NoxLight whiteLightConfig = new NoxLight();
    public NoxLight colorfulLightConfig = new NoxLight();
    public NoxLight streamerLightConfig = new NoxLight();
    /**
     * Device manager callback, registered in onResume and removed in onPause. Both handlers hop to
     * the UI thread; the state handler also checks isAdded so that no view is touched after the
     * fragment detaches.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            LogUtil.log(NoxFragment.this.TAG + " onStateChange manager:" + manager + ",sender:" + sender + ",state:" + state);
            NoxFragment.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NoxFragment.this.isAdded()) {
                        // A CONNECTED state always runs connected() and refreshes from the
                        // manager's cached work mode before the per-type branches below, which is
                        // why their CONNECTED arms are empty.
                        if (state == CONNECTION_STATE.CONNECTED) {
                            NoxFragment.this.connected();
                            NoxWorkMode mode = NoxFragment.this.noxManager.getCacheWorkWork();
                            NoxFragment.this.updateUI(mode);
                        }
                        // Type 11 is gated on the Bluetooth adapter and type 12 on Wi-Fi. With
                        // that radio off, the matching prompt banner is shown whatever the
                        // connection state.
                        if (NoxFragment.this.mDevice.deviceType == 11) {
                            if (!BluetoothUtil.isBluetoothEnabled()) {
                                NoxFragment.this.bleUnable();
                            } else if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                                NoxFragment.this.connecting();
                            } else if (state == CONNECTION_STATE.CONNECTED) {
                            } else {
                                if (state == CONNECTION_STATE.DISCONNECT) {
                                    NoxFragment.this.disconnected();
                                }
                            }
                        } else if (NoxFragment.this.mDevice.deviceType == 12) {
                            if (!NetUtils.isWifiConnected(NoxFragment.this.getActivity())) {
                                NoxFragment.this.wifiUnConnect();
                            } else if (state == CONNECTION_STATE.CONNECTING || state == CONNECTION_STATE.SCANNING) {
                                NoxFragment.this.connecting();
                            } else if (state == CONNECTION_STATE.CONNECTED) {
                            } else {
                                if (state == CONNECTION_STATE.DISCONNECT) {
                                    NoxFragment.this.disconnected();
                                }
                            }
                        } else if (NoxFragment.this.mDevice.deviceType == 2 && (NoxFragment.this.noxManager instanceof NoxManager)) {
                            if (!NetUtils.NetWorkConnect(NoxFragment.this.getActivity())) {
                                NoxFragment.this.noNetWork();
                            } else if (NoxFragment.this.noxManager.getConnectionState() == CONNECTION_STATE.CONNECTING) {
                                NoxFragment.this.connecting();
                            } else if (NoxFragment.this.noxManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                                if (!TextUtils.isEmpty(NoxFragment.this.mDevice.deviceId)) {
                                    NoxFragment.this.noxManager.queryDeviceLine(NoxFragment.this.mDevice.deviceId, NoxFragment.this.mDevice.deviceType);
                                }
                            } else if (NoxFragment.this.noxManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                                NoxFragment.this.disconnected();
                            }
                        }
                    }
                }
            });
        }

        // Results are dispatched by numeric type on the UI thread. Failed results (isSuccess
        // false) leave the UI untouched, and unknown types fall to default.
        @Override
        public void onDataCallback(final CallbackData cd) {
            cd.getType();
            NoxFragment.this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean anyOn;
                    switch (cd.getType()) {
                        // Both types may carry a work mode that refreshes the flags. On success
                        // the banner is then set GONE (8).
                        case 65:
                        case 10008:
                            if (cd.isSuccess()) {
                                if (cd.getResult() instanceof NoxWorkMode) {
                                    NoxFragment.this.updateUI((NoxWorkMode) cd.getResult());
                                }
                                if (NoxFragment.this.mStatusContainer != null) {
                                    NoxFragment.this.mStatusContainer.setVisibility(8);
                                    return;
                                }
                                return;
                            }
                            return;
                        // The result is read as a Byte: 0 shows the disconnected banner and forces
                        // the switch off, and any other value runs connected(). Only Nox device
                        // types are handled.
                        case 1025:
                            if (cd != null && cd.isSuccess() && DeviceType.isNox(cd.getDeviceType())) {
                                if (((Byte) cd.getResult()).byteValue() == 0) {
                                    NoxFragment.this.disconnected();
                                    NoxFragment.this.changeSwitchStatus(false);
                                    return;
                                }
                                NoxFragment.this.connected();
                                return;
                            }
                            return;
                        // Marks the active tab's config as lit (no effect on tab 99), sets
                        // lightOnOff, shows the switch on and hides the banner.
                        case 7001:
                            if (cd.isSuccess()) {
                                NoxFragment.this.SwitcherOn();
                                NoxFragment.this.lightOnOff = true;
                                LogUtil.log(NoxFragment.this.TAG + " light open---------");
                                NoxFragment.this.changeSwitchStatus(NoxFragment.this.lightOnOff);
                                if (NoxFragment.this.mStatusContainer != null) {
                                    NoxFragment.this.mStatusContainer.setVisibility(8);
                                    return;
                                }
                                return;
                            }
                            return;
                        // The switch stays on after the light goes off if sleep aid or music is
                        // still on. For example, lightOnOff false, sleepAidSwitch false and
                        // musicSwitch true give anyOn true.
                        case 7002:
                            if (cd.isSuccess()) {
                                NoxFragment.this.SwitcherOff();
                                NoxFragment.this.lightOnOff = false;
                                NoxFragment noxFragment = NoxFragment.this;
                                if (NoxFragment.this.lightOnOff || NoxFragment.this.sleepAidSwitch || NoxFragment.this.musicSwitch) {
                                    anyOn = true;
                                } else {
                                    anyOn = false;
                                }
                                noxFragment.changeSwitchStatus(anyOn);
                                if (NoxFragment.this.mStatusContainer != null) {
                                    NoxFragment.this.mStatusContainer.setVisibility(8);
                                    return;
                                }
                                return;
                            }
                            return;
                        // Sleep-aid results set the switch from sleepAidSwitch alone; light and
                        // music state are not considered here.
                        case 8001:
                            if (cd != null && cd.isSuccess()) {
                                NoxFragment.this.sleepAidSwitch = true;
                                NoxFragment.this.changeSwitchStatus(NoxFragment.this.sleepAidSwitch);
                                return;
                            }
                            return;
                        case 8002:
                            if (cd != null && cd.isSuccess()) {
                                NoxFragment.this.sleepAidSwitch = false;
                                NoxFragment.this.changeSwitchStatus(NoxFragment.this.sleepAidSwitch);
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            });
        }
    };
    private final long PRIVIDE_TIME = 200;
    /**
     * Throttles brightness drags. A new SendBrightnessTask thread starts on touch, progress
     * changes are queued at most once per 200 ms, and on release the value is saved and handed to
     * stopTask.
     */
    private SeekBar.OnSeekBarChangeListener changeListener = new SeekBar.OnSeekBarChangeListener() {
        private SendBrightnessTask sendBrightnessTask;
        int delay = 100;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This path queues 1 instead of 0. A drag to the far left queues 1, and
            // seekBarVisible(1) shows the volume icon.
            if (progress == 0) {
                progress = 1;
            }
            NoxFragment.this.seekBarVisible(progress);
            if (this.sendBrightnessTask == null) {
                this.sendBrightnessTask = new SendBrightnessTask();
            }
            long thisTime = System.currentTimeMillis();
            // Example: changes at 0, 120 and 250 ms after touch-down queue only the one at 250 ms.
            // lastTime is reset when the touch starts and again on each queued value.
            if (thisTime - NoxFragment.this.lastTime > 200) {
                this.sendBrightnessTask.addValue(progress);
                NoxFragment.this.lastTime = thisTime;
            }
            NoxFragment.this.seekBarVisible(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            this.delay = 0;
            // Each touch creates and starts a fresh thread; the previous thread was ended by
            // stopTask on the last release.
            this.sendBrightnessTask = new SendBrightnessTask();
            this.sendBrightnessTask.start();
            NoxFragment.this.lastTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress == 0) {
                progress = 1;
            }
            // Persists the value with commit() under the shared brightness key before the final
            // send, so the next initData seeds both the white and colorful configs with it.
            NoxFragment.this.mSp.edit().putInt(NoxFragment.VALUE_BRIGHTNESS + NoxFragment.this.getDevice().deviceType, progress).commit();
            this.sendBrightnessTask.stopTask(progress);
        }
    };
    /**
     * Ignores all events; it is only registered with centralManager in onResume and removed in
     * onPause.
     */
    private BaseCallback centerCallBack = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manater, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
        }
    };

    public int getCurrentTab() {
        return this.mCurrentTab;
    }

    public void setCurrentTab(int mCurrentTab) {
        this.mCurrentTab = mCurrentTab;
    }

    /**
     * Shows banner code 3 only while NetUtils reports no network; the banner view is wired by
     * initNetView.
     */
    private void noNetWork() {
        if (!NetUtils.NetWorkConnect(getActivity())) {
            SleepUtil.setView(getActivity(), this.mStatusContainer, 3, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View v) {
                    NoxFragment.this.initNetView(v);
                }
            });
        }
    }

    /**
     * Rebuilds the three flags from a device work mode. Music state comes from centralManager when
     * the phone is the player and the device is type 11; otherwise it comes from the work mode's
     * musicOpenFlag. An active sleep aid forces tab 99, and through setSelectPosition that swaps
     * in its child fragment.
     */
    private void updateUI(NoxWorkMode mode) {
        if (mode != null && isAdded()) {
            LogUtil.eThrowable(this.TAG, "updateUI=============== wokMode:" + mode);
            if (mode.light != null) {
                this.lightOnOff = mode.light.lightFlag == 1;
            }
            if (this.centralManager.isMusicPhonePlay() && this.mDevice.deviceType == 11) {
                this.musicSwitch = this.centralManager.musicIsPlaying(null);
                LogUtil.e(this.TAG, "手机播放,通过musicIsPlaying判断是否音乐在播放：" + this.musicSwitch);
            } else {
                this.musicSwitch = mode.music.musicOpenFlag == 1;
                LogUtil.e(this.TAG, "设备播放，通过工作模式回去音乐是否在播:" + this.musicSwitch);
            }
            this.sleepAidSwitch = mode.sleepAidStatus == 1;
            if (this.sleepAidSwitch) {
                setCurrentTab(99);
                setSelectPosition(this.mCurrentTab);
            }
            LogUtil.log(this.TAG + " updateUI lightOnOff:" + this.lightOnOff + ",sleepAidSwitch:" + this.sleepAidSwitch + ",musicSwitch:" + this.musicSwitch);
            changeSwitchStatus(this.lightOnOff || this.sleepAidSwitch || this.musicSwitch);
        }
    }

    /**
     * Each status method passes SleepUtil.setView a code plus a listener that wires the inflated
     * banner view; here the code is 1 and the wiring is done by initDisConnectView.
     */
    private void disconnected() {
        SleepUtil.setView(getActivity(), this.mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
                NoxFragment.this.initDisConnectView(v);
            }
        });
    }

    /**
     * Code 0 needs no wiring, so its listener is empty.
     */
    private void connected() {
        SleepUtil.setView(getActivity(), this.mStatusContainer, 0, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
            }
        });
    }

    /**
     * Code 2 starts the spinner through initConnecting, which relies on the animation built in
     * initUI.
     */
    private void connecting() {
        SleepUtil.setView(getActivity(), this.mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
                NoxFragment.this.initConnecting(v);
            }
        });
    }

    /**
     * When getPhoneWifiIconSwitch is false, the banner gets code 5 and the network prompt.
     * Otherwise it shows the same banner as disconnected().
     */
    private void wifiUnConnect() {
        if (!NetUtils.getPhoneWifiIconSwitch(getActivity())) {
            SleepUtil.setView(getActivity(), this.mStatusContainer, 5, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View v) {
                    NoxFragment.this.initNetView(v);
                }
            });
        } else {
            SleepUtil.setView(getActivity(), this.mStatusContainer, 1, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View v) {
                    NoxFragment.this.initDisConnectView(v);
                }
            });
        }
    }

    /**
     * Rechecks the adapter, then shows code 3 with the Bluetooth enable button wired by
     * initBleView.
     */
    private void bleUnable() {
        if (!BluetoothUtil.isBluetoothEnabled()) {
            SleepUtil.setView(getActivity(), this.mStatusContainer, 3, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View v) {
                    NoxFragment.this.initBleView(v);
                }
            });
        }
    }

    /**
     * Order matters: views must be injected before initEvent and initUI use them, and initData
     * must fill the light configs before initUI reads a brightness from them.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_nox, (ViewGroup) null);
        ButterKnife.inject(this, view);
        initData();
        initEvent();
        initUI();
        return view;
    }

    /**
     * Invokes callBack directly with the current state so the banner and switch reflect the device
     * at once, then connects if not connected. The tab is restored from a key such as
     * "11nox2_fragment_last_position" for type 11, defaulting to TAB_WHITE. Checking its radio
     * button swaps in the child fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.centralManager.registCallBack(this.centerCallBack, ((BaseActivity) this.mActivity).TAG);
        this.noxManager.registCallBack(this.callBack, ((BaseActivity) this.mActivity).TAG);
        this.callBack.onStateChange(this.noxManager, ((BaseActivity) this.mActivity).TAG, this.noxManager.getConnectionState());
        if (this.noxManager.getConnectionState() != CONNECTION_STATE.CONNECTED) {
            connectDevice();
        }
        CheckUpdateUtil.checkUpdate(this.mActivity, this.mDevice.deviceType);
        String key = this.mDevice.deviceType + "nox2_fragment_last_position";
        this.mCurrentTab = this.mSp.getInt(key, TAB_WHITE);
        LogUtil.log(this.TAG + " onResume mCurrentTab:" + this.mCurrentTab + ",key:" + key);
        setSelectPosition(this.mCurrentTab);
    }

    /**
     * Switches to the sleep-aid tab (99) through the radio group, the same path updateUI takes.
     */
    @Override
    protected void goToSleepHelpTab() {
        LogUtil.eThrowable(this.TAG, "goToSleepHelpTab==========");
        LogUtil.log(this.TAG + " goToSleepHelpTab tab:" + this.mCurrentTab);
        setCurrentTab(99);
        setSelectPosition(this.mCurrentTab);
    }

    /**
     * The central manager is fetched with argument 100. The three light configs are built only
     * when a device is set; otherwise they keep their default NoxLight state.
     */
    private void initData() {
        this.centralManager = SceneUtils.getCenteralManager(this.mActivity, 100);
        if (getDevice() != null) {
            initWhiteColorLightConfig();
            initColorfulConfig();
            initConfig();
        }
    }

    private void initUI() {
        // Spinner for the connecting banner: a full turn about the view's own centre (type 1,
        // 0.5f) every 400 ms, repeating forever (-1) at constant speed.
        this.animation = new RotateAnimation(0.0f, 360.0f, 1, 0.5f, 1, 0.5f);
        this.animation.setDuration(400);
        this.animation.setRepeatCount(-1);
        this.animation.setInterpolator(new LinearInterpolator());
        // On first creation mCurrentTab is still 0 and no case matches. The listener is attached
        // only after this, so this setProgress sends nothing to the device.
        switch (this.mCurrentTab) {
            case TAB_WHITE:
                this.mSb.setProgress(this.whiteLightConfig.brightness);
                break;
            case TAB_COLORFUL:
                this.mSb.setProgress(this.colorfulLightConfig.brightness);
                break;
        }
        this.mSb.setOnSeekBarChangeListener(this.changeListener);
    }

    /**
     * The radio group's change listener lays out the tab, while the click listeners on each button
     * turn the selected mode on. A click on the switch row toggles.
     */
    private void initEvent() {
        this.mRgroup.setOnCheckedChangeListener(this);
        this.rbWhite.setOnClickListener(this);
        this.rbColorful.setOnClickListener(this);
        this.rbStreamer.setOnClickListener(this);
        this.switchContainer.setOnClickListener(this);
        this.rbSleepHelper.setOnClickListener(this);
    }

    /**
     * Replaces whatever child occupies the container unless this fragment is already added, so
     * re-selecting the same tab keeps its instance. Each swap is pushed onto the child back stack.
     */
    public void fillFragment(Fragment fragment) {
        if (!fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.nox_setting_rl_container, fragment);
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Lays out the screen for the chosen tab and loads its child fragment. The bar is set from the
     * tab's brightness, except that 0 or 1 map to 0; for example, brightness 1 sets progress 0,
     * which the seek listener, when it fires, treats as 1. Streamer hides the brightness row but
     * keeps its space (INVISIBLE, 4); sleep aid removes both rows (GONE, 8) and flattens the card.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        byte progress = 0;
        switch (checkedId) {
            case R.id.devices_center_white_light:
                initCardViewStyle(true);
                this.mWhiteSwitchContainer.setVisibility(0);
                this.mBrightContainer.setVisibility(0);
                setCurrentTab(TAB_WHITE);
                fillWhiteChiledFragment();
                if (!(this.whiteLightConfig.brightness == 0 || this.whiteLightConfig.brightness == 1)) {
                    progress = this.whiteLightConfig.brightness;
                }
                this.mSb.setProgress(progress);
                return;
            case R.id.devices_center_colorful:
                initCardViewStyle(true);
                this.mWhiteSwitchContainer.setVisibility(0);
                this.mBrightContainer.setVisibility(0);
                setCurrentTab(TAB_COLORFUL);
                fillColorfulChiledFragment();
                if (!(this.colorfulLightConfig.brightness == 0 || this.colorfulLightConfig.brightness == 1)) {
                    progress = this.colorfulLightConfig.brightness;
                }
                this.mSb.setProgress(progress);
                return;
            case R.id.devices_center_streamer:
                initCardViewStyle(true);
                this.mWhiteSwitchContainer.setVisibility(0);
                this.mBrightContainer.setVisibility(4);
                setCurrentTab(TAB_STREAMER);
                fillStreamerChiledFragment();
                return;
            case R.id.rb_sleephelp:
                initCardViewStyle(false);
                this.mWhiteSwitchContainer.setVisibility(8);
                this.mBrightContainer.setVisibility(8);
                setCurrentTab(99);
                fillSleepHelpChiledFragment();
                return;
            default:
                return;
        }
    }

    /**
     * true gives a padded, rounded card with a COLOR_5 background and no shadow; false makes the
     * card transparent, square and unpadded.
     */
    private void initCardViewStyle(boolean flag) {
        if (flag) {
            this.cardView.setCardBackgroundColor(getResources().getColor(R.color.COLOR_5));
            this.cardView.setRadius(getResources().getDimension(R.dimen.day_report_img_txx_pad));
            this.cardView.setCardElevation(0.0f);
            this.cardView.setUseCompatPadding(true);
            return;
        }
        this.cardView.setCardBackgroundColor(0);
        this.cardView.setRadius(0.0f);
        this.cardView.setCardElevation(0.0f);
        this.cardView.setUseCompatPadding(false);
    }

    /**
     * Child fragments are created once and reused while the view lives. setDevice is called on
     * every selection, so the child receives the current device each time.
     */
    private void fillStreamerChiledFragment() {
        if (this.streamerFragment == null) {
            this.streamerFragment = new NoxStreamerFragment();
        }
        this.streamerFragment.setDevice(getActivity(), this.mDevice);
        fillFragment(this.streamerFragment);
    }

    private void fillSleepHelpChiledFragment() {
        if (this.sleepAidFragment == null) {
            this.sleepAidFragment = new NoxSleepAidFragment();
        }
        this.sleepAidFragment.setDevice(getActivity(), this.mDevice);
        fillFragment(this.sleepAidFragment);
    }

    /**
     * Only the colorful and white children receive setParent(this).
     */
    private void fillColorfulChiledFragment() {
        if (this.colorfulFragment == null) {
            this.colorfulFragment = new NoxColorfulFragment();
        }
        this.colorfulFragment.setDevice(getActivity(), this.mDevice);
        this.colorfulFragment.setParent(this);
        fillFragment(this.colorfulFragment);
    }

    private void fillWhiteChiledFragment() {
        if (this.whiteFragment == null) {
            this.whiteFragment = new NoxWhiteFragment();
        }
        this.whiteFragment.setDevice(getActivity(), this.mDevice);
        this.whiteFragment.setParent(this);
        fillFragment(this.whiteFragment);
    }

    /**
     * Unregisters both callbacks, so this fragment no longer receives device events while paused.
     * The tab is saved under the same per-type key that onResume reads.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.noxManager != null) {
            this.noxManager.unRegistCallBack(this.callBack);
        }
        if (this.centralManager != null) {
            this.centralManager.unRegistCallBack(this.centerCallBack);
        }
        this.mSp.edit().putInt(this.mDevice.deviceType + "nox2_fragment_last_position", this.mCurrentTab).commit();
        LogUtil.log(this.TAG + " onPause mCurrentTab:" + this.mCurrentTab);
    }

    /**
     * ButterKnife.reset nulls the injected views. The streamer, colorful and white children are
     * dropped and rebuilt on the next selection, while sleepAidFragment is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        this.streamerFragment = null;
        this.colorfulFragment = null;
        this.whiteFragment = null;
    }

    /**
     * Loads the white tab's color from per-device preference keys, with defaults 155/32/93 and W
     * 255. The int-to-byte casts keep the low 8 bits, so 155 is stored as byte -101 and 255 as -1,
     * with the same bits.
     */
    private void initWhiteColorLightConfig() {
        int red = this.mSp.getInt("white_color_red" + getDevice().deviceType, 155);
        int green = this.mSp.getInt("white_color_green" + getDevice().deviceType, 32);
        int blue = this.mSp.getInt("white_color_blue" + getDevice().deviceType, 93);
        int w = this.mSp.getInt("white_color_w" + getDevice().deviceType, 255);
        // Brightness uses the shared key that initColorfulConfig also reads, so both tabs start at
        // the same level, 100 by default.
        int brightness = this.mSp.getInt(VALUE_BRIGHTNESS + getDevice().deviceType, 100);
        this.whiteLightConfig.r = (byte) (red & 255);
        this.whiteLightConfig.g = (byte) (green & 255);
        this.whiteLightConfig.b = (byte) (blue & 255);
        this.whiteLightConfig.w = (byte) w;
        this.whiteLightConfig.brightness = (byte) brightness;
        this.colorfulLightConfig.lightMode = 0;
        this.whiteLightConfig.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
    }

    /**
     * Same loading for the colorful tab, with defaults 255/100/0 and W 64, setting lightMode 1. It
     * runs after the white loader, so the lightMode 0 written there to this config is replaced
     * here.
     */
    private void initColorfulConfig() {
        int red = this.mSp.getInt("colorful_color_red" + getDevice().deviceType, 255);
        int green = this.mSp.getInt("colorful_color_green" + getDevice().deviceType, 100);
        int blue = this.mSp.getInt("colorful_color_blue" + getDevice().deviceType, 0);
        int w = this.mSp.getInt("colorful_color_w" + getDevice().deviceType, 64);
        int brightness = this.mSp.getInt(VALUE_BRIGHTNESS + getDevice().deviceType, 100);
        this.colorfulLightConfig.r = (byte) red;
        this.colorfulLightConfig.g = (byte) green;
        this.colorfulLightConfig.b = (byte) blue;
        this.colorfulLightConfig.w = (byte) w;
        this.colorfulLightConfig.brightness = (byte) brightness;
        this.colorfulLightConfig.lightMode = 1;
        this.colorfulLightConfig.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
    }

    /**
     * Streamer settings are fixed rather than read from preferences: mode 2, flag 0 and brightness
     * 100. Nothing in this class changes its brightness.
     */
    private void initConfig() {
        this.streamerLightConfig.lightMode = 2;
        this.streamerLightConfig.lightFlag = 0;
        this.streamerLightConfig.brightness = 100;
        this.streamerLightConfig.ctrlMode = INoxManager.SleepAidCtrlMode.LIGHT;
    }

    /**
     * Used by the banner refresh icon, by onResume and after the Bluetooth request succeeds.
     */
    private void connectDevice() {
        this.noxManager.connectDevice();
    }

    /**
     * Records the confirmed state in the active tab's config. Tab 99 has no light config here and
     * falls to default.
     */
    private void SwitcherOff() {
        switch (this.mCurrentTab) {
            case TAB_WHITE:
                this.whiteLightConfig.lightFlag = 0;
                return;
            case TAB_COLORFUL:
                this.colorfulLightConfig.lightFlag = 0;
                return;
            case TAB_STREAMER:
                this.streamerLightConfig.lightFlag = 0;
                return;
            default:
                return;
        }
    }

    private void SwitcherOn() {
        switch (this.mCurrentTab) {
            case TAB_WHITE:
                this.whiteLightConfig.lightFlag = 1;
                return;
            case TAB_COLORFUL:
                this.colorfulLightConfig.lightFlag = 1;
                return;
            case TAB_STREAMER:
                this.streamerLightConfig.lightFlag = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing once detached. Checking a button fires onCheckedChanged, which sets mCurrentTab
     * and the child. RadioGroup does not refire for an id that is already checked, so passing the
     * current tab reloads nothing.
     */
    private void setSelectPosition(int lastPostion) {
        LogUtil.eThrowable(this.TAG, "setSelectPositon=========== lastPostion:" + lastPostion);
        LogUtil.log(this.TAG + " setSelectPositon isAdd:" + isAdded() + ",tab:" + lastPostion);
        if (isAdded()) {
            switch (lastPostion) {
                case 99:
                    this.mRgroup.check(R.id.rb_sleephelp);
                    return;
                case TAB_WHITE:
                    this.mRgroup.check(R.id.devices_center_white_light);
                    return;
                case TAB_COLORFUL:
                    this.mRgroup.check(R.id.devices_center_colorful);
                    return;
                case TAB_STREAMER:
                    this.mRgroup.check(R.id.devices_center_streamer);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A RadioButton's click arrives after it becomes checked, so onCheckedChanged has already set
     * mCurrentTab and open() acts on the new tab. Every click except the sleep-aid button first
     * stops sleep aid and clears GlobalInfo.needPlayMusic, including taps on the switch row.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.rb_sleephelp) {
            this.noxManager.sleepAidStop(false);
            GlobalInfo.needPlayMusic = false;
        }
        switch (v.getId()) {
            case R.id.devices_center_white_light:
                if (this.rbWhite.isChecked()) {
                    open();
                    return;
                }
                return;
            case R.id.devices_center_streamer:
                if (this.rbStreamer.isChecked()) {
                    open();
                    return;
                }
                return;
            case R.id.rl_switch:
                switchLight();
                return;
            case R.id.rb_sleephelp:
                if (this.rbSleepHelper.isChecked()) {
                    open();
                    return;
                }
                return;
            case R.id.devices_center_colorful:
                if (this.rbColorful.isChecked()) {
                    open();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Toggles whatever the active tab controls and sets the title at once, without waiting for the
     * device; later callbacks set it again through changeSwitchStatus. When this is the sleep-aid
     * device, the tab is 99 and music plays, the tap only stops sleep aid. Otherwise a running
     * light or sleep aid is turned off for the current tab; if both are off, open() runs even when
     * music alone is playing.
     */
    private void switchLight() {
        LogUtil.log(this.TAG + " switchLight lightOnOff:" + this.lightOnOff + ",sleepAidSwitch:" + this.sleepAidSwitch + ",musicSwitch:" + this.musicSwitch);
        if (!isSameSleepAidDevice() || this.mCurrentTab != 99 || !this.musicSwitch) {
            if (this.lightOnOff || this.sleepAidSwitch) {
                switch (this.mCurrentTab) {
                    case 99:
                        this.noxManager.sleepAidStop(false);
                        GlobalInfo.needPlayMusic = false;
                        break;
                    case TAB_WHITE:
                        turnOffLight(this.whiteLightConfig);
                        break;
                    case TAB_COLORFUL:
                        turnOffLight(this.colorfulLightConfig);
                        break;
                    case TAB_STREAMER:
                        turnOffLight(this.streamerLightConfig);
                        break;
                }
                this.tvTitle.setSelected(false);
                this.tvTitle.setText(getString(R.string.light_open));
            } else {
                open();
                this.tvTitle.setSelected(true);
                this.tvTitle.setText(getString(R.string.light_close));
            }
        } else {
            this.noxManager.sleepAidStop(false);
            this.tvTitle.setSelected(false);
            this.tvTitle.setText(getString(R.string.light_open));
            GlobalInfo.needPlayMusic = false;
        }
    }

    /**
     * Public light helpers that skip the send when noxManager is null. Unlike open(), they do not
     * check the connection.
     */
    public void turnOnLight(NoxLight light) {
        if (this.noxManager != null) {
            this.noxManager.lightOpen(light);
        }
    }

    public void turnOffLight(NoxLight light) {
        if (this.noxManager != null) {
            this.noxManager.lightClose(light);
        }
    }

    private void closeAll() {
        this.mRgroup.clearCheck();
    }

    /**
     * Counterpart of open() for the active tab. It stops sleep aid on tab 99 or closes that tab's
     * light, and only starts connecting when the manager is not connected.
     */
    private void close() {
        if (this.noxManager.isConnected()) {
            LogUtil.eThrowable(this.TAG, "openLight======= mCurrentTab:" + this.mCurrentTab);
            switch (this.mCurrentTab) {
                case 99:
                    SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig(this.mDevice.deviceType);
                    LogUtil.eThrowable(this.TAG, "开启助眠=============== 助眠参数:" + sleepSceneConfig);
                    this.noxManager.sleepAidStop(false);
                    GlobalInfo.needPlayMusic = false;
                    return;
                case TAB_WHITE:
                    this.noxManager.lightClose(this.whiteLightConfig);
                    return;
                case TAB_COLORFUL:
                    this.noxManager.lightClose(this.colorfulLightConfig);
                    return;
                case TAB_STREAMER:
                    this.noxManager.lightClose(this.streamerLightConfig);
                    return;
                default:
                    return;
            }
        } else {
            this.noxManager.connectDevice();
        }
    }

    /**
     * Starts the active tab's mode. When disconnected it only starts connecting, and nothing is
     * queued to run after the connection completes.
     */
    private void open() {
        LogUtil.e(this.TAG, "打开操作,设备是否连接:" + this.noxManager.isConnected());
        if (this.noxManager.isConnected()) {
            LogUtil.eThrowable(this.TAG, "openLight======= mCurrentTab:" + this.mCurrentTab);
            switch (this.mCurrentTab) {
                case 99:
                    final SleepSceneConfig sleepSceneConfig = SceneUtils.getSleepSceneConfig(this.mDevice.deviceType);
                    LogUtil.eThrowable(this.TAG, "开启助眠=============== 助眠参数:" + sleepSceneConfig);
                    // When another device hosts sleep aid, music is switched off in the scene
                    // config.
                    if (!isSameSleepAidDevice() && sleepSceneConfig != null && sleepSceneConfig.music != null) {
                        sleepSceneConfig.music.musicOpenFlag = 0;
                    }
                    LogUtil.log(this.TAG + " sleepAid control sleepAidSwitch:" + this.sleepAidSwitch + ",sleepSceneConfig:" + sleepSceneConfig);
                    // A running sleep aid is resumed rather than rebuilt.
                    if (this.sleepAidSwitch) {
                        this.noxManager.sleepAidResume();
                        return;
                    }
                    if (sleepSceneConfig != null) {
                        if (sleepSceneConfig.light != null) {
                            sleepSceneConfig.light.ctrlMode = INoxManager.SleepAidCtrlMode.SLEEPAID;
                            this.noxManager.lightOpen(sleepSceneConfig.light);
                        }
                        // Not the sleep-aid device: the scene light has been sent, then the
                        // current album music is stopped on this device, and the method returns
                        // without starting music.
                        if (!isSameSleepAidDevice()) {
                            sleepSceneConfig.music = this.centralManager.getCurSleepAidAlbumMusic();
                            LogUtil.e(this.TAG, "===未构建场景中，停止音乐:==" + sleepSceneConfig.music);
                            this.noxManager.musicStop(sleepSceneConfig.music, true, INoxManager.SleepAidCtrlMode.SLEEPAID);
                            return;
                        }
                        sleepSceneConfig.music = this.centralManager.getCurSleepAidAlbumMusic();
                        if (sleepSceneConfig.music != null && sleepSceneConfig.music.musicFromConfig != null) {
                            // When the phone is the player, musicStart is posted to the
                            // application handler 2000 ms later instead of running at once.
                            if (this.centralManager.isMusicPhonePlay()) {
                                SleepaceApplication.getInstance().mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoxFragment.this.centralManager.musicStart(sleepSceneConfig.music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                                    }
                                }, 2000);
                            } else {
                                this.centralManager.musicStart(sleepSceneConfig.music, INoxManager.SleepAidCtrlMode.SLEEPAID);
                            }
                        }
                    }
                    return;
                case TAB_WHITE:
                    turnOnLight(this.whiteLightConfig);
                    return;
                case TAB_COLORFUL:
                    turnOnLight(this.colorfulLightConfig);
                    return;
                case TAB_STREAMER:
                    turnOnLight(this.streamerLightConfig);
                    return;
                default:
                    return;
            }
        } else {
            this.noxManager.connectDevice();
        }
    }

    /**
     * True when no device is set, or when this device's type equals the sleep-help device type
     * that SceneUtils reports for argument 100.
     */
    private boolean isSameSleepAidDevice() {
        if (this.mDevice == null || SceneUtils.getSleepHelpDeviceType(100) == this.mDevice.deviceType) {
            return true;
        }
        return false;
    }

    /**
     * Guarded by isAdded because it runs from device callbacks. Sets both the switch icon and the
     * title label.
     */
    private void changeSwitchStatus(boolean open) {
        if (isAdded()) {
            if (open) {
                this.ivSwither.setImageResource(R.drawable.btn_contro_nox_switch_sel);
                this.tvTitle.setText(getString(R.string.light_close));
                return;
            }
            this.ivSwither.setImageResource(R.drawable.btn_contro_nox_switch_nor);
            this.tvTitle.setText(getString(R.string.light_open));
        }
    }

    /**
     * Progress 1, the lowest value the listener lets through, swaps the brightness icon for
     * ivVolume; any other value shows ivBrightness.
     */
    public void seekBarVisible(int progress) {
        if (progress == 1) {
            this.ivVolume.setVisibility(0);
            this.ivBrightness.setVisibility(8);
            return;
        }
        this.ivVolume.setVisibility(8);
        this.ivBrightness.setVisibility(0);
    }

    /**
     * The banner button fires the system Bluetooth enable request with request code 2457, which
     * onActivityResult matches.
     */
    private void initBleView(View rootView) {
        rootView.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoxFragment.this.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 2457);
            }
        });
    }

    /**
     * Spins the banner's pb image with the shared animation from initUI.
     */
    public void initConnecting(View rootView) {
        ImageView view = (ImageView) rootView.findViewById(R.id.pb);
        view.setImageResource(R.drawable.device_loading);
        view.startAnimation(this.animation);
    }

    /**
     * Hides the start button and names the device type in the status text. The refresh icon
     * reconnects, and a tap elsewhere on the banner opens the DialogUtil connection-help page for
     * this device type in WebViewActivity.
     */
    private void initDisConnectView(View view) {
        view.findViewById(R.id.bt_start).setVisibility(8);
        String deviceName = SleepUtil.getDeviceTypeName(this.mDevice.deviceType);
        ((TextView) view.findViewById(R.id.tv_connect_status)).setText(String.format(getString(R.string.not_connect), new Object[]{deviceName}));
        ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right_refresh);
        ivRight.setImageResource(R.drawable.icon_refresh);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoxFragment.this.connectDevice();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NoxFragment.this.getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", DialogUtil.getConnectFialUrl(NoxFragment.this.mDevice.deviceType));
                intent.putExtra("extra_need_host", false);
                NoxFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * Reconnects after the Bluetooth request when the result is RESULT_OK (-1). When SleepUtil's
     * device check holds, RESULT_CANCELED (0) is accepted as well.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457 && ((SleepUtil.isSamsungNote3() && resultCode == 0) || resultCode == -1)) {
            connectDevice();
        }
    }

    /**
     * Type 2 gets a refresh icon and other types get the start button. Both turn Wi-Fi on through
     * WifiManager.setWifiEnabled and switch the banner to code 2 with the spinner, without waiting
     * for the result.
     */
    private void initNetView(View view) {
        Button bt = (Button) view.findViewById(R.id.bt_start);
        ((TextView) view.findViewById(R.id.tv_connect_status)).setText(R.string.login_fail);
        ImageView ivRight = (ImageView) view.findViewById(R.id.iv_right_refresh);
        if (this.mDevice.deviceType == 2) {
            ivRight.setVisibility(0);
            bt.setVisibility(8);
            ivRight.setImageResource(R.drawable.icon_refresh);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WifiManager) NoxFragment.this.mActivity.getApplicationContext().getSystemService("wifi")).setWifiEnabled(true);
                    NoxFragment.this.mStatusContainer.setVisibility(0);
                    SleepUtil.setView(NoxFragment.this.getActivity(), NoxFragment.this.mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                        @Override
                        public void ConnectStataus(View v) {
                            NoxFragment.this.initConnecting(v);
                        }
                    });
                }
            });
            return;
        }
        ivRight.setVisibility(8);
        bt.setVisibility(0);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WifiManager) NoxFragment.this.mActivity.getApplicationContext().getSystemService("wifi")).setWifiEnabled(true);
                NoxFragment.this.mStatusContainer.setVisibility(0);
                SleepUtil.setView(NoxFragment.this.getActivity(), NoxFragment.this.mStatusContainer, 2, new SleepUtil.ConnectStatusListener() {
                    @Override
                    public void ConnectStataus(View v) {
                        NoxFragment.this.initConnecting(v);
                    }
                });
            }
        });
    }

    // Sends queued brightness values to the device while the seek bar is being dragged.
    class SendBrightnessTask extends Thread {
        /**
         * Zero-length array used only as a monitor. run and stopTask hold it while writing
         * brightness and sending, so the release value from stopTask is not interleaved with a
         * queued one.
         */
        byte[] mLock = new byte[0];
        /**
         * Set by stopTask on the UI thread. The loop checks it before and after each 50 ms sleep
         * and again before sending.
         */
        boolean sendOver = false;
        /**
         * Unbounded queue filled by addValue from the UI thread and drained at most one value per
         * 50 ms tick.
         */
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();

        /**
         * First resends the active tab's light open (white or colorful only). Then every 50 ms it
         * takes at most one queued value, copies it into both white and colorful brightness, and
         * sends the active tab's config. On tabs 99 and 102, values are dequeued but nothing is
         * sent.
         */
        @Override
        public void run() {
            if (!this.sendOver) {
                switch (NoxFragment.this.mCurrentTab) {
                    case TAB_WHITE:
                        NoxFragment.this.noxManager.lightOpen(NoxFragment.this.whiteLightConfig);
                        break;
                    case TAB_COLORFUL:
                        NoxFragment.this.noxManager.lightOpen(NoxFragment.this.colorfulLightConfig);
                        break;
                }
            }
            while (!this.sendOver) {
                SystemClock.sleep(50);
                if (this.sendOver) {
                    return;
                }
                Integer v = this.values.poll();
                if (v != null && !this.sendOver) {
                    synchronized (this.mLock) {
                        int value = v.intValue();
                        switch (NoxFragment.this.mCurrentTab) {
                            case TAB_WHITE:
                                byte newBrightness = (byte) value;
                                NoxFragment.this.whiteLightConfig.brightness = newBrightness;
                                NoxFragment.this.colorfulLightConfig.brightness = newBrightness;
                                NoxFragment.this.noxManager.lightOpen(NoxFragment.this.whiteLightConfig);
                                break;
                            case TAB_COLORFUL:
                                byte newBrightness2 = (byte) value;
                                NoxFragment.this.colorfulLightConfig.brightness = newBrightness2;
                                NoxFragment.this.whiteLightConfig.brightness = newBrightness2;
                                NoxFragment.this.noxManager.lightOpen(NoxFragment.this.colorfulLightConfig);
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Ends the loop, then, under the lock, sends the release value unless the active config
         * already holds it. For example, with 40 last sent, a release at 47 sends 47, while a
         * release at 40 sends nothing more.
         */
        public void stopTask(int value) {
            this.sendOver = true;
            synchronized (this.mLock) {
                switch (NoxFragment.this.mCurrentTab) {
                    case TAB_WHITE:
                        if (NoxFragment.this.whiteLightConfig.brightness != value) {
                            byte newBrightness = (byte) value;
                            NoxFragment.this.whiteLightConfig.brightness = newBrightness;
                            NoxFragment.this.colorfulLightConfig.brightness = newBrightness;
                            NoxFragment.this.noxManager.lightOpen(NoxFragment.this.whiteLightConfig);
                            break;
                        }
                        break;
                    case TAB_COLORFUL:
                        if (NoxFragment.this.colorfulLightConfig.brightness != value) {
                            byte newBrightness2 = (byte) value;
                            NoxFragment.this.colorfulLightConfig.brightness = newBrightness2;
                            NoxFragment.this.whiteLightConfig.brightness = newBrightness2;
                            NoxFragment.this.noxManager.lightOpen(NoxFragment.this.colorfulLightConfig);
                            break;
                        }
                        break;
                }
            }
        }

        /**
         * offer never blocks on this unbounded queue; values wait until run polls them.
         */
        public void addValue(int value) {
            this.values.offer(Integer.valueOf(value));
        }
    }
}
