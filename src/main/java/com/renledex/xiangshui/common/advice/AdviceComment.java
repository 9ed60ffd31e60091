/*
 * Turns one JSON string of sleep advice and comments into an AdviceComment that holds one pair of
 * maps per supported language: advice entries keyed by their JSON key, and comment entries keyed
 * by period. parseJson is the entry point. It reads the "data" object and its "version", then
 * looks up the app's assigned language. It fills at most one non-English pair through the else-if
 * chain, then always tries the English block as a fallback. parseAdvice, parseComment1 and
 * jsonArray2List do the per-object work. Entries or elements that fail to parse are skipped after
 * a stack trace rather than aborting the whole parse.
 */
package com.renledex.xiangshui.common.advice;

import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.advice.bean.SleepCommentVo;
import com.renledex.xiangshui.utils.LanguageUtil;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:按语言保存的睡眠建议与评语
 */
public class AdviceComment {
    /**
     * Each language has an advice map and a comment map. A pair stays null unless parseJson filled
     * it or a setter assigned it. After one parseJson call, only the English pair and at most one
     * other pair can be non-null.
     */
    private Map<String, SleepAdviceVo> zhAdvices;// 简体中文
    private Map<String, SleepCommentVo> zhComments;
    private Map<String, SleepAdviceVo> enAdvices;// 英文
    private Map<String, SleepCommentVo> enComments;
    private Map<String, SleepAdviceVo> zh_twAdvices;
    private Map<String, SleepCommentVo> zh_twComments;
    private Map<String, SleepAdviceVo> nlAdvices;
    private Map<String, SleepCommentVo> nlComments;
    private Map<String, SleepAdviceVo> frAdvices;
    private Map<String, SleepCommentVo> frComments;
    private Map<String, SleepAdviceVo> deAdvices;
    private Map<String, SleepCommentVo> deComments;
    private Map<String, SleepAdviceVo> itAdvices;
    private Map<String, SleepCommentVo> itComments;
    private Map<String, SleepAdviceVo> ruAdvices;//俄语
    private Map<String, SleepCommentVo> ruComments;
    private Map<String, SleepAdviceVo> esAdvices;//西班牙语
    private Map<String, SleepCommentVo> esComments;
    private Map<String, SleepAdviceVo> jaAdvices;//日语
    private Map<String, SleepCommentVo> jaComments;
    private Map<String, SleepAdviceVo> csAdvices;//捷克语
    private Map<String, SleepCommentVo> csComments;

    /**
     * Set from "data.version" by parseJson. It stays 0 when the field is absent or the input
     * string is empty.
     */
    private int Verson; //版本号
    /**
     * Prefix for every log line this class writes. It is static but not final, so reassigning it
     * changes the prefix for all instances.
     */
    static String TAG = "AdviceComment";

    /**
     * Each getter returns its stored map directly, so callers that change the returned map change
     * this object's state. Any getter returns null for a language that parseJson did not fill.
     */
    public Map<String, SleepAdviceVo> getZhAdvices() {
        return zhAdvices;
    }

    public void setZhAdvices(Map<String, SleepAdviceVo> zhAdvices) {
        this.zhAdvices = zhAdvices;
    }

    public Map<String, SleepAdviceVo> getEnAdvices() {
        return enAdvices;
    }

    public void setEnAdvices(Map<String, SleepAdviceVo> enAdvices) {
        this.enAdvices = enAdvices;
    }

    public Map<String, SleepAdviceVo> getZh_twAdvices() {
        return zh_twAdvices;
    }

    public void setZh_twAdvices(Map<String, SleepAdviceVo> zh_twAdvices) {
        this.zh_twAdvices = zh_twAdvices;
    }

    public Map<String, SleepCommentVo> getZh_twComments() {
        return zh_twComments;
    }

    public void setZh_twComments(Map<String, SleepCommentVo> zh_twComments) {
        this.zh_twComments = zh_twComments;
    }

    public Map<String, SleepAdviceVo> getNlAdvices() {
        return nlAdvices;
    }

    public Map<String, SleepAdviceVo> getFrAdvices() {
        return frAdvices;
    }

    public Map<String, SleepCommentVo> getNlComments() {
        return nlComments;
    }

    public Map<String, SleepCommentVo> getFrComments() {
        return frComments;
    }

    public Map<String, SleepAdviceVo> getDeAdvices() {
        return deAdvices;
    }

    public Map<String, SleepAdviceVo> getItAdvices() {
        return itAdvices;
    }

    public Map<String, SleepCommentVo> getDeComments() {
        return deComments;
    }

    public Map<String, SleepCommentVo> getItComments() {
        return itComments;
    }

    public Map<String, SleepAdviceVo> getRuAdvices() {
        return ruAdvices;
    }

