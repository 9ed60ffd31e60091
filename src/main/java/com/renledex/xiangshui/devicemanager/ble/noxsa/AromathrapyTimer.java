/*
 * Holds one timer entry: an enable flag, start hour and minute, a week byte, a duration in
 * minutes, a speed and a sequence id. fillbuffer serializes every field, while equals, hashCode,
 * copy and the copy constructor use every field except seqId, so two entries that differ only in
 * id count as equal.
 */
package com.renledex.xiangshui.devicemanager.ble.noxsa;

import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.devicemanager.interfs.INoxManager;

import java.nio.ByteBuffer;

public class AromathrapyTimer extends BaseBean {
    public byte enable;
    public byte startHour;
    public byte startMin;
    public byte week;
    public short countMin;
    public INoxManager.AromatherapySpeed aromatherapySpeed;
    public long seqId;

    public AromathrapyTimer() {}

    @Override
    public String toString() {
        return "AromathrapyTimer{" +
                "enable=" + enable +
                ", startHour=" + startHour +
                ", startMin=" + startMin +
                ", week=" + week +
                ", countMin=" + countMin +
                ", aromatherapySpeed=" + aromatherapySpeed +
                ", seqId=" + seqId +
                '}';
    }

    /**
     * A null source yields the defaults; seqId is not copied and stays 0.
     */
    public AromathrapyTimer(AromathrapyTimer source) {
        if (source != null) {
            this.enable = source.enable;
            this.startHour = source.startHour;
            this.startMin = source.startMin;
            this.week = source.week;
            this.countMin = source.countMin;
            this.aromatherapySpeed = source.aromatherapySpeed;
        } else {
            initToDefault();
        }
    }

    public void initToDefault() {
        enable = 1;
        startHour = 21;
        startMin = 0;
        // 127 sets the low seven bits of week.
        week = 127;
        countMin = 90;
        aromatherapySpeed = INoxManager.AromatherapySpeed.COMMON;
    }

    /**
     * Writes 15 bytes in the buffer's own byte order: 8 for seqId, four single bytes, 2 for
     * countMin and 1 for speed; a null aromatherapySpeed throws NullPointerException.
     */
    public void fillbuffer(ByteBuffer buffer) {
        buffer.putLong(this.seqId);
        buffer.put(this.enable);
        buffer.put(this.startHour);
        buffer.put(this.startMin);
        buffer.put(this.week);
        buffer.putShort(this.countMin);
        buffer.put(this.aromatherapySpeed.value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass())
            return false;
        AromathrapyTimer o = (AromathrapyTimer) other;

        if (enable != o.enable) return false;
        if (startHour != o.startHour) return false;
        if (startMin != o.startMin) return false;
        if (week != o.week) return false;
        if (countMin != o.countMin) return false;
        return aromatherapySpeed == o.aromatherapySpeed;
    }

    /**
     * source must not be null, and this timer keeps its own seqId.
     */
    public void copy(AromathrapyTimer source) {
        this.enable = source.enable;
        this.startHour = source.startHour;
        this.startMin = source.startMin;
        this.week = source.week;
        this.countMin = source.countMin;
        this.aromatherapySpeed = source.aromatherapySpeed;
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal timers hash alike.
        int result = (int) enable;
        result = 31 * result + (int) startHour;
        result = 31 * result + (int) startMin;
        result = 31 * result + (int) week;
        result = 31 * result + (int) countMin;
        result = 31 * result + (aromatherapySpeed != null ? aromatherapySpeed.hashCode() : 0);
        return result;
    }

}
