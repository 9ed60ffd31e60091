/*
 * Carries one scene as plain public fields with no logic; playWay takes Music.PlayWay, and the
 * music list travels as the musicIds string rather than a list.
 */
package com.renledex.xiangshui.common.bean;

import com.renledex.xiangshui.devicemanager.Music;

/**
 * 场景（音乐专辑）项：专辑信息、各页面图片与播放方式。
 */
public class SceneItem {
    public long seqId;
    public long albumId;
    public String albumName;
    public int channelId;
    public String description;
    public String indexPageIconUrl;
    public String indexPageImgUrl;
    public String playerPageBgUrl;
    public String listPageImgUrl;
    public int defaultAlbumStatus;
    public int selectedAlbumStatus;
    public Music.PlayWay playWay;
    public String musicIds;
}
