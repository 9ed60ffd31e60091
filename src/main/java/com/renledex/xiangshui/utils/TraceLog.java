/*
 * Records user and device actions as JSON entries in a preferences queue of its own and uploads
 * them. It reuses StatisticsLog's entry, add and upload, so the 500-entry cap, the locking and the
 * removal of only what was sent after a successful post also apply here.
 */
package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

/**
 * Trace of user and device actions (history download, analysis, ...), kept in the preferences
 * file "TraceLog" until UpTranceLog sends them to the log service (URL_TraceLog).
 */
public class TraceLog {
    private static final String PREFS = "TraceLog";

    /** records action (e.g. 1028 history download) with its value (0 start/fail, 1 done, a count) */
    public static void LogAction(short action, int value) {
        // Each entry also gets the time in seconds and the current user id, which is 0 when nobody
        // is signed in.
        StatisticsLog.add(PREFS, StatisticsLog.entry("action", action, "value", value,
                "time", System.currentTimeMillis() / 1000, "userId", StatisticsLog.getUserId()));
    }

    /** sends the recorded actions in the background */
    public void UpTranceLog() {
        // Passes true for isWholeUrl, unlike StatisticsLog; the flag goes unchanged to
        // NetUtils.post.
        StatisticsLog.upload(PREFS, WebUrlConfig.URL_TraceLog, true);
    }
}
