/*
 * Static text helpers: two-digit and full date-time formatting, filling a device name into a
 * string resource, trimming a URL to its file name, and an e-mail pattern check.
 */
package com.renledex.xiangshui.utils;

import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.scenes.utils.SceneUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Text helpers: two-digit and date formats, names, e-mail check.
 */
public class StringUtil {
    /** two digits, e.g. 7 -> "07" */
    public static final DecimalFormat DF_2 = new DecimalFormat("00");
    /**
     * A single shared instance that formats in the phone's default time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** a time in seconds as DATE_FORMAT text */
    public static String getDate(int seconds) {
        // The 1000L literal makes the product a long; an int product would overflow for any time
        // past about 2.1 million seconds.
        return DATE_FORMAT.format(new Date(seconds * 1000L));
    }

    /**
     * The string resId with its placeholder filled by the name of the monitor device of scene
     * sceneId; a string without placeholder is returned as it is.
     */
    public static String stringNameReplace(int resId, int sceneId) {
        String str = SleepaceApplication.getInstance().getString(resId);
        // Only text containing '%' goes through String.format. Other text is returned without
        // looking up the device.
        if (!str.contains("%")) return str;
        String name = SleepUtil.getDeviceTypeName(SceneUtils.getMonitorDeviceType(sceneId));
        // A null device name is filled in as an empty string.
        return String.format(str, name == null ? "" : name);
    }

    /** the last path segment of url, without query */
    public static String getFileNameFromUrl(String url) {
        String name = url;
        int q = name.indexOf('?');
        // The query is cut first, so "dir/file.png?v=2" gives "file.png". Text without '/' returns
        // everything before the query.
        if (q != -1) name = name.substring(0, q);
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static String formatFileSize(long size) {
        return FileUtil.convertFileSize(size);
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
