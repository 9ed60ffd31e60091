/*
 * Receives the value of the centred item once a drag or fling on a wheel has fully come to rest.
 */
package com.renledex.xiangshui.common.views.replaceWheelView;

/**
 * 滚轮停下时回调, 参数是选中项的值(见 WheelView.getCurrentItem)
 */
public interface OnItemSelectedListener {

    void onItemSelected(int value);
}
