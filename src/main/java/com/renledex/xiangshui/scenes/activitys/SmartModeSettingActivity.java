/*
 * Lets the user choose a sleep-monitoring device and a sleep-aid device for scene 100, then saves
 * that choice to the device and the server. Two radio groups are built at runtime from the devices
 * the user owns, plus a phone button and invisible padding buttons. Each pick updates the working
 * `Device` fields and edits `sceneBase` in place, while clones taken at start support change
 * detection and rollback. Saving checks scene status, network, Bluetooth and Wi-Fi in turn. For a
 * Nox sleep aid it connects through `noxManager` and waits for `baseCallback` before `ConfigTask`
 * posts the scene; other sleep aids reset the local `AppManager` config and post at once.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.SleepSceneConfig;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.AppManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 智能助眠设置页面
 */

public class SmartModeSettingActivity extends BaseActivity {
    /**
     * Filled by `initMonitorDevice`; each child's view id is either an `R.id` constant that
     * `getDeviceTypeByCheckedId` understands or 0 for a padding button.
     */
    private RadioGroup rgMonitorDevice;
    private RadioGroup rgSleepHelperDevice;

    /**
     * The current selections, replaced on every pick and read by `saveConfig`, `isModified` and
     * the callbacks.
     */
    private Device monitorDevice, sleepHelperDevice;
    /**
     * Snapshots cloned in `initData`: `isModified` compares their types and `recoverInit` puts
     * them back.
     */
    private Device initMonitorDevice, initSleepHelperDevice;
    /**
     * `sceneBase` is changed in place through its `change*` methods, and `initSceneBase` is the
     * clone whose ids and types `recoverInit` writes back.
     */
    private SceneBase sceneBase, initSceneBase;

    /**
     * Assigned only in `saveConfig` when the sleep aid is a Nox type; `onStateChange` compares
     * managers against it by identity, and `onDestroy` unregisters from it.
     */
    private INoxManager noxManager;
    /**
     * Set in `initData` to 20% of the screen width, e.g. 1080 px gives 216 px per button.
     */
    private int iconWidth;
    /**
     * Left margin of each button, set in `initData` as 0.056 × width / scale, e.g. 0.056 × 1080 /
     * 3 = 20.16, stored as 20.
     */
    private int space;
    /**
     * True only while `saveConfig` is waiting for a Nox connection it started; cleared on the next
     * CONNECTED or DISCONNECT from that manager.
     */
    private boolean connectedConfigScene;
    private boolean connectedDeleteScene;

    /**
     * Registered with `noxManager` inside `saveConfig`, so it only hears from the sleep-aid
     * manager used by the latest save attempt.
     */
    private BaseCallback baseCallback = new BaseCallback() {

        @Override
        public void onStateChange(final IDeviceManager manager, String sender, final CONNECTION_STATE state) {
            // Events that arrive after the activity is gone are dropped before any UI work is
            // posted.
            if(!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            LogUtil.log(TAG + " onStateChange=============== manager:" + manager + "state:" + state + "sender:" + sender);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A pending save is resumed by calling `saveConfig` again, which now finds the
                    // device connected. The flag is cleared first so that later CONNECTED events
                    // do not start another save.
                    if (state == CONNECTION_STATE.CONNECTED && manager == noxManager && connectedConfigScene) {
                        connectedConfigScene = false;
                        saveConfig();
                        return;
                    }
                    // Every disconnect is logged as a failure statistic, but the loading view is
                    // hidden and the dialog shown only when a save was waiting on this manager.
                    if (state == CONNECTION_STATE.DISCONNECT) {
                        StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                6, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.smart_mode_build_fail4));
                        if (connectedConfigScene && manager == noxManager) {
                            connectedConfigScene = false;
                            hideLoading();
                            DialogUtil.showConnectFailDialg(sleepHelperDevice.deviceType, mContext);
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void onDataCallback(final CallbackData callbackData) {
            if(!ActivityUtil.isActivityAlive(mContext)) {
                return;
            }
            LogUtil.log(TAG + " cd:" + callbackData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sleep-aid type 12 is skipped here because its save goes through
                    // `Nox2WConfigTask`, which starts `ConfigTask` itself. Other Nox types reach
                    // the server only through this branch after `sceneConfigSet`.
                    if (callbackData.getType() == 6012) {  //nox2w傻瓜式处理，不保存到服务器
                        if (sleepHelperDevice.deviceType != 12) {
                            if (callbackData.isSuccess()) {
                                // The device accepted the config, so the scene is now posted to
                                // the server. On failure the loading view is removed and the
                                // connect-fail dialog is shown instead.
                                new ConfigTask().execute();    //传给服务器
                            } else {
                                hideLoading();
                                DialogUtil.showConnectFailDialg(sleepHelperDevice.deviceType, mContext);
                            }
                        }
                    }
                }
            });
        }
    };

