/*
 * Callback for a two-button dialog. Each handler receives the dialog, so it can close it or read
 * from it.
 */
package com.renledex.xiangshui.common.views;

import com.renledex.xiangshui.mine.views.CommonDialog;

/**
 * 统一对话框左右按钮回调
 */
public interface UnifiedButtonListender {

    void leftButton(CommonDialog dialog);

    void rightButton(CommonDialog dialog);
}
