/*
 * One gesture setting row as the server sends it. It holds the owner (device id and type, user
 * id), the setting name in settingItem and its value as text.
 */
package com.renledex.xiangshui.devices.bean;

import java.io.Serializable;

/** One gesture setting of a Nox 2 (server JSON): item ("wave", "hover", "color_r1" ...) and value. */
public class Nox2GestureItem implements Serializable {
    /**
     * Has a getter only, so code here can read the row id but not change it.
     */
    private int seqid;
    private String deviceId;
    private short deviceType;
    private int userId;
    private String settingItem;
    private String settingValue;

    public int getSeqid() {
        return seqid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSettingItem() {
        return settingItem;
    }

    public void setSettingItem(String settingItem) {
        this.settingItem = settingItem;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }
}
