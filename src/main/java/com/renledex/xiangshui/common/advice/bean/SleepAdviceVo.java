/*
 * Plain data holder filled through setters. Each section pairs a text or list with its own
 * heading: factor with factorTitle, what with whatTitle, advices with advicesTitle and risks with
 * risksTitle. Only title, factor, what, advices and risks have getters.
 */
package com.renledex.xiangshui.common.advice.bean;

import java.util.List;

/**
 * 一项睡眠建议（影响因素、意义、建议与危害），由 AdviceComment 从建议数据解析。
 */
public class SleepAdviceVo {
    private String name;
    private String title;
    private String factor;
    private String factorTitle;
    private String what;
    private String whatTitle;
    /**
     * Holds several sentences; it is null until set, and the getter returns the list it was given.
     */
    private List<String> advices;
    private String advicesTitle;
    private List<String> risks;
    private String risksTitle;
    private String iconUrl;

    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFactor() { return factor; }
    public void setFactor(String factor) { this.factor = factor; }
    public void setFactorTitle(String factorTitle) { this.factorTitle = factorTitle; }
    public String getWhat() { return what; }
    public void setWhat(String what) { this.what = what; }
    public void setWhatTitle(String whatTitle) { this.whatTitle = whatTitle; }
    public List<String> getAdvices() { return advices; }
    public void setAdvices(List<String> advices) { this.advices = advices; }
    public void setAdvicesTitle(String advicesTitle) { this.advicesTitle = advicesTitle; }
    public List<String> getRisks() { return risks; }
    public void setRisks(List<String> risks) { this.risks = risks; }
    public void setRisksTitle(String risksTitle) { this.risksTitle = risksTitle; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
}
