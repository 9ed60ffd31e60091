/*
 * Shows and sets how firm one side of an AHB mattress is. On view creation it builds the
 * connecting spinner, gets the shared AHBMattressManager and picks the side: the saved choice for
 * a double mattress, the device's own side for a single one. It then wires the slider. Moving the
 * slider sends setPressure for the current side. The mattress reports status back through the
 * listener, which passes the pressure to the handler to move the slider and label, and saves it
 * per side in mSp. Connection changes redraw a banner at the top through SleepUtil.setView. The
 * chosen side is saved on pause and on destroy.
 */
package com.renledex.xiangshui.control.fragment.mattress;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.MattressControlBar;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBMattressManager;
import com.renledex.xiangshui.devicemanager.manager.BleManager;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.AHBMattressStatus;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;

/**
 * 功能描述:舒适度
 */
public class MattressComfortDegreeFragment extends ControlSettingBaseFragment implements MattressControlBar.OnProgressChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Slider whose progress is the pressure; this fragment is its progress listener.
     */
    @InjectView(R.id.soflt_control_bar)
    MattressControlBar mSolftControlBar;
    @InjectView(R.id.control_mattress_conatiner)
    RadioGroup rgContainer;

    @InjectView(R.id.control_mattress_left)
    RadioButton rbLeft;

    @InjectView(R.id.control_mattress_right)
    RadioButton rbRight;

    /**
     * Spins without end, one turn every 400 ms, on the loading image of the connecting banner.
     */
    private RotateAnimation animation;

    private AHBMattressManager mManager;
    private AHBDevice ahbDevice;

    /**
     * The selected side, TYPE_LEFT or TYPE_RIGHT. It starts at 0, so the first updataUI call
     * always counts as a change. It is also the suffix of the per-side preference keys.
     */
    private int mCurrentType;
    /**
     * Side codes; for example, the left side's stored pressure is under the key "the_solft_of_1".
     */
    public static final int TYPE_LEFT = 0x01;
    public static final int TYPE_RIGHT = 0x02;
    @InjectView(R.id.lightset_top_set)
    FrameLayout mTopConnectContainer;

    @InjectView(R.id.ll_top_bottom_line)
    LinearLayout mLineContainer;
    @InjectView(R.id.view_line_left)
    View mLineLeft;
    @InjectView(R.id.view_line_right)
    View mLineRight;

    @InjectView(R.id.tv_soft_degren)
    TextView mTvSoftDegree;
    @InjectView(R.id.tv_tips)
    TextView mTvAdjustTips;
    private MyMattressStatusChangListener statusChangListener;
    /**
     * Used both as the handler's hide-tip code and as the request code for the Bluetooth enable
     * screen.
     */
    private final int MSG_TIP_MIS = 2457;
    private final long TIME_DELAY_TIPS_MIS = 2000L;
    /**
     * Devices reported by the manager's scan, one entry per address.
     */
    private ArrayList<BleDevice> devices = new ArrayList<>();



    /**
     * Dispatches on msg.what: MSG_TIP_MIS hides the tip, -1 hides the slider's status display, and
     * any other value is treated as a pressure and shown on the slider and label. The isAdded
     * check keeps it off the views once the fragment is detached.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                return;
            }
            if (msg.what == MSG_TIP_MIS) {
                mTvAdjustTips.setVisibility(View.INVISIBLE);
            } else if (msg.what == -1) {
                mSolftControlBar.setShowStatus(false);
            } else {
                mSolftControlBar.setCurrentProgress(msg.what, mCurrentType, true);
                mTvSoftDegree.setText(getSoftDegreeByProgress(msg.what));
            }
        }
    };
    /**
     * Last known pressure for the selected side, taken from the slider, a status report or the
     * preferences.
     */
    private int mCurrentMaxProgress;
    /**
     * Rescheduled on every status report, so it hides the loading view and the tip 2 s after the
     * last report.
     */
    private Runnable tipMisRun = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            myHandler.sendEmptyMessage(MSG_TIP_MIS);
        }
    };

    /**
     * Handles status reports from the mattress. Each report reads the pressure for the selected
     * side, pushes the tip timeout back, sends the value to the handler and saves it. It then
     * shows the tip and the connected banner on the UI thread, because a report means the device
     * is talking.
     */
    private class MyMattressStatusChangListener implements AHBMattressManager.MattressStatusChangedListener {

        @Override
        public void onStatusChanged(AHBMattressStatus status) {
            int pressure = status.getPressure(mCurrentType == TYPE_LEFT ? AHBMattressPacket.Side.LEFT : AHBMattressPacket.Side.RIGHT);
            if (tipMisRun != null) {
                myHandler.removeCallbacks(tipMisRun);
                myHandler.postDelayed(tipMisRun, TIME_DELAY_TIPS_MIS);
            }
            myHandler.sendEmptyMessage(pressure);
            mCurrentMaxProgress = pressure;
            // commit writes synchronously before the next line runs.
            mSp.edit().putInt("the_solft_of_" + mCurrentType, mCurrentMaxProgress).commit();
            initProgress = mCurrentMaxProgress;
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && mTvAdjustTips.getVisibility() != View.VISIBLE) {
                                mTvAdjustTips.setVisibility(View.VISIBLE);
                            }
                            connected();
                        }
                    });
        }

    }


    /**
     * Snaps the slider to mCurrentMaxProgress and switches off its status display; updataUI posts
     * it.
     */
    private class endProgress implements Runnable {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            mSolftControlBar.setCurrentProgress(mCurrentMaxProgress, mCurrentType, true);
            mSolftControlBar.setShowStatus(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mattress_solft_control, null);
        ButterKnife.inject(this, rootView);
        // Views must be injected before initData, because initManager already draws the banner
        // into mTopConnectContainer. initData must also come before initTopGroup, which reads
        // ahbDevice.
        mTvAdjustTips.setVisibility(View.INVISIBLE);
        initData();
        initTopGroup();
        initSeekbar();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause removed the callback and the status listener; they are added back here.
        if (mManager != null) {
            mManager.registCallBack(callBack, ((BaseActivity) mActivity).TAG);
            mManager.addMattressStatusChangedListener(statusChangListener);
        }
    }

    /**
     * Besides the base behaviour, disconnects the mattress manager when SceneUtils.hasBleDevice()
     * is true.
     */
    @Override
    protected void disconnectIfNeed() {
        super.disconnectIfNeed();
        if (SceneUtils.hasBleDevice()) {
            mManager.disconnect();
        }
    }

    private endProgress run = new endProgress();

    /**
     * Adds each found device once, matched by address, and does nothing once the activity is gone.
     */
    private BleManager.DeviceFoundListener deviceFoundListener = new BleManager.DeviceFoundListener() {
        @Override
        public void onDeviceFound(final BleDevice device) {
            if (!ActivityUtil.isActivityAlive(mActivity)) {
                return;
            }
            boolean isExit = false;
            for (BleDevice deviceTemp : devices) {
                if (deviceTemp.address.equals(device.address)) {
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                devices.add(device);
            }
        }
    };


    /**
     * The manager and its listeners are set up once per fragment (onResume adds the listeners
     * back after a pause). The connection status is
     * refreshed on every call, and a connect is attempted only if the user owns this device type
     * and it is not already connected.
     */
    private void initManager() {
        // The null check keeps a second onCreateView from registering the callback and listener
        // twice.
        if (mManager == null) {
            mManager = AHBMattressManager.getInstance(mActivity);
            mManager.setDevice(ahbDevice);
            mManager.registCallBack(callBack, ((BaseActivity) mActivity).TAG);
            mManager.setDeviceListener(deviceFoundListener);
            statusChangListener = new MyMattressStatusChangListener();
            mManager.addMattressStatusChangedListener(statusChangListener);
        }
        topConnectStatus();
        LogUtil.log(TAG + " initManager------connS:" + mManager.getConnectionState() + ",has:" + GlobalInfo.user.hasDevice(ahbDevice.deviceType));
        // Connects only when the manager is not connected and the user's account lists this device
        // type.
        if (!mManager.isConnected() && GlobalInfo.user.hasDevice(ahbDevice.deviceType)) {
            mManager.connectDevice();
        }
    }


    /**
     * Bluetooth being off takes priority over the manager's state. Any state other than DISCONNECT
     * or CONNECTED is shown as connecting.
     */
    private void topConnectStatus() {
        if (!BluetoothUtil.isBluetoothEnabled()) {
            bleUnable();
        } else {
            if (mManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                disconnected();
            } else if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                // 隐藏不连接状态
                connected();
            } else {
                // 连接中的状态
                connecting();
            }
        }
    }

    /**
     * mDevice must be an AHBDevice, or the cast throws.
     */
    private void initData() {
        animation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(400);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        ahbDevice = (AHBDevice) mDevice;
        initManager();
    }

    //初始化组
    private void initTopGroup() {
        int currentTypePosition;
        // For example, a double mattress reads the key "the_last_check_position" plus the device
        // type and falls back to the left side.
        if (DeviceType.isAHBDoubleMattress(ahbDevice.deviceType)) {
            currentTypePosition = mSp.getInt("the_last_check_position" + ahbDevice.deviceType, TYPE_LEFT);
        } else {
            currentTypePosition = ahbDevice.side == AHBMattressPacket.Side.LEFT ? TYPE_LEFT : TYPE_RIGHT;
        }
        updataUI(currentTypePosition);
        // A single mattress has no side to choose, so the radio group is removed and the underline
        // row is hidden.
        rgContainer.setVisibility(DeviceType.isAHBSingleMattress(ahbDevice.deviceType) ? View.GONE : View.VISIBLE);
        mLineContainer.setVisibility(DeviceType.isAHBSingleMattress(ahbDevice.deviceType) ? View.INVISIBLE : View.VISIBLE);
        // Attached after updataUI so that its setChecked call does not re-enter through
        // onCheckedChanged.
        rgContainer.setOnCheckedChangeListener(this);
    }

    private void initSeekbar() {
        mSolftControlBar.setOnProgressChangeListener(this);
    }

    /**
     * Only sends the value and remembers it; the preference is updated when the mattress reports
     * back.
     */
    @Override
    public void onProgress(int progress) {
        if (mTvAdjustTips.getVisibility() != View.VISIBLE) {
            mTvAdjustTips.setVisibility(View.VISIBLE);
        }
        mCurrentMaxProgress = progress;
        mManager.setPressure(mCurrentType == TYPE_LEFT ? AHBMattressPacket.Side.LEFT : AHBMattressPacket.Side.RIGHT, progress);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the group's checked id instead of the checkedId argument; any other id is ignored.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.control_mattress_left:
                updataUI(TYPE_LEFT);
                break;
            case R.id.control_mattress_right:
                updataUI(TYPE_RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Lets the first updataUI call set initProgress once.
     */
    private boolean INIT_STATUS = true;

    /**
     * The radio button and underline change only when the side changes; any other type value just
     * checks the left button. Every call reloads the stored pressure for the side (0 if none),
     * redraws the slider and label, and posts endProgress.
     */
    private void updataUI(int type) {
        if (mCurrentType != type) {
            mCurrentType = type;
            mSolftControlBar.setShowStatus(false);
            if (type == TYPE_LEFT) {
                rbLeft.setChecked(true);
                mLineLeft.setVisibility(View.VISIBLE);
                mLineRight.setVisibility(View.INVISIBLE);
            } else if (type == TYPE_RIGHT) {
                rbRight.setChecked(true);
                mLineLeft.setVisibility(View.INVISIBLE);
                mLineRight.setVisibility(View.VISIBLE);
            } else {
                rbLeft.setChecked(true);
            }
        }
        mCurrentMaxProgress = mSp.getInt("the_solft_of_" + mCurrentType, 0);
        if (INIT_STATUS) {
            initProgress = mCurrentMaxProgress;
            INIT_STATUS = false;
        }
        mSolftControlBar.setCurrentProgress(mCurrentMaxProgress, mCurrentType, true);
        mTvSoftDegree.setText(getSoftDegreeByProgress(mCurrentMaxProgress));
        // With zero delay, endProgress runs after the current message and hides the slider status
        // again.
        myHandler.postDelayed(run, 0);
    }


    /**
     * Pressure from the first load, replaced by each status report.
     */
    private int initProgress;

    /**
     * Starts the spinner on the banner's loading image.
     */
    public void initConnecting(View view) {
        ImageView iv = ((ImageView) view.findViewById(R.id.pb));
        iv.setImageResource(R.drawable.device_loading);
        iv.startAnimation(animation);
    }

    // 蓝牙未开启
    private void bleUnable() {
        // setView hands back the banner view so its enable button can be wired.
        if (!BluetoothUtil.isBluetoothEnabled()) {
            SleepUtil.setView(getActivity(), mTopConnectContainer, 3, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View view) {
                    initBleView(view);
                }
            });
        }
    }

    private void initBleView(View view) {
        view.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, MSG_TIP_MIS);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was switched on from the banner: connect again.
        if (requestCode == MSG_TIP_MIS && resultCode == -1) {
            mManager.connectDevice();
        }
    }

    /**
     * Sets up the disconnected banner. It hides the enable button, shows the not-connected text
     * with the device type name, and makes the refresh icon retry. Tapping the banner itself opens
     * the connection-help page for this device type in WebViewActivity.
     */
    private void initDisConnectView(View view) {
        view.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView tvAutoConenctFail = ((TextView) view.findViewById(R.id.tv_connect_status));
        tvAutoConenctFail.setText(String.format(getString(R.string.not_connect), SleepUtil.getDeviceTypeName(ahbDevice.deviceType)));
        ImageView ivRefresh = ((ImageView) view.findViewById(R.id.iv_right_refresh));
        ivRefresh.setImageResource(R.drawable.icon_refresh);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManager.connectDevice();
                connecting();
                // After 10 000 ms deleyDis falls back to the disconnected banner, unless
                // connected() cancels it first.
                myHandler.postDelayed(deleyDis, 1000 * 10);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", DialogUtil.getConnectFialUrl(ahbDevice.deviceType));
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });
    }

    private Runnable deleyDis = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            disconnected();
        }
    };

    // 连接失败重连
    private void disconnected() {
        SleepUtil.setView(getActivity(), mTopConnectContainer, 1, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {
                initDisConnectView(view);
            }
        });
    }

    // 已连接成功状态
    private void connected() {
        if (!isAdded()) {
            return;
        }
        myHandler.removeCallbacks(deleyDis);
        SleepUtil.setView(getActivity(), mTopConnectContainer, 0, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {
            }
        });
    }

    // 连接中
    private void connecting() {
        SleepUtil.setView(getActivity(), mTopConnectContainer, 2, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View view) {
                initConnecting(view);
            }
        });
    }

    /**
     * Unregisters here and re-registers in onResume, so no reports reach a paused fragment. It
     * also stores the side (1 or 2) for the next initTopGroup.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.unRegistCallBack(callBack);
            mManager.removeMattressStatusChangedListener(statusChangListener);
        }
        mSp.edit().putInt("the_last_check_position" + ahbDevice.deviceType, mCurrentType).commit();
        LogUtil.d("===============================================the_last_check_position" + ahbDevice.deviceType);
        LogUtil.d("onPause()======" + mCurrentType);
        LogUtil.d("ahbDevice.deviceType======" + ahbDevice.deviceType);
    }

    /**
     * Clears the injected views and saves the selected side again under the same key.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
        mSp.edit().putInt("the_last_check_position" + ahbDevice.deviceType, mCurrentType).commit();
        LogUtil.d("===============================================the_last_check_position" + ahbDevice.deviceType);
        LogUtil.d("onDestroy()======" + mCurrentType);
        LogUtil.d("ahbDevice.deviceType======" + ahbDevice.deviceType);
    }

    /**
     * State changes are moved to the UI thread and re-read from the manager; the connS argument is
     * not used.
     */
    private BaseCallback callBack = new BaseCallback() {
        @Override
        public void onDataCallback(CallbackData cd) {
        }

        @Override
        public void onStateChange(IDeviceManager deviceManager, String address, CONNECTION_STATE connS) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    topConnectStatus();
                }
            });
        }
    };

    /**
     * Divides progress by 40 and picks one of five bands about 0.2 wide. For example, 8 gives 0.2
     * (plush), 9 gives 0.225 (medium plush), 24 gives 0.6 (medium) and 40 gives 1.0 (firm). Values
     * outside the bands keep the plush default.
     */
    private String getSoftDegreeByProgress(int progress) {
        String strShow = "";
        float xPosition = progress / 40f;
        int resId = R.string.mattress_plush;

        if (xPosition == 0 || (xPosition > 0 && xPosition < 0.2f) || xPosition == 0.2f) {
            resId = R.string.mattress_plush;
        } else if (xPosition == 0.21f || (xPosition > 0.21f && xPosition < 0.4f) || xPosition == 0.4f) {
            resId = R.string.mattress_med_plush;
        } else if (xPosition == 0.41f || (xPosition > 0.41f && xPosition < 0.6f) || xPosition == 0.6f) {
            resId = R.string.mattress_med;
        } else if (xPosition == 0.61f || (xPosition > 0.61f && xPosition < 0.8f) || xPosition == 0.8f) {
            resId = R.string.mattress_med_firm;
        } else if (xPosition == 0.81f || (xPosition > 0.81f && xPosition < 1.0f) || xPosition == 1.0f) {
            resId = R.string.mattress_firm;
        }
        strShow = getString(resId);
        return strShow;
    }

}
