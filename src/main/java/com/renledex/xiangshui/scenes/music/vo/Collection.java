/*
 * A serializable bean with no fields of its own beyond those of BaseBean.
 */
package com.renledex.xiangshui.scenes.music.vo;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * 用户收藏的一条音乐记录; MusicUtils.getCollectionLocal 按用户从 JSON 读回这个列表 (还没有地方读它的字段)。
 */
public class Collection extends BaseBean {

    private static final long serialVersionUID = 1L;
}
