/*
 * Reads and writes the app's SharedPreferences, choosing the type at runtime from the value or the
 * default. Per-user keys append "_" and the current user's id, read from GlobalInfo at call time.
 * Per-device keys put the device type before that. The same call therefore reaches a different
 * entry after another user logs in. Writes use commit, which blocks until the data is written.
 */
package com.renledex.xiangshui.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the app preferences (SleepaceApplication.mSp); the value's type picks the
 * preference type. "WithUserId" keys belong to the logged-in user: key + "_" + userId.
 */
public class SPUtils {

    private static SharedPreferences sp() {
        return SleepaceApplication.getInstance().mSp;
    }

    private static String userKey(String key) {
        // A null user maps to id 0. For example, key "x" becomes "x_0" with no user and "x_42" for
        // user 42.
        return key + "_" + (GlobalInfo.user == null ? 0 : GlobalInfo.user.getUserId());
    }

    private static String deviceKey(short deviceType, String key) {
        // The device type goes before the user id, so key "wifi" with type 3 and user 42 gives
        // "wifi_3_42".
        return userKey(key + "_" + deviceType);
    }

    /** String, Boolean, Long, Float/Double, other numbers as int; anything else as its text */
    public static void save(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        // A null value removes the key instead of storing anything.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            editor.putFloat(key, ((Number) value).floatValue());
        } else if (value instanceof Number) {
            editor.putInt(key, ((Number) value).intValue());
        } else {
            // Any other object is stored as its toString text.
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /** the stored value, read as the type of def (def when absent) */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences sp = sp();
        Object value;
        // The default's runtime type chooses the getter, and a null or non-primitive default reads
        // a String. The value must have been saved with the matching type, or the
        // SharedPreferences getter throws ClassCastException.
        if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else if (def instanceof Double) {
            // A Double goes through float here, the same way save stores it.
            value = Double.valueOf(sp.getFloat(key, ((Double) def).floatValue()));
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else {
            value = sp.getString(key, def == null ? null : def.toString());
        }
        // The cast is unchecked: T follows the default, so get(key, 0L) returns a Long.
        return (T) value;
    }

    private static void remove(String key) {
        sp().edit().remove(key).commit();
    }

    public static void saveWithUserId(String key, Object value) {
        save(userKey(key), value);
    }

    public static <T> T getWithUserId(String key, T def) {
        return get(userKey(key), def);
    }

    public static void removeWithUserId(String key) {
        remove(userKey(key));
    }

    public static void saveWithUserIdAndDeviceType(short deviceType, String key, Object value) {
        save(deviceKey(deviceType, key), value);
    }

    public static <T> T getWithUserIdAndDeviceType(short deviceType, String key, T def) {
        return get(deviceKey(deviceType, key), def);
    }

    public static void removeWithUserIdAndDeviceType(short deviceType, String key) {
        remove(deviceKey(deviceType, key));
    }

    /** forgets the Wi-Fi setup of a Nox SA/SAW device (current, previous name and change result) */
    public static void removeSAWBDeviceInfos(short deviceType) {
        // Each key is the name and the device type with no separator, then the user suffix. For
        // example, "wifi_name" for type 5 and user 42 becomes "wifi_name5_42".
        removeWithUserId("wifi_name" + deviceType);
        removeWithUserId("device_pre_wifi_name" + deviceType);
        removeWithUserId("wifi_name_change_result" + deviceType);
    }

    /** minute timestamps kept under key as "t1,t2,..." */
    public static List<Integer> getFlagTimestaps(String key) {
        List<Integer> list = new ArrayList<Integer>();
        String str = getWithUserId(key, "");
        if (!TextUtils.isEmpty(str)) {
            for (String s : str.split(",")) {
                // Each comma-separated part is trimmed and parsed, so "10, 20" gives [10, 20]. A
                // non-numeric part such as "a" throws NumberFormatException.
                list.add(Integer.valueOf(s.trim()));
            }
        }
        return list;
    }

    public static void clearFlagTimestaps(String key) {
        removeWithUserId(key);
    }
}
