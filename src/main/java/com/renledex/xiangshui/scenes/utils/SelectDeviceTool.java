/*
 * Static check of whether a monitor device type and a sleep-helper device type may share one
 * scene. It keeps no state.
 */
package com.renledex.xiangshui.scenes.utils;

/**
 * 场景设备搭配检查。
 */
public class SelectDeviceTool {

    /**
     * 监测设备和睡眠助手能否放在同一个场景里: 返回 true 表示冲突。
     * 助手是 Nox (2) 时由 Nox 自己经蓝牙去连监测设备 (开启场景、自动开启、同步历史, 见 NoxManager),
     * 它认得 RestOn (1/9)、枕头 (3)、睡眠点 (10/16/17) 和手机, 不认得 RestOn Z4 (22)。
     * 其他助手由手机直接连监测设备, 不冲突。
     */
    public static boolean judeMotionAndSleepHelperConfig(short monitorDeviceType, short sleepHelperDeviceType) {
        // Only the pair helper 2 with monitor 22 conflicts. Every other combination returns false,
        // including type codes not listed above.
        return sleepHelperDeviceType == 2 && monitorDeviceType == 22;
    }
}
