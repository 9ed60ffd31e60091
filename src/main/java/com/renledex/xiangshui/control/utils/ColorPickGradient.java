/*
 * Holds the seven colour stops of a hue bar that runs red, yellow, green, cyan, blue, magenta and
 * back to red, with their evenly spaced positions.
 */
package com.renledex.xiangshui.control.utils;

import android.graphics.Color;

/**
 * 彩色灯色相条的渐变: 红-黄-绿-青-蓝-品红-红, 等分 6 段.
 * 与 SleepUtil.getColors / getProgressByLightconfig 的进度一致(每 100 进度一段, 共 600).
 */
public class ColorPickGradient {

    public static final int[] PICKCOLORBAR_COLORS = new int[]{Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    /**
     * Each position pairs with the colour at the same index in PICKCOLORBAR_COLORS, so the two
     * arrays must keep equal length.
     */
    public static final float[] PICKCOLORBAR_POSITIONS = new float[]{0f, 1 / 6f, 2 / 6f, 3 / 6f,
            4 / 6f, 5 / 6f, 1f};
}
