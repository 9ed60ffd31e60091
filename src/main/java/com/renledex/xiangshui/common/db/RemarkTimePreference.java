/*
 * Holds a Context only to reach the private "RemarkTime" preferences file. clearData empties that
 * file synchronously with commit.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;

/**
 * 备注下载时间记录（preferences 文件 "RemarkTime"）。
 */
public class RemarkTimePreference {
    private final Context context;

    public RemarkTimePreference(Context context) {
        this.context = context;
    }

    public void clearData() {
        context.getSharedPreferences("RemarkTime", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
