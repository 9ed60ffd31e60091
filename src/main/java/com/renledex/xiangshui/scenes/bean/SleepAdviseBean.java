/*
 * Carries one sleep-advice item of the home feed (type 4): its title, text, tips and image link,
 * with the channel, language, id, status, and create and update times as the server sends them. It
 * only has setters, which store each value as given.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * 首页信息流 type 4: 一条睡眠建议 (标题、内容、提示、配图及其发布信息)。
 */
public class SleepAdviseBean extends BaseBean {
    private int channelId;
    private String content;
    private int contentStatus;
    /**
     * The times stay as the server's strings and nothing here parses them.
     */
    private String createTime;
    /**
     * Kept as a plain string. It is not checked or loaded here.
     */
    private String imageUrl;
    private String lang;
    private int seqId;
    private int status;
    private String tips;
    private String title;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
