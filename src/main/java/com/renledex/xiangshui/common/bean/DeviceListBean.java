/*
 * Carries one entry as plain public fields with no logic or defaults, so every field,
 * deviceTypeList included, starts null.
 */
package com.renledex.xiangshui.common.bean;

import java.util.ArrayList;

/**
 * 选择设备页的一个设备入口：图片、名称、品牌与可绑定的设备类型。
 */
public class DeviceListBean {
    public String imageUrl;
    public String name;
    public String brandId;
    public String lang;
    public ArrayList<Integer> deviceTypeList;
}
