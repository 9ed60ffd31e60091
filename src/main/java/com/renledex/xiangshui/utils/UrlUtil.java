/*
 * Builds the shared query string of language, OS, model, app version and screen info, and checks
 * whether a string is an http or https address.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

public class UrlUtil {
    private static final String TAG = "UrlUtil";


    public static String getUrlCommParam(Context context) {
        // Values are appended without URL encoding and joined with & in a fixed order; the result
        // starts with language= and has no leading ?.
        StringBuilder builder = new StringBuilder();
        builder.append("language=").append(LanguageUtil.getLanguage(context));
        builder.append("&");
        builder.append("system=").append("Android");
        builder.append("&");
        builder.append("systemVersion=").append(Build.VERSION.RELEASE);
        builder.append("&");
        builder.append("matchineName=").append(Build.MODEL);
        builder.append("&");
        builder.append("appVersion=").append(AppUtil.getVerCode(context));
        builder.append("&");
        builder.append("showVersion=").append(AppUtil.getVerName(context));
        builder.append("&");
        builder.append("browsHeight=").append(AppUtil.getBrowsHeight(context));
        builder.append("&");
        builder.append("serverType=").append(3);
        String params = builder.toString();
        LogUtil.log(TAG + " getUrlCommParam:" + params);
        return params;
    }

    public static boolean checkHttpUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Case-sensitive prefix test: null or empty input returns false, and so does a string
            // starting with HTTPS:.
            return url.startsWith("http:") || url.startsWith("https:");
        }
        return false;
    }
}
