/*
 * Turns sleep-monitoring results into Summary, Detail and Analysis records, stores them through
 * the DAOs and uploads them to the server as a one-item history list. The device paths
 * (analyzeDataAndSave2Server, milkyAnalysDataAndUpdate2Server) persist Detail and Summary, write
 * an end-time marker, then call update2Server for the logged-in user and report progress to a
 * Handler. The phone path (analyzeAppRealData) first builds an Analysis from PhoneAlgorithmOut and
 * gets advice text from AnalysisServer before storing and uploading. update2Server serializes with
 * Gson, rewrites two motion arrays through replaceArrayWithString and posts; on failure it queues
 * the JSON in UpHistoryErrDao, which uploadErrHistory later replays on a background thread.
 */
package com.renledex.xiangshui.devicemanager;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.HistoryDwon_Data_bean;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.UpHistorysErr;
import com.renledex.xiangshui.common.db.AdviceCommentDao;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.db.UpHistoryErrDao;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.common.server.impl.AnalysisServerImpi;
import com.renledex.xiangshui.jni.AlgorithmUtils;
import com.renledex.xiangshui.jni.phone.PhoneAlgorithmOut;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;
import com.renledex.xiangshui.scenes.utils.FlowConfigUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.TraceLog;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The only field is the static log tag; each method creates its own DAOs and server objects, so
 * calls share no instance state.
 */
public class ClientAnalyzeData {
    private static final String TAG = "ClientAnalyzeData";

