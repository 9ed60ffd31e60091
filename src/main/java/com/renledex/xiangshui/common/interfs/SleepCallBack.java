/*
 * A single callback carries the result code and an untyped payload object.
 */
package com.renledex.xiangshui.common.interfs;

/**
 * Result of an asynchronous operation: what 0 = success, 256 = failure.
 */
public interface SleepCallBack {
    void sleepCallBack(int what, Object data);
}
