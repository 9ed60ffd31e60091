/*
 * Groups a record's summary, detail and analysis so Gson maps each recordList entry onto them;
 * fields marked transient in Summary and Detail are left out either way.
 */
package com.renledex.xiangshui.common.bean;

/**
 * 一条历史记录：概要、明细与分析，上传和下载都用这个结构。
 */
public class HistoryDwon_Data_bean {
    private Summary summary;
    private Detail detail;
    private Analysis analysis;

    public Summary getSummary() { return summary; }
    public void setSummary(Summary summary) { this.summary = summary; }
    public Detail getDetail() { return detail; }
    public void setDetail(Detail detail) { this.detail = detail; }
    public Analysis getAnalysis() { return analysis; }
    public void setAnalysis(Analysis analysis) { this.analysis = analysis; }
}
