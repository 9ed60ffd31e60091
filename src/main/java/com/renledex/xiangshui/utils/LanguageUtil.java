/*
 * Resolves the app's UI language from the device locale and keeps it in static state.
 * getLanguageFromAssign maps the locale to simplified Chinese only for Chinese with country "cn",
 * and to English otherwise. restartAppWhenLanguageChange compares that result with the stored
 * languageAssign and relaunches the app's launch activity when they differ. isChiness and
 * isSimpleChinese read the stored value, so they reflect the last restartAppWhenLanguageChange
 * call, while isP2SimpleChinese recomputes from the application context.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;

import java.util.ArrayList;

public class LanguageUtil {
    private static final String TAG = "LanguageUtil";
    public static final String NL="nl";
    public static final String FR="fr";
    public static final String DE="de";
    public static final String IT="it";
    public static final String RU="ru";
    public static final String ES="es";
    public static final String ZH="zh-cn";
    public static final String ZH_language="zh";
    //中文繁体中国台湾
    public static final String ZH_TW="zh-tw";
    //中文繁体中国香港
    public static final String ZH_HK="zh-hk";
    //中文中国澳门
    public static final String ZH_MO="zh-mo";
    public static final String EN="en-us";
    public static final String JA = "ja";
    public static final String CS = "cs";
    public static String country = "";//当前手机的国家/地区码
    /**
     * Starts empty, which restartAppWhenLanguageChange treats as the first launch; until then the
     * Chinese checks below return false.
     */
    public static String languageAssign = "";//当前APP设置的语言

    /**
     * 语言变化时重启APP
     * @return 是否重启APP
     */
    public static boolean restartAppWhenLanguageChange(Context context) {
        LogUtil.e(TAG, "-----restartAppWhenLanguageChange---1--country: " + country);
        boolean isChange = false;
        // On the first call nothing is compared and no restart happens; the value is only recorded
        // by the assignments after this block.
        if (!TextUtils.isEmpty(languageAssign)) {//非第一次启动真实走语言判断
            String languages = getLanguageFromAssign(context);
            String locaCountry = getCountry(context);
            if (!languageAssign.equals(languages)) {//两种语言不同，改变语言
                languageAssign = languages;
                country = locaCountry;
                // The launch intent with CLEAR_TOP restarts the app from its entry activity, so
                // screens rebuild in the new language.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent); //执行重启
                isChange = true;
            }
        }
        // Runs on every call, so the stored language and country always match the current
        // configuration afterwards.
        languageAssign = getLanguageFromAssign(context);
        country = getCountry(context);
        return isChange;
    }

    /**
     * 获取语言
     */
    public static String getLanguage(Context context) {
        return getLanguageFromAssign(context);
    }

    /**
     * 中国大陆的中文返回简体中文，其余一律返回英文
     */
    public static String getLanguageFromAssign(Context context) {
        ArrayList<String> languageList = new ArrayList<String>();
        languageList.add(NL);
        languageList.add(FR);
        languageList.add(DE);
        languageList.add(IT);
        languageList.add(RU);
        languageList.add(ES);
        languageList.add(ZH);
        languageList.add(ZH_TW);
        languageList.add(ZH_HK);
        languageList.add(EN);
        languageList.add(JA);
        languageList.add(CS);
        String language = context.getResources().getConfiguration().locale.getLanguage();
        LogUtil.e(TAG, "-----getLanguageFromAssign-----language: " + language);
        LogUtil.e(TAG, "-----getLanguageFromAssign-----getCountry(context): " + getCountry(context));
        String language1 = EN;
        // Both parts must match: a Traditional Chinese locale such as language "zh" with country
        // "TW" still yields EN, and only "zh" with "CN" (case-insensitive) yields ZH.
        if (ZH_language.equals(language) && (getCountry(context).equalsIgnoreCase("cn"))) {
            language1 = ZH;
        } else {
            language1 = EN;
        }
         return  language1;
    }

    /**
     * 获取国家简写
     */
    public static String getCountry(Context c) {
        Configuration conf = c.getResources().getConfiguration();
        // Returns the locale's region code, such as "CN", not a mobile country code.
        String mcc = conf.locale.getCountry();
        return mcc;
    }

    public static boolean isChiness() {
        return languageAssign.equals(ZH) || languageAssign.equals(ZH_language) || languageAssign.equals(ZH_HK) || languageAssign.equals(ZH_MO) || languageAssign.equals(ZH_TW);
    }

    public static boolean isSimpleChinese() {
        if (languageAssign.equals(ZH)) {
            return true;
        } else {
            return false;
        }
    }

    //获取语言和p2一致
    public static boolean isP2SimpleChinese() {
        // Recomputes from the current configuration instead of trusting languageAssign, so it is
        // correct even before restartAppWhenLanguageChange has run.
        if (getLanguageFromAssign(SleepaceApplication.getInstance()).equals(ZH)) {
            return true;
        } else {
            return false;
        }
    }

}
