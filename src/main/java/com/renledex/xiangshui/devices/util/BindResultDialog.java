/*
 * Shows the full-width, non-cancellable dialog that follows a successful device bind, and sends
 * the user onward from it. The constructor keeps the device and activity, and copies the device
 * type and the stored entry source into static fields. onCreate then wires both buttons to one
 * click listener, which picks the next screen from the device type or opens device selection.
 * goDeviceActivity, goMainActivity and goAddDeviceActivity read those static fields, so they
 * reflect the most recently constructed dialog. isChangeDevice checks whether a newly bound
 * monitor or sleep-aid device clashes with the existing devices or the scene state, and if so
 * replaces the given dialog with a prompt that leads to smart-mode settings.
 */
package com.renledex.xiangshui.devices.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.BluetoothPairingGuideActivity;
import com.renledex.xiangshui.devices.activitys.NoxBleDetalActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2;
import com.renledex.xiangshui.devices.activitys.SetAutoStartActivity;
import com.renledex.xiangshui.devices.activitys.SetSleepTimeActivity;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.activitys.SmartModeSettingActivity;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.utils.SelectDeviceTool;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class BindResultDialog extends Dialog
{
    private String TAG = getClass().getSimpleName();
    /**
     * A static copy of the last constructed dialog's device type, shared by all instances. It
     * stays 0 until the first dialog is built, and the static navigation helpers put it into their
     * MainActivity intents.
     */
    private static int deviceType;

    public static final String DEVICE_TYPE_KEY = "device_type_key";
    private BaseActivity context;
    private Device device;
    private Button btnOk;

    private TextView tvTips;
    private TextView tvTitle;

    private int markType = TYPE_INTRODUCTION_SHOW;

    public static int TYPE_INTRODUCTION_SHOW = 0;
    public static int TYPE_INTRODUCTION_UNSHOW = 1;
    private Button btnAddMoreDevice;    // 添加更多设备

    private DialogInterface.OnDismissListener onDismissListener;

    public static final String ADD_DEVICE_FROM_KEY = "add_device_from_key";
    public static final String ADD_DEVICE_FROM_ADD_DEVICE_LIST = "add_device_from_add_device_list";
    public static final String ADD_DEVICE_FROM_REGISTER="add_device_from_register";
    public static final String ADD_DEVICE_FROM_NOX2W_DETAIL="add_device_from_nox2w_detail";

    /**
     * Static entry source, shared like deviceType. It stays null until a dialog has been
     * constructed.
     */
    private static String from;

    /**
     * Only reached through the public constructor, which fixes the theme to R.style.DateDialog.
     */
    private BindResultDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    public BindResultDialog(BaseActivity context, Device device)
    {
        this(context, R.style.DateDialog);
        this.context = context;
        this.device = device;
        deviceType = device.deviceType;

        // Reads from the activity's preferences where the add-device flow was started, falling
        // back to the add-device-list source when nothing is stored. goAddDeviceActivity compares
        // this value against ADD_DEVICE_FROM_REGISTER.
        from = context.mSp.getString(ADD_DEVICE_FROM_KEY, ADD_DEVICE_FROM_ADD_DEVICE_LIST);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_bind_result);

        tvTitle = (TextView) findViewById(R.id.tv_title);

        // 提示文本
        String bindSuccessMsg = context.getResources().getString(R.string.bind_success_msg);
        String tips = SleepUtil.appNamePlaceHolder(context,bindSuccessMsg);
        tvTips = (TextView) findViewById(R.id.tv_msg);
        tvTips.setText(tips);

        // 确定
        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(clickListener);

        // 添加更多设备
        btnAddMoreDevice = (Button) findViewById(R.id.btn_add_more);
        btnAddMoreDevice.setOnClickListener(clickListener);

        // Back presses and outside taps cannot close the dialog, so the user leaves it only
        // through one of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Stretches the window to the full screen width. The height stays as the theme sets it.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener)
    {
        super.setOnDismissListener(listener);
        onDismissListener = listener;
    }

    /**
     * Both buttons share this listener. It tells them apart by reference against the fields
     * assigned in onCreate, so it relies on onCreate having run.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // If the device type matches none of the branches below, tapping OK does nothing and
            // the dialog stays open.
            if(v == btnOk)
            {
                // Types 24 and 11 are tested first, so they take the pairing-guide path even if a
                // later type test would also match them. The hosting activity is finished, so Back
                // does not return to it.
                if (device.deviceType == 24|| device.deviceType == 11) {
                    Intent intent = new Intent(context, BluetoothPairingGuideActivity.class);
                    intent.putExtra("extra_device", device);
                    intent.putExtra("extra_from", from);
                    context.startActivity(intent);
                    context.finish();
                } else if (DeviceType.isNox(device.deviceType)
                        || (device.deviceType==18)||DeviceType.isAHBDevice(device.deviceType))
                {
                    // Nox, type 18 and AHB devices only close the dialog and leave the hosting
                    // activity running. Any listener passed to setOnDismissListener runs at this
                    // point.
                    dismiss();
                }
                else if(DeviceType.isReston(device.deviceType)
                        ||(device.deviceType==3))
                {
                    // The device goes under the extra key "device" here, not "extra_device" as in
                    // the pairing-guide intent.
                    Intent intent = new Intent(context, SetAutoStartActivity.class);
                    intent.putExtra("device", device);
                    context.startActivity(intent);
                    context.finish();
                }
                else if(DeviceType.isSleepDot(device.deviceType))
                {
                    Intent intent = new Intent(context, SetSleepTimeActivity.class);
                    intent.putExtra("device", device);
                    context.startActivity(intent);
                    context.finish();
                }
            }
            else if(v == btnAddMoreDevice)
            {
                // Opens device selection and finishes the hosting activity, whatever the device
                // type.
                goAddDeviceActivity(context);
                context.finish();
            }
        }
    };

    public void setType(int markType)
    {
        this.markType = markType;
    }

    /**
     * 当前绑定的设备类型，判断是否需要改为设备情景助手建议的设备配置类型
     * @param context
     * @param dialog
     * @param deviceType 待检查的设备类型
     * @param from
     * @return
     */
    public static boolean isChangeDevice(BaseActivity context, Dialog dialog, short deviceType, String from) {
        // Returns true only when a change prompt was shown, and in that case first dismisses
        // dialog if it is not null. A monitor device triggers the prompt in three cases: other
        // monitor types are already bound, judeMotionAndSleepHelperConfig returns true for the
        // monitor/sleep-aid pair, or the scene status is on. Types that are neither monitor nor
        // sleep-helper return false and leave the dialog alone.
        if (DeviceType.isMonitorDevice(deviceType)) {
            // 判断是否是监测设备
            if (!isFirstMonitorDevice(deviceType)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showChangeMonitorDevice(context, from);
                return true;
            } else {
                // Pairs the new monitor type with the scene's sleep-aid type, looked up with
                // argument 100. The argument order is monitor first, helper second, and the
                // sleep-helper branch keeps the same order.
                short deviceType2 = SceneUtils.getSleepHelpDeviceType(100);
                if (SelectDeviceTool.judeMotionAndSleepHelperConfig(deviceType, deviceType2)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeMonitorDevice(context, from);
                    return true;
                } else {
                    // Even when no other monitor exists and the config check returns false, an
                    // active scene status still triggers the prompt.
                    if (GlobalInfo.getSceneStatus()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showChangeMonitorDevice(context, from);
                        return true;
                    }
                }
            }
        } else if (SceneUtils.isSleepHelperDevice(deviceType)) {
            // 判断是否是睡眠伴侣设备
            if (!isFirestSleepHelperDevice(deviceType)) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showChangeSleepHelperDevice(context, from);
                return true;
            } else {
                short deviceType2 = SceneUtils.getMonitorDeviceType(100);
                if (SelectDeviceTool.judeMotionAndSleepHelperConfig(deviceType2, deviceType)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showChangeSleepHelperDevice(context, from);
                    return true;
                } else {
                    if (GlobalInfo.getSceneStatus()) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showChangeSleepHelperDevice(context, from);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断绑定的是不是第一个监测设备
     *
     * @param deviceType
     * @return
     */
    private static boolean isFirstMonitorDevice(short deviceType) {
        // Removes entries of type -1 or 20000 and every device sharing the bound type, then
        // returns true when nothing is left. For example, types {-1, 5, 5} with 5 bound become
        // empty, giving true; {5, 7} with 5 bound leaves 7, giving false.
        boolean isFirstDevice = false;
        ArrayList<Device> deviceList = SceneUtils.getAllMonitorDevices();
        for (Iterator<Device> iterator = deviceList.iterator(); iterator.hasNext(); ) {
            Device device = iterator.next();
            if (device.deviceType == -1
                    || device.deviceType == 20000
                    || device.deviceType == deviceType) {
                iterator.remove();
            }
        }

        if (deviceList.size() > 0) {
            isFirstDevice = false;
        } else {
            isFirstDevice = true;
        }

        // Logs the devices left after filtering, which are the ones that make the result false.
        LogUtil.logTemp("监测设备列表:");
        for (Device device : deviceList) {
            LogUtil.logTemp("监测设备:" + device);
        }

        return isFirstDevice;
    }

    /**
     * 去添加设备页面
     *
     * @param context
     */
    private static void goAddDeviceActivity(Context context) {
        Intent intent = new Intent(context, SelectDeviceActivity2.class);
        // CLEAR_TOP reuses an existing SelectDeviceActivity2 in the task and closes the activities
        // above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The registration flow is reported as "GuideActivity". Every other source, including the
        // stored default, is reported as "from_bind_device".
        if(from.equals(ADD_DEVICE_FROM_REGISTER))
        {
            intent.putExtra("extra_from", "GuideActivity");
        }
        else
        {
            intent.putExtra("extra_from", "from_bind_device");
        }

        context.startActivity(intent);
    }

    /**
     * 跳转到主页
     *
     * @param context
     */
    public static void goDeviceActivity(Context context, boolean isGoScene) {
        // Uses the static deviceType from the last constructed dialog. It saves that type per
        // user, then opens MainActivity on tab 4 with the type and the entry source.
        LogUtil.eThrowable("Sleepace3.0", "goDeviceActivity============= deviceType:" + deviceType);
        SPUtils.saveWithUserId("deviceType", deviceType);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", 4);
        intent.putExtra(DEVICE_TYPE_KEY, deviceType);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /**
     * 跳转到主页
     * @param context
     */
    public static void goMainActivity(Context context)
    {
        // With no tab given, opens tab 1.
        goMainActivity(context, 1);
    }

    public static void goMainActivity(Context context, int tabCode)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab", tabCode);
        intent.putExtra(DEVICE_TYPE_KEY, deviceType);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void goNoxBleDetailActivity(Context context, Device device)
    {
        Bundle bundle = new Bundle();
        // The device travels as a Serializable under "extra_device", the same key the
        // pairing-guide intent uses.
        bundle.putSerializable("extra_device", device);
        Intent intent = new Intent(context, NoxBleDetalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 显示改变监测设备的提示
     */
    private static void showChangeMonitorDevice(final BaseActivity context, String from) {
        // The prompt has no title. The left button only closes it, while the right button opens
        // smart-mode settings without dismissing the prompt or finishing the activity.
        DialogBean dbBean = new DialogBean();
        dbBean.setTitle(null);
        dbBean.setContent(context.getString(R.string.device_monitor_several));
        dbBean.setBtnLeftName(context.getString(R.string.device_change_no));
        dbBean.setBtnRightName(context.getString(R.string.device_change_yes));

        DialogUtil.showUnifiedDialog(context, dbBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                Intent intent = new Intent(context, SmartModeSettingActivity.class);
                context.startActivity(intent);
            }
        }, true);
    }

    /**
     * 显示改变睡眠伴侣监测设备的提示
     * @param context
     * @param from
     */
    private static void showChangeSleepHelperDevice(final BaseActivity context, String from) {
        // Identical to showChangeMonitorDevice except for the sleep-aid message string.
        DialogBean dbBean = new DialogBean();
        dbBean.setTitle(null);
        dbBean.setContent(context.getString(R.string.device_sleepaid_several));
        dbBean.setBtnLeftName(context.getString(R.string.device_change_no));
        dbBean.setBtnRightName(context.getString(R.string.device_change_yes));

        DialogUtil.showUnifiedDialog(context, dbBean, new UnifiedButtonListender() {
            @Override
            public void leftButton(CommonDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                Intent intent = new Intent(context, SmartModeSettingActivity.class);
                context.startActivity(intent);
            }
        }, true);
    }

    /**
     * 判断绑定的是不是第一个睡眠伴侣设备
     *
     * @param deviceType
     * @return
     */
    private static boolean isFirestSleepHelperDevice(short deviceType) {
        // Filters the same way as isFirstMonitorDevice, but over the sleep-helper devices and
        // without logging what remains.
        boolean isFirstDevice = false;
        ArrayList<Device> deviceList = SceneUtils.getAllSleepHelperDevices();
        for (Iterator<Device> iterator = deviceList.iterator(); iterator.hasNext(); ) {
            Device device = iterator.next();
            if (device.deviceType == -1
                    || device.deviceType == 20000
                    || device.deviceType == deviceType) {
                iterator.remove();
            }
        }

        if (deviceList.size() > 0) {
            isFirstDevice = false;
        } else {
            isFirstDevice = true;
        }
        return isFirstDevice;
    }

}
