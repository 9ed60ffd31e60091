/*
 * Maps a record's summary to an ORMLite row and to the summary part of the Json; startTime is in
 * seconds, and duration and day are derived from recordCount, timeStep, startTime and timezone.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 一次睡眠记录的概要（表 summary），也是上传/下载历史记录中的 summary 部分。
 * timezone 在本地为小时，上传时换算成秒。
 */
@DatabaseTable(tableName = "summary")
public class Summary {
    /** transient: 只存在本地库，不进上传的 Json */
    @DatabaseField(generatedId = true)
    transient int id;
    @DatabaseField(index = true)
    private int memberId;
    @DatabaseField(index = true)
    private int startTime;
    @DatabaseField
    private int originStartTime;
    @DatabaseField
    private int recordCount;
    @DatabaseField
    private int timeStep;
    /**
     * Hours, possibly fractional such as 5.5; getDay multiplies it by 3600.
     */
    @DatabaseField
    private float timezone;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private int source;
    @DatabaseField
    private String arithmeticVer;
    @DatabaseField
    private String plat;
    @DatabaseField
    private int score;
    @DatabaseField
    private int stopMode;

    public int getMemberId() { return memberId; }
    public void setMemberId(int memberId) { this.memberId = memberId; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public void setOriginStartTime(int originStartTime) { this.originStartTime = originStartTime; }
    public int getRecordCount() { return recordCount; }
    public void setRecordCount(int recordCount) { this.recordCount = recordCount; }
    public int getTimeStep() { return timeStep; }
    public void setTimeStep(int timeStep) { this.timeStep = timeStep; }
    public float getTimezone() { return timezone; }
    public void setTimezone(float timezone) { this.timezone = timezone; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setSource(int source) { this.source = source; }
    public void setArithmeticVer(String arithmeticVer) { this.arithmeticVer = arithmeticVer; }
    public void setPlat(String plat) { this.plat = plat; }
    public void setScore(int score) { this.score = score; }
    public void setStopMode(int stopMode) { this.stopMode = stopMode; }

    /** 记录时长（秒） */
    public int getDuration() {
        // Example: 480 records with a timeStep of 60 give 28800 seconds, eight hours.
        return recordCount * timeStep;
    }

    /** 记录所属的日（当地时间，6 点前算前一天，与报告日期一致） */
    public byte getDay() {
        // The calendar is set to GMT because the local offset is added by hand from timezone, and
        // 21600 seconds are taken off so that the small hours count toward the day before.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Example: startTime at 18:00 GMT on the 10th with timezone 8 is 02:00 local on the 11th;
        // minus six hours gives 20:00 on the 10th, so 10 is returned.
        c.setTimeInMillis((startTime - 21600 + (long) (timezone * 3600)) * 1000L);
        return (byte) c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String toString() {
        return "Summary{memberId=" + memberId + ", startTime=" + startTime + ", recordCount=" + recordCount
                + ", timeStep=" + timeStep + ", timezone=" + timezone + ", source=" + source + ", score=" + score + "}";
    }
}
