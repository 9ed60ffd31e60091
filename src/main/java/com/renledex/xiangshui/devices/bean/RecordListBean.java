/*
 * Read-only bean: every field has a getter only, and musicIds comes back as one unsplit string.
 */
package com.renledex.xiangshui.devices.bean;

/**
 * 服务器返回的自定义专辑：专辑 id、频道与逗号分隔的音乐 id。
 */
public class RecordListBean {
    private String albumId;
    private int channelId;
    private String musicIds;

    public String getAlbumId() { return albumId; }
    public int getChannelId() { return channelId; }
    public String getMusicIds() { return musicIds; }
}