    /**
     * Runs the reston algorithm on raw per-record byte arrays and copies its output into a new
     * Analysis, adding calendar fields and advice text; returns null when the algorithm call
     * throws.
     */
    private Analysis AnalyzeData(int start_time, float time_zone, byte sex, byte age, byte[] breathArray,
                                       byte[] heartArray, byte[] bodyPosition, byte[] bodyState, int memberId, final int source) {

        // The algorithm takes the offset in seconds while callers pass hours, e.g. 8.0 becomes
        // 28800 and 5.5 becomes 19800; the cast drops any fraction of a second.
        int timezone = (int) (time_zone * 60f * 60f);
        RestonAlgorithmOut sleepScore = null;
        try {
            // breathArray.length is passed as the record count, so breathArray must be non-null;
            // any exception is traced with result 0 and ends the method with null before
            // sleepScore is read.
            sleepScore = AlgorithmUtils.reston(start_time, timezone, sex, age, breathArray.length, breathArray,
                    heartArray, bodyPosition, bodyState, (byte) source);
            LogUtil.logTemp("Reston 算法结果：" + sleepScore);
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.LogAction((short) 1032, 0);
            return null;
        }

        Analysis analysis = new Analysis();
        // Builds the version text from three numeric parts, e.g. major 2, minor 1, minor_2 0 gives
        // "2.1.0".
        analysis.setAnalyVersion((int) sleepScore.getMajor() + "." + (int) sleepScore.getMinor() + "."
                + (int) sleepScore.getMinor_2());
        analysis.setApneaCount(sleepScore.MdBreathStopCnt);
        analysis.setApneaDuration(sleepScore.MdBreathStopAllTime);
        analysis.setAsleepTime(sleepScore.MdFallasleepTime);
        analysis.setAvgBreathRate(sleepScore.MdAverBreathRate);
        analysis.setAvgHeartRate(sleepScore.MdAverHeartRate);
        analysis.setBodyMoveCount(sleepScore.MdBodyMoveCnt);
        analysis.setBradycardiaDuration(sleepScore.MdHeartRateLowAllTime);
        analysis.setBradypneaDuration(sleepScore.MdBreathRateLowAllTime);
        analysis.setDeepSleepDuration(sleepScore.MdDeepAllTime);
        analysis.setDuration(sleepScore.mdSleepAllTime);
        analysis.setHeartbeatPauseCount(sleepScore.MdHeartStopCnt);
        analysis.setHeartbeatPauseDuration(sleepScore.MdHeartStopAllTime);
        analysis.setLightSleepDuration(sleepScore.MdLightAllTime);
        analysis.setMaxBreathRate(sleepScore.MdBreathRateMax);
        analysis.setMaxHeartRate(sleepScore.MdHeartRateMax);
        analysis.setMdDeepSleepPerc(sleepScore.MdDeepSleepPerc);
        analysis.setMdLightSleepPerc(sleepScore.MdLightSleepPerc);
        analysis.setMdRemSleepPerc(sleepScore.MdRemSleepPerc);
        analysis.setMdWakeSleepPerc(sleepScore.MdWakeSleepPerc);
        analysis.setMdWakeUpTime(sleepScore.MdWakeUpTime);
        analysis.setMemberId(memberId);
        analysis.setMinBreathRate(sleepScore.MdBreathRateMin);
        analysis.setMinHeartRate(sleepScore.MdHeartRateMin);

        // Index 0 is used as the year, 1 as the month and 2 as the week, each derived from the
        // start time in the given zone.
        short[] sleepTimeInfo = TimeUtill.getSleepTimeInfo(start_time, time_zone);
        analysis.setMonth((byte) sleepTimeInfo[1]);

        analysis.setOutOfBedCount(sleepScore.MdLeaveBedCnt);
        analysis.setOutOfBedDuration(sleepScore.MdLeaveBedAllTime);
        analysis.setRemSleepDuration(sleepScore.MdRemAllTime);
        analysis.setScale(sleepScore.sleepScore);
        analysis.setSleepState(sleepScore.SleepStages);
        analysis.setStartTime(start_time);
        analysis.setTachycardiaDuration(sleepScore.MdHeartRateHigthAllTime);
        analysis.setTachypneaDuration(sleepScore.MdBreathRateHigthAllTime);
        analysis.setTurningOverCount(sleepScore.MdTurnOverCnt);
        analysis.setWake(sleepScore.MdWakeAllTime);
        analysis.setWakeTimes(sleepScore.MdWakeAllTimes);
        analysis.setWeek((byte) sleepTimeInfo[2]);
        analysis.setYear(sleepTimeInfo[0]);

        // Records from source 3 keep no sleep curve; every other source copies SleepCycle_plot.
        if (source != 3) {
            analysis.setSleepCurveArray(sleepScore.SleepCycle_plot);
        }
        analysis.setSleepEventArray(sleepScore.SleepFlag_array);
        // The source is stamped onto the algorithm output before it is handed to
        // getNightCommentAndFactorKey below, so the advice step can see where the data came from.
        sleepScore.source = (short) source;
        AnalysisServer server = new AnalysisServerImpi();
        // 获得历史建议
        String oldSuggest = new AdviceCommentDao().getComment();
        AdviceComment comments = new AdviceComment();
        comments = AdviceComment.parseJson(oldSuggest);

        MySleepScortPoint mySleepScortPoint = new MySleepScortPoint();
        mySleepScortPoint.setBenignSleepLow(sleepScore.md_perc_effective_sleep_decrease_scale);
        // The advice is built from the algorithm output, the previously stored comments parsed
        // from AdviceCommentDao, the zone in hours and the effective-sleep deduction set on
        // mySleepScortPoint.
        String result = server.getNightCommentAndFactorKey(sleepScore, comments, time_zone, mySleepScortPoint);
        analysis.setAdvice(result);

        TraceLog.LogAction((short) 1032, 1);
        return analysis;
    }

