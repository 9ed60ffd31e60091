/*
 * Picks a settings fragment for a device by testing its type code against each device family in
 * turn and returning a new instance. The code is reached through one lazily created shared
 * instance kept in a public static field, so clearing that field lets the next getInstance call
 * build a fresh one.
 */
package com.renledex.xiangshui.control.utils;

import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.control.fragment.aroma.SleepAromaLightFragment;
import com.renledex.xiangshui.control.fragment.base.BaseSettingFragment;
import com.renledex.xiangshui.control.fragment.mattress.MattressComfortDegreeFragment;
import com.renledex.xiangshui.control.fragment.nox.NoxFragment;
import com.renledex.xiangshui.control.fragment.phone.PhoneFragment;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.utils.GlobalInfo;

public class FragmentManager {

    private FragmentManager(){}
    public static FragmentManager manager = null;
    public static FragmentManager getInstance(){
        if(null == manager) manager = new FragmentManager();
        return manager;
    }

    public void destoryManager(){
        manager = null;
    }

    /**
     * Tests run in order and the first match wins. A type that matches no family yields null, so
     * callers must handle that. Each call builds a new fragment.
     */
    public ControlSettingBaseFragment getFragmentByDeviceType(short deviceType){
        ControlSettingBaseFragment fragmentHelper=null;
        if(DeviceType.isPhone(deviceType)){
            fragmentHelper = new PhoneFragment();
        }else if(DeviceType.isNox1(deviceType) || DeviceType.isNox2(deviceType)){
            // Written before NoxFragment is constructed, so the global already holds this call's
            // type when the fragment is created.
            GlobalInfo.NOX_FRAGMENT_SEEKBAR_DEVICE_TYPE = deviceType;
            fragmentHelper = new NoxFragment();
        }else if(DeviceType.isNoxSa(deviceType)){
            fragmentHelper = new SleepAromaLightFragment();
        }else if(DeviceType.isAHBMattress(deviceType)){
            fragmentHelper = new MattressComfortDegreeFragment();
        }else if(DeviceType.isAHBBase(deviceType)){
            fragmentHelper = new BaseSettingFragment();
        }
        return fragmentHelper;
    }

}
