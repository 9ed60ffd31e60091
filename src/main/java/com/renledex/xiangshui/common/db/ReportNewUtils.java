/*
 * Keeps a Context to open the private "ReportNew" preferences. clearData removes every key in one
 * synchronous commit.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;

/**
 * 报告"新"标记记录（preferences 文件 "ReportNew"）。
 */
public class ReportNewUtils {
    private final Context context;

    public ReportNewUtils(Context context) {
        this.context = context;
    }

    public void clearData() {
        context.getSharedPreferences("ReportNew", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
