/*
 * Callback with no arguments, called once an operation has succeeded.
 */
package com.renledex.xiangshui.common.views;

/**
 * 操作成功回调
 */
public interface SuccessListner {

    void optSuccess();
}
