/*
 * Holds one category; getDeviceList returns the field itself, so changes to that list change this
 * bean.
 */
package com.renledex.xiangshui.common.bean;

import java.util.ArrayList;

/**
 * 选择设备页的一个分类及其设备列表。
 */
public class SelectDeviceBean {
    public String channelId;
    public String name;
    public ArrayList<DeviceListBean> deviceList;

    public ArrayList<DeviceListBean> getDeviceList() {
        return deviceList;
    }
}
