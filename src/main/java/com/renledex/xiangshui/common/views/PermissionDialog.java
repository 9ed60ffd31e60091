/*
 * One-button explanation dialog using the loading dialog style. The message and button text are
 * set once, in the constructor.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 权限说明框: 一段说明和一个按钮, 点按钮关闭对话框并回调
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context, String msg, String btn, final View.OnClickListener listener) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.views1_dialog_permission);
        ((TextView) findViewById(R.id.views1_permission_msg)).setText(msg);
        Button button = (Button) findViewById(R.id.views1_permission_btn);
        button.setText(btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and also when the listener is
                // null. The listener receives the button as its view.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
