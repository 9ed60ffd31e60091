/*
 * Serves as the base for the per-device control pages that the control screen places. setDevice
 * stores the device through BeanUtil.cloneTo and, for Nox types, fetches an INoxManager from
 * DeviceManager. goToSleepHelpTab and disconnectIfNeed are empty hooks for subclasses to override,
 * and the fragment can hold an optional back-click listener for callers.
 */
package com.renledex.xiangshui.control.fragment;

import android.app.Activity;

import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.utils.BeanUtil;
import com.renledex.xiangshui.utils.LogUtil;

public class ControlSettingBaseFragment extends BaseFragment {

    public static final int TAB_NONE = -1;
    public static final int TAB_SLEEP_HELP = 99;

    protected Device mDevice;
    public INoxManager noxManager;

    protected void goToSleepHelpTab() {

    }


    /**
     * 断开设备的连接
     */
    protected void disconnectIfNeed() {
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * noxManager is set only for Nox types; for any other type it keeps its previous value, which
     * is null if it was never set.
     */
    public void setDevice(Activity activity, Device mDevice) {
        this.mDevice = BeanUtil.cloneTo(mDevice);
        LogUtil.logTemp("控制页面 device====" + mDevice + "=======" + new Throwable());
        if (DeviceType.isNox(this.mDevice.deviceType)) {
            noxManager = (INoxManager) DeviceManager.getManager(activity, this.mDevice);
        }
    }


    protected OnBackClickLister onBackClickLister;

    public OnBackClickLister getOnBackClickLister() {
        return onBackClickLister;
    }

    public void setOnBackClickLister(OnBackClickLister onBackClickLister) {
        this.onBackClickLister = onBackClickLister;
    }

    public interface OnBackClickLister {
        void onBackClick();
    }


}
