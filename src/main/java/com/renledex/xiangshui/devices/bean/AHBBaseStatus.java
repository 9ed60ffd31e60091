/*
 * Wraps one status frame and reads lamp, timer and intensity from fixed byte positions. The array
 * is cloned on construction, so later changes to the caller's buffer do not affect it.
 */
package com.renledex.xiangshui.devices.bean;

/**
 * Status frame of the AHB bed base (16 bytes): ED FE 16 | head position (int, little-endian) |
 * foot position (int, little-endian) | massage intensity LEDs (bits 0-2) | timer step 0-3 |
 * flags (bit 0 lamp on) | 2 reserved bytes.
 */
public class AHBBaseStatus {
    private final byte[] rawData;

    public AHBBaseStatus(byte[] data) {
        rawData = data.clone();
    }

    public byte[] getRawData() {
        // Returns the held array itself, not a copy, so a change made through it shows in the
        // getters.
        return rawData;
    }

    public boolean getLightOnOff() {
        return (rawData[13] & 0x01) != 0;
    }

    /** 0 off, 1-3 the 10/20/30 minute steps */
    public int getTimer() {
        // Only the two low bits count. For example, byte 0x06 gives 2.
        return rawData[12] & 0x03;
    }

    /** Massage intensity as 0 (off) to 3, the number of intensity LEDs lit. */
    public int getIntensityLightNormalised() {
        // Counts lit bits, not their position. For example, 0x05 has bits 0 and 2 set and gives 2;
        // higher bits are masked off.
        return Integer.bitCount(rawData[11] & 0x07);
    }

    @Override
    public String toString() {
        return "light:" + getLightOnOff() + ",timer:" + getTimer() + ",intensity:" + getIntensityLightNormalised();
    }
}
