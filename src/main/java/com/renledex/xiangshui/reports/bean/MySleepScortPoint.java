/*
 * A plain holder of three int values, each with a getter and setter. Nothing checks their range,
 * and a value never set reads as 0.
 */
package com.renledex.xiangshui.reports.bean;

/**
 * 睡眠评分中另外几项扣分：深睡偏少、体动偏多、睡眠效率偏低。
 */
public class MySleepScortPoint {
    private int benignSleepLow;
    private int bodyMoveLevel;
    private int sleepaceEfficientLow;

    public int getBenignSleepLow() { return benignSleepLow; }
    public void setBenignSleepLow(int benignSleepLow) { this.benignSleepLow = benignSleepLow; }
    public int getBodyMoveLevel() { return bodyMoveLevel; }
    public void setBodyMoveLevel(int bodyMoveLevel) { this.bodyMoveLevel = bodyMoveLevel; }
    public int getSleepaceEfficientLow() { return sleepaceEfficientLow; }
    public void setSleepaceEfficientLow(int sleepaceEfficientLow) { this.sleepaceEfficientLow = sleepaceEfficientLow; }
}