    /**
     * 保存睡眠数据到本地并上传服务器
     * @param start_time
     * @param time_zone
     * @param sex
     * @param age
     * @param detail
     * @param summ
     * @param handler
     */
    public void analyzeDataAndSave2Server(final int start_time, final float time_zone, final byte sex, final byte age,
                                            final Detail detail, final Summary summ, Handler handler, int index, int total) {
        LogUtil.e("dev", "-----analyzeDataAndSave2Server-----startTime:  " + start_time + "   sex:  " + sex
                + "summ.getCount:" + summ.getRecordCount());
        // checkArray runs before toJson so the JSON cached in saveInfo and stored with the Detail
        // reflects the checked arrays.
        detail.checkArray();
        String strInfo = detail.toJson(detail);
        detail.setSaveInfo(strInfo);
        DetailDao detailDao = new DetailDao();
        SummaryDao summaryDao = new SummaryDao();
        // A database failure is only traced with result 0 and printed; the end-time marker and the
        // upload below still run.
        try {
            detailDao.create(detail, time_zone);
            summaryDao.create(summ);
            TraceLog.LogAction((short) 1034, 1);
        } catch (SQLException e) {
            TraceLog.LogAction((short) 1034, 0);
            e.printStackTrace();
        }
        // 保存睡眠数据标记（结束时间）
        SleepDataRemarkDao sleepDataMarkDao = new SleepDataRemarkDao();
        // The stored end time is start plus records times step, e.g. 1000 + 480 * 60 = 29800.
        sleepDataMarkDao.saveSleepData(summ.getStartTime() + summ.getRecordCount() * summ.getTimeStep(),
                summ.getMemberId());

        // 当前用户且记录足够长时上传服务器
        if (summ.getMemberId() == GlobalInfo.user.getUserId() && summ.getRecordCount() > 10) {
            Boolean isSuccess = update2Server(summ, detail, null);
            // Message 100 is sent only when the last item (index + 1 == total) fails to upload; an
            // earlier failure or any success sends 0, with arg1 as the 1-based position and arg2
            // as total.
            if (!isSuccess && total == (index + 1)) {
                if (handler != null) {
                    handler.obtainMessage(100, index + 1, total).sendToTarget();
                }
            } else {
                if (handler != null) {
                    handler.obtainMessage(0, index + 1, total).sendToTarget();
                }
            }
        } else {
            // Without an upload, only the last item notifies, with what 0 and arg2 0; e.g. index 2
            // of total 3 sends (0, 3, 0).
            if (handler != null && (index + 1) == total) {
                handler.obtainMessage(0, index + 1, 0).sendToTarget();
            }

        }
    }

    /**
     * 上报报告并上传服务器
     * 
     * @param summ
     * @param detail
     * @param an
     */
    private static synchronized boolean update2Server(Summary summ, Detail detail, Analysis an) {
        HistoryDwon_Data_bean hdd = new HistoryDwon_Data_bean();
        hdd.setAnalysis(an);
        // Clears the cached JSON on the caller's Detail so the upload does not carry a serialized
        // copy of the same Detail; the change is visible to the caller afterwards.
        detail.setSaveInfo("");
        hdd.setDetail(detail);
        float summTimeZone = summ.getTimezone();
        // Zones below 100 are taken as hours and converted to seconds on the caller's Summary,
        // e.g. 8 becomes 28800; values of 100 or more are assumed to be seconds already and left
        // alone.
        if (summTimeZone < 100) {
            summTimeZone = summTimeZone * 3600;
            summ.setTimezone(summTimeZone);
        }
        hdd.setSummary(summ);
        List<HistoryDwon_Data_bean> historyDwon_Data_beans = new ArrayList<HistoryDwon_Data_bean>();
        historyDwon_Data_beans.add(hdd);

        String jsonStr = new Gson().toJson(historyDwon_Data_beans);
        // The Gson output holds the two motion arrays as quoted strings; they are rewritten into
        // JSON arrays before posting.
        jsonStr = replaceArrayWithString(jsonStr);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("historyList", jsonStr);
        String msg = null;
        HttpResult result = null;
        try {
            msg = NetUtils.post(WebUrlConfig.URL_UPLOAD_HISTORY, map);
            result = HttpResult.parse(msg);
            LogUtil.logE("上传数据结果：" + msg + "   解析结果：" + result);
            // A null parse result or a non-zero status falls through to the failure path, which
            // stores the JSON for later retry.
            if (result != null && result.getStatus() == 0) {
                FlowConfigUtils.clearHomeFlowDate();
                LogUtil.logTemp("上传报告成功：用户ID：" + summ.getMemberId() + "---数据：" + jsonStr);
                TraceLog.LogAction((short) 1036, 1);
                return true;
            }
            // The stored JSON is the rewritten payload, so uploadErrHistory can post it as-is
            // under the same historyList key.
            UpHistoryErrDao upHistoryErrDao = new UpHistoryErrDao();
            upHistoryErrDao.create(jsonStr, summ.getMemberId());
            LogUtil.logTemp("上传报告失败：用户ID：" + summ.getMemberId() + "---数据：" + jsonStr);
            TraceLog.LogAction((short) 1036, 0);
        } catch (Exception e) {
            e.printStackTrace();
            TraceLog.LogAction((short) 1036, 0);
            UpHistoryErrDao upHistoryErrDao = new UpHistoryErrDao();
            upHistoryErrDao.create(jsonStr, summ.getMemberId());
        }
        return false;
    }

