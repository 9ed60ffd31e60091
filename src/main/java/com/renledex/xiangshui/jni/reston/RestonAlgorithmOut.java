/*
 * Result holder for the monitor-device sleep algorithm. It holds version bytes, score, durations,
 * stage percentages, breath and heart rates, event counts, deductions and per-minute arrays. Only
 * the version bytes have getters, and everything else is read as a public field.
 */
package com.renledex.xiangshui.jni.reston;

/**
 * 监测设备（RestOn 等）睡眠算法的结果。时长单位为分钟，*_decrease_scale 为该项扣分。
 */
public class RestonAlgorithmOut {
    /**
     * Version of the algorithm, split into major, minor and minor_2 bytes.
     */
    public byte major, minor, minor_2;
    public short sleepScore;
    public short mdSleepAllTime, MdFallasleepTime, MdWakeUpTime;
    public short MdDeepAllTime, MdLightAllTime, MdRemAllTime, MdWakeAllTime, MdWakeAllTimes;
    public short MdDeepSleepPerc, MdLightSleepPerc, MdRemSleepPerc, MdWakeSleepPerc;
    public short MdAverBreathRate, MdBreathRateMax, MdBreathRateMin, MdAverHeartRate, MdHeartRateMax, MdHeartRateMin;
    public short MdBreathStopCnt, MdBreathStopAllTime, MdHeartStopCnt, MdHeartStopAllTime;
    public short MdHeartRateLowAllTime, MdHeartRateHigthAllTime, MdBreathRateLowAllTime, MdBreathRateHigthAllTime;
    public short MdBodyMoveCnt, MdTurnOverCnt, MdLeaveBedCnt, MdLeaveBedAllTime;
    public short md_sleep_time_decrease_scale, md_is_sleep_time_long, md_fall_asleep_time_decrease_scale;
    public short md_wake_cnt_decrease_scale, md_start_time_decrease_scale, md_perc_effective_sleep_decrease_scale;
    /** 每分钟的睡眠分期（0 清醒 1 浅睡 2 快速眼动 3 深睡） */
    public byte[] SleepStages;
    public float[] SleepCycle_plot;
    public int[] SleepFlag_array;
    /** 数据来源（设备类型） */
    public short source;

    public byte getMajor() { return major; }
    public byte getMinor() { return minor; }
    public byte getMinor_2() { return minor_2; }

    @Override
    public String toString() {
        // Prints only score, total sleep, fall-asleep time, deep sleep and wake count.
        return "RestonAlgorithmOut{score=" + sleepScore + ", sleep=" + mdSleepAllTime + ", fallAsleep=" + MdFallasleepTime
                + ", deep=" + MdDeepAllTime + ", wakeTimes=" + MdWakeAllTimes + "}";
    }
}
