/*
 * Builds an 8-byte command frame: three fixed header bytes, a 4-byte command word written low byte
 * first, and a closing checksum byte, all in the inherited buffer field. A caller creates the
 * packet and calls fillPacket once with one of the PacketMsgType values, after which the buffer
 * holds the whole frame; the DataPacket overrides here take no part in it.
 */
package com.renledex.xiangshui.devicemanager.ble.ahb;

import com.renledex.xiangshui.devicemanager.ble.DataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AHBBasePacket extends DataPacket {
    /**
     * Eight bytes is exactly what fillPacket writes: 3 header bytes, 4 command bytes and 1
     * checksum byte.
     */
    public AHBBasePacket() {
        buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    public AHBBasePacket(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    @Override
    public boolean check(ByteBuffer buffer) {
        return false;
    }

    @Override
    public boolean parse(ByteBuffer buffer) {
        return false;
    }

    @Override
    public ByteBuffer fillBuffer(ByteBuffer buffer) {
        return null;
    }

    @Override
    public ByteBuffer parseBuffer(ByteBuffer buffer) {
        return null;
    }

    /**
     * Must run once on a fresh buffer at position 0; a second call, or a capacity below 8,
     * overflows the buffer. The checksum goes at position 7, which is the array's last slot only
     * with the default capacity.
     */
    public void fillPacket(int type) {
        buffer.put((byte) 0xE5);
        buffer.put((byte) 0xfe);
        buffer.put((byte) 0x16);

        // command word, little-endian
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (type & 0xff);
        bytes[1] = (byte) ((type >> 8) & 0xff);
        bytes[2] = (byte) ((type >> 16) & 0xff);
        bytes[3] = (byte) ((type >> 24) & 0xff);
        buffer.put(bytes);
        byte[] msg = buffer.array();

        // checksum over every byte except the last one
        int sum = 0;
        for (int i = 0; i < msg.length - 1; ++i) {
            sum += msg[i];
        }
        // Only the low byte of the sum is kept and inverted, so Java's signed bytes don't change
        // it: for MSG_HEAD_POSITION_UP the bytes E5 FE 16 01 00 00 00 sum to 0x1FA, and 0xFA
        // inverts to 0x05.
        buffer.put((byte) (~sum & 0xFF));
    }

    @Override
    public boolean fill(byte head, byte type) {
        return false;
    }

    public static class PacketMsgType {
        // 命令字define
        public static final int MSG_MOTOR_STOP= 0x00;
        public static final int MSG_HEAD_POSITION_UP=0x01;
        public static final int MSG_HEAD_POSITION_DOWN=0x02;
        public static final int MSG_FOOT_POSITION_UP=0x04;
        public static final int MSG_FOOT_POSITION_DOWN=0X08;
        public static final int MSG_FOOT_MASSAGE_INCREASE=0x400;
        public static final int MSG_HEAD_MASSAGE_INCREASE=0x800;
        public static final int MSG_FOOT_MASSAGE_DECREASE=(0x10<<20);
        public static final int MSG_HEAD_MASSAGE_DECREASE=(0x08<<20);
        public static final int MSG_PRESET_ZEROG=0x1000;
        public static final int MSG_PRESET_LOUNGE=0x02000;

        public static final int MSG_PRESET_TV=0x4000;
        public static final int MSG_PRESET_ANTISNORE=0x8000;
        public static final int MSG_MASSAGE_TIMER=0x200;
        public static final int MSG_MASSAGE_ALL_INTENSITY_STEP=0x100;
        /**
         * Equals MSG_PRESET_FLAT | MSG_PRESET_ZEROG, and fillPacket sends it as 00 10 00 08.
         */
        public static final int MSG_RESET = (0x08001000);
        public static final int MSG_TOGGLE_AUX = (0x02<<16);
        public static final int MSG_TOGGLE_LAMP = (0x40 << 12);
        public static final int MSG_PRESET_FLAT =(0x08000000);
        public static final int MSG_MASSAGE_INTENSITY1 = (0x80000);
        public static final int MSG_MASSAGE_INTENSITY2 = (0x40 << 14);
        public static final int MSG_MASSAGE_INTENSITY3 = (0x20 << 16);
    }
}
