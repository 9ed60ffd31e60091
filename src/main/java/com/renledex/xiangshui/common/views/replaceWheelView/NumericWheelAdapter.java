/*
 * Holds the int values a wheel shows and turns each one into its display text. Most values print
 * as plain numbers, while a few codes map to string resources or to a blank, so one wheel can mix
 * numbers with labels such as AM and PM or units.
 */
package com.renledex.xiangshui.common.views.replaceWheelView;

import android.content.Context;

import com.renledex.xiangshui.R;

import java.util.Arrays;

/**
 * 数值滚轮的数据: 一段连续整数, 或一组给定的值.
 * 一些值是文字标签的代码: 10000 上午, 10001 下午, 7000/7004 小时单位, 7001 空白, 7002 左, 7003 右.
 */
public class NumericWheelAdapter {

    public static final int AM = 10000;
    public static final int PM = 10001;

    private final int[] values;

    public NumericWheelAdapter(int minValue, int maxValue) {
        // Both ends are included, so 1 to 12 gives 12 values. A max of min minus one gives an
        // empty wheel, and anything lower throws NegativeArraySizeException.
        values = new int[maxValue - minValue + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = minValue + i;
        }
    }

    /** values 从下标 start 起的各项 */
    public NumericWheelAdapter(int[] values, int start) {
        // Copies the tail, so later changes to the caller's array do not reach the wheel. A start
        // equal to the array length gives an empty adapter.
        this.values = Arrays.copyOfRange(values, start, values.length);
    }

    public int getItemsCount() {
        return values.length;
    }

    public int getItem(int index) {
        return values[index];
    }

    /** 该项显示的文字 */
    public String getItemText(Context context, int index) {
        int v = values[index];
        switch (v) {
            case AM:
                return context.getString(R.string.am);
            case PM:
                return context.getString(R.string.pm);
            case 7000:
            case 7004:
                return context.getString(R.string.unit_hour);
            case 7001:
                return "";
            case 7002:
                return context.getString(R.string.mattress_left);
            case 7003:
                return context.getString(R.string.mattress_right);
            default:
                // Any value not listed is shown as its plain decimal number.
                return String.valueOf(v);
        }
    }
}
