/*
 * Plain serializable record of a bound device, with public fields that are set directly and never
 * checked. toString prints only the type, id, name, address and version.
 */
package com.renledex.xiangshui.devicemanager;

import java.io.Serializable;

/** A device bound to the account (fields as the server's device JSON, see JsonParser.parseDeviceInfo). */
public class Device implements Serializable {
    /**
     * Type code as listed in DeviceType, for example 11 for a Nox2 over BLE.
     */
    public short deviceType;
    public String deviceId;
    public String deviceName;
    public String deviceChannel;
    public int deviceSupportType;
    public String productName;
    /** 3 = the model with temperature and humidity sensors */
    public int material;
    public float versionCode;
    public String versionName;
    /** MAC address (BLE) or IP address (LAN) */
    public String address;
    public int[] iconRes;
    /** roles in the sleep scene */
    public boolean isMonitor;
    public boolean isHelper;
    public boolean isWakupor;
    /** place in device lists, lower first */
    public int order;
    /**
     * Not transient, so it is written along with the device when the device is serialized.
     */
    public AutoStartClock autoStart;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + deviceType + ", id=" + deviceId + ", name=" + deviceName
                + ", address=" + address + ", version=" + versionName + '}';
    }
}
