/*
 * A worker thread that posts the hour format to the user ext-info endpoint and, only after a reply
 * with status 0, stores in the shared preferences whether that format is 24-hour.
 */
package com.renledex.xiangshui.splash.utils;

import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Tells the server whether the phone shows 12- or 24-hour time (user ext timeType) and, once
 * saved, remembers it as pref key_24hour_format (BaseActivity resends when the phone changes).
 */
public class TimeFormatTask extends Thread {
    private final int hourSystem;

    /** @param hourSystem 12 or 24 */
    public TimeFormatTask(int hourSystem) {
        this.hourSystem = hourSystem;
    }

    @Override
    public void run() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("timeType", hourSystem);
        String response = NetUtils.post(WebUrlConfig.URL_EDIT_USER_EXT_INFO, params);
        // A missing or empty reply stores nothing, so the stored flag still differs and the value
        // can be sent again later.
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            // A reply without status reads as 0 with optInt and counts as saved. Only an explicit
            // non-zero status prevents the store. commit writes synchronously, which is fine on
            // this worker thread.
            if (new JSONObject(response).optInt("status") == 0) {
                SleepaceApplication.getInstance().mSp.edit().putBoolean("key_24hour_format", hourSystem == 24).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
