/*
 * Queues statistics entries as one JSON array string in a private SharedPreferences file and later
 * posts that queue to a server on a background thread. Callers build an entry with entry from
 * alternating keys and values. add appends it under a class-wide lock and keeps only the newest
 * MAX_LOGS. upload takes a snapshot, posts it as a single "logs" parameter and, on success,
 * removes exactly that many leading entries, so an entry added while the request runs stays
 * queued. TraceLog reuses entry, add and upload with its own preferences file, so the format, cap
 * and locking are the same for both queues.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Operation and share statistics: kept in the preferences file "StatisticsLog" until
 * upStatisticsLog2Server sends them (param "logs", a JSON array) to URL_STATISTICS_LOG.
 */
public class StatisticsLog {
    private static final String TAG = "StatisticsLog";
    private static final String PREFS = "StatisticsLog";
    /**
     * The whole queue is stored under this one key as a JSON array string, not as one preference
     * per entry.
     */
    private static final String KEY_LOGS = "logs";
    /** oldest entries are dropped beyond this */
    private static final int MAX_LOGS = 500;

    public static int getUserId() {
        // Entries logged while nobody is signed in carry userId 0.
        return GlobalInfo.user == null ? 0 : GlobalInfo.user.getUserId();
    }

    /** time of the entry, in seconds */
    public static long getCurrentPlayTime() {
        return System.currentTimeMillis() / 1000;
    }

    /** the sleep-aid device of the sleep scene */
    public static short getSleepHelpDeviceType() {
        return SceneUtils.getSleepHelpDeviceType(100);
    }

    /**
     * An operation result. category: 0 device network, 1 server, 3 login, 4 device login,
     * 6 smart scene, 7 upgrade, 9 alarm.
     */
    public static void statisticsOperationAction(int logType, int userId, int objectId, long time,
                                                 int category, int deviceType, String content) {
        // Each key is the same as its parameter name. If content is null, JSONObject.put removes
        // the key, so the entry has no "content" field.
        add(PREFS, entry("logType", logType, "userId", userId, "objectId", objectId, "time", time,
                "category", category, "deviceType", deviceType, "content", content));
    }

    /** a share of an article or report to platform shareType */
    public static void statisticsShareAction(int logType, int userId, int objectId, int count,
                                             String startTime, String articleId, int shareType) {
        // A null startTime or articleId leaves that key out of the entry, as with content above.
        add(PREFS, entry("logType", logType, "userId", userId, "objectId", objectId, "count", count,
                "startTime", startTime, "articleId", articleId, "shareType", shareType));
    }

    /** a log line the aroma lamp reported (callback 7018) */
    public static void statisticSabLog(String log) {
        // Fixed values: logType 7, objectId -1 and category 0. The current user and the current
        // time in seconds are filled in.
        statisticsOperationAction(7, getUserId(), -1, getCurrentPlayTime(), 0, getSleepHelpDeviceType(), log);
    }

    /** sends the kept entries in the background; they are dropped once the server took them */
    public void upStatisticsLog2Server() {
        // Passes false for isWholeUrl, while TraceLog passes true; the flag goes unchanged to
        // NetUtils.post.
        upload(PREFS, WebUrlConfig.URL_STATISTICS_LOG, false);
    }

    /**
     * Pairs are read as (key, value) from index 0, so entry("a", 1, "b", 2) gives {"a":1,"b":2}.
     * Every even position must be a String because of the cast.
     */
    static JSONObject entry(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSONException the error is logged and the object is returned with only the
            // pairs put before the failure.
            LogUtil.e(TAG, "entry " + e);
        }
        return o;
    }

    private static SharedPreferences prefs(String name) {
        return SleepaceApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static JSONArray read(SharedPreferences sp) {
        // A missing or empty stored string gives an empty queue.
        String str = sp.getString(KEY_LOGS, "");
        try {
            return TextUtils.isEmpty(str) ? new JSONArray() : new JSONArray(str);
        } catch (JSONException e) {
            // Stored text that does not parse is also treated as an empty queue, so the next add
            // or removeFirst overwrites it.
            return new JSONArray();
        }
    }

    /** appends an entry to the queue kept in preferences file prefsName */
    static synchronized void add(String prefsName, JSONObject entry) {
        SharedPreferences sp = prefs(prefsName);
        JSONArray logs = read(sp);
        logs.put(entry);
        JSONArray kept = new JSONArray();
        // The loop copies only the newest MAX_LOGS entries. With 500 stored, appending one gives
        // 501, the loop starts at index 1, and the oldest entry is dropped.
        for (int i = Math.max(0, logs.length() - MAX_LOGS); i < logs.length(); i++) {
            kept.put(logs.opt(i));
        }
        // commit writes synchronously, so the new string is stored before the lock is released and
        // the next reader sees it.
        sp.edit().putString(KEY_LOGS, kept.toString()).commit();
    }

    /** drops the first count entries (those sent) */
    private static synchronized void removeFirst(String prefsName, int count) {
        SharedPreferences sp = prefs(prefsName);
        JSONArray logs = read(sp);
        JSONArray kept = new JSONArray();
        // Starting at count skips the sent entries. A count at or beyond the length leaves an
        // empty queue.
        for (int i = count; i < logs.length(); i++) {
            kept.put(logs.opt(i));
        }
        sp.edit().putString(KEY_LOGS, kept.toString()).commit();
    }

    private static synchronized JSONArray snapshot(String prefsName) {
        // The lock makes the read happen only between complete add or removeFirst updates.
        return read(prefs(prefsName));
    }

    /** posts the queue of prefsName to url in a thread and drops what was sent on status 0 */
    static void upload(final String prefsName, final String url, final boolean isWholeUrl) {
        // Every call starts a new thread, and the network request never runs on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray logs = snapshot(prefsName);
                // An empty queue sends no request.
                if (logs.length() == 0) return;
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("logs", logs.toString());
                // A null result, meaning no reply or one that could not be parsed, counts as a
                // failure and the queue is kept for a later call.
                HttpResult res = HttpResult.parse(NetUtils.post(url, args, isWholeUrl));
                LogUtil.log(TAG + " upload " + prefsName + " count:" + logs.length() + ",status:" + (res == null ? null : res.getStatus()));
                if (res != null && res.getStatus() == NetUtils.SUCCESS) {
                    // Removes only as many entries as were posted, so entries appended during the
                    // request survive.
                    removeFirst(prefsName, logs.length());
                }
            }
        }).start();
    }
}