    /**
     * APP 实时数据分析
     * 
     * @param start_time
     * @param memberId
     * @param deviceMac
     * @param out
     * @param tempArray
     * @param humdArray
     * @param noiseArray
     * @param lightArray
     */
    public void analyzeAppRealData(int start_time, int memberId, String deviceMac, PhoneAlgorithmOut out,
            int[] tempArray, int[] humdArray, int[] noiseArray, int[] lightArray) {
        // Builds Summary, Detail and Analysis from the phone algorithm output, stores all three,
        // then uploads them for the logged-in user regardless of record count; the upload result
        // is ignored.
        Summary sum = new Summary();
        sum.setStartTime(start_time);
        sum.setMemberId(memberId);
        sum.setTimezone(TimeUtill.getTimeZone());
        sum.setDeviceId(deviceMac);
        // Each phone record covers 60 seconds and source -1 marks phone data; the record count is
        // the number of monitored minutes.
        sum.setTimeStep(60);
        sum.setSource(-1);
        sum.setArithmeticVer(out.getAnalysVer());
        short num = out.getMonitormins();
        sum.setRecordCount(num);
        // The plat is set to "light" when either noise or light data is present; otherwise it is
        // left unset.
        if ((noiseArray != null && noiseArray.length > 0) || (lightArray != null && lightArray.length > 0)) {
            sum.setPlat("light");
        }
        Detail det = new Detail();
        det.setStartTime(start_time);
        det.setMemberId(memberId);
        // Every per-record array has num entries, and getSleep_stage() and getMotion_intensity()
        // must be at least num long or the loop throws ArrayIndexOutOfBoundsException.
        int[] heartRateArray = new int[num];
        int[] breatheRateArray = new int[num];
        int[] appDensityArray = new int[num];
        byte[] sleepstStageArray = new byte[num];
        int[] MotionIntensityArray = new int[num];
        for (int i = 0; i < breatheRateArray.length; i++) {
            // The phone measures no heart or breath rate, so each record holds -1 and a fixed
            // status of 7.
            heartRateArray[i] = -1;
            breatheRateArray[i] = -1;
            appDensityArray[i] = 7;
            sleepstStageArray[i] = out.getSleep_stage()[i];
            MotionIntensityArray[i] = out.getMotion_intensity()[i];
        }
        det.setBreathRate(breatheRateArray);
        det.setHeartRate(heartRateArray);
        det.setSleepState(sleepstStageArray);
        det.setStatus(appDensityArray);
        det.setStatusValue(MotionIntensityArray);
        det.setSleep_Curve(out.getSleep_curve());
        det.setSleep_Event(out.getSleep_event());
        // A null tempArray leaves every environment array empty; otherwise humidity, light, noise
        // and temperature come from the arguments and CO2 and the two m-prefixed arrays stay
        // empty.
        if (tempArray == null) {
            det.seteCo2(new int[0]);
            det.seteHumidity(new int[0]);
            det.seteLight(new int[0]);
            det.seteNoise(new int[0]);
            det.seteTemp(new int[0]);
            det.setmHumidity(new int[0]);
            det.setmTemp(new int[0]);
        } else {
            det.seteHumidity(humdArray);
            det.seteLight(lightArray);
            det.seteNoise(noiseArray);
            det.seteTemp(tempArray);
            det.seteCo2(new int[0]);
            det.setmHumidity(new int[0]);
            det.setmTemp(new int[0]);
        }
        Analysis an = new Analysis();
        an.setStartTime(start_time);
        an.setMemberId(memberId);

        an.setAsleepTime(out.getLatencymins()); // 入睡时长
        an.setScale(out.getSleepscore());
        sum.setScore(an.getScale());
        an.setSleepEfficient(out.getSleepefficient());
        // Sleep duration excludes time to fall asleep and time awake before getting up, e.g. 480 -
        // 10 - 20 = 450 minutes.
        int duration = num - out.getGetupwakemins() - out.getLatencymins();
        an.setDuration(duration);
        an.setBodyMoveLevel(1);
        an.setAvgBreathRate(255);
        an.setAvgHeartRate(255);
        an.setWakeTimes(out.getWaketimesdurs());
        an.setMdDeepSleepPerc(out.getDeeppercent());
        an.setMdRemSleepPerc(out.getTranspercent());
        an.setMdLightSleepPerc(out.getLightpercent());
        an.setMdWakeSleepPerc(out.getWakepercent());
        int dperc = out.getDeeppercent();
        // Deep sleep minutes come from total monitored minutes, not from duration, using integer
        // division, e.g. 480 * 25 / 100 = 120.
        int deepduration = (num * dperc) / 100;
        an.setDeepSleepDuration(deepduration);
        an.setOutOfBedCount(-1);
        // 处理体动指数
        an.setBodyMoveLevel(out.getMotionfreq());
        // 处理睡眠曲线
        an.setSleepCurveArray(out.getSleep_curve());
        // 处理睡眠事件
        an.setSleepEventArray(out.getSleep_event());
        an.setSleepState(sleepstStageArray);
        an.setMotionIntensityArray(MotionIntensityArray);// 提供给报告的体动强度的数据
        an.setMdWakeUpTime(out.getGetupwakemins());

        // A RestonAlgorithmOut is filled with the phone scores and deductions so the same advice
        // generator used for device data can run on phone data.
        RestonAlgorithmOut sleepScore = new RestonAlgorithmOut();
        sleepScore.mdSleepAllTime = out.sleepmins;
        sleepScore.MdWakeAllTimes = (short) an.getWakeTimes();
        sleepScore.md_sleep_time_decrease_scale = out.getMarkitem01();
        // md_is_sleep_time_long is set to 1 only when the first deduction item is positive;
        // otherwise it keeps the value from the new object.
        if (out.getMarkitem01() > 0) {
            sleepScore.md_is_sleep_time_long = 1;
        }
        sleepScore.sleepScore = out.getSleepscore();
        sleepScore.md_fall_asleep_time_decrease_scale = out.getMarkitem02();
        sleepScore.md_wake_cnt_decrease_scale = out.getMarkitem03();


        MySleepScortPoint mySleepScortPoint = new MySleepScortPoint();
        mySleepScortPoint.setBenignSleepLow(out.getMarkitem05());
        mySleepScortPoint.setBodyMoveLevel(out.getMarkitem06());
        // The double cast keeps only the low 8 bits as a signed value, e.g. 200 becomes -56.
        sleepScore.md_start_time_decrease_scale = (short) (byte) out.getMarkitem07();
        sleepScore.source = -1;
        mySleepScortPoint.setSleepaceEfficientLow(out.getMarkitem04());

        AnalysisServer server = new AnalysisServerImpi();
        // 获得历史建议
        String oldSuggest = new AdviceCommentDao().getComment();
        AdviceComment comments = new AdviceComment();
        comments = AdviceComment.parseJson(oldSuggest);
        String result = server.getNightCommentAndFactorKey(sleepScore, comments, TimeUtill.getTimeZone(),
                mySleepScortPoint);
        an.setAdvice(result);
        String strInfo = det.toJson(det);
        det.setSaveInfo(strInfo);
        AnalysisDao dao = new AnalysisDao();
        DetailDao dates = new DetailDao();
        SummaryDao summary = new SummaryDao();
        // Detail is written before Analysis and Summary; a failure in any of them skips the later
        // writes in this block and is only traced and printed.
        try {
            dates.create(det, TimeUtill.getTimeZone());
            dao.create(an, TimeUtill.getTimeZone());
            summary.create(sum);
            TraceLog.LogAction((short) 1034, 1);
        } catch (SQLException e) {
            TraceLog.LogAction((short) 1034, 0);
            e.printStackTrace();
        }
        // The sleep state, curve and event arrays are set again on the Analysis just before the
        // upload serializes it.
        an.setSleepState(det.getSleepState());
        an.setSleepCurveArray(out.getSleep_curve());
        an.setSleepEventArray(out.getSleep_event());
        if (sum.getMemberId() == GlobalInfo.user.getUserId()) {
            update2Server(sum, det, an);
        }
    }

