/*
 * Shows the firmware state of one device passed in the starting intent and, when a newer version
 * exists, sends the update button to the matching upgrade screen. Each resume reads the intent
 * extras, picks a device manager, registers a connection callback, then redraws the icon, text and
 * button. For the connect-first device families, the upgrade screen opens at once if the manager
 * is already connected. Otherwise it starts connecting, sets mConnectedUpdate, and the callback
 * later posts MSG_UPDATE or MSG_SHOW_CONNECT_FAIL to the handler. When Bluetooth is off, the
 * system enable request is started, and a positive result runs the same routing again.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.activitys.Nox2WUpgradeActivity;
import com.renledex.xiangshui.common.activitys.NoxUpgradeActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.devicemanager.socket.nox.Nox;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.CheckUpdateUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * 固件更新界面
 */
public class FirmwareUpdateActivity extends BaseNetActivity {

    /**
     * Keys for the starting intent's extras; initData reads the two versions as floats and the
     * tips as a string.
     */
    public static final String EXTRA_CURRENT_VERSION = "current_version";
    public static final String EXTRA_NEW_VERSION = "new_version";
    public static final String EXTRA_NEW_VERSION_TIPS = "new_version_tips";
    public static final String EXTRA_HAVE_NEW_VERSION = "have_new_version";
    public static final String EXTRA_NEED_HIDE = "need_to_hide";
    /**
     * Codes for mHandler: MSG_UPDATE opens the upgrade screen after a deferred connect,
     * MSG_SHOW_CONNECT_FAIL reports a failed connect, and MSG_BLUE_OPEN_OK runs updateDevice again
     * once Bluetooth is on.
     */
    private static final int MSG_UPDATE = 0x1;
    private static final int MSG_SHOW_CONNECT_FAIL = 0x2;
    private static final int MSG_BLUE_OPEN_OK = 0x3;

    @InjectView(R.id.firmwar_update_iv)
    ImageView mIvFirmwar;
    @InjectView(R.id.firmwar_update_tv_title)
    TextView mTvTitle;
    @InjectView(R.id.firmwar_update_tv_desc)
    TextView mTvDesc;
    @InjectView(R.id.firmear_update_content)
    TextView mTvContent;
    @InjectView(R.id.bt_update)
    Button mBtUpdate;

    /**
     * Set when a connect is started for an update, so the callback knows to act; cleared on the
     * first CONNECTED or DISCONNECT, so each request yields exactly one handler message.
     */
    private boolean mConnectedUpdate;
    private String mVersinTips;
    /**
     * Both default to 0 when the extra is absent, so getDes would then show "0.0".
     */
    private float mCurrentVersion;
    private float mNewVersion;
    /**
     * Taken from CheckUpdateUtil rather than from the intent; it decides the description text and
     * whether the button is enabled.
     */
    private boolean haveNewVersion;
    private short device_type;
    /**
     * May stay null when no manager is found, which is why registering and unregistering the
     * callback are guarded.
     */
    private DeviceManager mDeviceManager;
    private Device mDevice;

