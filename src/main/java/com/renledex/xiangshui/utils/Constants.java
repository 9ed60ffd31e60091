/*
 * Holds constants shared across the app. The file directories all derive from ROOT_DIR, which is
 * computed once when the class is first loaded. Every directory string ends with "/", so a file or
 * folder name can be appended directly.
 */
package com.renledex.xiangshui.utils;

import android.os.Environment;

import com.renledex.xiangshui.SleepaceApplication;

import java.io.File;
import java.util.UUID;

/**
 * Preference keys, file directories and BLE UUIDs shared by several parts.
 */
public class Constants {
    /** keep the screens above the lock screen (SettingActivity) */
    public static final String SP_KEY_KEEP_ACTIVITY_FRONT = "sp_key_keep_activity_front";

    /** root of the app's files: its external files dir, else a folder on the storage */
    public static final String ROOT_DIR = rootDir();
    /**
     * Each subdirectory is ROOT_DIR plus a name and a trailing slash. Nothing here creates the
     * folders on disk.
     */
    public static final String MUSIC_DIR = ROOT_DIR + "music/";
    public static final String FIRMWARE_DIR = ROOT_DIR + "firmware/";
    public static final String AD_BITMAP_DIR = ROOT_DIR + "ad/";
    public static final String IMAGE_DIR = ROOT_DIR + "image/";
    /** what "clear cache" empties */
    public static final String[] CACHE_PATHS = {MUSIC_DIR, FIRMWARE_DIR, AD_BITMAP_DIR, IMAGE_DIR};

    /** services and characteristics of the BLE monitors (Pillow, RestOn Z4, SleepDot) */
    public static final UUID UUID_SLEEPACE_WRITE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID as the write service: both directions use one service, and only the
     * characteristics below tell them apart.
     */
    public static final UUID UUID_SLEEPACE_NOTIFY_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SLEEPACE_WRITE_CHARACTER = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SLEEPACE_NOTIFY_CHARACTER = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    private static String rootDir() {
        File dir = null;
        SleepaceApplication app = SleepaceApplication.getInstance();
        // The application instance may still be null if this class loads before it exists.
        // getExternalFilesDir returns null when external storage is unavailable. In either case
        // the path falls back to a folder on the shared storage.
        if (app != null) dir = app.getExternalFilesDir(null);
        if (dir == null) dir = new File(Environment.getExternalStorageDirectory(), "xiangshui");
        // The trailing slash lets the *_DIR constants concatenate folder names without a
        // separator.
        return dir.getAbsolutePath() + "/";
    }
}
