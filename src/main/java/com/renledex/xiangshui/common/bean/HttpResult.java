/*
 * Reads only status and msg with org.json, leaving any other fields of the reply unread.
 */
package com.renledex.xiangshui.common.bean;

import org.json.JSONObject;

/**
 * Answer envelope read straight from a response text.
 */
public class HttpResult extends ResultCommon {

    /** Returns null when the text is empty or not a JSON object. */
    public static HttpResult parse(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            JSONObject obj = new JSONObject(json);
            HttpResult result = new HttpResult();
            // A missing status becomes -1, so isSuccess is false; a missing msg becomes an empty
            // string.
            result.setStatus(obj.optInt("status", -1));
            result.msg = obj.optString("msg");
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