    /**
     * Only inflates and binds the views; data and listeners are set up in onResume, so they
     * refresh each time the screen returns to the foreground.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware_update);
        ButterKnife.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Order matters: initUI reads device_type, the versions and haveNewVersion, which initData
        // fills in first.
        initData();
        initUI();
        initEvent();
    }

    private void initData() {
        Intent intent = getIntent();
        mCurrentVersion = intent.getFloatExtra(EXTRA_CURRENT_VERSION, 0);
        mNewVersion = intent.getFloatExtra(EXTRA_NEW_VERSION, 0);
        mVersinTips= intent.getStringExtra(EXTRA_NEW_VERSION_TIPS);
        // A "device" extra is required, because its deviceType is read on the next line.
        mDevice=(Device) intent.getSerializableExtra("device");
        device_type=mDevice.deviceType;
        haveNewVersion=CheckUpdateUtil.hasNewVersion(device_type);
        
        // If the scene lookup for 100 gives this type as its monitor device, that scene's central
        // manager is used; otherwise a manager is obtained for the user's stored device of the
        // same type.
        if (SceneUtils.getMonitorDeviceType(100) == device_type) {
            mDeviceManager=SceneUtils.getCenteralManager(this, 100);
        }else{
            mDeviceManager=DeviceManager.getManager(this, GlobalInfo.user.getDevice(device_type));
        }
        if (mDeviceManager!=null) {
            // Registered under TAG on each resume; onDestroy removes it.
            mDeviceManager.registCallBack(mBaseCallback, TAG);
        }
        LogUtil.e(TAG," ----mCurrentVersion      -"+mCurrentVersion+"--- mNewVersion --"+mNewVersion+"---mVersinTips---"+mVersinTips);
    }

    private void initEvent() {
        mBtUpdate.setOnClickListener(this);
    }

    private void initUI() {

        // Follows haveNewVersion, e.g. true with mNewVersion 1.5 formats firmwar_new_version with
        // "1.5".
        String des = getDes(haveNewVersion);

        // Picks the device picture by type; a type not listed here keeps the layout's own image.
        if (device_type == 10) {
            // 睡眠点
            mIvFirmwar.setImageResource(R.drawable.device_icon_dot);
        } else if (device_type == 16 || device_type == 17) {
            // 睡眠带PRO
            mIvFirmwar.setImageResource(R.drawable.device_icon_dot2);
        }else if (device_type == 3) {
            // 香睡枕
            mIvFirmwar.setImageResource(R.drawable.device_icon_xiangshuipillow);
        } else if (device_type == 1 || device_type == 9) {
            // 静心环
            mIvFirmwar.setImageResource(R.drawable.device_icon_reston);
        } else if (device_type == 2) {
            // 睡眠盒子
            mIvFirmwar.setImageResource(R.drawable.device_icon_nox);
        } else if (device_type == 11) {
            mIvFirmwar.setImageResource(R.drawable.device_icon_nox2);
        } else if (device_type == 12) {
            mIvFirmwar.setImageResource(R.drawable.device_icon_nox2_wifi);
        } else if (device_type == 22) {
            mIvFirmwar.setImageResource(R.drawable.device_icon_z500_nor);
        } else if (device_type == 23) {
            mIvFirmwar.setImageResource(R.drawable.device_icon_sa1001);
        } else if (device_type == 24){
            mIvFirmwar.setImageResource(R.drawable.device_icon_sa1001_2);
        }

        mTvTitle.setText(SleepUtil.getDeviceTypeName(device_type));
        if (!TextUtils.isEmpty(mVersinTips)) {
            mTvContent.setText(mVersinTips);
        }
        mTvDesc.setText(des);
        // The button is clickable only when a newer version exists; both branches set the same
        // text colour and differ only in background.
        mBtUpdate.setEnabled(haveNewVersion);
        if (haveNewVersion) {
            mBtUpdate.setTextColor(getResources().getColor(R.color.COLOR_5));
            mBtUpdate.setBackgroundResource(R.drawable.btn_c1_round_blue_full_bg_click_down);
        } else {
            mBtUpdate.setTextColor(getResources().getColor(R.color.COLOR_5));
            mBtUpdate.setBackgroundResource(R.drawable.btn_round_full_bg_unclick_down);
        }

    }

    /**
     * 根据不同情况返回不同的描述
     * 
     * @param hasNew 是否有新版本
     * @return 根据不同情况，返回不同的字符信息
     */
	public String getDes(boolean hasNew) {
		// Fills one of two string resources with a single version: the new one when hasNew is
		// true, else the current one. For example, false with mCurrentVersion 2.1f gives
		// firmwar_is_new_version filled with "2.1".
		if (hasNew) {
			return String.format(
					getString(R.string.firmwar_new_version),
					String.valueOf(mNewVersion));
		} else {
			return String.format(
					getString(R.string.firmwar_is_new_version),
					String.valueOf(mCurrentVersion));
		}
	}

    @Override
    public void onClick(View v) {
        // Only the update button is handled; initEvent registers this activity as its click
        // listener.
        if (v==mBtUpdate) {
            updateDevice();
        }
    }

