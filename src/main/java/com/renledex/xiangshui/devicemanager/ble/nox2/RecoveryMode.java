/*
 * Pairs each recovery choice with the single byte value sent for it.
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

public enum RecoveryMode {
    ALL((byte) 0x00),
    EXCEPT_WIFI((byte) 0x01);

    public byte value;
    RecoveryMode(byte value) {
        this.value = value;
    }
}
