/*
 * Converts between dp, sp and pixels using the display metrics. Each result is rounded to the
 * nearest int by adding 0.5 before truncating.
 */
package com.renledex.xiangshui.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/sp/px conversions.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** with the screen's density */
    public static int dp2px(int dp) {
        // Uses the system resources, so it needs no Context.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        // scaledDensity includes the user's font scale, which density does not.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
