/*
 * Holds string keys for device names; where a device comes in two units, each unit gets its own
 * key, numbered 1 and 2 or marked left and right in the comments.
 */
package com.renledex.xiangshui.utils;

/**
 * web的各种常量定义
 */
public class WebConstantKeys {

    public static final String DEVICE_SLEEP_DOT_NAME = "sleepdot_pname"; //dot pro
    public static final String DEVICE_SLEEP_DOT2_NAME = "device_sleepdot2";//dot
    public static final String DEVICE_SAW_NAME1 = "sa1001_name1"; // 左床垫注册后返回的名称
    public static final String DEVICE_SAW_NAME2 = "sa1001_name2"; // 右床垫注册后返回的名称
    public static final String DEVICE_SAB_NAME1 = "sa1001_2_name1"; // 左脸注册后返回的名称
    public static final String DEVICE_SAB_NAME2 = "sa1001_2_name2"; // 右脸注册后返回的名称
    public static final String DEVICE_AHB_MATTRESS = ""; // 电热毯注册后返回的名称
    public static final String DEVICE_RESTONZ4_NAME1 = "restonz4_name1"; // 悠眠注册后返回的名称
    public static final String DEVICE_RESTONZ4_NAME2 = "restonz4_name2"; // 悠眠2注册后返回的名称
    public static final String DEVICE_PILLOW_NAME1 = "pillow_name1"; // 枕头注册后返回的名称
    public static final String DEVICE_PILLOW_NAME2 = "pillow_name2"; // 枕头2注册后返回的名称
    /**
     * The headphone name key is separate from the two sleep dot keys above.
     */
    public static final String DEVICE_HEAD_PHONE_NAME = "headphone_name";//dot 蓝牙耳机

}
