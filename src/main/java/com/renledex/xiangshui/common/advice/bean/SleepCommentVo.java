/*
 * Plain holder whose sentence lists are set from outside; the caller picks the list that matches
 * its score level. Only name and risks lack getters.
 */
package com.renledex.xiangshui.common.advice.bean;

import java.util.List;

/**
 * 一类总体评语，按睡眠得分等级（极好/好/一般/差）各有若干句。
 */
public class SleepCommentVo {
    private String name;
    /**
     * Lists are kept exactly as given, so a level that was never set reads as null.
     */
    private List<String> wonderful;
    private List<String> good;
    private List<String> normal;
    private List<String> poor;
    private List<String> risks;

    public void setName(String name) { this.name = name; }
    public List<String> getWonderful() { return wonderful; }
    public void setWonderful(List<String> wonderful) { this.wonderful = wonderful; }
    public List<String> getGood() { return good; }
    public void setGood(List<String> good) { this.good = good; }
    public List<String> getNormal() { return normal; }
    public void setNormal(List<String> normal) { this.normal = normal; }
    public List<String> getPoor() { return poor; }
    public void setPoor(List<String> poor) { this.poor = poor; }
    public void setRisks(List<String> risks) { this.risks = risks; }
}