    @Override
    public void init(Bundle bundle) {
        // `initData` must run before `initUI`, because the button sizes and current devices come
        // from it. Listeners are attached before `initUI` adds and checks buttons, so the first
        // check also runs `onCheckedChangeListener` and colours the selected label.
        setContentView(R.layout.activity_smartmodesetting);
        ButterKnife.inject(this);
        initData();
        findView();
        initListener();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `noxManager` is still null if no save was attempted. Unregistering stops the manager
        // from calling into a destroyed activity.
        ButterKnife.reset(SmartModeSettingActivity.this);
        if (noxManager != null) {
            noxManager.unRegistCallBack(baseCallback);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void initData() {
        // Both devices are read by `deviceType` a few lines later, so `getDevice` is expected to
        // return non-null here.
        monitorDevice = GlobalInfo.user.getDevice(SceneUtils.getMonitorDeviceType(100));
        sleepHelperDevice = GlobalInfo.user.getDevice(SceneUtils.getSleepHelpDeviceType(100));
        // Clones rather than references, so later edits to the working objects do not change the
        // snapshot.
        initMonitorDevice = BeanUtil.cloneTo(monitorDevice);
        initSleepHelperDevice = BeanUtil.cloneTo(sleepHelperDevice);
        sceneBase = SceneUtils.getScene(100);
        initSceneBase = BeanUtil.cloneTo(sceneBase);
        LogUtil.log(TAG + " initData monitorDeviceType:" + monitorDevice.deviceType + ",sleepHelperDeviceType:" + sleepHelperDevice.deviceType);
        float scale = SleepaceApplication.getScale();
        double screenWidth = SleepaceApplication.getWindowsWandH(this)[0];
        // Both values are in pixels of the current screen width and are shared by the two radio
        // groups.
        iconWidth = (int) (0.2 * screenWidth);
        space = (int) (0.056 * screenWidth / scale);
    }

    @SuppressWarnings("ResourceType")
    public void findView() {
        rgMonitorDevice = (RadioGroup) findViewById(R.id.rg_sleep_monitor_device);
        rgSleepHelperDevice = (RadioGroup) findViewById(R.id.rg_sleep_helper_device);
    }

    public void initListener() {
        rgMonitorDevice.setOnCheckedChangeListener(onCheckedChangeListener);
        rgSleepHelperDevice.setOnCheckedChangeListener(onCheckedChangeListener);
        mHeaderView.setRightListener(rightListener);
        mHeaderView.setLeftListener(leftListener);
    }

    public void initUI() {
        mHeaderView.setTitle(getString(R.string.device_change));
        initMonitorDevice();
        initSleepHelperDevice();
    }

    /**
     * 初始化监测设备
     */
    private void initMonitorDevice() {
        // One button per owned monitor family. The reston button stands for type 1 or 9 and the
        // sleepdot2 button for 16 or 17; the exact type is resolved on selection by
        // `getDeviceTypeByCheckedId`.
        int normalCl = getResources().getColor(R.color.COLOR_4);
        int textSize1 = getResources().getDimensionPixelSize(R.dimen.Title_5);
        int drawablePadding = getResources().getDimensionPixelSize(R.dimen.dp8);
        RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.width = iconWidth;
        mLayoutParams.leftMargin = space;

        RadioButton radioButton;
        if (GlobalInfo.user.hasDevice(1) || GlobalInfo.user.hasDevice(9)) {
            String name = SleepUtil.getDeviceTypeName(9);
            radioButton = createRadioButton(R.id.rb_monitor_reston, getResources().getDrawable(R.drawable.rb_monitordevice_reston)
                    , drawablePadding, normalCl, textSize1, name);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasDevice(22)) {
            String name = SleepUtil.getDeviceTypeName(22);
            radioButton = createRadioButton(R.id.rb_monitor_z400, getResources().getDrawable(R.drawable.rb_monitordevice_z400)
                    , drawablePadding, normalCl, textSize1, name);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasDevice(3)) {
            String name = SleepUtil.getDeviceTypeName(3);
            radioButton = createRadioButton(R.id.rb_monitor_pillow, getResources().getDrawable(R.drawable.rb_monitordevice_pillow)
                    , drawablePadding, normalCl, textSize1, name);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasDevice(10)) {
            String name = SleepUtil.getDeviceTypeName(10);
            radioButton = createRadioButton(R.id.rb_monitor_sleepdot, getResources().getDrawable(R.drawable.rb_monitordevice_sleepdot)
                    , drawablePadding, normalCl, textSize1, name);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasDevice(16) || GlobalInfo.user.hasDevice(17)) {
            String name = SleepUtil.getDeviceTypeName(17);
            radioButton = createRadioButton(R.id.rb_monitor_sleepdot2, getResources().getDrawable(R.drawable.rb_monitordevice_sleepdot2)
                    , drawablePadding, normalCl, textSize1, name);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        // The phone button is always added, so the group has at least one real choice.
        radioButton = createRadioButton(R.id.rb_monitor_phone, getResources().getDrawable(R.drawable.rb_monitordevice_phone),
                drawablePadding, normalCl, textSize1, getString(R.string.phone_name));
        rgMonitorDevice.addView(radioButton, mLayoutParams);

        // 补足占位按钮，保持布局
        for (int i = rgMonitorDevice.getChildCount(); i < 4; i++) {
            radioButton = createRadioButton(0, getResources().getDrawable(R.drawable.rb_monitordevice_phone),
                    drawablePadding, normalCl, textSize1, "");
            radioButton.setVisibility(View.INVISIBLE);
            rgMonitorDevice.addView(radioButton, mLayoutParams);
        }
        // Checking the current monitor button here goes through the shared listener, which
        // highlights its label.
        updateMonitorButtonStatus(monitorDevice.deviceType);
    }

    /**
     * 初始化睡眠助手
     */
    private void initSleepHelperDevice() {
        // Counts every sleep-aid device plus one for the phone. Fewer than four uses the larger
        // `fragment_margin` icon-to-text padding; four or more uses dp8.
        int listSize = SceneUtils.getAllSleepHelperDevices().size() + 1;
        int normalCl = getResources().getColor(R.color.COLOR_4);
        int textSize1 = getResources().getDimensionPixelSize(R.dimen.Title_5);
        getResources().getDimensionPixelSize(R.dimen.dp8);
        int multithreadingPadding = listSize < 4 ? getResources().getDimensionPixelSize(R.dimen.fragment_margin) : getResources().getDimensionPixelSize(R.dimen.dp8);

        RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.width = iconWidth;
        mLayoutParams.leftMargin = space;

        RadioButton radioButton;
        // Buttons are added in the order nox2w, nox1, nox2, noxsaw, noxsab, phone, each only when
        // the user owns that device.
        if (GlobalInfo.user.hasNox2W()) {  //添加Nox2w按钮
            radioButton = createRadioButton(R.id.rb_sleephelper_nox2w, getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox2w)
                    , multithreadingPadding, normalCl, textSize1, getString(R.string.nox2w_pname));
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }
        LogUtil.log(TAG + " initSleepHelperDevice hasNox1:" + GlobalInfo.user.hasNox1());
        if (GlobalInfo.user.hasNox1()) {  //添加Nox按钮
            radioButton = createRadioButton(R.id.rb_sleephelper_nox1, getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox1)
                    , multithreadingPadding, normalCl, textSize1, getString(R.string.nox));
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasNox2()) { //nox2
            radioButton = createRadioButton(R.id.rb_sleephelper_nox2, getResources().getDrawable(R.drawable.rb_sleephelperdevice_nox2)
                    , multithreadingPadding, normalCl, textSize1, getString(R.string.nox2));
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasNOXSAW()) { //noxsaw
            String name = SleepUtil.getDeviceTypeName(23);
            radioButton = createRadioButton(R.id.rb_sleephelper_nox_saw, getResources().getDrawable(R.drawable.rb_sleephelperdevice_noxsaw)
                    , multithreadingPadding, normalCl, textSize1, name);
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }
        if (GlobalInfo.user.hasNOXSAB()) { //noxsab
            String name = SleepUtil.getDeviceTypeName(24);
            radioButton = createRadioButton(R.id.rb_sleephelper_nox_sab, getResources().getDrawable(R.drawable.rb_sleephelperdevice_noxsab)
                    , multithreadingPadding, normalCl, textSize1, name);
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }

        radioButton = createRadioButton(R.id.rb_sleephelper_phone, getResources().getDrawable(R.drawable.rb_monitordevice_phone),
                multithreadingPadding, normalCl, textSize1, getString(R.string.phone_name));
        rgSleepHelperDevice.addView(radioButton, mLayoutParams);

        // 补足占位按钮，保持布局
        for (int i = rgSleepHelperDevice.getChildCount(); i < 4; i++) {
            radioButton = createRadioButton(0, getResources().getDrawable(R.drawable.rb_monitordevice_phone),
                    multithreadingPadding, normalCl, textSize1, "");
            radioButton.setVisibility(View.INVISIBLE);
            rgSleepHelperDevice.addView(radioButton, mLayoutParams);
        }
        // Runs after all buttons exist, so every owned sleep aid gets its enabled state from the
        // conflict check and the current one gets checked.
        updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
    }

    private RadioButton createRadioButton(int id, Drawable drawable, int drawablePadding, int textNormalCl, int textSize,
                                          String text) {
        // A bitmap drawable with no bitmap replaces the radio circle, leaving the top compound
        // drawable as the visible icon.
        BitmapDrawable mBitmapDrawable = new BitmapDrawable((Bitmap) null);
        RadioButton mRadioButton = new RadioButton(SmartModeSettingActivity.this);
        mRadioButton.setButtonDrawable(mBitmapDrawable);
        mRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mRadioButton.setCompoundDrawablePadding(drawablePadding);
        // An id of 0 is used for padding buttons and matches no entry in the lookup arrays or the
        // switch.
        mRadioButton.setId(id);
        mRadioButton.setText(text);
        mRadioButton.setTextColor(textNormalCl);
        // The size was read with `getDimensionPixelSize`, so it is applied as PX; the default SP
        // unit would scale it a second time.
        mRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mRadioButton.setGravity(Gravity.CENTER_HORIZONTAL);
        return mRadioButton;
    }

    private HeaderView.onClickLeftListener leftListener = new HeaderView.onClickLeftListener() {

        @Override
        public void onLeftClick(View v) {
            // The left header button and the back key ask before discarding changes, while the
            // right header button saves straight away.
            checkBeforeExit(true);
        }
    };

    private HeaderView.onClickRightListener rightListener = new HeaderView.onClickRightListener() {

        @Override
        public void onRightClick(View v) {
            checkBeforeExit(false);
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            RadioButton radioButton;
            // One listener serves both groups and is split by group identity.
            if (radioGroup == rgMonitorDevice) {
                // All labels are reset to COLOR_4 and only the checked one gets COLOR_1. When the
                // group is cleared, `checkedId` is -1, no button matches and nothing is
                // highlighted.
                int itemProduct = radioGroup.getChildCount();//设备列表个数
                radioButton = getMonitorItemView(checkedId);//被选中设备
                for (int i = 0; i < itemProduct; i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextColor(getResources().getColor(R.color.COLOR_4));
                    if (rb == radioButton) {
                        rb.setTextColor(getResources().getColor(R.color.COLOR_1));
                    }
                }

                // Device logic runs only for a real checked button, not for a cleared group.
                if (radioButton != null && radioButton.isChecked()) {
                    short deviceType = getDeviceTypeByCheckedId(checkedId);
                    Device tempMonitorDevice = GlobalInfo.user.getDevice(deviceType);
                    // If the new monitor conflicts with the current sleep aid, the user confirms
                    // first. "Yes" moves the sleep aid to the phone and "no" re-checks the
                    // previous buttons.
                    if (SelectDeviceTool.judeMotionAndSleepHelperConfig(deviceType, sleepHelperDevice.deviceType)) {
                        DialogBean mDialogBean = new DialogBean();
                        mDialogBean.setTitle(getString(R.string.choose_sure));
                        mDialogBean.setContent(getString(R.string.monitor_confilic_with_sleep_help_tips_content));
                        mDialogBean.setBtnLeftName(getString(R.string.yes));
                        mDialogBean.setBtnRightName(getString(R.string.no));
                        final Device finalTempMonitorDevice = tempMonitorDevice;
                        DialogUtil.showUnifiedDialog(mContext, mDialogBean, new UnifiedButtonListender() {
                            @Override
                            public void leftButton(CommonDialog dialog) {
                                if (sceneBase != null && finalTempMonitorDevice != null) {
                                    monitorDevice = finalTempMonitorDevice;
                                    // Only the sleep-aid slot is changed on this path. A direct
                                    // sleep-aid pick also updates the alarm device.
                                    sleepHelperDevice = GlobalInfo.user.phoneDevice;  // 冲突时睡眠助手改为手机
                                    if (monitorDevice.deviceType != SceneBase.NONE)
                                        sceneBase.changeMonitorDevice(monitorDevice.deviceId, monitorDevice.deviceType);
                                    else  //删除监测设备
                                        sceneBase.removeMonitorDevice();
                                    sceneBase.changeSleepAidDevice(sleepHelperDevice.deviceId, sleepHelperDevice.deviceType);
                                    updateMonitorButtonStatus(monitorDevice.deviceType);
                                    updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                                }
                            }

                            @Override
                            public void rightButton(CommonDialog dialog) {
                                // Re-checking the old buttons runs the listener again with the
                                // previous ids, and those do not conflict, so no new dialog is
                                // shown.
                                updateMonitorButtonStatus(monitorDevice.deviceType);
                                updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                            }
                        });
                    } else {
                        // No conflict, so the pick is applied directly; a NONE type clears the
                        // monitor from the scene instead of setting it.
                        monitorDevice = tempMonitorDevice;
                        if (monitorDevice.deviceType != SceneBase.NONE)
                            sceneBase.changeMonitorDevice(monitorDevice.deviceId, monitorDevice.deviceType);
                        else  //删除监测设备
                            sceneBase.removeMonitorDevice();
                        updateMonitorButtonStatus(monitorDevice.deviceType);
                        updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                    }
                }
            } else if (radioGroup == rgSleepHelperDevice) {
                int itemProduct = radioGroup.getChildCount();
                radioButton = getSleepHelperItemView(checkedId);
                for (int i = 0; i < itemProduct; i++) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setTextColor(getResources().getColor(R.color.COLOR_4));
                    if (rb == radioButton) {
                        rb.setTextColor(getResources().getColor(R.color.COLOR_1));
                    }
                }
                // Sleep-aid buttons that conflict with the monitor are disabled, so no
                // confirmation is needed. The pick updates both the sleep-aid and the alarm slots
                // of the scene.
                if (radioButton != null && radioButton.isChecked()) {
                    short deviceType = getDeviceTypeByCheckedId(checkedId);
                    sleepHelperDevice = GlobalInfo.user.getDevice(deviceType);
                    sceneBase.changeSleepAidDevice(sleepHelperDevice.deviceId, sleepHelperDevice.deviceType);
                    sceneBase.changeAlarmDevice(sleepHelperDevice.deviceId, sleepHelperDevice.deviceType);

                    updateSleepHelpButtonStatus(monitorDevice.deviceType, sleepHelperDevice.deviceType);
                }
            }
        }
    };


