/*
 * Holds one Summary, set when built and never replaced; nothing checks it for null.
 */
package com.renledex.xiangshui.reports.bean;

import com.renledex.xiangshui.common.bean.Summary;

/**
 * 周/月视图中的一条记录。
 */
public class DataBean {
    private final Summary summ;

    public DataBean(Summary summ) {
        this.summ = summ;
    }

    public Summary getSumm() {
        return summ;
    }
}
