/*
 * ORMLite entity: each instance is one row of the analysis table. Scalar results are int columns.
 * The series use three storage forms: sleepState is raw bytes, sleepCurveArray and sleepEventArray
 * are Java-serialized blobs, and the motion series and advice are long text. Only some fields have
 * getters; the rest are only written through setters in this class.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renledex.xiangshui.utils.JsonParser;

/**
 * 一次睡眠记录的分析结果（表 analysis），也是上传/下载历史记录中的 analysis 部分。
 * 时长单位为分钟；体动数组以逗号分隔的字符串保存。
 */
@DatabaseTable(tableName = "analysis")
public class Analysis {
    /**
     * ORMLite assigns the id on insert; transient keeps it out of the object's Java serialization.
     */
    @DatabaseField(generatedId = true)
    transient int id;
    /**
     * memberId and startTime carry indexes, so lookups by member or by start time avoid a full
     * scan. Neither is unique, so the table does not reject duplicates.
     */
    @DatabaseField(index = true)
    private int memberId;
    @DatabaseField(index = true)
    private int startTime;
    /**
     * year, month and week are stored next to startTime, but nothing here derives them from it;
     * their setters must be called to keep them consistent.
     */
    @DatabaseField
    private int year;
    @DatabaseField
    private int month;
    @DatabaseField
    private int week;
    /**
     * Stored as text, so the version string is kept exactly as given.
     */
    @DatabaseField
    private String analyVersion;
    @DatabaseField
    private int scale;
    /**
     * Every int column defaults to 0, so an unset value cannot be told apart from a real zero in
     * the table.
     */
    @DatabaseField
    private int duration;
    @DatabaseField
    private int asleepTime;
    @DatabaseField
    private int sleepEfficient;
    @DatabaseField
    private int deepSleepDuration;
    @DatabaseField
    private int lightSleepDuration;
    @DatabaseField
    private int remSleepDuration;
    @DatabaseField
    private int wake;
    @DatabaseField
    private int wakeTimes;
    @DatabaseField
    private int mdDeepSleepPerc;
    @DatabaseField
    private int mdLightSleepPerc;
    @DatabaseField
    private int mdRemSleepPerc;
    @DatabaseField
    private int mdWakeSleepPerc;
    @DatabaseField
    private int mdWakeUpTime;
    @DatabaseField
    private int avgBreathRate;
    @DatabaseField
    private int maxBreathRate;
    @DatabaseField
    private int minBreathRate;
    @DatabaseField
    private int avgHeartRate;
    @DatabaseField
    private int maxHeartRate;
    @DatabaseField
    private int minHeartRate;
    @DatabaseField
    private int apneaCount;
    @DatabaseField
    private int apneaDuration;
    @DatabaseField
    private int heartbeatPauseCount;
    @DatabaseField
    private int heartbeatPauseDuration;
    @DatabaseField
    private int bradycardiaDuration;
    @DatabaseField
    private int tachycardiaDuration;
    @DatabaseField
    private int bradypneaDuration;
    @DatabaseField
    private int tachypneaDuration;
    @DatabaseField
    private int bodyMoveCount;
    @DatabaseField
    private int bodyMoveLevel;
    @DatabaseField
    private int turningOverCount;
    @DatabaseField
    private int outOfBedCount;
    @DatabaseField
    private int outOfBedDuration;
    /**
     * BYTE_ARRAY stores the array as a blob; ORMLite does not persist a byte[] field without this
     * type.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] sleepState;
    /**
     * SERIALIZABLE writes the array with Java serialization, so only Java code can read the column
     * back; arrays meet the Serializable requirement of this type.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private float[] sleepCurveArray;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private int[] sleepEventArray;
    /**
     * LONG_STRING maps to a text column without the default string width, which fits long joined
     * series.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String motionDensityArray;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String motionIntensityArray;
    /** 评语与扣分项（AnalysisServer 生成的 Json） */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String advice;

    public int getMemberId() { return memberId; }
    public void setMemberId(int memberId) { this.memberId = memberId; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public void setMonth(int month) { this.month = month; }
    public void setWeek(int week) { this.week = week; }
    public void setAnalyVersion(String analyVersion) { this.analyVersion = analyVersion; }
    public int getScale() { return scale; }
    public void setScale(int scale) { this.scale = scale; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setAsleepTime(int asleepTime) { this.asleepTime = asleepTime; }
    public void setSleepEfficient(int sleepEfficient) { this.sleepEfficient = sleepEfficient; }
    public void setDeepSleepDuration(int v) { deepSleepDuration = v; }
    public void setLightSleepDuration(int v) { lightSleepDuration = v; }
    public void setRemSleepDuration(int v) { remSleepDuration = v; }
    public void setWake(int wake) { this.wake = wake; }
    public int getWakeTimes() { return wakeTimes; }
    public void setWakeTimes(int wakeTimes) { this.wakeTimes = wakeTimes; }
    public void setMdDeepSleepPerc(int v) { mdDeepSleepPerc = v; }
    public void setMdLightSleepPerc(int v) { mdLightSleepPerc = v; }
    public void setMdRemSleepPerc(int v) { mdRemSleepPerc = v; }
    public void setMdWakeSleepPerc(int v) { mdWakeSleepPerc = v; }
    public void setMdWakeUpTime(int v) { mdWakeUpTime = v; }
    public void setAvgBreathRate(int v) { avgBreathRate = v; }
    public void setMaxBreathRate(int v) { maxBreathRate = v; }
    public void setMinBreathRate(int v) { minBreathRate = v; }
    public void setAvgHeartRate(int v) { avgHeartRate = v; }
    public void setMaxHeartRate(int v) { maxHeartRate = v; }
    public void setMinHeartRate(int v) { minHeartRate = v; }
    public void setApneaCount(int v) { apneaCount = v; }
    public void setApneaDuration(int v) { apneaDuration = v; }
    public void setHeartbeatPauseCount(int v) { heartbeatPauseCount = v; }
    public void setHeartbeatPauseDuration(int v) { heartbeatPauseDuration = v; }
    public void setBradycardiaDuration(int v) { bradycardiaDuration = v; }
    public void setTachycardiaDuration(int v) { tachycardiaDuration = v; }
    public void setBradypneaDuration(int v) { bradypneaDuration = v; }
    public void setTachypneaDuration(int v) { tachypneaDuration = v; }
    public void setBodyMoveCount(int v) { bodyMoveCount = v; }
    public void setBodyMoveLevel(int v) { bodyMoveLevel = v; }
    public void setTurningOverCount(int v) { turningOverCount = v; }
    public void setOutOfBedCount(int v) { outOfBedCount = v; }
    public void setOutOfBedDuration(int v) { outOfBedDuration = v; }
    public byte[] getSleepState() { return sleepState; }
    public void setSleepState(byte[] sleepState) { this.sleepState = sleepState; }
    public float[] getSleepCurveArray() { return sleepCurveArray; }
    public void setSleepCurveArray(float[] v) { sleepCurveArray = v; }
    public int[] getSleepEventArray() { return sleepEventArray; }
    public void setSleepEventArray(int[] v) { sleepEventArray = v; }
    /**
     * JsonParser turns the int[] into text before it is stored, so the field holds the converted
     * string rather than the array, and this class has no getter that converts it back.
     */
    public void setMotionIntensityArray(int[] v) { motionIntensityArray = JsonParser.replaceArrayWithString(v); }
    public void setAdvice(String advice) { this.advice = advice; }
}