    /**
     * Checks the first created button whose mapped type equals `monitorDeviceType`, then stops.
     * `rb_monitor_none` is never created here, so it is found as null and skipped. The phone
     * button maps to -1 through the switch default.
     */
    private void updateMonitorButtonStatus(short monitorDeviceType) {
        int[] monitorDeviceIds = new int[]{R.id.rb_monitor_none, R.id.rb_monitor_reston, R.id.rb_monitor_pillow,
                R.id.rb_monitor_sleepdot, R.id.rb_monitor_sleepdot2, R.id.rb_monitor_phone, R.id.rb_monitor_z400};
        RadioButton radioButton;
        for (int i = 0; i < monitorDeviceIds.length; i++) {
            radioButton = getMonitorItemView(monitorDeviceIds[i]);
            if (radioButton != null) {
                int deviceType = getDeviceTypeByCheckedId(monitorDeviceIds[i]);
                if (deviceType == monitorDeviceType) {
                    radioButton.setChecked(true);
                    break;
                }
            }
        }
    }

    private void updateSleepHelpButtonStatus(short monitorDeviceType, short sleepHelperDeviceType) {
        int[] sleepHelperDeviceIds = new int[]{R.id.rb_sleephelper_nox1, R.id.rb_sleephelper_nox2, R.id.rb_sleephelper_nox2w, R.id.rb_sleephelper_nox_saw, R.id.rb_sleephelper_nox_sab,
                R.id.rb_sleephelper_phone};
        // Parallel to `sleepHelperDeviceIds` by index. `tempType` feeds the conflict check, and
        // `getDeviceTypeByCheckedId` gives the same values, with phone falling to -1 by default.
        short[] sleepHelperDevicetypes = new short[]{2, 11, 12, 23, 24, -1};
        RadioButton radioButton;
        for (int i = 0; i < sleepHelperDeviceIds.length; i++) {
            radioButton = getSleepHelperItemView(sleepHelperDeviceIds[i]);
            short tempType = sleepHelperDevicetypes[i];
            if (radioButton != null) {
                // Runs for every created button on each call, so enabled states always follow the
                // current monitor type.
                if (SelectDeviceTool.judeMotionAndSleepHelperConfig(monitorDeviceType, tempType)) { //与监测设备冲突的睡眠助手不可选
                    radioButton.setEnabled(false);
                } else {
                    radioButton.setEnabled(true);
                }
                // There is no break, but the mapped types are distinct, so at most one button is
                // checked.
                int deviceType = getDeviceTypeByCheckedId(sleepHelperDeviceIds[i]);
                if (deviceType == sleepHelperDeviceType) {
                    radioButton.setChecked(true);
                }
            }

        }
    }

