/*
 * Plain public fields only; sortNum, status and contentStatus arrive as numbers and nothing here
 * interprets them.
 */
package com.renledex.xiangshui.common.bean;

/**
 * One start-up ad of data.channelAds (MainActivity.parseUserAd).
 */
public class UserAdBean {
    public int status;
    public long id;
    public String channelId;
    public String content;
    public int contentStatus;
    public String imageHref;
    public String imageUrl;
    public int sortNum;
}
