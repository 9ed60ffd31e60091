/*
 * Shows a dialog with an icon, a title and a content text, and can close itself two seconds after
 * show. Every way of closing it runs the dismiss listener, whether by the timer, the back key or
 * code, because the listener is hooked to the dialog's own dismiss event and not to the timer.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/**
 * 操作成功提示框: 图标, 标题, 内容. isDismiss 为 true 时显示 2 秒后自动关闭; 关闭时回调 DismissListner.
 */
public class SuccessDialog extends Dialog {

    private static final long AUTO_DISMISS_MS = 2000;

    private final boolean mAutoDismiss;

    public SuccessDialog(Context context, int iconId, String title, String content) {
        // This short form always dismisses itself automatically and has no dismiss callback.
        this(context, iconId, title, content, true, null);
    }

    public SuccessDialog(Context context, int iconId, String title, String content, boolean isDismiss, final DismissListner listner) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.views1_dialog_success);
        mAutoDismiss = isDismiss;
        ((ImageView) findViewById(R.id.views1_success_icon)).setImageResource(iconId);
        ((TextView) findViewById(R.id.views1_success_title)).setText(title);
        ((TextView) findViewById(R.id.views1_success_content)).setText(content);
        // Set up in the constructor so that every dismissal reaches the callback. A null listener
        // is allowed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listner != null) {
                    listner.onDismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (mAutoDismiss) {
            // The Handler binds to the looper of the thread that calls show, so show must be
            // called on a thread with a looper, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog may already be closed within the two seconds, and skipping
                    // dismiss then avoids a second call.
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, AUTO_DISMISS_MS);
        }
    }

    public interface DismissListner {
        void onDismiss();
    }
}
