/*
 * File-system helpers: one creates a fresh empty file inside a folder, the other formats a byte
 * count for display.
 */
package com.renledex.xiangshui.utils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers.
 */
public class FileUtil {

    /** creates dir (with parents) and an empty file name in it, replacing an old one */
    public static File createFile(String dir, String name) throws IOException {
        File d = new File(dir);
        if (!d.exists()) d.mkdirs();
        File file = new File(d, name);
        // Deleting first makes sure the returned file is empty. The results of mkdirs, delete and
        // createNewFile are not checked.
        if (file.exists()) file.delete();
        file.createNewFile();
        return file;
    }

    /** size in bytes as text: B, KB, MB or GB */
    public static String convertFileSize(long size) {
        long kb = 1024, mb = kb * 1024, gb = mb * 1024;
        // Units are powers of 1024 with one decimal, formatted in the US locale so the separator
        // is always a dot. For example, 1536 gives "1.5 KB" and 1023 gives "1023 B".
        if (size >= gb) return String.format(Locale.US, "%.1f GB", (float) size / gb);
        if (size >= mb) return String.format(Locale.US, "%.1f MB", (float) size / mb);
        if (size >= kb) return String.format(Locale.US, "%.1f KB", (float) size / kb);
        return size + " B";
    }
}
