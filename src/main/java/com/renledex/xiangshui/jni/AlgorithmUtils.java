/*
 * Static front for the sleep algorithms. Each method passes its arguments unchanged to
 * AlgorithmNative and returns its result, adding no checks of its own.
 */
package com.renledex.xiangshui.jni;

import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;

/**
 * 睡眠算法入口。计算在算法库中完成（AlgorithmNative 为其入口）。
 * 所有数组均为每分钟一项；timezone 单位为秒。
 */
public class AlgorithmUtils {

    /** 监测设备（RestOn 等）的呼吸、心率、体动与状态数据 */
    public static RestonAlgorithmOut reston(int startTime, int timezone, byte sex, byte age, int length, byte[] breath,
                                            byte[] heart, byte[] bodyPosition, byte[] bodyState, byte source) {
        return AlgorithmNative.reston(startTime, timezone, sex, age, length, breath, heart, bodyPosition, bodyState, source);
    }

    /** 点点睡数据 */
    public static String sleepdot(int type, char[] breath, char[] heart, char[] status, int count) {
        // Unlike the other two, this returns the result as a String rather than a bean.
        return AlgorithmNative.sleepdot(type, breath, heart, status, count);
    }

    /** 手机监测：motion 为每分钟检测到的体动次数 */
    public static PhoneAlgorithmOut phone(int startTime, int timezone, int[] motion) {
        return AlgorithmNative.phone(startTime, timezone, motion);
    }
}
