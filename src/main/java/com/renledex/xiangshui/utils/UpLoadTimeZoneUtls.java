/*
 * Hands the time-zone upload to the application's checkTimezone.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;

import com.renledex.xiangshui.SleepaceApplication;

/**
 * Sends the phone's time zone to the server after registration.
 */
public class UpLoadTimeZoneUtls {
    public void uploadTimeZone(Context context) {
        SleepaceApplication.getInstance().checkTimezone();
    }
}
