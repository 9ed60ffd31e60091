/*
 * Holds one report's values in mutable fields, each with a plain getter and setter pair. No method
 * computes, checks or converts anything, so every value read back is exactly the value last
 * stored. Numeric values are primitive ints that start at 0, while strings and lists start as null
 * until they are set. List fields are stored and returned by reference, so a caller that mutates a
 * returned list also changes what the bean holds. Advice entries use a nested static class of two
 * strings and sit in a typed list, unlike the other lists, which are wildcard-typed.
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.BaseBean;

import java.util.List;

/**
 * Every field is private and reached only through its accessor pair, so adding a value means
 * adding the field plus both methods. No constructor is declared, so the implicit no-argument
 * constructor leaves every field at its Java default.
 */
public class DayReportBean extends BaseBean {
    /**
     * The int fields are primitives, so an unset value reads as 0 and cannot be told apart from a
     * real 0. Changing one to Integer would allow null to mean absent, but every caller reading it
     * as int would then risk an unboxing NullPointerException.
     */
    private int apneaCount;
    private int apneaDuration;
    private int asleepTime;
    private int avgBreathRate;
    private int avgHeartRate;
    private int bodyMoveCount;
    private int bodyMoveLevel;
    private int bradycardiaDuration;
    private int bradypneaDuration;
    /**
     * Kept as raw text, with no parsing or format check here. A caller that needs it as a date
     * must parse it and handle a null value.
     */
    private String createDate;
    private int deepSleepDuration;
    private int duration;
    private int flaginvalid;
    private int heartbeatPauseCount;
    private int heartbeatPauseDuration;
    private int lightSleepDuration;
    private int maxBreathRate;
    private int maxHeartRate;
    /**
     * These percentage-style ints are independent fields, and nothing here ties them together or
     * keeps them in a range. A consumer must not assume they add up to any total.
     */
    private int mdDeepSleepPerc;
    private int mdLightSleepPerc;
    private int mdRemSleepPerc;
    private int mdWakeSleepPerc;
    private int mdWakeUpTime;
    private int minBreathRate;
    private int minHeartRate;
    private int outOfBedCount;
    private int outOfBedDuration;
    private String plat;
    private int remSleepDuration;
    private int scale;
    private int sleepEfficient;
    /**
     * Stored as a 32-bit int, with no conversion or check applied.
     */
    private int startTime;
    private int tachycardiaDuration;
    private int tachypneaDuration;
    private int turningOverCount;
    private int userId;
    private int wake;
    private int wakeTimes;
    /**
     * The wildcard type lets these lists hold any element type. Elements read back only as Object,
     * so callers must cast them. Nothing except null can be added through this reference.
     */
    private List<?> motionDensityArray;
    private List<?> motionIntensityArray;
    private List<?> sleepCurveArray;
    private List<?> sleepEventArray;
    /**
     * Also wildcard-typed, so it carries the same read-as-Object rule as the lists above.
     */
    private List<?> sleepState;
    private String comment;
    private int commentIndex;
    /**
     * Unlike the lists above, this one is typed, so its elements come back as AdvicesBean with no
     * cast.
     */
    private List<AdvicesBean> advices;

    public int getApneaCount() {
        return apneaCount;
    }

    /**
     * Setters store the argument as given. Negative or out-of-range numbers are accepted without
     * complaint.
     */
    public void setApneaCount(int apneaCount) {
        this.apneaCount = apneaCount;
    }

    public int getApneaDuration() {
        return apneaDuration;
    }

    public void setApneaDuration(int apneaDuration) {
        this.apneaDuration = apneaDuration;
    }

    public int getAsleepTime() {
        return asleepTime;
    }

    public void setAsleepTime(int asleepTime) {
        this.asleepTime = asleepTime;
    }

    public int getAvgBreathRate() {
        return avgBreathRate;
    }

