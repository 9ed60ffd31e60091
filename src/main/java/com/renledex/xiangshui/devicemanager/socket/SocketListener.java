/*
 * Callbacks SocketHelper invokes for received bytes and connection state changes.
 */
package com.renledex.xiangshui.devicemanager.socket;

import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;

public interface SocketListener {
    void handleData(byte[] data);
    void onSocketStateChange(CONNECTION_STATE state);
}
