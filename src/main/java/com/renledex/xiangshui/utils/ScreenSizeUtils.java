/*
 * Caches the screen's pixel width and height in a lazily created singleton.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenSizeUtils {
    private static ScreenSizeUtils instance;
    private final int width, height;

    /**
     * Measured only once, at creation, so later rotation or size changes are not reflected.
     */
    private ScreenSizeUtils(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public static synchronized ScreenSizeUtils getInstance(Context context) {
        // The context is used only for this measurement and is not stored.
        if (instance == null) instance = new ScreenSizeUtils(context.getApplicationContext());
        return instance;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }
}