    /**
     * `index` is a view id, not a position. Returns null when that device's button was never
     * created.
     */
    private RadioButton getMonitorItemView(int index) {
        int childCount = rgMonitorDevice.getChildCount();
        RadioButton itemView;
        for (int i = 0; i < childCount; i++) {
            itemView = (RadioButton) rgMonitorDevice.getChildAt(i);
            if (itemView.getId() == index) {
                return itemView;
            }
        }
        return null;
    }

    private RadioButton getSleepHelperItemView(int index) {
        int childCount = rgSleepHelperDevice.getChildCount();
        RadioButton itemView;
        for (int i = 0; i < childCount; i++) {
            itemView = (RadioButton) rgSleepHelperDevice.getChildAt(i);
            if (itemView.getId() == index) {
                return itemView;
            }
        }
        return null;
    }

    @SuppressWarnings("ResourceType")
    private short getDeviceTypeByCheckedId(int id) {
        int deviceType;
        switch (id) {
            case R.id.rb_monitor_reston:
                deviceType = GlobalInfo.user.hasDevice(1) ? 1 : 9;
                break;
            case R.id.rb_monitor_pillow:
                deviceType = 3;
                break;
            case R.id.rb_monitor_sleepdot:
                deviceType = 10;
                break;
            case R.id.rb_monitor_sleepdot2:
                deviceType = GlobalInfo.user.hasDevice(16) ? 16 : 17;
                break;
            case R.id.rb_monitor_none:
                deviceType = SceneBase.NONE;
                break;
            case R.id.rb_monitor_z400:
                deviceType = 22;
                break;
            case R.id.rb_sleephelper_nox1:
                deviceType = 2;
                break;
            case R.id.rb_sleephelper_nox2:
                deviceType = 11;
                break;
            case R.id.rb_sleephelper_nox2w:
                deviceType = 12;
                break;
            case R.id.rb_sleephelper_nox_saw:
                deviceType = 23;
                break;
            case R.id.rb_sleephelper_nox_sab:
                deviceType = 24;
                break;

            default:
                deviceType = -1;
                break;
        }
        return (short) deviceType;
    }


