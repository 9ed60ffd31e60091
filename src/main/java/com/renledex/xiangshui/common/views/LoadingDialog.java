/*
 * Dialog that shows a layout with one message line. The message view is hidden whenever its text
 * is null or empty.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 加载中对话框: 转圈加一行提示
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessage;

    public LoadingDialog(Context context) {
        this(context, R.layout.views1_dialog_loading);
    }

    /**
     * Subclasses may pass another layout, which must contain views1_loading_msg because setMessage
     * writes to it.
     */
    protected LoadingDialog(Context context, int layout) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(layout);
        mMessage = (TextView) findViewById(R.id.views1_loading_msg);
    }

    public void setMessage(String msg) {
        mMessage.setText(msg);
        // Null or empty text collapses the line with GONE instead of leaving a blank gap.
        mMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }
}
