// Stand-in for the native sleep-algorithm library (its JNI entry points): computes the results plainly in Java from the per-minute input.
package com.renledex.xiangshui.jni;

import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;

public class AlgorithmNative {
    static final byte WAKE = 0, LIGHT = 1, REM = 2, DEEP = 3;

    /** 分期之后的统计与各项扣分 */
    static class Stats {
        int n, latency, getup, sleep, deep, light, rem, wake, wakeTimes, eff;
        int deepPerc, lightPerc, remPerc, wakePerc;
        int timeMark, latencyMark, wakeMark, effMark, deepMark, startMark, moveMark, score;
        float[] curve;
    }

    public static RestonAlgorithmOut reston(int startTime, int timezone, byte sex, byte age, int len, byte[] breath,
                                            byte[] heart, byte[] move, byte[] state, byte source) {
        RestonAlgorithmOut o = new RestonAlgorithmOut();
        o.major = 1;
        int cnt = 0, bSum = 0, hSum = 0;
        o.MdBreathRateMin = o.MdHeartRateMin = 255;
        for (int i = 0; i < len; i++) {
            int b = breath[i] & 0xff, h = heart[i] & 0xff;
            if (b == 0 && h == 0) continue;
            cnt++;
            bSum += b;
            hSum += h;
            o.MdBreathRateMax = (short) Math.max(o.MdBreathRateMax, b);
            o.MdBreathRateMin = (short) Math.min(o.MdBreathRateMin, b);
            o.MdHeartRateMax = (short) Math.max(o.MdHeartRateMax, h);
            o.MdHeartRateMin = (short) Math.min(o.MdHeartRateMin, h);
            if (h < 50) o.MdHeartRateLowAllTime++;
            if (h > 100) o.MdHeartRateHigthAllTime++;
            if (b < 10) o.MdBreathRateLowAllTime++;
            if (b > 25) o.MdBreathRateHigthAllTime++;
        }
        int avgH = cnt == 0 ? 0 : hSum / cnt;
        o.MdAverBreathRate = (short) (cnt == 0 ? 0 : bSum / cnt);
        o.MdAverHeartRate = (short) avgH;
        byte[] stage = new byte[len];
        o.SleepFlag_array = new int[len];
        for (int i = 0; i < len; i++) {
            boolean inBed = breath[i] != 0 || heart[i] != 0;
            int m = move[i] & 0xff, h = heart[i] & 0xff;
            stage[i] = !inBed || m >= 10 ? WAKE : m > 0 ? LIGHT : h < avgH ? DEEP : h > avgH + 3 ? REM : LIGHT;
            o.SleepFlag_array[i] = !inBed ? 2 : m >= 10 ? 1 : 0;
            if (!inBed) {
                o.MdLeaveBedAllTime++;
                if (i == 0 || breath[i - 1] != 0 || heart[i - 1] != 0) o.MdLeaveBedCnt++;
            }
            if (m > 0) o.MdBodyMoveCnt++;
            if (m >= 10) o.MdTurnOverCnt++;
        }
        Stats s = stats(stage, startTime, timezone, o.MdTurnOverCnt);
        o.SleepStages = stage;
        o.SleepCycle_plot = s.curve;
        o.sleepScore = (short) s.score;
        o.mdSleepAllTime = (short) s.sleep;
        o.MdFallasleepTime = (short) s.latency;
        o.MdWakeUpTime = (short) s.getup;
        o.MdDeepAllTime = (short) s.deep;
        o.MdLightAllTime = (short) s.light;
        o.MdRemAllTime = (short) s.rem;
        o.MdWakeAllTime = (short) s.wake;
        o.MdWakeAllTimes = (short) s.wakeTimes;
        o.MdDeepSleepPerc = (short) s.deepPerc;
        o.MdLightSleepPerc = (short) s.lightPerc;
        o.MdRemSleepPerc = (short) s.remPerc;
        o.MdWakeSleepPerc = (short) s.wakePerc;
        o.md_sleep_time_decrease_scale = (short) Math.abs(s.timeMark);
        o.md_is_sleep_time_long = (short) (s.timeMark > 0 ? 1 : 0);
        o.md_fall_asleep_time_decrease_scale = (short) s.latencyMark;
        o.md_wake_cnt_decrease_scale = (short) s.wakeMark;
        o.md_start_time_decrease_scale = (short) s.startMark;
        o.md_perc_effective_sleep_decrease_scale = (short) s.deepMark;
        return o;
    }

    /** 点点睡数据的简要统计 */
    public static String sleepdot(int type, char[] breath, char[] heart, char[] status, int count) {
        int n = Math.min(count, Math.min(breath.length, heart.length)), b = 0, h = 0;
        for (int i = 0; i < n; i++) {
            b += breath[i];
            h += heart[i];
        }
        return "type=" + type + ",count=" + n + ",avgBreath=" + (n == 0 ? 0 : b / n) + ",avgHeart=" + (n == 0 ? 0 : h / n);
    }

