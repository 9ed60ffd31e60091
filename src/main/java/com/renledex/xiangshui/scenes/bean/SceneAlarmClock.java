/*
 * Holds one alarm of a scene and turns it into the forms the rest of the app needs: the 22-byte
 * record of a device's alarm list, today's start time as a Calendar, and the repeat days as flags
 * or as text. Alarms with no repeat day keep their next ring time in SharedPreferences under the
 * seqid. saveOnceAlarmTime writes that time, isValidForOnceAlarm compares it with now, and
 * clearOnceAlarmTodayTag removes it. SceneUtils.setClocks fills these objects from server JSON and
 * adds a phone alarm made by initPhoneDefaultAlarm. equals decides whether that phone alarm is
 * already in the list.
 */
package com.renledex.xiangshui.scenes.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.Music;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * An alarm of a scene on one device (fields named as the server's and the local store's JSON).
 * weekday: bit i = day i of the week, Monday = bit 0; 0 = once.
 */
public class SceneAlarmClock implements Serializable {
    /**
     * The server's id. It is the SharedPreferences key of a once alarm, and fillBuffer sends only
     * its low 32 bits.
     */
    public long seqid;
    public int sceneId;
    public int userId;
    public String deviceId;
    public short deviceType;
    /**
     * Starts at 1. setClocks copies isOpen into it, and equals compares it.
     */
    public int flag = 1;
    /** 1 = wakes up to smartOffset minutes earlier in light sleep */
    public int smartFlag;
    public int smartOffset;
    public int startHour;
    public int startMinute;
    /**
     * 127 (binary 1111111) sets all seven days. getSelectDay ignores bits above 6 when it tests
     * for every day.
     */
    public int weekday;
    /** snooze rounds and minutes between them */
    public int cycle;
    public int lazy;
    public int volum;
    public int lightIntensity;
    public int oscillatorFlag;
    public int musicType = Music.MusicType.ALARM.value;
    public int musicSeqid;
    /**
     * 1 means switched on. getShowAlarm keeps only alarms with 1, and fillBuffer sends the value
     * as one byte.
     */
    public int isOpen = 1;
    public int musicChannel;
    /**
     * setClocks sets 0 when aromatherapySpeed is CLOSE and 1 for any other speed.
     */
    public byte aromaFlag;
    public INoxManager.AromatherapySpeed aromatherapySpeed = INoxManager.AromatherapySpeed.CLOSE;
    public Music.MusicFrom musicFrom = Music.MusicFrom.LOCAL;
    public Music.MusicFromConfig musicFromConfig;
    /** when the alarm was last started on the device */
    public Date ringDate;
    private Date createDate;
    /**
     * fillBuffer sends it as whole seconds, or as 0 when it is null.
     */
    private Date updateDate;

    /**
     * Keeps the field defaults: flag and isOpen 1, the alarm music type, a local music source and
     * aroma CLOSE.
     */
    public SceneAlarmClock() {
    }

    /**
     * A null src throws NullPointerException in copy.
     */
    public SceneAlarmClock(SceneAlarmClock src) {
        copy(src);
    }

    /**
     * Copies shallowly. The Date objects and musicFromConfig are shared with s, so changing a
     * shared Date through one alarm also changes it in the other.
     */
    public void copy(SceneAlarmClock s) {
        seqid = s.seqid;
        sceneId = s.sceneId;
        userId = s.userId;
        deviceId = s.deviceId;
        deviceType = s.deviceType;
        flag = s.flag;
        smartFlag = s.smartFlag;
        smartOffset = s.smartOffset;
        startHour = s.startHour;
        startMinute = s.startMinute;
        weekday = s.weekday;
        cycle = s.cycle;
        lazy = s.lazy;
        volum = s.volum;
        lightIntensity = s.lightIntensity;
        oscillatorFlag = s.oscillatorFlag;
        musicType = s.musicType;
        musicSeqid = s.musicSeqid;
        isOpen = s.isOpen;
        musicChannel = s.musicChannel;
        aromaFlag = s.aromaFlag;
        aromatherapySpeed = s.aromatherapySpeed;
        musicFrom = s.musicFrom;
        musicFromConfig = s.musicFromConfig;
        ringDate = s.ringDate;
        createDate = s.createDate;
        updateDate = s.updateDate;
    }

