/*
 * Holds one advertisement with its image, text, flags, ordering and publishing fields. The class
 * has only setters, so values can be written here but not read back.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * 首页信息流 type 5: 一条广告 (图片、内容及其开关、排序和发布信息)。
 */
public class AdvertisingBean extends BaseBean {
    private int channelId;
    private String content;
    private int contentStatus;
    /**
     * Creation and update times are kept as the strings received, not parsed.
     */
    private String creatTime;
    private String imageUrl;
    /**
     * isOpen, contentStatus and status are plain ints stored as given, with no check of their
     * values.
     */
    private int isOpen;
    private String lang;
    private int seqid;
    private int sortNum;
    private int status;
    private String updateTime;

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentStatus(int contentStatus) {
        this.contentStatus = contentStatus;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSeqid(int seqid) {
        this.seqid = seqid;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
