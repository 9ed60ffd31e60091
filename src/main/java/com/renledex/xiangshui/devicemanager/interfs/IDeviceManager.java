/*
 * Declares what every device manager offers: callback registration tagged with a sender string,
 * connecting and disconnecting, connection state, the bound Device and its type, and release.
 */
package com.renledex.xiangshui.devicemanager.interfs;

import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.Device;

/** What screens call on the manager DeviceManager.getManager gives them. */
public interface IDeviceManager {
    void registCallBack(BaseCallback callback, String sender);

    void unRegistCallBack(BaseCallback callback);

    void connectDevice();

    void disconnect();

    boolean isConnected();

    CONNECTION_STATE getConnectionState();

    Device getDevice();

    void setDevice(Device device);

    short getDeviceType();

    String getSender();

    void release();
}