    public Map<String, SleepAdviceVo> getEsAdvices() {
        return esAdvices;
    }

    public Map<String, SleepCommentVo> getRuComments() {
        return ruComments;
    }

    public Map<String, SleepCommentVo> getEsComments() {
        return esComments;
    }

    public Map<String, SleepCommentVo> getZhComments() {
        return zhComments;
    }

    public void setZhComments(Map<String, SleepCommentVo> zhComments) {
        this.zhComments = zhComments;
    }

    public Map<String, SleepCommentVo> getEnComments() {
        return enComments;
    }

    public void setEnComments(Map<String, SleepCommentVo> enComments) {
        this.enComments = enComments;
    }

    /**
     * Returns the version read by parseJson, or 0 when none was read.
     */
    public int getVerson() {
        return Verson;
    }

    public void setVerson(int verson) {
        Verson = verson;
    }


    /**
     * 解析json形式的comment
     */
    public Map<String, SleepCommentVo> parseComment(JSONObject json) {
        // Unlike parseComment1, this treats every key of json as a comment target. It is not
        // called by parseJson, which builds its comment maps from four fixed keys instead.
        Map<String, SleepCommentVo> map = new HashMap<>();

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            try {
                // The key is read inside the try, so a bad entry only skips that key and the loop
                // goes on with the next one.
                String target =  it.next();
                // getJSONObject throws when the value is not an object. That entry is then left
                // out of the map instead of being stored half-filled.
                JSONObject object = json.getJSONObject(target);
                SleepCommentVo comment = new SleepCommentVo();
                // "name" is required here; a missing name drops the whole entry. The five list
                // fields use optJSONArray, so a missing list becomes an empty list through
                // jsonArray2List.
                comment.setName(object.getString("name"));
                comment.setGood(jsonArray2List(object.optJSONArray("good")));
                comment.setNormal(jsonArray2List(object.optJSONArray("normal")));
                comment.setPoor(jsonArray2List(object.optJSONArray("poor")));
                comment.setWonderful(jsonArray2List(object.optJSONArray("wonderful")));
                comment.setRisks(jsonArray2List(object.optJSONArray("risks")));

                // JSONObject keys are unique, so each target is put at most once and no earlier
                // entry is overwritten.
                map.put(target, comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 解析json形式的comment
     */
    public static SleepCommentVo parseComment1(JSONObject json) {
        // The comment object is created before the try, so the method never returns null. On any
        // failure the caller gets an object with only the fields set before the failure.
        SleepCommentVo comment = new SleepCommentVo();
        try {
            // When json is null (parseJson passes optJSONObject results, which are null for a
            // missing key), this call throws NullPointerException. The broad catch turns it into
            // an empty SleepCommentVo. So each of the four comment keys in parseJson always maps
            // to a non-null value.
            comment.setName(json.optString("name"));
            comment.setGood(jsonArray2List(json.optJSONArray("good")));
            comment.setNormal(jsonArray2List(json.optJSONArray("normal")));
            comment.setPoor(jsonArray2List(json.optJSONArray("poor")));
            comment.setWonderful(jsonArray2List(json.optJSONArray("wonderful")));
            comment.setRisks(jsonArray2List(json.optJSONArray("risks")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return comment;
    }

    /**
     * 解析json形式的advice
     */
    public static Map<String, SleepAdviceVo> parseAdvice(JSONObject json) {
        // Every key of json is a candidate. Keys whose value is not an object, or has no "advices"
        // field, are skipped. This is how the Comment_day/night/week/month entries that share the
        // same JSON block are kept out of the advice map, unless they carry "advices" themselves.
        Map<String, SleepAdviceVo> map = new HashMap<>();

        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            try {
                String target =  it.next();
                // optJSONObject returns null for non-object values instead of throwing, so plain
                // fields in the block, such as strings or arrays, are passed over quietly.
                JSONObject object = json.optJSONObject(target);
                if (object == null || !object.has("advices"))
                    continue;
                SleepAdviceVo advice = new SleepAdviceVo();
                // name, advicesTitle, factor, factorTitle, risksTitle, title, what, whatTitle and
                // iconUrl are all read with getString, so any one of them missing drops the entry.
                // "advices" and "risks" are optional and become empty lists when absent.
                advice.setName(object.getString("name"));
                advice.setAdvices(jsonArray2List(object.optJSONArray("advices")));
                advice.setAdvicesTitle(object.getString("advicesTitle"));
                advice.setFactor(object.getString("factor"));
                advice.setFactorTitle(object.getString("factorTitle"));
                advice.setRisks(jsonArray2List(object.optJSONArray("risks")));
                advice.setRisksTitle(object.getString("risksTitle"));
                advice.setTitle(object.getString("title"));
                advice.setWhat(object.getString("what"));
                advice.setWhatTitle(object.getString("whatTitle"));
                advice.setIconUrl(object.getString("iconUrl"));

                // Only entries that passed every required read reach the map. For example, with
                // keys A (complete), B (no "advices") and C (no "iconUrl"), the result holds only
                // A.
                map.put(target, advice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * 通过JSONArray获取到字符串的List
     */
    public static List<String> jsonArray2List(JSONArray array) {
        // A fresh list is always returned, never null, so callers can iterate it without a null
        // check.
        List<String> list = new ArrayList<>();

        // A null array (the result of optJSONArray for a missing or non-array field) gives an
        // empty list.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    // An element that getString rejects is skipped after a stack trace. The result
                    // can then be shorter than the array, and later indexes shift down.
                    list.add(array.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 通过json串获取所需要的语言数据
     */
    public static AdviceComment parseJson(String str) {
        // The result object is returned on every path, including failures, so callers always get
        // an instance. Its maps may still be null.
        AdviceComment advics = new AdviceComment();

        // Null or "" returns an object with every map null and version 0, without attempting to
        // parse.
        if (TextUtils.isEmpty(str)) {
            LogUtil.logTemp(TAG + "   parseJson   传入字符串为空");
            return advics;
        }

        try {
            JSONObject json = new JSONObject(str);
            // A missing or non-object "data" throws here. The catch below then returns the
            // still-empty object, with version 0 and every map null.
            JSONObject jsondata = json.getJSONObject("data");

            advics.setVerson(jsondata.optInt("version"));
            // The language is read from the static LanguageUtil.languageAssign field right after
            // this call. The call must keep coming first so the read follows it. Both the field
            // and the call are shared, app-wide state.
            LanguageUtil.getLanguageFromAssign(SleepaceApplication.getInstance());
            String lang = LanguageUtil.languageAssign;
            LogUtil.logTemp(TAG + "   当前语言：" + lang);

            //中文中国大陆
            if ("zh-cn".equals(lang) && jsondata.optJSONObject("zh_cnAdvices") != null) {
                // The lang test and the block's presence are checked together. If lang is "zh-cn"
                // but "zh_cnAdvices" is missing, no later branch matches either (their lang tests
                // fail), so only English gets filled.
                JSONObject obj = jsondata.optJSONObject("zh_cnAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                // The four period keys are always stored, even when the JSON lacks them. In that
                // case parseComment1 gives an empty SleepCommentVo rather than null.
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                advics.setZhComments(comment);
                // parseAdvice runs over the same block that holds the Comment_* objects and keeps
                // only the entries carrying "advices".
                advics.setZhAdvices(parseAdvice(obj));
            }
            // 中文中国台湾
            else if ("zh-tw".equals(lang) && jsondata.optJSONObject("zh_twAdvices") != null) {
                // Each branch below repeats the zh-cn steps with its own language code, JSON block
                // name and setters. A new language needs a matching field pair, accessors and one
                // branch here. For example, lang "fr" with a "frAdvices" block fills frComments
                // and frAdvices and no other non-English pair.
                JSONObject obj = jsondata.optJSONObject("zh_twAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setZh_twComments(comment);
                advics.setZh_twAdvices(parseAdvice(obj));
            }
            // 荷兰
            else if ("nl".equals(lang) && jsondata.optJSONObject("nlAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("nlAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setNlComments(comment);
                advics.setNlAdvices(parseAdvice(obj));
            }
            // 法国
            else if ("fr".equals(lang) && jsondata.optJSONObject("frAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("frAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setFrComments(comment);
                advics.setFrAdvices(parseAdvice(obj));
            }
            // 德国
            else if ("de".equals(lang) && jsondata.optJSONObject("deAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("deAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setDeComments(comment);
                advics.setDeAdvices(parseAdvice(obj));
            }
            // 意大利
            else if ("it".equals(lang) && jsondata.optJSONObject("itAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("itAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setItComments(comment);
                advics.setItAdvices(parseAdvice(obj));
            }
            // 俄罗斯
            else if ("ru".equals(lang) && jsondata.optJSONObject("ruAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("ruAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setRuComments(comment);
                advics.setRuAdvices(parseAdvice(obj));
            }
            //西班牙
            else if ("es".equals(lang) && jsondata.optJSONObject("esAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("esAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setEsComments(comment);
                advics.setEsAdvices(parseAdvice(obj));
            }
            // 日本
            else if ("ja".equals(lang) && jsondata.optJSONObject("jaAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("jaAdvices");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setJaComments(comment);
                advics.setJaAdvices(parseAdvice(obj));
            }
            //捷克语
            else if ("cs".equals(lang) && jsondata.optJSONObject("csAdvices") != null) {
                JSONObject obj = jsondata.optJSONObject("csAdvices");
                // Only this branch writes a debug line on entry; apart from that log line it
                // matches the other language branches.
                LogUtil.d("~~~~~~~~~~进入捷克语~~~~~~~~~~~");
                //评语
                Map<String, SleepCommentVo> comment = new HashMap<>();
                //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
                comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
                comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
                comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
                comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
                //赋值
                advics.setCsComments(comment);
                advics.setCsAdvices(parseAdvice(obj));
            }

            // 英语：无论当前语言如何都会解析，作为默认数据
            JSONObject obj = jsondata.optJSONObject("en_usAdvices");
            // The English block is parsed after any language branch, whatever lang is, so the
            // English pair can serve as a fallback. If "en_usAdvices" is absent, the method
            // returns early with the English pair null while any branch already filled stays set.
            if (obj == null)
                return advics;
            //评语
            Map<String, SleepCommentVo> comment = new HashMap<>();
            //每日总建议  //晚上总体(s) //每月总体(M) //每周总体(w)
            comment.put("Comment_day", parseComment1(obj.optJSONObject("Comment_day")));
            comment.put("Comment_night", parseComment1(obj.optJSONObject("Comment_night")));
            comment.put("Comment_month", parseComment1(obj.optJSONObject("Comment_month")));
            comment.put("Comment_week", parseComment1(obj.optJSONObject("Comment_week")));
            //赋值
            advics.setEnComments(comment);
            // Reaching this line means both the chosen language pair, if any, and the English pair
            // are set. With lang "fr" and both blocks present, the maps that end up non-null are
            // frComments, frAdvices, enComments and enAdvices.
            advics.setEnAdvices(parseAdvice(obj));

        } catch (JSONException e) {
            // A JSONException caught here leaves every pair set before the failure in place. The
            // partly filled object is then returned below, not discarded.
            LogUtil.logTemp(TAG + "  解析出错：" + e.toString());
            e.printStackTrace();
        }
        // Also reached after a caught exception, so callers must be ready for null maps on any
        // language, English included.
        return advics;
    }

    /**
     * The setters store the given map as is, so a caller that keeps its own reference still shares
     * it with this object.
     */
    public void setNlAdvices(Map<String, SleepAdviceVo> nlAdvices) {
        this.nlAdvices = nlAdvices;
    }

    public void setFrAdvices(Map<String, SleepAdviceVo> frAdvices) {
        this.frAdvices = frAdvices;
    }

    public void setNlComments(Map<String, SleepCommentVo> nlComments) {
        this.nlComments = nlComments;
    }

    public void setFrComments(Map<String, SleepCommentVo> frComments) {
        this.frComments = frComments;
    }

    public void setDeAdvices(Map<String, SleepAdviceVo> deAdvices) {
        this.deAdvices = deAdvices;
    }

    public void setItAdvices(Map<String, SleepAdviceVo> itAdvices) {
        this.itAdvices = itAdvices;
    }

    public void setDeComments(Map<String, SleepCommentVo> deComments) {
        this.deComments = deComments;
    }

    public void setItComments(Map<String, SleepCommentVo> itComments) {
        this.itComments = itComments;
    }

    public void setRuAdvices(Map<String, SleepAdviceVo> ruAdvices) {
        this.ruAdvices = ruAdvices;
    }

    public void setEsAdvices(Map<String, SleepAdviceVo> esAdvices) {
        this.esAdvices = esAdvices;
    }

    public void setRuComments(Map<String, SleepCommentVo> ruComments) {
        this.ruComments = ruComments;
    }

    public void setEsComments(Map<String, SleepCommentVo> esComments) {
        this.esComments = esComments;
    }

    /**
     * The Japanese and Czech accessors work like the others: they return or store the map
     * reference directly, and they are null unless the matching branch in parseJson ran.
     */
    public Map<String, SleepAdviceVo> getJaAdvices() {
        return jaAdvices;
    }

    public void setJaAdvices(Map<String, SleepAdviceVo> jaAdvices) {
        this.jaAdvices = jaAdvices;
    }

    public Map<String, SleepCommentVo> getJaComments() {
        return jaComments;
    }

    public void setJaComments(Map<String, SleepCommentVo> jaComments) {
        this.jaComments = jaComments;
    }

    public Map<String, SleepCommentVo> getCsComments() {
        return csComments;
    }

    public void setCsComments(Map<String, SleepCommentVo> csComments) {
        this.csComments = csComments;
    }

    public Map<String, SleepAdviceVo> getCsAdvices() {
        return csAdvices;
    }

    public void setCsAdvices(Map<String, SleepAdviceVo> csAdvices) {
        this.csAdvices = csAdvices;
    }
}