    /** the phone's alarm when none is stored: 7:00 every day */
    public void initPhoneDefaultAlarm() {
        // -1 is the phone's device type and 100 is the sleep scene's id, the same as
        // SceneSleep.SCENE_ID. Weekday 127 sets all seven day bits.
        deviceType = -1;
        sceneId = 100;
        startHour = 7;
        startMinute = 0;
        weekday = 127;
        volum = 10;
        lazy = 5;
        cycle = 3;
        isOpen = 1;
        // One Date object is shared by both fields.
        createDate = updateDate = new Date();
    }

    /** the closed placeholder alarm a device gets with the first real one */
    public void initNullAlarm() {
        // seqid 0, flag 0, isOpen 0 and no repeat day make a switched-off once alarm. Every other
        // field keeps what it had.
        seqid = 0;
        flag = 0;
        isOpen = 0;
        weekday = 0;
        createDate = updateDate = new Date();
    }

    /**
     * The 22-byte record of the device's alarm list: int seqid | isOpen | smartFlag | smartOffset |
     * hour | minute | weekday | cycle | lazy | volume | light | oscillator | musicType |
     * short musicSeqid | int update time (s).
     */
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        // The buffer needs 22 bytes remaining or it throws BufferOverflowException. Its byte
        // order, big-endian unless changed, decides how the int and short are laid out.
        buffer.putInt((int) seqid);
        // Each byte cast keeps the low 8 bits, so 200 is sent as 0xC8 and 300 as 0x2C.
        buffer.put((byte) isOpen).put((byte) smartFlag).put((byte) smartOffset).put((byte) startHour).put((byte) startMinute)
                .put((byte) weekday).put((byte) cycle).put((byte) lazy).put((byte) volum).put((byte) lightIntensity)
                .put((byte) oscillatorFlag).put((byte) musicType);
        buffer.putShort((short) musicSeqid);
        // Milliseconds divided by 1000 give seconds since 1970, cut to an int.
        buffer.putInt(updateDate == null ? 0 : (int) (updateDate.getTime() / 1000));
        // The same buffer comes back with its position moved 22 bytes, so records can be written
        // one after another.
        return buffer;
    }

    /** today at the alarm's hour and minute */
    public Calendar getStartCalendar() {
        // Uses the default time zone and today's date, so the result may already be in the past.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * True only for weekday 0. Such alarms use the time stored under their seqid.
     */
    public boolean isOnceAlarm() {
        return weekday == 0;
    }

    /** remembers when a once alarm rings next (key: its seqid) */
    public void saveOnceAlarmTime(SharedPreferences sp) {
        if (!isOnceAlarm()) return;
        Calendar c = getStartCalendar();
        // At 08:00, an alarm at 07:30 gives today's 07:30, which is not after now, so one day is
        // added and tomorrow's 07:30 is stored. A time equal to now also moves to tomorrow.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        // commit writes synchronously. The key is the seqid as decimal text, so alarms with the
        // same seqid share one entry.
        sp.edit().putLong("" + seqid, c.getTimeInMillis()).commit();
    }

    /** whether the once alarm is still to ring */
    public boolean isValidForOnceAlarm(SharedPreferences sp) {
        // A missing key reads as 0, which is never after now, so an alarm that was never saved
        // counts as not to ring.
        return sp.getLong("" + seqid, 0) > System.currentTimeMillis();
    }

    public void clearOnceAlarmTodayTag(SharedPreferences sp) {
        sp.edit().remove("" + seqid).commit();
    }

    /** the days as flags, index 0 = Monday */
    public int[] getWeekRepeat() {
        int[] days = new int[7];
        // Example: weekday 5 (binary 101) gives [1,0,1,0,0,0,0], which is Monday and Wednesday.
        for (int i = 0; i < 7; i++) days[i] = (weekday >> i) & 1;
        return days;
    }

    /** the weekday value of seven 0/1 day flags, index 0 = Monday */
    public int getWeekday(byte[] days) {
        // Needs at least seven entries. Any value other than 1 counts as off, and the alarm's own
        // fields are neither read nor changed. Example: {1,0,0,0,0,1,1} gives 1 + 32 + 64 = 97.
        int w = 0;
        for (int i = 0; i < 7; i++) if (days[i] == 1) w |= 1 << i;
        return w;
    }

    /** the repeat days as text */
    public String getSelectDay(Context context) {
        // 0 gives the once text. Otherwise, all of the low seven bits set gives the every-day
        // text.
        if (weekday == 0) return context.getString(R.string.alarm_once);
        if ((weekday & 127) == 127) return context.getString(R.string.evertyday);
        // The names are indexed like the bits, Monday first. Weekday 65 (bits 0 and 6) gives the
        // Monday and Sunday names joined by one space, and bits above 6 add nothing.
        int[] names = {R.string.mon_1, R.string.tue_1, R.string.wed_1, R.string.thu_1, R.string.fri_1, R.string.sat_1, R.string.sun_1};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (((weekday >> i) & 1) == 1) sb.append(sb.length() > 0 ? " " : "").append(context.getString(names[i]));
        }
        return sb.toString();
    }

    public long getSeqid() { return seqid; }

    public void setSceneId(int sceneId) { this.sceneId = sceneId; }

    public void setUserId(int userId) { this.userId = userId; }

    public String getDeviceId() { return deviceId; }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public short getDeviceType() { return deviceType; }

    public void setDeviceType(short deviceType) { this.deviceType = deviceType; }

    public int getHour() { return startHour; }

    public void setHour(int hour) { startHour = hour; }

    public int getMinute() { return startMinute; }

    public void setMinute(int minute) { startMinute = minute; }

    public int getWeekday() { return weekday; }

    public void setWeekday(int weekday) { this.weekday = weekday; }

    public int getCycle() { return cycle; }

    public void setCycle(int cycle) { this.cycle = cycle; }

    public int getLazy() { return lazy; }

    public void setLazy(int lazy) { this.lazy = lazy; }

    public int getVolum() { return volum; }

    public void setVolum(int volum) { this.volum = volum; }

    public int getLightIntensity() { return lightIntensity; }

    public void setLightIntensity(int lightIntensity) { this.lightIntensity = lightIntensity; }

    public int getOscillatorFlag() { return oscillatorFlag; }

    public int getMusicSeqid() { return musicSeqid; }

    public void setMusicSeqid(int musicSeqid) { this.musicSeqid = musicSeqid; }

    public int getIsOpen() { return isOpen; }

    public void setIsOpen(int isOpen) { this.isOpen = isOpen; }

    public int getSmartFlag() { return smartFlag; }

    public void setSmartFlag(int smartFlag) { this.smartFlag = smartFlag; }

    public int getSmartOffset() { return smartOffset; }

    public void setSmartOffset(int smartOffset) { this.smartOffset = smartOffset; }

    public void setAromatherapySpeed(INoxManager.AromatherapySpeed speed) { aromatherapySpeed = speed; }

    public Date getUpdateDate() { return updateDate; }

    public void setUpdateDate(Date date) { updateDate = date; }

    public void setCreateDate(Date date) { createDate = date; }

    /** same alarm with the same settings */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SceneAlarmClock)) return false;
        SceneAlarmClock c = (SceneAlarmClock) o;
        // Compares the seqid, the device type and the ringing settings. sceneId, userId, deviceId,
        // musicType, musicChannel, musicFrom, musicFromConfig and the dates are left out, so
        // alarms that differ only in those are equal. SceneUtils.setClocks relies on this through
        // List.contains.
        return seqid == c.seqid && deviceType == c.deviceType && flag == c.flag && smartFlag == c.smartFlag
                && smartOffset == c.smartOffset && startHour == c.startHour && startMinute == c.startMinute
                && weekday == c.weekday && cycle == c.cycle && lazy == c.lazy && volum == c.volum
                && lightIntensity == c.lightIntensity && oscillatorFlag == c.oscillatorFlag && musicSeqid == c.musicSeqid
                && isOpen == c.isOpen && aromaFlag == c.aromaFlag && aromatherapySpeed == c.aromatherapySpeed;
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals compares, so equal alarms hash alike. Example: seqid 2 at
        // 7:30 gives 62 + 420 + 30 = 512.
        return (int) seqid * 31 + startHour * 60 + startMinute;
    }

    @Override
    public String toString() {
        // Minutes are not zero-padded, so 07:05 prints as 7:5.
        return "SceneAlarmClock{seqid=" + seqid + ", deviceType=" + deviceType + ", " + startHour + ":" + startMinute
                + ", weekday=" + weekday + ", open=" + isOpen + ", smart=" + smartFlag + "/" + smartOffset + ", music=" + musicSeqid + '}';
    }
}