    public void setAvgBreathRate(int avgBreathRate) {
        this.avgBreathRate = avgBreathRate;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getBodyMoveCount() {
        return bodyMoveCount;
    }

    public void setBodyMoveCount(int bodyMoveCount) {
        this.bodyMoveCount = bodyMoveCount;
    }

    public int getBodyMoveLevel() {
        return bodyMoveLevel;
    }

    public void setBodyMoveLevel(int bodyMoveLevel) {
        this.bodyMoveLevel = bodyMoveLevel;
    }

    public int getBradycardiaDuration() {
        return bradycardiaDuration;
    }

    public void setBradycardiaDuration(int bradycardiaDuration) {
        this.bradycardiaDuration = bradycardiaDuration;
    }

    public int getBradypneaDuration() {
        return bradypneaDuration;
    }

    public void setBradypneaDuration(int bradypneaDuration) {
        this.bradypneaDuration = bradypneaDuration;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the raw int rather than a boolean. Callers must compare the number themselves, and
     * an unset field reads as 0.
     */
    public int getFlaginvalid() {
        return flaginvalid;
    }

    public void setFlaginvalid(int flaginvalid) {
        this.flaginvalid = flaginvalid;
    }

    public int getHeartbeatPauseCount() {
        return heartbeatPauseCount;
    }

    public void setHeartbeatPauseCount(int heartbeatPauseCount) {
        this.heartbeatPauseCount = heartbeatPauseCount;
    }

    public int getHeartbeatPauseDuration() {
        return heartbeatPauseDuration;
    }

    public void setHeartbeatPauseDuration(int heartbeatPauseDuration) {
        this.heartbeatPauseDuration = heartbeatPauseDuration;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public int getMaxBreathRate() {
        return maxBreathRate;
    }

    public void setMaxBreathRate(int maxBreathRate) {
        this.maxBreathRate = maxBreathRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public int getMdDeepSleepPerc() {
        return mdDeepSleepPerc;
    }

    public void setMdDeepSleepPerc(int mdDeepSleepPerc) {
        this.mdDeepSleepPerc = mdDeepSleepPerc;
    }

    public int getMdLightSleepPerc() {
        return mdLightSleepPerc;
    }

    public void setMdLightSleepPerc(int mdLightSleepPerc) {
        this.mdLightSleepPerc = mdLightSleepPerc;
    }

    public int getMdRemSleepPerc() {
        return mdRemSleepPerc;
    }

    public void setMdRemSleepPerc(int mdRemSleepPerc) {
        this.mdRemSleepPerc = mdRemSleepPerc;
    }

    public int getMdWakeSleepPerc() {
        return mdWakeSleepPerc;
    }

    public void setMdWakeSleepPerc(int mdWakeSleepPerc) {
        this.mdWakeSleepPerc = mdWakeSleepPerc;
    }

    public int getMdWakeUpTime() {
        return mdWakeUpTime;
    }

    public void setMdWakeUpTime(int mdWakeUpTime) {
        this.mdWakeUpTime = mdWakeUpTime;
    }

    public int getMinBreathRate() {
        return minBreathRate;
    }

    public void setMinBreathRate(int minBreathRate) {
        this.minBreathRate = minBreathRate;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public int getOutOfBedCount() {
        return outOfBedCount;
    }

    public void setOutOfBedCount(int outOfBedCount) {
        this.outOfBedCount = outOfBedCount;
    }

    public int getOutOfBedDuration() {
        return outOfBedDuration;
    }

    public void setOutOfBedDuration(int outOfBedDuration) {
        this.outOfBedDuration = outOfBedDuration;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public int getRemSleepDuration() {
        return remSleepDuration;
    }

    public void setRemSleepDuration(int remSleepDuration) {
        this.remSleepDuration = remSleepDuration;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getSleepEfficient() {
        return sleepEfficient;
    }

    public void setSleepEfficient(int sleepEfficient) {
        this.sleepEfficient = sleepEfficient;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getTachycardiaDuration() {
        return tachycardiaDuration;
    }

    public void setTachycardiaDuration(int tachycardiaDuration) {
        this.tachycardiaDuration = tachycardiaDuration;
    }

    public int getTachypneaDuration() {
        return tachypneaDuration;
    }

    public void setTachypneaDuration(int tachypneaDuration) {
        this.tachypneaDuration = tachypneaDuration;
    }

    public int getTurningOverCount() {
        return turningOverCount;
    }

    public void setTurningOverCount(int turningOverCount) {
        this.turningOverCount = turningOverCount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getWake() {
        return wake;
    }

    public void setWake(int wake) {
        this.wake = wake;
    }

    public int getWakeTimes() {
        return wakeTimes;
    }

    public void setWakeTimes(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    /**
     * Returns the stored list itself, not a copy. Mutating the result changes the bean, and the
     * result is null if no list was ever set.
     */
    public List<?> getMotionDensityArray() {
        return motionDensityArray;
    }

    /**
     * Keeps the caller's reference, so later changes the caller makes to that list show up here.
     * Passing null clears the field.
     */
    public void setMotionDensityArray(List<?> motionDensityArray) {
        this.motionDensityArray = motionDensityArray;
    }

    public List<?> getMotionIntensityArray() {
        return motionIntensityArray;
    }

    public void setMotionIntensityArray(List<?> motionIntensityArray) {
        this.motionIntensityArray = motionIntensityArray;
    }

    public List<?> getSleepCurveArray() {
        return sleepCurveArray;
    }

    public void setSleepCurveArray(List<?> sleepCurveArray) {
        this.sleepCurveArray = sleepCurveArray;
    }

    public List<?> getSleepEventArray() {
        return sleepEventArray;
    }

    public void setSleepEventArray(List<?> sleepEventArray) {
        this.sleepEventArray = sleepEventArray;
    }

    /**
     * Returns the same reference that setSleepState stored, or null if nothing was set.
     */
    public List<?> getSleepState() {
        return sleepState;
    }

    public void setSleepState(List<?> sleepState) {
        this.sleepState = sleepState;
    }

    /**
     * The text and commentIndex are separate fields, and neither setter updates the other. A
     * caller changing one must keep the pair consistent.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCommentIndex() {
        return commentIndex;
    }

    public void setCommentIndex(int commentIndex) {
        this.commentIndex = commentIndex;
    }

    /**
     * Returns the live typed list. The caller may add AdvicesBean entries, and those changes are
     * visible through the bean.
     */
    public List<AdvicesBean> getAdvices() {
        return advices;
    }

    /**
     * Stores the list reference as given, with no copying or null check.
     */
    public void setAdvices(List<AdvicesBean> advices) {
        this.advices = advices;
    }

    /**
     * Static, so instances hold no reference to an enclosing DayReportBean and can be created on
     * their own. Like the outer class, it has only the implicit no-argument constructor, and both
     * fields start as null.
     */
    public static class AdvicesBean {
        /**
         * Held as a String, not a number. Any arithmetic needs the caller to parse it and handle
         * null or non-numeric text.
         */
        private String deductMark;
        private String name;

        public String getDeductMark() {
            return deductMark;
        }

        public void setDeductMark(String deductMark) {
            this.deductMark = deductMark;
        }

        /**
         * Returns the stored name unchanged, which is null until setName is called.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
