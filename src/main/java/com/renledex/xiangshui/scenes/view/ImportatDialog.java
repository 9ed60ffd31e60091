/*
 * CommonDialog subclass that always passes 1f as the fourth constructor argument. It adapts its
 * own Method callback onto the base one, so setView receives an ImportatDialog.
 */
package com.renledex.xiangshui.scenes.view;

import android.content.Context;
import android.view.View;

import com.renledex.xiangshui.mine.views.CommonDialog;

/**
 * 重要提示对话框: 全宽的 CommonDialog, 视图由 Method 绑定
 */
public class ImportatDialog extends CommonDialog {

    public ImportatDialog(Context context, int style, int layout) {
        super(context, style, layout, 1f);
    }

    public void setMethod(final Method method) {
        super.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(CommonDialog dialog, View content) {
                // The outer instance is handed on in place of the base dialog parameter, so
                // implementations get the subclass type without a cast.
                method.setView(ImportatDialog.this, content);
            }
        });
    }

    public interface Method {
        void setView(ImportatDialog dialog, View content);
    }
}
