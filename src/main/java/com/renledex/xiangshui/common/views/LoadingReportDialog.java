/*
 * Reuses LoadingDialog's message handling with the report layout, which must provide
 * views1_loading_msg.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;

import com.renledex.xiangshui.R;

/**
 * 生成报告时的加载框: 标题说明正在生成报告, 提示行显示同步状态
 */
public class LoadingReportDialog extends LoadingDialog {

    public LoadingReportDialog(Context context) {
        super(context, R.layout.views1_dialog_loading_report);
    }
}