    /**
     * 保存睡眠数据到本地并上传服务器
     * 
     * @param summ
     * @param detail
     * @return
     */
    public boolean milkyAnalysDataAndUpdate2Server(Summary summ, Detail detail, Handler handler, int index, int total) {
        // Copies the Summary start time into the origin start time and onto the Detail, so both
        // records share one start time and member before storage.
        summ.setOriginStartTime(summ.getStartTime());
        detail.setStartTime(summ.getStartTime());
        detail.setMemberId(summ.getMemberId());
        detail.checkArray();
        String strInfo = detail.toJson(detail);
        detail.setSaveInfo(strInfo);
        DetailDao detailDao = new DetailDao();
        SummaryDao summaryDao = new SummaryDao();
        try {
            // Unlike analyzeDataAndSave2Server, the Detail is stored with the device's current
            // time zone from TimeUtill.
            detailDao.create(detail, TimeUtill.getTimeZone());
            summaryDao.create(summ);
            TraceLog.LogAction((short) 1034, 1);
        } catch (SQLException e) {
            TraceLog.LogAction((short) 1034, 0);
            e.printStackTrace();
        }
        // 保存睡眠数据标记（结束时间）
        SleepDataRemarkDao sleepDataMarkDao = new SleepDataRemarkDao();
        sleepDataMarkDao.saveSleepData(summ.getStartTime() + summ.getRecordCount() * summ.getTimeStep(),
                summ.getMemberId());

        // 当前用户且记录足够长时上传服务器
        if (summ.getMemberId() == GlobalInfo.user.getUserId() && summ.getRecordCount() > 180) {
            Boolean isSuccess = update2Server(summ, detail, null);
            if (!isSuccess && total == (index + 1)) {
                if (handler != null) {
                    handler.obtainMessage(100, index + 1, total).sendToTarget();
                }
                // Both branches return true, so the result never reports whether the upload
                // succeeded; callers learn that only from the handler message.
                return true;
            } else {
                if (handler != null) {
                    handler.obtainMessage(0, index + 1, total).sendToTarget();
                }
            }
        } else {
            if (handler != null && (index + 1) == total) {
                handler.obtainMessage(0, index + 1, 0).sendToTarget();
            }

        }
        return true;
    }

