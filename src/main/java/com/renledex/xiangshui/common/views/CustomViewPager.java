/*
 * Adds no behavior: both constructors only pass through to ViewPager, so the class works from code
 * and from XML layouts.
 */
package com.renledex.xiangshui.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 报告页的 ViewPager, 按普通 ViewPager 使用
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
