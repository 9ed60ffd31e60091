/*
 * Holds the shared login steps. Two helpers check the input and normalise the account.
 * loginOffLine rebuilds the session from stored preferences: the user JSON and password first,
 * then members, platforms and devices. getGestureSetting makes one blocking request per Nox2
 * device of the current user and stores each gesture answer under the device type.
 */
package com.renledex.xiangshui.splash.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.bean.Nox2Gesture;
import com.renledex.xiangshui.devices.bean.ResultNox2Gesture;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Login helpers: input check, the account as shown, offline login from what the last online
 * login saved, and the gesture settings of the Nox2 devices.
 */
public class LoginUtils {
    private static final String TAG = "LoginUtils";
    /**
     * The space is part of the prefix, so "+8613800000000" is not stripped and comes back
     * unchanged.
     */
    private static final String PHONE_PREFIX = "+86 ";

    /** the account without the "+86 " the login puts before phone numbers */
    public static String removePrefix(String account) {
        // A null account is returned as null, and an account without the exact prefix is returned
        // as it is. For example, "+86 13800000000" becomes "13800000000".
        if (account != null && account.startsWith(PHONE_PREFIX)) {
            return account.substring(PHONE_PREFIX.length());
        }
        return account;
    }

    /** account and password must be filled in; otherwise a toast says which is missing */
    public static boolean checkLoginArgs(Context context, String account, String password) {
        int msg = 0;
        // The account is checked first. When both fields are empty, only the account message is
        // shown.
        if (TextUtils.isEmpty(account)) {
            msg = R.string.account_cannot_null;
        } else if (TextUtils.isEmpty(password)) {
            msg = R.string.password_cannot_null;
        }
        if (msg != 0) {
            Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Logs in without the server: the user, members, platforms and devices saved at the last
     * online login become the current ones.
     */
    public static void loginOffLine() {
        SleepaceApplication app = SleepaceApplication.getInstance();
        SharedPreferences sp = app.mSp;
        // With no stored user, nothing is changed and the current user stays whatever it was.
        String userInfo = sp.getString("userInfo", "");
        if (TextUtils.isEmpty(userInfo)) {
            LogUtil.log(TAG + " loginOffLine: no saved user");
            return;
        }
        try {
            User user = JsonParser.parseUserInfo(new JSONObject(userInfo));
            // The password is kept in its own preference, not in the user JSON, so it is added
            // after parsing.
            user.password = sp.getString("password", "");
            GlobalInfo.setCurrentUser(user);
            // The "[]" defaults make missing lists parse as empty arrays instead of failing.
            JsonParser.parseMembers(new JSONArray(sp.getString("members", "[]")));
            JsonParser.parsePlatforms(new JSONArray(sp.getString("platforms", "[]")));
            // If any earlier parse throws, the catch skips this and every later step. A broken
            // members entry leaves the user set, but platforms, devices and the member id are not
            // loaded.
            JsonParser.parseDeviceInfo(SPUtils.getWithUserId("deviceInfo", ""), true);
            app.setCurrentUserMemberID(user.getUserId());
            app.setCurrentUserSex(user.gender);
        } catch (Exception e) {
            LogUtil.log(TAG + " loginOffLine err:" + e);
        }
    }

    /**
     * Fetches the gesture settings of each Nox2 of the user and keeps them per device type
     * (sp_key_gesture_info). Runs on the login thread.
     */
    public static void getGestureSetting() {
        // This depends on GlobalInfo.user being set and its device list being filled, either by an
        // online login or by loginOffLine.
        for (Device device : GlobalInfo.user.getDevices()) {
            if (!DeviceType.isNox2(device.deviceType)) {
                continue;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("deviceId", device.deviceId);
            params.put("deviceType", device.deviceType);
            try {
                // NetUtils.get blocks until the server answers, so the loop takes one round trip
                // per Nox2 device.
                ResultNox2Gesture res = NetUtils.get("/pro/config/device/setting/info/v2", params, ResultNox2Gesture.class);
                Nox2Gesture gesture = res == null ? null : res.getData();
                if (gesture != null) {
                    // The value is stored per device type, not per device. Two Nox2 devices of the
                    // same type overwrite each other, and the last one fetched wins.
                    SPUtils.saveWithUserIdAndDeviceType(device.deviceType, "sp_key_gesture_info", new Gson().toJson(gesture));
                }
            } catch (Exception e) {
                LogUtil.log(TAG + " getGestureSetting err:" + e);
            }
        }
    }
}