    private void updateDevice() {
        // Type 2 and types 12 and 23 go to their own upgrade screens with no Bluetooth check.
        // Every other type needs Bluetooth on first, and a type missing from the switch does
        // nothing.
        LogUtil.logE(TAG+"  升级设备："+mDevice+"  ");
        if (mDevice.deviceType  == 2) {
            updateNoxPor();
        } else if (device_type == 12 || device_type == 23) {
            updateNoxPro2();
        } else {
            if (BluetoothUtil.isBluetoothEnabled()) {
                switch (device_type) {
                case 1:
                case 3:
                case 9:
                case 22:
                    updateRestOn();
                    break;
                case 10:
                case 16:
                case 17:
                    updateSleepDot();
                    break;
                case 11:
                case 24:
                    updateNox2();
                    break;
                default:
                    break;
                }
            } else {
                // Asks the system to enable Bluetooth; onActivityResult matches request code 2457
                // and comes back here through MSG_BLUE_OPEN_OK.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2457);
            }
        }
    }

    private void updateNoxPro2() {
        // Nothing happens when the stored version info reports no newer version.
        if (GlobalInfo.getDeviceVersion(device_type).hasNewVersion()) { // 有新版本
            Device device=GlobalInfo.user.getDevice(device_type);
            if (SceneUtils.getSleepHelpDeviceType(100)==device_type || SceneUtils.getAlarmDeviceType(100)==device_type) {
                short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                if ((monitorDeviceType == 1 || monitorDeviceType == 9 || monitorDeviceType == 10 || monitorDeviceType == 16 )
                    && GlobalInfo.getDeviceVersion(monitorDeviceType).hasNewVersion()) {
                    GlobalInfo.user.getDevice(monitorDeviceType);
                }
            }
            // Passes the caller's extra_from through unchanged, along with the user's stored
            // device of this type.
            Intent intent = new Intent(this, Nox2WUpgradeActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("extra_device", device);
            startActivity4I(intent);
        }
    }

    private void updateNoxPor() {
        // Besides the box itself, a paired Bluetooth device may be added to the same upgrade
        // screen. This happens only when this type is the scene's sleep-help device, the monitor
        // device has a newer version, and the box manager reports its Bluetooth link online.
        if (GlobalInfo.getDeviceVersion(device_type).hasNewVersion()) { // 有新版本
            // The casts require the stored device of this type to be a Nox and its manager a
            // NoxManager; any other instance throws ClassCastException.
            Nox device=(Nox) GlobalInfo.user.getDevice(device_type);
            NoxManager noxManager=(NoxManager) DeviceManager.getManager(this, device);
            Device bleDevice = null;
            if (SceneUtils.getSleepHelpDeviceType(100)==device_type) {
                short monitorDeviceType = SceneUtils.getMonitorDeviceType(100);
                VersionInfo bleVer = GlobalInfo.getDeviceVersion(monitorDeviceType);
                if (DeviceType.isReston(monitorDeviceType)) {
                    // For the reston family, the extra upgrade is also skipped while a scene is
                    // running.
                    if (bleVer.hasNewVersion() && !GlobalInfo.getSceneStatus() && noxManager.isBleOnline()) {
                        bleDevice = GlobalInfo.user.getDevice(monitorDeviceType);
                    }
                } else if (DeviceType.isSleepDot(monitorDeviceType)) {
                    LogUtil.logTemp(TAG+"判断纽扣升级状态  bleVer.hasNewVersion():"+bleVer.hasNewVersion()+"   !SceneUtils.isInSleepdotRange(monitorDevice):"+!SceneUtils.isInSleepdotRange(null)+"   noxManager.isBleOnline():"+noxManager.isBleOnline());
                    // For the sleep-dot family, it is skipped while SceneUtils reports the dot in
                    // range.
                    if (bleVer.hasNewVersion() && !SceneUtils.isInSleepdotRange(null) && noxManager.isBleOnline()) {
                        bleDevice = GlobalInfo.user.getDevice(monitorDeviceType);
                    }
                }
            }
            Intent intent = new Intent(this, NoxUpgradeActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("noxDevice", device);
            // When bleDevice is null it is left out, so NoxUpgradeActivity then receives only
            // noxDevice.
            if (bleDevice != null) {
                intent.putExtra("bleDevice", bleDevice);
            }
            startActivity4I(intent);
        }else{
            LogUtil.logE(TAG+"   没有新版本");
        }

    }

    private void updateSleepDot() {
        // Opens the upgrade screen at once when connected. Otherwise it shows a loader, starts
        // connecting and sets mConnectedUpdate, so onStateChange finishes the job.
        if (mDeviceManager.getConnectionState()==CONNECTION_STATE.CONNECTED) {
            Intent intent = new Intent(mContext, UpgradeActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
            startActivity4I(intent);
        }else{
            showLoading();
            mDeviceManager.connectDevice();
            mConnectedUpdate=true;
        }
        
    }

    private void updateRestOn() {
        // Blocked with a tip while a scene is running and this type is the scene's monitor device;
        // this check comes before any connection attempt.
        if (GlobalInfo.getSceneStatus() && SceneUtils.getMonitorDeviceType(100) == device_type) {
            // 如果有模式在运行，则设备固件升级不可用
            DialogUtil.showTips(mContext, getString(R.string.reston_update_tips));
            return;
        }
        if (mDeviceManager.getConnectionState()==CONNECTION_STATE.CONNECTED) {
            Intent intent = new Intent(mContext, UpgradeActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
            startActivity4I(intent);
        }else{
            showLoading();
            mDeviceManager.connectDevice();
            mConnectedUpdate=true;
        }
    }

    private void updateNox2() {
        // Unlike the connect-first paths, this one does not check the manager's connection state,
        // and it does nothing when no newer version is reported.
        if (GlobalInfo.getDeviceVersion(device_type).hasNewVersion()) {
            BleDevice device = (BleDevice) GlobalInfo.user.getDevice(device_type);
            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("extra_from", getIntent().getStringExtra("extra_from"));
            intent.putExtra("device", device);
            startActivity4I(intent);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper, and UI work requested from the device callback happens there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UPDATE:
                hideLoading();
                // Unlike the direct paths, this intent carries no extra_from.
                Intent intent = new Intent(mContext, UpgradeActivity.class);
                intent.putExtra("device", GlobalInfo.user.getDevice(device_type));
                startActivity4I(intent);
                break;
            case MSG_SHOW_CONNECT_FAIL:
                hideLoading();
                DialogUtil.showConnectFailDialg(device_type, FirmwareUpdateActivity.this);
                break;
            case MSG_BLUE_OPEN_OK:
                // Runs the routing again now that Bluetooth is on, so the same type checks apply.
                updateDevice();
                break;
            default:
                break;
            }
        }
    };

    private BaseCallback mBaseCallback = new BaseCallback() {

        @Override
        public void onStateChange(IDeviceManager ideviceManager, String tag, CONNECTION_STATE state) {
            // Acts only when a connect started for an update is pending; other state changes are
            // ignored.
            if (state==CONNECTION_STATE.CONNECTED) {
                if (mConnectedUpdate) {
                    mConnectedUpdate=false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE));
                }
            }
            if (state==CONNECTION_STATE.DISCONNECT) {
                if (mConnectedUpdate) {
                    mConnectedUpdate=false;
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_CONNECT_FAIL));
                }
            }
        }

        @Override
        public void onDataCallback(CallbackData callbackData) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in initData, so the manager stops calling into a destroyed
        // activity.
        if (mDeviceManager!=null) {
            mDeviceManager.unRegistCallBack(mBaseCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2457) {// 回调蓝牙是否开启
            // RESULT_OK counts as success, and so does a cancelled result when SleepUtil's model
            // check returns true. On success the handler runs updateDevice again; otherwise only
            // the loader is hidden.
            if ((SleepUtil.isSamsungNote3() && resultCode == Activity.RESULT_CANCELED) || resultCode == Activity.RESULT_OK) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_BLUE_OPEN_OK));
            } else {
                hideLoading();
            }
            return;
        }
    }

    @Override
    protected void onHttpCallback(int method, BaseBean res) {
    }

}
