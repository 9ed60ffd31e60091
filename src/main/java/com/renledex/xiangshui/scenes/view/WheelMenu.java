/*
 * Holds only the listener interface for a rotating menu. The class itself has no fields or
 * behavior.
 */
package com.renledex.xiangshui.scenes.view;

import android.graphics.Point;

/**
 * 转盘菜单的回调类型; 应用里只有 LightColorEditActivity 实现了该监听(未接到任何转盘上)
 */
public class WheelMenu {

    public interface WheelChangeListener {
        /** 转动中: 当前选中位置, 转角(度), 选中点坐标 */
        void onSelectionChange(int position, float angle, Point selectedPosition);

        void onBegin();

        /**
         * Same parameters as onSelectionChange, reported when the rotation stops.
         */
        void onStop(int position, float angle, Point selectedPosition);
    }
}