    /**
     * 是否有修改
     *
     * @return
     */
    private boolean isModified() {
        // Only the two device types are compared, so a pick that keeps both types counts as
        // unchanged and exits without saving.
        boolean isModified = monitorDevice.deviceType != initMonitorDevice.deviceType;
        isModified = sleepHelperDevice.deviceType != initSleepHelperDevice.deviceType || isModified;
        return isModified;
    }

    /**
     * `showDialog` is true from the back key and the left header button, and false from the right
     * header button, which saves without asking.
     */
    private void checkBeforeExit(boolean showDialog) {
        if (isModified()) {
            if (showDialog) {
                DialogUtil.showSaveAndNetDialog(this, getString(R.string.content_modify_save), getString(R.string.no_save), getString(R.string.save),
                        new DialogUtil.AlertDialogListener() {

                            @Override
                            public void leftButton(CommonDialog commonDialog) {
                                super.leftButton(commonDialog);
                                commonDialog.dismiss();
                                // `sceneBase` was edited in place, so its earlier devices are
                                // written back before leaving without saving.
                                recoverInit();
                                finish();
                            }

                            @Override
                            public void rightButton(CommonDialog commonDialog) {
                                super.rightButton(commonDialog);
                                commonDialog.dismiss();
                                saveConfig();
                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
            } else {
                saveConfig();
            }
        } else {
            finish();
        }
    }

    /**
     * "Retry" runs `saveConfig` again from its first check, and "try later" rolls back and closes
     * the page.
     */
    private void saveFailBecauseNetwork() {
        DialogUtil.showSaveAndNetDialog(mContext, getString(R.string.net_failed_try_layter), getString(R.string.try_next_time), getString(R.string.retry),
                new DialogUtil.AlertDialogListener() {

                    @Override
                    public void leftButton(CommonDialog commonDialog) {
                        super.leftButton(commonDialog);
                        commonDialog.dismiss();
                        recoverInit();
                        finish();
                    }

                    @Override
                    public void rightButton(CommonDialog commonDialog) {
                        super.rightButton(commonDialog);
                        commonDialog.dismiss();
                        saveConfig();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
    }

    /**
     * Checks run in order: scene status, network, Bluetooth, Wi-Fi SSID. Each early return happens
     * before `showLoading`, so no loading view is left on screen.
     */
    private void saveConfig() {
        // While `getSceneStatus` is true, only a reminder is shown; nothing is saved and the page
        // stays open.
        if (GlobalInfo.getSceneStatus()) {
            DialogBean dialogBean = new DialogBean();
            dialogBean.setContent(getString(R.string.device_change_remind2));
            DialogUtil.showAlertDialog(this, dialogBean, null);
            return;
        }

        if (!NetUtils.isNetworkConnected(mContext)) {  //联网才能保存配置
            saveFailBecauseNetwork();
            StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                    6, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.smart_mode_build_fail2));
            return;
        }
        // Sleep-aid types 11 and 24 need Bluetooth. The system enable prompt is started with
        // request code 2457 and this save attempt ends.
        if ((sleepHelperDevice.deviceType == 11 ||
                sleepHelperDevice.deviceType == 24)
                && !BluetoothUtil.isBluetoothEnabled()) {//蓝牙未打开
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2457);
            return;
        }
        if (sleepHelperDevice.deviceType == 12
                || sleepHelperDevice.deviceType == 23) {  //wifi版本要检查NOX连上的网络与当前是否一致
            // A true result from `checkNoxWSsid` stops the save for types 12 and 23.
            if (Nox2WManager.checkNoxWSsid(mContext, sleepHelperDevice.deviceType)) {
                return;
            }
        }

        showLoading(R.string.waiting);

        // The callback is registered on each attempt. If connected, type 12 goes to
        // `Nox2WConfigTask` and other Nox types push `sceneConfigSet`, with the result coming back
        // through `onDataCallback`. Otherwise a connection is started, and `onStateChange` calls
        // `saveConfig` again once it is CONNECTED.
        if (DeviceType.isNox(sleepHelperDevice.deviceType)) {  //NOX需要连接nox设备后，才能去服务端配置scene
            noxManager = (INoxManager) DeviceManager.getManager(mContext, sleepHelperDevice);
            noxManager.registCallBack(baseCallback, TAG);
            LogUtil.log(TAG + " saveConfig connS:" + noxManager.getConnectionState());
            CONNECTION_STATE connS = noxManager.getConnectionState();
            if (connS == CONNECTION_STATE.CONNECTED) {
                if (sleepHelperDevice.deviceType == 12) {  //nox2w傻瓜式设置
                    new Nox2WConfigTask().execute();
                } else {
                    SleepSceneConfig sceneCfg = SceneUtils.getSleepSceneConfig(sleepHelperDevice.deviceType, monitorDevice.deviceType);
                    noxManager.sceneConfigSet(sceneCfg);
                }
            } else {
                noxManager.connectDevice();
                connectedConfigScene = true;
            }
        } else {
            // Non-Nox sleep aids, including the phone type -1, apply the config locally through
            // `AppManager` and post to the server without a device round trip.
            SleepSceneConfig sceneCfg = SceneUtils.getSleepSceneConfig(sleepHelperDevice.deviceType, monitorDevice.deviceType);
            AppManager.getInstance(mContext).resetSleepAidConfig(sceneCfg, true);
            new ConfigTask().execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same unsaved-changes check, and the event is consumed so
        // the activity is not closed directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores references to the clone objects themselves, and writes the initial monitor and
     * sleep-aid ids and types back into `sceneBase`.
     */
    private void recoverInit() {
        monitorDevice = initMonitorDevice;
        sleepHelperDevice = initSleepHelperDevice;
        sceneBase.changeMonitorDevice(initSceneBase.getMonitorDeviceId(), initSceneBase.getMonitorDeviceType());
        sceneBase.changeSleepAidDevice(initSceneBase.getSleepAidDeviceId(), initSceneBase.getSleepAidDeviceType());
    }

    /**
     * Removes the loading view shown by `saveConfig`, then offers retry or rollback.
     */
    private void configFail() {
        hideLoading();
        saveFailBecauseNetwork();
    }


    /**
     * Posts the edited scene, then fetches scene info. Returns true only when the update response
     * parses with status 0; an empty response or any exception gives false, which leads to
     * `configFail`.
     */
    private class ConfigTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("scene", SceneUtils.toJson(sceneBase));
                String res = NetUtils.post(WebUrlConfig.URL_SCENE_UPDATE, maps);
                // Scene info is fetched whatever the update result, but parsed only on success.
                String sceneInfo = NetUtils.post(WebUrlConfig.URL_SCENE_INFO, null);
                LogUtil.log(TAG + " after save sceneInfo:" + sceneInfo);
                if (!TextUtils.isEmpty(res)) {
                    JSONObject jo = new JSONObject(res);
                    int status = jo.optInt("status");
                    if (status == 0) {
                        // Rebuilds `User.scenes` from the fetched info and initializes local
                        // scenes from them before the page closes.
                        SceneUtils.parseSceneInfos(sceneInfo);
                        SceneUtils.sceneInitLocal(User.scenes);
                        StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                6, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.smart_mode_build_success));
                        return true;
                    } else {
                        StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
                                6, StatisticsLog.getSleepHelpDeviceType(), getString(R.string.smart_mode_build_fail3));
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.log(TAG + " onPostExecute res:" + result);
            if (result) {  //保存成功
                // RESULT_OK tells the caller the new devices were saved.
                setResult(RESULT_OK);
                if (monitorDevice != null) {  //保存前可能没有监测设备，空指针异常
                    // After a successful save with sleep-aid type 2, a BLE monitor device is
                    // disconnected.
                    if (monitorDevice instanceof BleDevice && sleepHelperDevice.deviceType == 2) {  //配置成功,释放互相冲突的设备
                        IDeviceManager manager = DeviceManager.getManager(mContext, monitorDevice);
                        manager.disconnect();
                    }
                }

                // When the sleep aid changed, scene 100 is deleted from the previous Nox only if
                // it is connected right now. A broadcast is sent so the album list can refresh.
                if (initSleepHelperDevice.deviceType != sleepHelperDevice.deviceType) {  //睡眠助手发生变化才删除
                    if (DeviceType.isNox(initSleepHelperDevice.deviceType)) { //之前的是NOX执行删除
                        INoxManager mNoxManager = (INoxManager) DeviceManager.getManager(mContext, initSleepHelperDevice);
                        LogUtil.log(TAG + " delete scene connS:" + mNoxManager.getConnectionState());
                        CONNECTION_STATE connS = mNoxManager.getConnectionState();
                        if (connS == CONNECTION_STATE.CONNECTED) {
                            mNoxManager.sceneDelete(100);
                        }
                    }
                    Intent intent = new Intent("action_home_fragment_album_list_changed");
                    sendBroadcast(intent);

                    // An old sleep aid of type -1 is the phone, so any music still playing through
                    // `AppManager` is stopped.
                    if (initSleepHelperDevice.deviceType == -1) {  //之前是手机，切换睡眠助手之后，音频若在播放，要停止
                        AppManager mAppManager = AppManager.getInstance(mContext);
                        if (mAppManager.musicIsPlaying(null)) {
                            mAppManager.musicStop(null, false);
                        }
                    }
                }
                // Clears `SleepMusic.downedIdList` before finishing, whether or not the sleep aid
                // changed.
                SleepMusic.downedIdList.clear();
                hideLoading();
                finish();
            } else {
                configFail();
            }
        }
    }

    //nox2w连接上设备进行CONFIG
    private class Nox2WConfigTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs the blocking `configDeviceAfterBindSync` off the UI thread. The result is always
         * true, so `ConfigTask` always follows, whatever that call did.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            noxManager.configDeviceAfterBindSync();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            new ConfigTask().execute();
        }
    }


}
