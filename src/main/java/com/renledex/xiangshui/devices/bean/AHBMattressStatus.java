/*
 * Parses one status line of the AHB mattress into left and right pressure and a state bit mask,
 * and keeps the raw line for getRawData and toString. Calling parseData again refills the same
 * object.
 */
package com.renledex.xiangshui.devices.bean;

import com.renledex.xiangshui.devicemanager.ble.ahb.AHBMattressPacket;

/**
 * Status line of the AHB air mattress, "EX" + 12 digits + 4 hex: left pressure, right pressure,
 * left and right memory pressure (3 digits each), then state bits in the order of
 * AHBMattressManager.MattressState (bit 0 LEFT_ACTIVE ... bit 7 INFLATING).
 */
public class AHBMattressStatus {
    private String rawData;
    private int leftPressure, rightPressure, state;

    public AHBMattressStatus(String data) {
        parseData(data);
    }

    /**
     * Reads fixed columns, so for "EX045050040040000A" it gives left 45 (chars 2-5), right 50
     * (chars 5-8) and state 0x000A (chars 14-18, hex). A line shorter than 18 chars throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public void parseData(String data) {
        rawData = data;
        leftPressure = Integer.parseInt(data.substring(2, 5));
        rightPressure = Integer.parseInt(data.substring(5, 8));
        state = Integer.parseInt(data.substring(14, 18), 16);
    }

    public String getRawData() {
        return rawData;
    }

    public int getPressure(AHBMattressPacket.Side side) {
        return side == AHBMattressPacket.Side.LEFT ? leftPressure : rightPressure;
    }

    /** True while the mattress adapts itself (state bit SELFADAPTING). */
    public boolean isAdjusting() {
        // With state 0x000A (binary 1010), bit 3 is set, so this returns true.
        return (state & (1 << 3)) != 0;
    }

    @Override
    public String toString() {
        return rawData;
    }
}