    /**
     * 再次上传未上传成功的历史纪录
     */
    public static void uploadErrHistory(final int memberId, final SleepCallBack scallBack) {
        // Replays failed uploads for one member on a new thread, so the callback also runs on that
        // thread and not on the caller's.
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isSuccess = false;
                UpHistoryErrDao upHistoryErrDao = new UpHistoryErrDao();
                List<UpHistorysErr> list = upHistoryErrDao.queryDataByMemeberId(memberId);
                LogUtil.logTemp(TAG + "查询上传失败的数据结果======== list:" + list);
                if (list != null) {
                    for (UpHistorysErr upHistorysErr : list) {
                        LogUtil.logTemp("上传失败报告数据：" + upHistorysErr);
                        // Empty stored JSON is skipped and kept in the store, so it is tried and
                        // skipped again on every later run.
                        if (!TextUtils.isEmpty(upHistorysErr.getHistoryJson())) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("historyList", upHistorysErr.getHistoryJson());
                            try {
                                String response = NetUtils.post(WebUrlConfig.URL_UPLOAD_HISTORY, map);
                                HttpResult result = HttpResult.parse(response);
                                // Only a status 0 reply deletes the stored row; failed rows stay
                                // for the next call, and isSuccess becomes true if at least one
                                // row succeeds.
                                if (result != null && result.getStatus() == 0) {
                                    isSuccess = true;
                                    upHistoryErrDao.delete(upHistorysErr.getId());
                                    FlowConfigUtils.clearHomeFlowDate();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtil.logTemp("空数据，不上传");
                        }

                    }
                }
                // The callback fires even when the query returns null or no row is uploaded,
                // always with code 0 and the success flag.
                if (scallBack != null) {
                    scallBack.sleepCallBack(0, isSuccess);
                }
            }
        }.start();
    }

    /**
     * 将 Json 字符串中以字符串形式保存的 motionDensityArray、motionIntensityArray 替换为 Json 数组。
     *
     * @param jsonStr 历史报告上传的 Json 字符串
     * @return 替换后的 Json 字符串，解析失败时返回原字符串
     */
    public static String replaceArrayWithString(String jsonStr) {
        // Each list only ever holds one entry, so each replace loop runs exactly once for the
        // first history item.
        List<String> lists = new ArrayList<String>();
        List<String> listeds = new ArrayList<String>();
        List<String> lists2 = new ArrayList<String>();
        List<String> lists2eds = new ArrayList<String>();

        String tmp = jsonStr;
        try {
            JSONArray array = new JSONArray(tmp);
            // Only element 0 of the array is read; when it has no analysis object, optJSONObject
            // returns null, the chained call throws, and the catch returns the input unchanged.
            String json = array.getJSONObject(0).optJSONObject("analysis").optString("motionDensityArray");
            // Arrays.toString writes the parsed values as "[1, 2, 3]", which is valid JSON array
            // text to splice in place of the quoted string.
            lists.add(Arrays.toString(JsonParser.replaceStringWithArray(json)));
            listeds.add(json);
            json = array.getJSONObject(0).optJSONObject("analysis").optString("motionIntensityArray");
            lists2.add(Arrays.toString(JsonParser.replaceStringWithArray(json)));
            lists2eds.add(json);
            for (int i = 0; i < lists.size(); i++) {
                // The replace matches the key, the colon and the exact quoted value with no
                // spaces, which matches the compact layout Gson writes by default.
                tmp = tmp.replace("\"motionDensityArray\":\"" + listeds.get(i) + "\"", "\"motionDensityArray\":"
                        + lists.get(i));
            }

            for (int i = 0; i < lists2.size(); i++) {
                tmp = tmp.replace("\"motionIntensityArray\":\"" + lists2eds.get(i) + "\"", "\"motionIntensityArray\":"
                        + lists2.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return jsonStr;
        }
        return tmp;
    }

}
