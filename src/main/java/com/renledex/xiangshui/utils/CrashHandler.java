/*
 * Records uncaught exceptions. init installs the singleton as the default handler and keeps the
 * one it replaced. uncaughtException writes the time, app version, device, thread name and stack
 * trace to a timestamped file under LOG_DIR, then passes the crash on. LogUtil.saveLog writes into
 * the same folder. deleteAllFiles empties a folder tree but leaves the folders in place.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the stack trace of an uncaught exception to a file of LOG_DIR, then lets the system's
 * handler end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String LOG_DIR = Constants.ROOT_DIR + "log/";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init call. Without this check the handler would store itself as
        // the previous one, and uncaughtException would call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Any failure while building or writing the report is only logged, so the crash is still
        // handed on below.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println("time: " + StringUtil.DATE_FORMAT.format(new Date()));
            pw.println("app: " + AppUtil.getVerName(mContext) + " (" + AppUtil.getVerCode(mContext) + ")");
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
            File dir = new File(LOG_DIR);
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream fails and ends in the catch.
            dir.mkdirs();
            // The name carries the local time down to the second, so two crashes within the same
            // second write to the same file name.
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".log";
            FileOutputStream fos = new FileOutputStream(new File(dir, name));
            fos.write(sw.toString().getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            LogUtil.e("CrashHandler", "write crash log: " + e);
        }
        // Handing over to the previous handler lets it finish the crash as it normally would. With
        // no previous handler, the process is killed here instead.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /** deletes every file under dir (the folders stay) */
    public static void deleteAllFiles(File dir) {
        // listFiles returns null when dir is not a readable directory, which ends the recursion
        // quietly.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteAllFiles(f);
            else f.delete();
        }
    }
}
