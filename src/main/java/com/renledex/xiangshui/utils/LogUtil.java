/*
 * Wraps android.util.Log with the app's tag. Every method except saveLog is silent when logEnable
 * is false. saveLog writes a whole file into the same log folder that CrashHandler uses.
 */
package com.renledex.xiangshui.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Log output of the app; logEnable switches everything but saveLog off.
 */
public class LogUtil {
    private static final String TAG = "xiangshui";
    public static boolean logEnable = true;

    public static void log(String msg) {
        // String.valueOf makes a null message print as "null".
        if (logEnable) Log.i(TAG, String.valueOf(msg));
    }

    public static void logE(Object msg) {
        if (logEnable) Log.e(TAG, String.valueOf(msg));
    }

    /** short-lived debugging output */
    public static void logTemp(String msg) {
        if (logEnable) Log.w(TAG, String.valueOf(msg));
    }

    /** dump of the bound devices' details */
    public static void logDeviceDetailTemp(String msg) {
        if (logEnable) Log.d(TAG + "-device", String.valueOf(msg));
    }

    public static void d(String msg) {
        if (logEnable) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (logEnable) Log.e(tag, String.valueOf(msg));
    }

    /** logs with the caller's stack trace */
    public static void eThrowable(String tag, String msg) {
        // The new Throwable is never thrown. It only supplies the current stack trace to the log
        // line.
        if (logEnable) Log.e(tag, String.valueOf(msg), new Throwable());
    }

    /** writes content to a file of the log directory (CrashHandler.LOG_DIR) */
    public static void saveLog(String fileName, String content) {
        // Null content writes nothing and leaves any existing file untouched.
        if (content == null) return;
        File dir = new File(CrashHandler.LOG_DIR);
        // Gives up quietly when the folder cannot be created.
        if (!dir.exists() && !dir.mkdirs()) return;
        FileOutputStream fos = null;
        try {
            // Replaces any file of the same name instead of appending to it.
            fos = new FileOutputStream(new File(dir, fileName));
            fos.write(content.getBytes("UTF-8"));
        } catch (Exception ex) {
            Log.e(TAG, "saveLog " + fileName + ": " + ex);
        } finally {
            // Closing in finally releases the file even when the write fails.
            if (fos != null) try { fos.close(); } catch (Exception ignored) { }
        }
    }
}