    /** motion：每分钟手机检测到的体动次数 */
    public static PhoneAlgorithmOut phone(int startTime, int timezone, int[] motion) {
        int n = motion.length, moves = 0;
        byte[] stage = new byte[n];
        int[] event = new int[n];
        for (int i = 0; i < n; i++) {
            int m = motion[i];
            stage[i] = m >= 20 ? WAKE : m >= 5 ? LIGHT : m > 0 ? REM : DEEP;
            event[i] = m >= 5 ? 1 : 0;
            moves += event[i];
        }
        Stats s = stats(stage, startTime, timezone, moves);
        PhoneAlgorithmOut o = new PhoneAlgorithmOut();
        o.analysVer = "1.0.0";
        o.monitormins = (short) n;
        o.sleepmins = (short) s.sleep;
        o.latencymins = (short) s.latency;
        o.getupwakemins = (short) s.getup;
        o.waketimesdurs = (short) s.wakeTimes;
        o.sleepscore = (short) s.score;
        o.sleepefficient = (short) s.eff;
        o.motionfreq = (short) (n == 0 ? 0 : moves * 60 / n);
        o.deeppercent = (short) s.deepPerc;
        o.transpercent = (short) s.remPerc;
        o.lightpercent = (short) s.lightPerc;
        o.wakepercent = (short) s.wakePerc;
        o.markitem01 = (short) s.timeMark;
        o.markitem02 = (short) s.latencyMark;
        o.markitem03 = (short) s.wakeMark;
        o.markitem04 = (short) s.effMark;
        o.markitem05 = (short) s.deepMark;
        o.markitem06 = (short) s.moveMark;
        o.markitem07 = (short) s.startMark;
        o.sleep_stage = stage;
        o.motion_intensity = motion;
        o.sleep_curve = s.curve;
        o.sleep_event = event;
        return o;
    }

    /** timezone 为秒；moves 为整夜体动次数 */
    static Stats stats(byte[] stage, int startTime, int timezone, int moves) {
        Stats s = new Stats();
        int n = s.n = stage.length, first = -1, last = -1;
        for (int i = 0; i < n; i++) {
            if (stage[i] == WAKE) continue;
            if (first < 0) first = i;
            last = i;
            s.sleep++;
            if (stage[i] == DEEP) s.deep++;
            else if (stage[i] == REM) s.rem++;
            else s.light++;
        }
        s.wake = n - s.sleep;
        s.latency = first < 0 ? n : first;
        s.getup = first < 0 ? 0 : n - 1 - last;
        for (int i = first + 1; first >= 0 && i <= last; i++) {
            if (stage[i] == WAKE && stage[i - 1] != WAKE) s.wakeTimes++;
        }
        if (n > 0) {
            s.eff = s.sleep * 100 / n;
            s.deepPerc = s.deep * 100 / n;
            s.remPerc = s.rem * 100 / n;
            s.lightPerc = s.light * 100 / n;
            s.wakePerc = 100 - s.deepPerc - s.remPerc - s.lightPerc;
        }
        s.curve = new float[n];
        for (int i = 0; i < n; i++) {
            int sum = 0, c = 0;
            for (int j = Math.max(0, i - 2); j <= Math.min(n - 1, i + 2); j++, c++) {
                sum += stage[j] == DEEP ? 3 : stage[j] == LIGHT ? 2 : stage[j] == REM ? 1 : 0;
            }
            s.curve[i] = sum / (float) c;
        }
        s.timeMark = s.sleep < 420 ? -Math.min(30, (420 - s.sleep) / 10 + 1) : s.sleep > 540 ? Math.min(10, (s.sleep - 540) / 10 + 1) : 0;
        s.latencyMark = s.latency > 30 ? Math.min(10, (s.latency - 30) / 5 + 1) : 0;
        s.wakeMark = s.wakeTimes > 2 ? Math.min(10, (s.wakeTimes - 2) * 2) : 0;
        s.effMark = s.eff < 85 ? Math.min(10, (85 - s.eff) / 2 + 1) : 0;
        s.deepMark = s.deepPerc < 15 ? Math.min(10, 15 - s.deepPerc) : 0;
        int perHour = n == 0 ? 0 : moves * 60 / n;
        s.moveMark = perHour > 10 ? Math.min(10, perHour - 10) : 0;
        int minuteOfDay = (int) (((startTime + (long) timezone) % 86400 + 86400) % 86400 / 60);
        int late = (minuteOfDay - 1410 + 1440) % 1440;  // 23:30 之后的分钟数
        s.startMark = late < 390 ? Math.min(10, late / 15 + 1) : 0;
        s.score = Math.max(0, 100 - Math.abs(s.timeMark) - s.latencyMark - s.wakeMark - s.effMark - s.deepMark
                - s.moveMark - s.startMark);
        return s;
    }
}
