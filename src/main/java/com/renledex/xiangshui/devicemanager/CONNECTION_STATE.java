/*
 * Lists the link and scan states that managers report through BaseCallback.onStateChange.
 */
package com.renledex.xiangshui.devicemanager;

/** State of a manager's link to its device. */
public enum CONNECTION_STATE {
    CONNECTED, CONNECTING, DISCONNECT, SCANNING, STOP_SCAN
}
