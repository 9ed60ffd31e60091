/*
 * Serializable data holder for one music recommendation record. Its five public fields can be used
 * directly or through matching getter and setter pairs, and it extends BaseBean.
 */
package com.renledex.xiangshui.scenes.music.vo;

import com.renledex.xiangshui.common.bean.BaseBean;

public class Recommend extends BaseBean {

    /**
     * Fixed explicitly so that, under Java serialization, edits to the class do not change the
     * stream version computed for it.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 推荐记录的id
     */
    public long seqid;
    /**
     * 推荐的音乐id
     */
    public String musicId;
    /**
     * 推荐的音乐频道
     */
    public long musicChannel;
    /**
     * 推荐的音乐类型
     */
    public int recommendType;
    /**
     * 音乐类型
     */
    public int type;

    public long getSeqid() {
        return seqid;
    }

    public void setSeqid(long seqid) {
        this.seqid = seqid;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public long getMusicChannel() {
        return musicChannel;
    }

    public void setMusicChannel(long musicChannel) {
        this.musicChannel = musicChannel;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
