/*
 * A dialog whose content is inflated from a layout in the constructor, so setMethod can bind it
 * either before or after show.
 */
package com.renledex.xiangshui.mine.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用对话框: 内容取自给定布局, 宽度为屏宽乘以 widthRatio, 视图由 Method 绑定
 */
public class CommonDialog extends Dialog {

    private final View mContent;
    private final float mWidthRatio;

    public CommonDialog(Context context, int style, int layout, float widthRatio) {
        super(context, style);
        mWidthRatio = widthRatio;
        mContent = LayoutInflater.from(context).inflate(layout, null);
        setContentView(mContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is applied in onCreate, once the window exists: a 1080-pixel-wide screen with
        // ratio 0.8 gives 864 pixels. The height follows the content.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * mWidthRatio);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 立即用内容视图调用 method.setView, 在 show() 之前或之后调用都可以 */
    public void setMethod(Method method) {
        // A null method is ignored.
        if (method != null) {
            method.setView(this, mContent);
        }
    }

    public interface Method {
        void setView(CommonDialog dialog, View content);
    }
}
