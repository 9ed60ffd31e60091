/*
 * Plain result holder filled by the phone sleep algorithm: summary values as shorts, then arrays
 * for stage, motion intensity, sleep curve and events. Fields are public and most have getters.
 * sleepmins has none and is read directly, as toString does.
 */
package com.renledex.xiangshui.jni.phone;

/**
 * 手机监测（体动）睡眠算法的结果。时长单位为分钟；markitem01..07 为各项扣分：
 * 01 睡眠时长（正为过长、负为过短）02 入睡时长 03 清醒次数 04 睡眠效率 05 深睡比例 06 体动 07 入睡时间。
 */
public class PhoneAlgorithmOut {
    public String analysVer;
    /**
     * Minutes held as short, so each value is capped at 32767 minutes.
     */
    public short monitormins, sleepmins, latencymins, getupwakemins, waketimesdurs;
    public short sleepscore, sleepefficient, motionfreq;
    public short deeppercent, transpercent, lightpercent, wakepercent;
    public short markitem01, markitem02, markitem03, markitem04, markitem05, markitem06, markitem07;
    /** 每分钟的睡眠分期（0 清醒 1 浅睡 2 快速眼动 3 深睡） */
    public byte[] sleep_stage;
    public int[] motion_intensity;
    public float[] sleep_curve;
    public int[] sleep_event;

    public String getAnalysVer() { return analysVer; }
    public short getMonitormins() { return monitormins; }
    public short getLatencymins() { return latencymins; }
    public short getGetupwakemins() { return getupwakemins; }
    public short getWaketimesdurs() { return waketimesdurs; }
    public short getSleepscore() { return sleepscore; }
    public short getSleepefficient() { return sleepefficient; }
    public short getMotionfreq() { return motionfreq; }
    public short getDeeppercent() { return deeppercent; }
    public short getTranspercent() { return transpercent; }
    public short getLightpercent() { return lightpercent; }
    public short getWakepercent() { return wakepercent; }
    public short getMarkitem01() { return markitem01; }
    public short getMarkitem02() { return markitem02; }
    public short getMarkitem03() { return markitem03; }
    public short getMarkitem04() { return markitem04; }
    public short getMarkitem05() { return markitem05; }
    public short getMarkitem06() { return markitem06; }
    public short getMarkitem07() { return markitem07; }
    public byte[] getSleep_stage() { return sleep_stage; }
    public int[] getMotion_intensity() { return motion_intensity; }
    public float[] getSleep_curve() { return sleep_curve; }
    public int[] getSleep_event() { return sleep_event; }

    @Override
    public String toString() {
        // Prints only monitored minutes, sleep minutes and score, and leaves the arrays out.
        return "PhoneAlgorithmOut{monitormins=" + monitormins + ", sleepmins=" + sleepmins + ", score=" + sleepscore + "}";
    }
}
