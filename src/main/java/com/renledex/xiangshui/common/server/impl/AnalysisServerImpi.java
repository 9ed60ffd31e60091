/*
 * Turns one night's algorithm output into the JSON described by AnalysisServer. The score picks a
 * grade, and the grade picks the first sentence of the matching Comment_night list. Positive
 * deduction scales from the algorithm and from MySleepScortPoint become advice entries.
 */
package com.renledex.xiangshui.common.server.impl;

import com.renledex.xiangshui.common.advice.AdviceComment;
import com.renledex.xiangshui.common.advice.bean.SleepCommentVo;
import com.renledex.xiangshui.common.server.AnalysisServer;
import com.renledex.xiangshui.jni.reston.RestonAlgorithmOut;
import com.renledex.xiangshui.reports.bean.MySleepScortPoint;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.configs.SleepConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夜间报告评语：按得分等级取当前语言（缺省英语）的 Comment_night 评语，
 * 算法给出扣分的各项列为建议 key（与建议数据中的 key 对应）。
 */
public class AnalysisServerImpi implements AnalysisServer {

    @Override
    public String getNightCommentAndFactorKey(RestonAlgorithmOut out, AdviceComment comments, float timezone, MySleepScortPoint point) {
        // A score of 85 and above is SUPPER, 70 to 84 is GOOD, 60 to 69 is GENEAL and below 60 is
        // BAD. A score of 72 therefore selects GOOD and its getGood list.
        int grade = out.sleepScore >= 85 ? SleepConfig.SUPPER : out.sleepScore >= 70 ? SleepConfig.GOOD
                : out.sleepScore >= 60 ? SleepConfig.GENEAL : SleepConfig.BAD;
        // The comment stays empty when there is no comment map, no Comment_night entry, or the
        // chosen list is empty.
        String comment = "";
        Map<String, SleepCommentVo> map = commentsOfLanguage(comments);
        SleepCommentVo night = map == null ? null : map.get("Comment_night");
        if (night != null) {
            List<String> list = grade == SleepConfig.SUPPER ? night.getWonderful() : grade == SleepConfig.GOOD ? night.getGood()
                    : grade == SleepConfig.GENEAL ? night.getNormal() : night.getPoor();
            if (list != null && !list.isEmpty()) {
                comment = list.get(0);
            }
        }
        JSONObject json = new JSONObject();
        JSONArray advices = new JSONArray();
        try {
            // Long and short sleep share one scale, and its absolute value is used. A scale of -5
            // still records a deduction of 5, under the key chosen by md_is_sleep_time_long.
            addFactor(advices, out.md_is_sleep_time_long == 1 ? "sleepTimeLong" : "sleepTimeShort", Math.abs(out.md_sleep_time_decrease_scale));
            addFactor(advices, "fallAsleepHard", out.md_fall_asleep_time_decrease_scale);
            addFactor(advices, "wakeTimesMany", out.md_wake_cnt_decrease_scale);
            addFactor(advices, "sleepLate", out.md_start_time_decrease_scale);
            addFactor(advices, "deepSleepLow", point.getBenignSleepLow());
            addFactor(advices, "bodyMoveMany", point.getBodyMoveLevel());
            addFactor(advices, "sleepEfficiencyLow", point.getSleepaceEfficientLow());
            json.put("comment", comment);
            json.put("commentIndex", grade);
            json.put("advices", advices);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static void addFactor(JSONArray advices, String key, int deductMark) throws JSONException {
        // Zero or negative deductions are skipped, so advices lists only items that cost points.
        // The mark is stored as a string, so 3 becomes "3".
        if (deductMark > 0) {
            advices.put(new JSONObject().put("name", key).put("deductMark", String.valueOf(deductMark)));
        }
    }

    /** parseJson 只解析了当前语言和英语 */
    private static Map<String, SleepCommentVo> commentsOfLanguage(AdviceComment c) {
        // languageAssign is compared with each LanguageUtil code in turn. An unmatched language,
        // or a null map for the matched one, falls back to the English comments.
        String lang = LanguageUtil.languageAssign;
        Map<String, SleepCommentVo> map = null;
        if (LanguageUtil.ZH.equals(lang)) map = c.getZhComments();
        else if (LanguageUtil.ZH_TW.equals(lang)) map = c.getZh_twComments();
        else if (LanguageUtil.NL.equals(lang)) map = c.getNlComments();
        else if (LanguageUtil.FR.equals(lang)) map = c.getFrComments();
        else if (LanguageUtil.DE.equals(lang)) map = c.getDeComments();
        else if (LanguageUtil.IT.equals(lang)) map = c.getItComments();
        else if (LanguageUtil.RU.equals(lang)) map = c.getRuComments();
        else if (LanguageUtil.ES.equals(lang)) map = c.getEsComments();
        else if (LanguageUtil.JA.equals(lang)) map = c.getJaComments();
        else if (LanguageUtil.CS.equals(lang)) map = c.getCsComments();
        return map != null ? map : c.getEnComments();
    }
}
