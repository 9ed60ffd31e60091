/*
 * Holds the settings for one menu button, which SwipeMenuLayout reads when it builds a TextView
 * for each item. Width is in pixels and becomes the button's fixed layout width, and the title
 * size is applied in sp. A width, size or colour that is never set stays 0, so an item without
 * setWidth gets no room and an item without a colour draws transparent text.
 */
package com.renledex.xiangshui.common.views.medicaSwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮: 背景, 宽度(px), 文字, 字号(sp), 文字颜色
 */
public class SwipeMenuItem {

    /**
     * Kept only to be returned by getContext. The layout uses the row's own context.
     */
    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
