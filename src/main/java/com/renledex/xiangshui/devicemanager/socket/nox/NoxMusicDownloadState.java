/*
 * Holds a device's music download status: id, type, and byte state and progress.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.common.bean.BaseBean;

public class NoxMusicDownloadState extends BaseBean{
    public String deviceId;
    public int deviceType;
    public byte state;
    public byte progress;
}
