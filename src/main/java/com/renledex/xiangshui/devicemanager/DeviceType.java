/*
 * Sorts the short device type codes with static predicates. The broader predicates are built from
 * narrower ones, so changing a base check such as isReston also changes isHeartBreathDevice,
 * isMonitorDevice and isBleDevice. A code outside every set, such as 20000, makes every predicate
 * false.
 */
package com.renledex.xiangshui.devicemanager;

/**
 * Device type codes: -1 phone, 1/9 RestOn Z1/Z2, 22 RestOn Z4, 3 pillow, 10 sleep dot, 16/17 sleep
 * dot 2/pro, 2 Nox (cloud socket), 11 Nox2 (BLE), 12 Nox2W (Wi-Fi), 23/24 NoxSA (Wi-Fi/BLE),
 * 18 patch, 20000 none, and the AHB furniture: -32512 single mattress, -32511 double mattress,
 * -32510 bed base, -32505 Enliven base, -32504 Invigorate base.
 */
public class DeviceType {
    public static boolean isPhone(short t) { return t == -1; }

    public static boolean isZ1(short t) { return t == 1; }

    public static boolean isZ2(short t) { return t == 9; }

    /**
     * Three codes: 1 and 9 are the Z1 and Z2, and 22 is the Z4.
     */
    public static boolean isReston(short t) { return t == 1 || t == 9 || t == 22; }

    public static boolean isPillow(short t) { return t == 3; }

    public static boolean isSleepDot(short t) { return t == 10 || t == 16 || t == 17; }

    public static boolean isNox1(short t) { return t == 2; }

    /**
     * Both Nox2 kinds count here, 11 over BLE and 12 over Wi-Fi; use isBleNox to tell the
     * transport apart.
     */
    public static boolean isNox2(short t) { return t == 11 || t == 12; }

    /**
     * Likewise, 23 is the Wi-Fi NoxSA and 24 the BLE one.
     */
    public static boolean isNoxSa(short t) { return t == 23 || t == 24; }

    /** every Nox kind: the sleep-aid lamps */
    public static boolean isNox(short t) { return isNox1(t) || isNox2(t) || isNoxSa(t); }

    /** the Nox kinds reached over Bluetooth */
    public static boolean isBleNox(short t) { return t == 11 || t == 24; }

    /**
     * Currently the same set as isNox: 2, 11, 12, 23 and 24.
     */
    public static boolean isSleepAidDevice(short t) { return isNox(t); }

    /** monitors that measure heart and breath rates */
    public static boolean isHeartBreathDevice(short t) { return isReston(t) || isPillow(t); }

    /**
     * Monitors are RestOn 1, 9 and 22, pillow 3, and sleep dots 10, 16 and 17.
     */
    public static boolean isMonitorDevice(short t) { return isHeartBreathDevice(t) || isSleepDot(t); }

    /** devices whose firmware and data go over Bluetooth LE */
    public static boolean isBleDevice(short t) { return isMonitorDevice(t) || isBleNox(t); }

    public static boolean isAHBSingleMattress(short t) { return t == -32512; }

    public static boolean isAHBDoubleMattress(short t) { return t == -32511; }

    public static boolean isAHBMattress(short t) { return isAHBSingleMattress(t) || isAHBDoubleMattress(t); }

    public static boolean isAHBBase(short t) { return t == -32510; }

    public static boolean isAHBEnliven(short t) { return t == -32505; }

    public static boolean isAHBInvigorate(short t) { return t == -32504; }

    /**
     * Covers -32512, -32511, -32510, -32505 and -32504; the codes from -32509 to -32506 match no
     * predicate.
     */
    public static boolean isAHBDevice(short t) {
        return isAHBMattress(t) || isAHBBase(t) || isAHBEnliven(t) || isAHBInvigorate(t);
    }
}
