/*
 * Carries one day of the week report in the home feed. The weekday, month, day and date stay as
 * the server's strings, while the record count and the day's score are ints. Getters and setters
 * pass the values through unchanged.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

/**
 * 周报告里的一天 (首页信息流 type 2): 星期几 "1".."7"、月、日、日期串、记录数和当天评分。
 */
public class WeekReportBean extends BaseBean {
    /**
     * A string, so it must be parsed before it is compared with a number.
     */
    private String weekDay;
    private String month;
    private String day;
    private String date;
    private int recordCount;
    private int scale;

    public String getWeekDay() {
        return weekDay;
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
